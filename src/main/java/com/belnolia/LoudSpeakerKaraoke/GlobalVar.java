/*
 * Holds mutable static fields that any class can read or write: a Handler, a banner focus flag, a
 * list index and three view references.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.os.Handler;
import android.view.View;

public class GlobalVar 
{
	public static Handler handler;  // 主线程消息循环体
	
	public static boolean isBannerHasFocus = false;
	public static int LIST_BTN_FOCUS_INDEX = 0;
	public static View currentFocusedView = null;
	public static View lastFocusedView = null;
	public static View lastSelectedView = null;
}
