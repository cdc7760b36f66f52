/*
 * Uploads a feedback file with the user's id, token, app version and channel on a background
 * thread. It reports the server's answer through myControlUART. A private m_NetQuerying flag keeps
 * to one upload at a time.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;

import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKUpload;
import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedBackQuery extends MKQuery implements MKNetQuery{

	private int m_NetQuerying = 0;	// 是否正有联网在进行, 0为未联网，1为已联网

	public FeedBackQuery(Context context, MyListener listener, String token) {
		super(context, listener, token);
	}

	/**
	 * Returns false without starting anything while an upload runs. true means only that the
	 * upload thread was started.
	 */
	public boolean feedBack(String filePath){
		boolean starus;
		
		if (m_NetQuerying == 0){
			new Thread(new myThread(m_UrlControl.getM_FeedBackUrl(), filePath)).start();
			starus = true;
		} else {
			starus = false;
		}
		
		return starus;
	}

	private class myThread implements Runnable {
		private String m_Url;
		private String m_FilePath;

		public myThread(String url, String filePath) {

			// Set in the constructor, on the caller's thread, so a second feedBack call right
			// after the first is already refused.
			m_NetQuerying = 1;
			m_Url = url;
			m_FilePath = filePath;
		}

		@Override
		public void run() {

			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", mUserUtil.m_GetUidStr());
			params.put("uid", mUserUtil.m_GetToken());//token
			params.put("version", CommonUtil.getVersionName(m_Context));
			params.put("channel", MKConfig.getStringValue("ChannelNum"));
			try {
				String jsonString = MKUpload.post(m_FilePath, m_Url, params);
				//分析加密的JSON，返回 String 数组便于获取JSON内容
				//获取解密的json中的status等
				String[] jsonKey = { "status", "errorCode"};
				Json json = new Json();
				String[] array = json.getJSON(jsonString, jsonKey);
				// Comparing with "1".equals avoids a null status. A status other than "1" with a
				// blank errorCode sends no message at all.
				if ("1".equals(array[0])) {//上传成功
					myControlUART(MyListener.MSG_ID_DATA_READY, array[1].trim());
				} else if (array[1].trim().length() > 0) {
					myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1].trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
				myControlUART(MyListener.MSG_ID_ERROR_STRING, "上传失败"); 
			}

			// Reached after both success and exception, so the flag is always released.
			m_NetQuerying = 0;
		}


	}

}
