/*
 * A callback that MKLoading calls from onDraw with each new percent.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

public interface MKLoadingListener {
	  void reflashLoadingPercent(int percent);
}
