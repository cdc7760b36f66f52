/*
 * A plain mutable holder for five integer recording mix settings, each defaulting to zero.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

public class MKRecAudioConfig {
    public int               accomVol;
    public int               recVol;
    public int               echo;
    public int               reverb;
    public int               tone;
}
