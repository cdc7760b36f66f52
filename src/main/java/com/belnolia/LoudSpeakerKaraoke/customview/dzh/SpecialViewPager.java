/*
 * ViewPager that refuses horizontal scrolling and swallows the D-pad right key, so pages change
 * only through calls made by its owners. Its state fields are static, so every instance shares
 * them, and each constructor replaces m_list with the same four flag strings.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SpecialViewPager extends ViewPager {

	/**
	 * Starts true. setNoScrollOver clears it, and IsScrollOver reports it to any caller.
	 */
	private static  boolean m_ScrollOver = true;
	private static View m_View;
	private static boolean m_NeedClearFocus;
	private static String m_NowFlag;
	public static int m_NowPosition;
	private static List<String> m_list;


	public SpecialViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_list = new ArrayList<String>();
		m_list.add("index");
		m_list.add("kkcenter");
		m_list.add("myspace");
		m_list.add("setting");
	}

	public SpecialViewPager(Context context) {
		super(context);
		m_list = new ArrayList<String>();
		m_list.add("index");
		m_list.add("kkcenter");
		m_list.add("myspace");
		m_list.add("setting");
	}

	public static void setNeedRequestView(View view, String flag, boolean needClearFocus) {
	}
	
	public static void scrollOver() {
	}
    public static boolean IsScrollOver() {
        return m_ScrollOver;
    }
    public static void setNoScrollOver() {
        m_ScrollOver = false;
    }

	@Override
	public boolean canScrollHorizontally(int direction) {
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		Log.i("SpecialViewPager", "onKeyDown");
		// Consumed here so ViewPager's own right-arrow paging never sees it; other keys go on to
		// the base class.
		if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			Log.i("SpecialViewPager", "KEYCODE_DPAD_RIGHT");
			handled=true;
		}
		if(!handled){
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
