/*
 * Callbacks that report which microphone input was selected.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

interface TMJavaAudioListener {

    void onUsbInput();

    void onMicInput();

    void onNoInputDevice();
}
