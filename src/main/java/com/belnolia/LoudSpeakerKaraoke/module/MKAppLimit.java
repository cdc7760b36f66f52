/*
 * Lazily created singleton that fetches the app-limit record for the configured channel through
 * ApplimitQuery and passes it to the registered listener. getAppLimit caches the first non-null
 * result, so later calls are answered from memory without a query. The query reports back through
 * the MyListener callbacks, which become Handler messages: what 10 queries again at once, 31
 * queries again after ten seconds, and 1 and 2 are logged. The Context has to arrive with the
 * first getInstance call, because the constructor reads the static m_Context.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.dataservice.ApplimitQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.AppLimit;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;

public class MKAppLimit implements MyListener
{
	private static final String TAG = "MKAppLimit";
	
	private static MKAppLimit m_AppLimitInstance;
	
	private static Context m_Context;
	
	private AppLimitListener m_Listener;
	
	private ApplimitQuery m_Query;
	private AppLimit m_AppLimit;
	private String m_Channel;
	
	private MKAppLimit()
	{
		// m_Context is set by getInstance just before this constructor runs.
		m_Query = new ApplimitQuery(m_Context, this, "");
		m_Channel = MKConfig.getStringValue("ChannelNum");
	}
	
	/**
	 * Only the context given on the first call is stored; later context arguments are ignored.
	 */
	public static MKAppLimit getInstance(Context context)
	{
		if (m_AppLimitInstance == null)
		{
			m_Context = context;
			m_AppLimitInstance = new MKAppLimit();
		}
		
		return m_AppLimitInstance;
	}
	
	public void setListener(AppLimitListener listener)
	{
		m_Listener = listener;
	}
	
	public void getAppLimit()
	{		
		if (m_AppLimit != null)
		{
			if (m_Listener != null)
			{
				m_Listener.onQuerySuccess(m_AppLimit);
			}
		}
		else
		{
			// When the query returns null the listener is not called, and m_AppLimit stays null,
			// so the next call queries again.
			m_AppLimit = m_Query.getAppLimit(m_Channel);
			if (m_AppLimit != null && m_Listener != null)
				m_Listener.onQuerySuccess(m_AppLimit);
		}
	}
	
	/**
	 * A Handler built without a Looper is bound to the thread that creates this instance, so
	 * retries run on that thread.
	 */
	private Handler m_Handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			String token = msg.getData().getString("token");
			switch(msg.what)
			{
				case 1:
				{
					Log.d(TAG, "------>MSG_ID_ERROR_CODE: errorCode=" + msg.obj.toString());
					break;
				}
				case 2:
				{
					Log.d(TAG, "------>MSG_ID_ERROR_STRING: errorString=" + msg.obj.toString());
					break;
				}
				case 10:
				{
					getAppLimit();
					break;
				}
				case 31:
				{
					// query again after a delay
					m_Handler.postDelayed(new Runnable()
					{
						public void run()
						{
							getAppLimit();
						}
					}, 10*1000);
					
					break;
				}
				default:
					break;
			}
		};
	};
	
	// The highest byte of notifyValue is the event, the lower three bytes are the property
	@Override
	public void onMsgNotify(int notifyValue) 
	{
		Log.i(TAG, String.format("onMsgNotify %d", notifyValue));
		
		// For example, 0x0A000005 splits into event 10, which triggers a query, and property 5.
		int property = (int)(notifyValue & 0x00FFFFFF);
		int event = (int)((notifyValue & 0xFF000000)>> 24);
		
		try 
		{
			Message msg = new Message();
			
			msg.what = event;
			msg.obj = property;
			m_Handler.sendMessage(msg);
			
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		} 
	}

	@Override
	public void onMsgNotify(int notifyValue, Object extPara, String token) 
	{	
		try 
		{
			Message msg = new Message();
				
			// Unlike the one-argument form, the value is used whole as the message id, and the
			// token goes along in a Bundle.
			msg.what = notifyValue;
			msg.obj = extPara;
			
			Bundle bundle = new Bundle();
			bundle.putString("token", token);
			msg.setData(bundle);
			
			m_Handler.sendMessage(msg);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		} 	
	}
	
	/**
	 * Only ever called with a non-null AppLimit.
	 */
	public interface AppLimitListener
	{
		public void onQuerySuccess(AppLimit appLimit);
	}
}
