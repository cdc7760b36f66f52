/*
 * Fetches payment parameters for the configured channel and caches them as a DamaiPayItem.
 * getPayInfo returns the cached item, or starts a myThread and returns null when none is cached or
 * a refresh is forced. The worker posts an encrypted request, decrypts the reply, builds the item
 * and reports through myControlUART. m_NetQuerying stops a second request from starting while one
 * runs.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.domain.DamaiPayItem;
import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.AES;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKJson;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;

public class PayQuery extends MKQuery implements MKNetQuery {

	private final String TAG = "PayQuery";
	private String m_Url;
	private DamaiPayItem m_PayItem;
	private int m_NetQuerying = 0;
	
	public PayQuery(Context context, MyListener listener, String tempfolder)
	{
		super(context,listener,tempfolder);
		// Captured once here and reused for every request.
		m_Url = m_UrlControl.getM_PayUrl();
	}
	
	/**
	 * isIgnor forces a refresh; during it the cached item is not returned, so the caller calls
	 * again after the data-ready message.
	 */
	public DamaiPayItem getPayInfo(boolean isIgnor)
	{
		if (isIgnor || m_PayItem == null)
		{
			if (m_NetQuerying!=1)
	    		new Thread(new myThread()).start();
			return null;
	    }else{
	    	return m_PayItem;
	    }
	}
	
	class myThread implements Runnable{
		public myThread(){
    		// Set on the calling thread before start(), so repeated getPayInfo calls during a
    		// request start no further threads.
    		m_NetQuerying = 1;
    	}
    	public void run()
    	{
        	//打Post请求
			//要传递的参数键
    		String[] tmpkey = new String[]{"channel","t"};
    		//要传递的参数值
    		String[] tmpvalue = new String[]{String.valueOf(MKConfig.getStringValue("ChannelNum")), String.valueOf(System.currentTimeMillis())};
	        //拼接参数 得到JSON格式的参数
			String tmpJson = MKJson.paramToJson(tmpkey, tmpvalue,true);
			//加密
			tmpJson = AES.encrypt(tmpJson, mUserUtil.m_GetToken());

			//要传递的参数键
    		String[] key  = new String[]{"userid","uid","webContent"};
    		//要传递的参数值
    		String[] value= new String[]{mUserUtil.m_GetUidStr(),mUserUtil.m_GetToken(), tmpJson};
    		//想要解析的JSON键
    		String[] jsonKey1  = new String[]{"status","errorCode"};
    		//想要解析的JSON键
    		String[] jsonKey2  = new String[]{"cashAmt","appendAttr","chargingDuration","partnerId","token","productName","chargingName"};

    		String webContext = null;
    		int res ;//1 表示成功
    		Json json  = null;
    		String[] array = null;
    		//发起请求
			HttpPostRequest postMobile = new HttpPostRequest();
	         res = postMobile.requestHttp (m_Url, key, value);
    		//获得返回的内容
    		webContext = postMobile.getWebContext();
    		MyLog.d(TAG, "---->webContent = " + webContext);
    		//提取想要的内容
			if (res == 1 && webContext != null && webContext.trim().length()>0)
    		{
				//解密
				webContext = AES.decrypt(webContext, mUserUtil.m_GetToken());
				// Unlike the list queries, the reply is decrypted with the user token before its
				// fields are read.
				try{
	        		json = new Json();
					array = json.getJSON(webContext,jsonKey1,true);

	        		// Status "0" is the failure case and reports errorCode, or the raw status when
	        		// errorCode is blank.
	        		if (array[0].equals("0"))//返回失败
	        		{
	        			m_NetQuerying = 0;
	        			if (array[1].trim().length()>0)
	        			{
	        				myControlUART(MyListener.MSG_ID_ERROR_CODE,array[1].trim());
	        			} else {
	        				Log.e(TAG,"array[0].equals(0) error");
	        				myControlUART(MyListener.MSG_ID_ERROR_CODE,"array[0] = " + array[0]);
	        			}
	        			return;
	        		}
	        		array = json.getJSON(webContext,jsonKey2,true);


	        		// chargingDuration must parse as an integer; on failure the catch below
	        		// reports the error and the previous m_PayItem is kept.
	        		m_PayItem = new DamaiPayItem(array[0],array[1],Integer.parseInt(array[2]),array[3],array[4],array[5],array[6]);


	        		m_NetQuerying = 0;

		    		myControlUART(MyListener.MSG_ID_DATA_READY,"");

				}catch(Exception e){
					e.printStackTrace();
					m_NetQuerying = 0;
					myControlUART(MyListener.MSG_ID_ERROR_STRING,e.toString());
				}
    		}else{
    			// A failed or empty response clears the busy flag and asks the listener to reload.
    			m_NetQuerying = 0;
				myControlUART(MyListener.MSG_ID_RELOAD,"res = " + res);
    		}

    	}
	}

}
