/*
 * Detects a vendor karaoke extension in the audio layer through AudioManager parameter strings
 * and, when it is present, drives mic volume, echo and wireless pairing through it. init must run
 * first: it stores the AudioManager and sets apiversion. Every getter and setter that reaches the
 * device checks apiversion == 1 first and otherwise returns "" or -1. deinit restores the saved
 * music volume, switches the device off and resets apiversion to 0, so later device calls do
 * nothing.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class LETVJavaAudio
{
	private static final String TAG = "LETV";
	
	public static AudioManager mAudioManager;
	// 0: no karaoke API, 1: device plugin active, 2: device init not confirmed, 3: box version 03
	public static int apiversion = 0;
	
	private static int backup_volume;
	
	
	public LETVJavaAudio()
	{

	}
	
	public static int init(Context container)
	{
		mAudioManager = (AudioManager) container.getSystemService(Context.AUDIO_SERVICE);
		// A query made as "key=" is answered as "key=value", so an empty answer or the bare key
		// echoed back means the platform has no karaoke API.
		String para = mAudioManager.getParameters("karaoke_api_version=");
		Log.i(TAG, "kke get api ret is" + para);
		
		if((para == null) || para.equals("karaoke_api_version=") || para.length() == 0)
		{
			apiversion = 0;
		}
		else
		{
			// Handshake: write 1, then read it back; only the exact answer "karaoke_dev_init=1"
			// counts as a started device.
			mAudioManager.setParameters("karaoke_dev_init=1");
			para =  mAudioManager.getParameters("karaoke_dev_init=");
			Log.i(TAG, "karaoke init ret is" + para);
			if(para.equals("karaoke_dev_init=1"))
			{
				// apiversion is not set yet here, so read the box version directly
				String boxVersion = mAudioManager.getParameters("karaoke_dev_boxver=");
				if(boxVersion != null && boxVersion.startsWith("karaoke_dev_boxver=03"))
				{
					// A version-03 box is switched back off and marked 3, so isLETVJavaAudio is
					// true but isLETVDevPlugin is false and every device call returns "" or -1.
					mAudioManager.setParameters("karaoke_dev_init=0");
					apiversion = 3;
				}
				else
				{
					apiversion = 1;
				
					// remember the music volume and raise it to the maximum while the plugin is active
					backup_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					int curmax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// Flags 0 changes the volume without showing the system volume UI.
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curmax, 0);
				}
				
			}
			else
			{
				apiversion = 2;
			}
		}
		
		return apiversion;
	}
	
	public static void deinit()
	{
		// Only version 1 saved backup_volume and started the device, so only it is undone;
		// versions 2 and 3 keep their apiversion.
		if(apiversion == 1)
		{
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, backup_volume, 0);
			
			mAudioManager.setParameters("karaoke_dev_init=0");
			String para =  mAudioManager.getParameters("karaoke_dev_init=");
			Log.i(TAG, "karaoke deinit ret is" + para);
			apiversion = 0;
		}
		
	}
	
	public static boolean isLETVJavaAudio()
	{
		// True for versions 1, 2 and 3, even when the device calls are disabled.
		return apiversion != 0;
	}
	
	public static boolean isLETVDevPlugin()
	{
		return apiversion == 1;
	}
	
	public static String getVersion()
	{
		if(apiversion == 1)
		{
			return mAudioManager.getParameters("karaoke_dev_boxver=");
		}
		else
		{
			return "";
		}
	}
	
	public static String getModule()
	{
		if(apiversion == 1)
		{
			return mAudioManager.getParameters("karaoke_dev_module=");
		}
		else
		{
			return "";
		}
	}
	
	public static String getSN()
	{
		return "";
	}
	
	public static String getMusicSetting()
	{
		if(apiversion == 1)
		{
			return mAudioManager.getParameters("karaoke_music_setting=");
		}
		else
		{
			return "";
		}
	}
	
	public static String getWirelessFeature()
	{
		if(apiversion == 1)
		{
			return mAudioManager.getParameters("karaoke_wireless_feature=");
		}
		else
		{
			return "";
		}
	}
	
	public static int setMICVolume(int val)
	{
		if(apiversion == 1)
		{
			// For example, val 5 sends "karaoke_mic_vol=5"; the 0 returned only means the string
			// was sent, not that the device accepted it.
			mAudioManager.setParameters("karaoke_mic_vol=" + val);
			return 0;
		}
		else
		{
			return -1;
		}
	}
	
	public static int setMICEcho(int echo)
	{
		if(apiversion == 1)
		{
			mAudioManager.setParameters("karaoke_mic_echo=" + echo);
			return 0;
		}
		else
		{
			return -1;
		}
	}
	
	public static int startPair()
	{
		// startPair and stopPair differ only in this value, 1 or 0, for "karaoke_wireless_pair".
		final int val = 1;
		
		if(apiversion == 1)
		{
			mAudioManager.setParameters("karaoke_wireless_pair=" + val);
			return 0;
		}
		else
		{
			return -1;
		}
	}
	
	public static int stopPair()
	{
		final int val = 0;
		
		if(apiversion == 1)
		{
			mAudioManager.setParameters("karaoke_wireless_pair=" + val);
			return 0;
		}
		else
		{
			return -1;
		}
	}
}
