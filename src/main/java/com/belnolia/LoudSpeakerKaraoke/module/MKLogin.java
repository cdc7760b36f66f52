/*
 * Keeps one login helper per process that refreshes the user's state on timers and relays fetched
 * user info to registered listeners. Creating the instance builds a UserUtil and a UserInfoQuery,
 * both reporting back to this object under different tokens, and starts two self-repeating
 * messages: one fetches user info every 240 s, the other refreshes the login status every 120 s
 * while logged in. Callbacks from the helpers arrive in onMsgNotify and are forwarded to
 * m_Handler, which by message id and token either fetches user info or retries after 10 s. All
 * state is static and shared by these paths.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.dataservice.UserInfoQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.UserItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;

import java.util.HashMap;
import java.util.Map;

public class MKLogin implements MyListener
{
	private final static String TAG = "MKLogin";
    public static final String MAIN_TYPE = "main";
    public static final String MYZONE_TYPE = "myzone";

    /**
     * One listener per type key, replaced on a repeat put; getUserInfo only ever notifies the
     * MAIN_TYPE and MYZONE_TYPE entries.
     */
    private static Map<String, MKLoginListener> m_LoginListeners = new HashMap<String, MKLoginListener>();
    private static final String LOGIN_TOKEN = "login_token";
    private static final String USERINFO_TOKEN = "userinfo_token";
    private static MKLogin m_Login;
    private static Context m_Context;
    private static UserInfoQuery m_UserInfoqInfoQuery;
    static UserUtil m_UserUtil;
    private static UserItem m_UserItem;
    private static final int MSG_GETUSERINFO = 1;
    private static final  int MSG_UPDATE_STATUS = 2;
    private static final int DELAY_TO_UPDATE = 240*1000;
    private static final int DELAY_TO_UPDATESTATUS = 120*1000;
    /**
     * Each handled message re-posts itself, so once the constructor posts the two, they keep
     * repeating, as this class never removes them. The no-argument Handler binds to the looper of
     * the thread that first initializes this class.
     */
    private static Handler m_InfoHandler = new Handler() {
    	public void handleMessage(Message msg) {
			switch (msg.what) {
					case MSG_GETUSERINFO:
						getUserInfo();
						//无限循环
						m_InfoHandler.sendEmptyMessageDelayed(MSG_GETUSERINFO, DELAY_TO_UPDATE);
						break;
					case MSG_UPDATE_STATUS:
					    if(m_UserUtil.m_IsLogin()){
					        Log.d(TAG, "------>start update login status");
					        m_UserUtil.m_UpdateLoginStatus();
					    }
					    //无限循环
					    m_InfoHandler.sendEmptyMessageDelayed(MSG_UPDATE_STATUS, DELAY_TO_UPDATESTATUS);
					    break;
					default:					
						break;
				}
			}
		};
    
    /**
     * 返回单例，context为null时返回null
     */
    public static MKLogin getInstance(Context context){
    	
    	// A null context returns null even when the instance already exists; the context from the
    	// first non-null call is kept and later ones are ignored.
    	if (context == null) {
			return null;
		} 
    	if (m_Login == null){
			m_Context = context;
			m_Login = new MKLogin();						
    	}
    	
    	return m_Login;
    }   

    private MKLogin()
    {
        // Both helpers take this object as listener with distinct tokens, which m_Handler uses to
        // tell their callbacks apart.
        m_UserUtil = new UserUtil(m_Context, MKLogin.this, LOGIN_TOKEN);
        m_UserInfoqInfoQuery = new UserInfoQuery(m_Context, MKLogin.this, USERINFO_TOKEN);
        m_InfoHandler.sendEmptyMessageDelayed(MSG_GETUSERINFO, DELAY_TO_UPDATE);
        m_InfoHandler.sendEmptyMessageDelayed(MSG_UPDATE_STATUS, DELAY_TO_UPDATESTATUS);
    }
    
    /**
     * Runs on the calling thread. When logged in, the fetched item replaces the cache; a null
     * result clears it and notifies nobody, while a non-null one goes to both listener slots.
     */
    static void getUserInfo()
    {    
    	if (m_UserUtil.m_IsLogin()) {
    		Log.d(TAG, "----------->getUserInfo login, request");
    		m_UserItem = m_UserInfoqInfoQuery.getUserInfo(UserUtil.m_UserId);
    		if (m_UserItem != null) {
    			Log.d(TAG, "----------->getUserInfo success");
    			if (m_LoginListeners.get(MAIN_TYPE) != null) {
					m_LoginListeners.get(MAIN_TYPE).onUserInfoGet(m_UserItem);
				}
    			if (m_LoginListeners.get(MYZONE_TYPE) != null) {
    				m_LoginListeners.get(MYZONE_TYPE).onUserInfoGet(m_UserItem);
    			}
			}
		}else{
			Log.d(TAG, "----------->getUserInfo not login");
		}		    	
    }
    
    public void login()
    {
    	m_UserUtil.m_Login();
    }
    
   /**
     * forbid为true时清空缓存的用户信息并重新获取
     */
    public UserItem getUserItem(boolean forbid)
    {
    	// With forbid true the cache is cleared and refetched synchronously, so the result is null
    	// if not logged in or the fetch returned nothing; with false the cached item, possibly
    	// null, is returned.
    	if (forbid) {
    		  m_UserItem = null;
              getUserInfo();
        }
        return m_UserItem;
    }
    
    public interface MKLoginListener
    {
    	//处理获取用户信息
        public void onUserInfoGet(UserItem userItem);
    }
    
    public void setListener(String type, MKLoginListener listener) {
    	m_LoginListeners.put(type, listener);
		
	}
    
    @Override
	public void onMsgNotify(int notifyCode) {
		Log.i(TAG, String.format("onMsgNotify %d", notifyCode));
		// The top byte becomes the message id and the low 24 bits the value: 0x02000005 gives id 2
		// and value 5. The shift keeps the sign, so a top byte of 0x80 or more gives a negative
		// id.
		int value = 0xFFFFFF & notifyCode;
		int msgId = (0xFF000000 & notifyCode) >> 24;
		try {
			// These messages carry no bundle, so m_Handler reads a null token and its token-based
			// cases do nothing for them.
			Message message = new Message();
			message.what = msgId;
			message.obj = value;
			m_Handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	@Override
	public void onMsgNotify(int notifyCode, Object object, String token) {
		try {
			 Message message = new Message();
		     message.what = notifyCode;
		     message.obj = object;
		     Bundle bundle = new Bundle();
	    	 bundle.putString("token", token);
		     message.setData(bundle);
			 m_Handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}      
	}

	
	static Handler m_Handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			String token = bundle.getString("token");
			
			switch (msg.what) {
				case MSG_ID_DATA_READY: // login success
					if (LOGIN_TOKEN.equals(token)) {
						getUserInfo();
					}else if (USERINFO_TOKEN.equals(token)) {
						getUserInfo();
					}
					break;
				case MSG_ID_ERROR_CODE: // error code
					Log.d(TAG, "------>MSG_ID_ERROR_CODE: errorCode=" + msg.obj.toString());
					break;
				case MSG_ID_ERROR_STRING: // error string
					Log.d(TAG, "------>MSG_ID_ERROR_STRING: errorString=" + msg.obj.toString());
					break;
				// A reload retries after 10 s: the login for the login token, the info fetch for
				// the info token.
				case MSG_ID_RELOAD: // network error, retry later
					if (LOGIN_TOKEN.equals(token)) {
							m_Handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									m_UserUtil.m_Login();
								}
							}, 10*1000);
						}
					else if (USERINFO_TOKEN.equals(token)) {
							m_Handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									getUserInfo();
								}
							}, 10*1000);
					}
					break;
				
				default:
					break;
			}
		};
	};
    
}
