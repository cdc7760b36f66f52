/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

public class FocusObj {
}
