/*
 * Declares the ImageButton tag and Android layout attribute names as constants. The constructor
 * does not store its string, and rparser returns null whatever stream and encoding it is given.
 */
package com.belnolia.LoudSpeakerKaraoke.util;

import android.view.View;

import java.io.InputStream;

public class parserXml {
	private static final String TAG_IMAGEBUTTON = "ImageButton";
	private static final String ANDROID_ID = "android:id";
	private static final String ANDROID_SRC = "android:src";
	private static final String ANDROID_LAYOUT_WEIGHT = "android:layout_weight";
	private static final String ANDROID_LAYOUT_WIDTH = "android:layout_width";
	private static final String ANDROID_NEXTFOCUSLEFT = "android:nextFocusLeft";
	private static final String ANDROID_MATCH_PARENT = "android:match_parent";
	private static final String ANDROID_WRAP_CONTENT = "android:wrap_content";
	
	public parserXml(String Url){
	}
	
	
	private View rparser(InputStream inputStream,String encode){
		
		return null;
	}
}
