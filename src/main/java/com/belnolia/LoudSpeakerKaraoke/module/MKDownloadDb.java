/*
 * Updates the local song database in two phases. downloadDb, at most once per process, asks the
 * server for version, url and md5, and when the server version is higher than MKLocalDB's it
 * writes the expected md5 to _skym.db.md5 and posts a message whose handler queues a download into
 * _skym.db.tmp. checkDb is the second phase: only when both files exist and the hash matches does
 * it copy the temp file over skym.db and delete both. init and deInit do nothing.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.os.Bundle;
import android.os.Message;

import com.belnolia.LoudSpeakerKaraoke.IMKSystem;
import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.util.MD5;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;
import com.belnolia.utils.MUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MKDownloadDb 
{
	private static final String TAG = "MKDownloadDb";
	/**
	 * Never reset, so only the first downloadDb call in a process queries the server.
	 */
	private static boolean m_ThreadStart = false;
	
	public static void init()
	{
		
	}
	
	public static void deInit()
	{
		
	}

	private static MKHandler m_Handler = new MKHandler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Bundle bundle = msg.getData();
			String dbPath = bundle.getString("path");
			String url = bundle.getString("url");
			
			switch(msg.what)
			{
				case 1:
				{
					// No completion listener is given: nothing is checked when the download ends,
					// and checkDb verifies the file later.
					MKDownloadManager.downloadFile(dbPath, url, null);
					break;
				}
				default:
					break;
			}
		}
	};
	
	public static void downloadDb()
	{
		if(!m_ThreadStart)
		{
			m_ThreadStart = true;
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					Map<String, String> map = getDbInfoFromNet();
					if(map != null)
					{
		 				String version = map.get("version");
						String url = map.get("url");;
						String md5 = map.get("md5");
						// A null or non-numeric version throws here, ending the thread without a
						// download.
						float serverVersion = Float.parseFloat(version);
						float nowVersion = Float.parseFloat(MKLocalDB.getVersion());
						
						MyLog.d(TAG, "version=" + version + ", url=" + url + ", md5=" + md5 + ", nowversion=" + nowVersion);
						// For example, server 1.2 and local 1.1 start a download, while equal
						// versions leave the database alone.
						if(!(nowVersion >= serverVersion))
						{
							String dbPath = IMKSystem.ResFilePath + "/_skym.db.tmp";
							String md5Path = IMKSystem.ResFilePath + "/_skym.db.md5";
							
							// The md5 is stored before downloading so checkDb can verify the file;
							// if it cannot be saved, no download is queued.
							boolean saveFlag = MUtils.saveFile(new File(md5Path), md5);
							if(saveFlag)
							{
								Bundle bundle = new Bundle();
								bundle.putString("path", dbPath);
								bundle.putString("url", url);
								
								Message msg = m_Handler.obtainMessage();
								msg.what = 1;
								
								msg.setData(bundle);
								m_Handler.sendMessage(msg);
							}
						}
					}
				}
			}).start();
		}
	}
	
	public static void checkDb()
	{
		String dbPath = IMKSystem.ResFilePath + "/_skym.db.tmp";
		String md5Path = IMKSystem.ResFilePath + "/_skym.db.md5";
		
		File dbFile = new File(dbPath);
		File md5File = new File(md5Path);
		
		if(dbFile.exists() && md5File.exists())
		{	
			String md5 = MUtils.readFile(md5Path);
			// On a mismatch or an unreadable md5 file, both files stay on disk and skym.db is
			// untouched.
			if(md5 != null && md5.equals(MD5.md5sum(dbPath)))
			{
				String realDbPath = IMKSystem.ResFilePath + "/skym.db";
				MUtils.copyFile(dbPath, realDbPath);
				
				dbFile.delete();
				md5File.delete();
				
				MyLog.d(TAG, "update download db success");
			}
		}
		else
		{
			MyLog.d(TAG, "download db file not exists");
		}
	} 
		
	private static Map<String, String> getDbInfoFromNet()
	{
		String url = "http://www.karaoke-app.example/app/index.php?m=Common&a=getDbInfo";
		String[] key = { "channel" };
		
		String[] value = { MKConfig.getStringValue("ChannelNum") };
		
		HttpPostRequest postMobile = new HttpPostRequest();
		int res = postMobile.requestHttp(url, key, value);
		String webContent = postMobile.getWebContext();
		if (res == 1 && null != webContent && webContent.trim().length() > 0)
		{
			String[] arrBgInfo = { "version", "url", "md5" };
			
			Json json = new Json();
			String[] alldata = json.getJSON(webContent, arrBgInfo);
			// Only an answer that yields all three fields, version, url and md5, produces a map;
			// otherwise this returns null.
			if (alldata.length == 3) 
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("version", alldata[0]);
				map.put("url", alldata[1]);
				map.put("md5", alldata[2]);
				
				return map;
			}
		}
		
		return null;
	}
}
