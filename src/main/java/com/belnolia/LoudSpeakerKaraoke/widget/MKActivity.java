/*
 * Base activity for the app's screens. It keeps the screen on and records each live instance in
 * one static list, newest first. On start it clears the home-key flag and switches audio on. When
 * the configured channel is "KK08" it reports page start and end to MiStatInterface. getInstance
 * hands out the most recently created activity that has not yet been destroyed.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.belnolia.LoudSpeakerKaraoke.IMKSystem;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKKKEDev;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.Iterator;

public class MKActivity extends Activity{
	/**
	 * Shared by every subclass; index 0 holds the newest activity, and entries leave only in
	 * onDestroy.
	 */
	static ArrayList<Activity> m_singleton = new ArrayList<Activity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 禁止系统自带的自动锁屏
		// Inserted at the front so getInstance returns the latest screen rather than the oldest.
		m_singleton.add(0, this);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onStart() {
		IMKSystem.HomeKeyPressed = false;// 发现home 键，清除原因后OnStart 后的活动开始可以把Home 键设成 false
		MKKKEDev.audioSwitch(true,this);
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_singleton.remove(this);
	}
	public static Activity getInstance() {
		Iterator<Activity> it = m_singleton.iterator();
		// Returns null when no activity is alive.
		return it.hasNext() ? it.next() : null;
	}
	
	@Override
	protected void onPause() {
    	super.onPause();
    	String channel = MKConfig.getStringValue("ChannelNum");//专为小米增加的统计回调
    	if("KK08".equals(channel)) {
    		MiStatInterface.recordPageEnd();
    	}
    };
	@Override
    protected void onResume() {
    	super.onResume();
    	String channel = MKConfig.getStringValue("ChannelNum");//专为小米增加的统计回调
    	if("KK08".equals(channel)) {
    		// getClassName gives the runtime subclass name, so each screen is recorded as its own
    		// page.
    		MiStatInterface.recordPageStart(this, getClassName());
    	}
    };
    public String getClassName(){//专为小米增加的统计回调
		return getClass().getName();
    }
}
