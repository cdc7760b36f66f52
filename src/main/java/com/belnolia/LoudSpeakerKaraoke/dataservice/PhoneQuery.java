/*
 * Sends a request to add a phone number to the server on a background thread and reports the
 * outcome through listener messages. The constructor maps the caller's option to a server type
 * code before handing it to the base list query. addPhone starts a worker only when no request is
 * marked as in flight. The worker's constructor sets the shared m_NetQuerying flag to 1, and run
 * clears it on each exit path. The payload of type, MAC address, phone and timestamp is built as
 * JSON, encrypted with the user's token, and posted with the user id and token.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.AES;
import com.belnolia.LoudSpeakerKaraoke.module.MKJson;
import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;

public class PhoneQuery extends MKNetListQuery{
	public static final int OPT_PHONE = 1;
	private String phoneNumber = null;
	
	private static final String TAG = "PhoneQuery";
	
	/**
	 * OPT_PHONE (1) gives type code 201; any other value matches no case and gives -1.
	 */
	private static int parseType(int para){
		int type = -1;
		switch(para){
		case OPT_PHONE:
			type = 201;
			break;
		}
		return type;
	}
	
	public PhoneQuery(Context context, MyListener listener, int type,
			int subType, String firstWord, int pageSize, String token) {
		super(context, listener, parseType(type), subType, firstWord, pageSize, token);
	}
	
	public void addPhone(String phone, String token){
		// While an earlier request is still marked busy, the call does nothing, so repeated calls
		// do not start overlapping posts.
		if(this.m_NetQuerying != 1)
			new Thread(new myThread(token, phone, 1)).start();
	}
	
	private static final int SUB_ADD_PHONE = 1;
	
	private class myThread implements Runnable {
		private int type;
		private String phoneNumber;
		private String tokenString;

		public myThread(String tokenString, String phoneNumber, int type) {
			// Set in the constructor, which runs on the calling thread, so the flag is already 1
			// before start() is called.
			m_NetQuerying = 1;
			this.tokenString = tokenString;
			this.phoneNumber = phoneNumber;
			this.type = type;
		}

		public void run() {
			String[] tmpkey = {"type","mac","phone","t"};
			String[] tmpvalue = {String.valueOf(type),CommonUtil.getMacAddr(m_Context),phoneNumber, String.valueOf(System.currentTimeMillis())};
			String[] key = { "userid","uid", "webContent" };
			String[] value = { mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(),
					AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken()) };
			String[] jsonKey = { "status", "errorCode", "phone" };
			HttpPostRequest postMobile = new HttpPostRequest();
			int res = postMobile.requestHttp(m_Url, key, value);
			String webContent = postMobile.getWebContext();
			if (res == 1 && (webContent != null)
					&& (webContent.trim().length() > 0)) {
				Json json = new Json();
				String[] array = json.getJSON(webContent, jsonKey);
				// A status of "0" means the server refused; the error code text is forwarded if
				// present, otherwise a message naming the status.
				if (array[0].equals("0")) {
					if (array[1].trim().length() > 0) {
						Log.e(TAG, array[1]);
						myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1]
								.trim());
					} else {
						Log.e(TAG, "array[0].equals(0) error");
						myControlUART(MyListener.MSG_ID_ERROR_CODE, "array[0] = "
								+ array[0]);
					}
					m_NetQuerying = 0;
					return;
				} else {
					// array[2] is the "phone" field of the reply, and the DATA_READY message
					// carries 0 as its payload.
					this.phoneNumber = array[2];
					myControlUART(MyListener.MSG_ID_DATA_READY, Integer.valueOf(0));
					m_NetQuerying = 0;
				}
			} else {
				// Reached when requestHttp did not return 1 or the body was empty; the listener is
				// asked to reload, with the result code in the text.
				myControlUART(MyListener.MSG_ID_RELOAD, "res = " + res);
				m_NetQuerying = 0;
			}
		}
	}
}
