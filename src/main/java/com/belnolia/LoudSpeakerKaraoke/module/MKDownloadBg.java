/*
 * Keeps a local folder of background pictures in step with a server list. downloadBg starts, at
 * most once per process, a worker thread that fetches the list (url and md5 per item), may clear
 * or trim the BgPic folder, and posts one message to m_Handler for each missing "<md5>.jpg". The
 * handler queues a MKDownloadManager download into "<md5>.jpg.tmp"; on success the file is kept
 * only if its MD5 matches the name, renamed to drop ".tmp", and the temp path is then deleted.
 * init and deInit do nothing.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.os.Bundle;
import android.os.Message;

import com.belnolia.LoudSpeakerKaraoke.IMKSystem;
import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.util.FileUtil;
import com.belnolia.LoudSpeakerKaraoke.util.MD5;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;
import com.belnolia.utils.MUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MKDownloadBg
{
	private static final String TAG = "MKDownloadBg";
	/**
	 * 1000*60*60*24*7 = 604,800,000 ms, one week, which still fits in an int.
	 */
	private static final long CACHE_TIME = 1000*60*60*24*7;
	private static final int CACHE_SIZE = 32; // MB
	/**
	 * Never reset, so a second downloadBg call does nothing, even after the first thread has ended
	 * or failed.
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
			final String dbPath = bundle.getString("path");
			String url = bundle.getString("url");
			
			switch(msg.what)
			{
				case 1:
				{
					MKDownloadManager.downloadFile(dbPath, url, new MKDownloadTask.OnCompleteListener()
					{
						// These listener fields are computed once, when the listener is created
						// for this download.
						File fileSrc = new File(dbPath); 
						String fileName = fileSrc.getName();
						
						@Override
						public void success()
						{
							MyLog.d(TAG, "----->fileName:" + fileName);
							// the file name without ".jpg.tmp" is the expected md5
							if(fileName.substring(0, fileName.length() - 8).equals(MD5.md5sum(dbPath)))
							{
								// Strips ".tmp" (4 characters), leaving "<md5>.jpg", the name the
								// worker checks for existence.
								String newPath = dbPath.substring(0, dbPath.length()-4);
								MUtils.renameFile(dbPath, newPath);
							}
							// Runs whether or not the hash matched, so a download whose MD5
							// differs never stays behind as a temp file.
							fileSrc.delete();
						}
						
						@Override
						public void error()
						{
							fileSrc.delete();
						}
					});
						
					break;
				}
				default:
					break;
			}
		}
	};
	
	public static void downloadBg()
	{
		if(!m_ThreadStart)
		{
			m_ThreadStart = true;
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					List<Map<String, String>> information = getBgInfoFromNet();
					if(information != null)
					{
						for(Map<String, String> map : information)
						{
							String url = map.get("url");
							String md5 = map.get("md5");
							
							File file = new File(IMKSystem.KaraokeFilePath + "/BgPic" + "/" +md5 + ".jpg");
							// Entries whose md5 would put the file outside BgPic, for example by
							// containing "..", are skipped.
							if(!isInsideFolder(new File(IMKSystem.KaraokeFilePath + "/BgPic"), file))
							{
								continue;
							}
							if(!file.exists())
							{
								Bundle bundle = new Bundle();
								// The ".tmp" suffix is what the success callback strips, so the
								// name must stay "<md5>.jpg.tmp".
								bundle.putString("path", file.getAbsolutePath() + ".tmp");
								bundle.putString("url", url);
								
								Message msg = m_Handler.obtainMessage();
								msg.what = 1;
								
								msg.setData(bundle);
								m_Handler.sendMessage(msg);
							}
						}
					}
				}
			}).start();;
		}
	}
	
	private static boolean isInsideFolder(File folder, File file)
	{
		try
		{
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The separator is appended so that a sibling such as "BgPic2" does not match the
			// "BgPic" prefix; the folder itself also fails the test.
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e)
		{
			// A path that cannot be resolved counts as outside, so its entry is skipped.
			return false;
		}
	}
	
	private static List<Map<String, String>> getBgInfoFromNet() 
	{
		String url = "http://www.karaoke-app.example/app/index.php?m=Common&a=getBgInfo";
		String[] key = { "channel" };
		
		String[] value = new String[1];
		value[0] = MKConfig.getStringValue("ChannelNum");
		
		HttpPostRequest postMobile = new HttpPostRequest();
		int res = postMobile.requestHttp(url, key, value);
		String webContent = postMobile.getWebContext();
		if (res == 1 && null != webContent && webContent.trim().length() > 0) 
		{
			String[] arrBgInfo = { "status", "errorCode", "isdel" };
			String[] items = { "url", "md5" };
			
			Json json = new Json();
			String[] alldata = json.getJSON(webContent, arrBgInfo);
			// Expects the three header fields status, errorCode and isdel; a status of "0" means
			// there is nothing to fetch.
			if (alldata.length == 3) 
			{
				if ("0".equals(alldata[0])) 
				{
					return null;
				} 
				else
				{
					// Holds the isdel field; "1" wipes the whole folder before the new list is
					// processed.
					String status = alldata[2];
					File path = new File(IMKSystem.KaraokeFilePath + "/BgPic");
					if ("1".equals(status))
						FileUtil.DeleteFile(path);
					
					try
					{
						// Whole megabytes by integer division; for example, 33,554,432 bytes gives
						// 32, which reaches CACHE_SIZE and removes files older than CACHE_TIME.
						long useSpace = FileUtil.getFolderSize(path) / 1024 / 1024;
						MyLog.d(TAG, "----->path:" + path.getAbsolutePath() + ", useSpace:" + useSpace);
						if (useSpace >= CACHE_SIZE)
						{
							FileUtil.delCacheFile(path, CACHE_TIME);	
						}
						
						List<Map<String, String>> information = new ArrayList<Map<String, String>>();
						JSONObject jsonObject = new JSONObject(webContent);
						JSONArray jsonArray = jsonObject.getJSONArray("items");
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject itemObject = jsonArray.getJSONObject(i);
							
							alldata = json.getJSON(itemObject.toString(), items);
							Map<String, String> map = new HashMap<String, String>();
							map.put("url", alldata[0]);
							map.put("md5", alldata[1]);
							information.add(map);
						}
						
						// Any parse error falls through to the final return, so the caller gets
						// null and downloads nothing.
						return information;
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}	
				}
			}
		}
		
		return null;
	}
}
