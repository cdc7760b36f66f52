/*
 * Asks the server whether a newer app build exists for the configured channel and, if so, hands
 * the download URL to UpdateApp. checkUpdate runs the HTTP POST on a worker thread but blocks its
 * caller, polling checkEnd every 200 ms until the worker finishes, then returns the stored flag.
 * update is meant to follow a check that returned true; it clears the flag, so one check starts at
 * most one download.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.util.UpdateApp;

public class MKAppUpdate 
{
	private static final String TAG  = "MKAppUpdate";
	
	private static UrlControl mUrlControl;
	
	public enum UpdateStatus
	{
		Noget, Need, NotNeed, Updating, Checking, updated
	}
	
	private static UpdateStatus m_Status = UpdateStatus.Noget;
	private static boolean m_IsNeedUpdate = false;
	private static String m_uploadUrl;
	
	/**
	 * volatile so the caller's polling loop sees the worker's write of 1.
	 */
	private static volatile int checkEnd = 0;

	
	public static boolean checkUpdate()
	{
		m_Status = UpdateStatus.Checking;
		checkEnd = 0;
		
		if(mUrlControl == null)
		{
			mUrlControl = new UrlControl();
		}
		
		new Thread()
		{
			public void run()
			{
				try
				{
					String [] key1 = {"kketv_channel"};
					String [] value1  = {MKConfig.getStringValue("ChannelNum")};
					
					String [] jsonKey1 = {"permit", "url"};
					
					HttpPostRequest postMobile1 = new HttpPostRequest();
					int res1 = postMobile1.requestHttp(mUrlControl.getM_AppUploadCheckUrl(), key1, value1);
					String webContent1 = postMobile1.getWebContext();
					Log.w(TAG, "webContent1 = " + webContent1);
					// When the request fails, m_Status stays Checking and m_IsNeedUpdate keeps
					// whatever value an earlier check left.
					if (res1 == 1 && null != webContent1 && webContent1.length() > 0)
					{
						Json json1 = new Json();
						String[] array1 = json1.getJSON(webContent1, jsonKey1);
						
						// An update is needed only when permit is "1" and url has more than 8
						// characters; any other answer means NotNeed.
						if (array1[0].equals("1") && array1[1].length() > 8)
						{
							m_IsNeedUpdate = true;
							m_uploadUrl = array1[1];
							m_Status = UpdateStatus.Need;
						}
						else
						{
							m_Status = UpdateStatus.NotNeed;
						}
					}
					
					checkEnd = 1;
				}
				catch (Exception e)
				{
					// Set on failure too, otherwise the waiting loop in the caller would never
					// end.
					checkEnd = 1;
					e.printStackTrace();
				}
			}
		}.start();
		
		
		// wait for the check thread to finish
		while(checkEnd != 1)
		{
			try
			{
				Thread.sleep(200);  
			} 
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		return m_IsNeedUpdate;
	}
	
	
	public static void update(Context context)
	{
		UpdateApp mUpdateAppManager = new UpdateApp();
		// m_uploadUrl is only assigned together with the flag, so it is non-null whenever the flag
		// is true.
		if (m_IsNeedUpdate && m_uploadUrl.length() > 0)
		{
			m_IsNeedUpdate = false;
			
			mUpdateAppManager.UpdateAppSetContext(context);
			mUpdateAppManager.UpdateAppSetUrl(m_uploadUrl);
			mUpdateAppManager.UpdateAppSetApkPath(context.getFilesDir().getParent());
			mUpdateAppManager.checkUpdate();
		}
	}

}
