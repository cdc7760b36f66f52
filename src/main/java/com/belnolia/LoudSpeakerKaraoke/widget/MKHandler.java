/*
 * A Handler subclass with no members of its own; the menu classes use it as their handler type.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.os.Handler;

public class MKHandler extends Handler {
}
