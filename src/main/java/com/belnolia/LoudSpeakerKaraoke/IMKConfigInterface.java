/*
 * Turns stored setting positions, read through MKConfigManager.loadFuncPos, into concrete values:
 * flags, a background drawable, a buffer limit and a latency. Two flags come from strings returned
 * by FragmentSettings instead.
 */
package com.belnolia.LoudSpeakerKaraoke;

import com.belnolia.LoudSpeakerKaraoke.fragment.FragmentSettings;
import com.belnolia.LoudSpeakerKaraoke.module.MKKKEDev;

public class IMKConfigInterface {
	
	public static boolean getMainPageHasSound(){
		// Only position 1 counts as on; every other stored position gives false.
		return MKConfigManager.loadFuncPos(MKConfigManager.UI_CMD_MAINPAGESOUND)==1?true:false;
	}
	
	public static boolean isHardDecode(){
		return MKConfigManager.loadFuncPos(MKConfigManager.UI_CMD_MVHARDDECODE)==1?true:false;
	}
	
	/**
	 * Positions 0 to 5 cycle through three drawables. For example, 4 gives bg3 and 5 gives bg. Any
	 * other position returns 0, meaning no background.
	 */
	public static int getActivitySkin(){
		int skinId = R.drawable.bg;
		int position = MKConfigManager.loadFuncPos(MKConfigManager.UI_CMD_UISKINTYPE);
		switch(position){
			case 0:
				skinId = R.drawable.bg;
				break;
			case 1:
				skinId = R.drawable.bg2;
				break;
			case 2:
				skinId = R.drawable.bg3;
				break;
			case 3:
				skinId = R.drawable.bg2;
				break;
			case 4:
				skinId = R.drawable.bg3;
				break;
			case 5:
				skinId = R.drawable.bg;
				break;
			default:
				skinId = 0;	//noBackGround
				break;
		}
		return skinId;
	}
	
	/**
	 * Maps position 0 to 3 onto 50, 100, 200 and 400. Any other position, such as 4 or -1, gives
	 * 999999.
	 */
	public static int getBufferSaveSongMax(){
		int bufferMax = 50;
		int position = MKConfigManager.loadFuncPos(MKConfigManager.PLY_CMD_SONGSAVEBUF);
		switch(position){
			case 0:
				bufferMax = 50;
				break;
			case 1:
				bufferMax = 100;
				break;
			case 2:
				bufferMax = 200;
				break;
			case 3:
				bufferMax = 400;
				break;
			default:
				bufferMax = 999999;
				break;
		}
		return bufferMax;
	}
	
	/**
	 * A positive MKKKEDev status selects the test latency setting instead of the normal one.
	 */
	public static int getAudioLantecy(){
		if(MKKKEDev.getStatus()>0){
			return MKConfigManager.loadFuncPos(MKConfigManager.PLY_CMD_TESTLATENCY);
		}
		return MKConfigManager.loadFuncPos(MKConfigManager.PLY_CMD_LATENCY);
	}
	
	public static String getCurSavePath(){
		return IMKSystem.getCurSavePath();
	}
	
	/**
	 * An instance method, unlike the others, so it needs an object. "0" means high. A null string
	 * from FragmentSettings would throw here.
	 */
	public boolean isdefaultSongQualityHigh(){
		return FragmentSettings.getdefaultSongQuality().equals("0")?true:false;
	}
	
	public static boolean isgetaudiosweeteningon(){
		return FragmentSettings.getaudiosweetening().equals("1")?true:false;
	}
}
