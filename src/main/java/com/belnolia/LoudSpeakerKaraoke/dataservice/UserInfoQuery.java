/*
 * Fetches a user's profile, medals, pictures and follow state from a server by HTTP POST, and
 * answers callers from one static cached UserItem when it holds the requested user id. Each getter
 * returns the cached value when it can. Otherwise it starts a worker thread and returns at once;
 * the result arrives later through myControlUART with MSG_ID_DATA_READY, or with a reload or error
 * id, and the caller then calls the getter again. Each worker builds a JSON parameter set,
 * encrypts it with AES keyed by the token, posts it as webContent, checks "status", and only then
 * parses the body. The volatile flags m_NetQuerying and m_NetPicQuerying let getters skip starting
 * a second profile or picture fetch while one is marked running; follow and unfollow have no such
 * flag.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.domain.Honor;
import com.belnolia.LoudSpeakerKaraoke.domain.UserItem;
import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.AES;
import com.belnolia.LoudSpeakerKaraoke.module.MKJson;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoQuery extends MKQuery implements MKNetQuery{
	
	/**
	 * Query types sent as the "type" parameter; the worker also passes the same code back as the
	 * MSG_ID_DATA_READY payload, so the listener can tell which fetch finished.
	 */
	public static int USERINFO_GET_INFO = 1;
	public static int USERINFO_GET_PIC_INFO = 2;
	
	/**
	 * Follow commands are also sent as "type", and followThread reports the command number as its
	 * DATA_READY payload.
	 */
	public static int USERINFO_CMD_FOLLOW = 21;// 关注
	public static int USERINFO_CMD_UNFOLLOW = 22;// 取消关注

	/**
	 * Static, so each worker constructor in every instance adds to the same counter.
	 */
	private static int m_QueryIndex = 0;
	/**
	 * Set to 1 in myThread's constructor on the calling thread, before the thread starts, and
	 * reset to 0 on every exit path of run; m_QueryUserInfo reads it to decide whether to start a
	 * fetch.
	 */
	private volatile int m_NetQuerying = 0;//0空闲 1正在查询
	private volatile int m_NetPicQuerying = 0;//0空闲 1正在查询
	/**
	 * Never reassigned here, so profile requests always send type 1 and report 1 on success.
	 */
	private int m_InfoType = USERINFO_GET_INFO;
	private String m_Url = m_UrlControl.getM_UserInfoUrl();
	
	/**
	 * Static and holding a single user, so a fetch for a different user replaces the whole cache;
	 * myThread swaps in a new object, while picInfoThread adds pictures to the existing one.
	 */
	private static volatile UserItem m_UserItem = null;
	public UserInfoQuery(Context context, MyListener listener, String token){
		super(context, listener, token);
	}
	
	/**
	 * Returns the cached name, "will_query" when a fetch was just started, or "error_queryig" when
	 * one was already running; forceNet other than 0 skips the cache.
	 */
	public String m_GetUserName(int userId, int forceNet){
		String UserName = "";
		do {
			if ((forceNet == 0)&&(m_UserItem != null)&&(m_UserItem.getM_UserId() == userId)){
				UserName = m_UserItem.getM_UserName();
			}else{
				int ref = m_QueryUserInfo(userId);
				if (ref == 2){//will_query
					UserName = "will_query";
				}else{
					UserName = "error_queryig";
				}
			}
		} while (false);
		return UserName;
	}
	public String m_GetUserName(int userId){
		return m_GetUserName(userId, 0);
	}
	
	/**
	 * When the cache does not hold this user, the value returned is m_QueryUserInfo's status code
	 * (2 started, 1 busy), not a fan count; the same holds for the flowers, coins, experience and
	 * level getters below.
	 */
	public int m_GetFans(int userId, int forceNet){
		int ret = -1;
		do {
			if ((forceNet == 0)&&(m_UserItem != null)&&(m_UserItem.getM_UserId() == userId)){
				ret = m_UserItem.getM_Fans();
			}else{
				ret = m_QueryUserInfo(userId);
			}
		} while (false);
		return ret;
	}
	public int m_GetFans(int userId){
		return m_GetFans(userId, 0);
	}
	
	public int m_GetFlowers(int userId, int forceNet){
		int ret = -1;
		do {
			if ((forceNet == 0)&&(m_UserItem != null)&&(m_UserItem.getM_UserId() == userId)){
				ret = m_UserItem.getM_Flowers();
			}else{
				ret = m_QueryUserInfo(userId);
			}
		} while (false);
		return ret;
	}
	public int m_GetFlowers(int userId){
		return m_GetFlowers(userId, 0);
	}
	
	public int m_GetCoins(int userId, int forceNet){
		int ret = -1;
		do {
			if ((forceNet == 0)&&(m_UserItem != null)&&(m_UserItem.getM_UserId() == userId)){
				ret = m_UserItem.getM_Coins();
			}else{
				ret = m_QueryUserInfo(userId);
			}
		} while (false);
		return ret;
	}	
	public int m_GetCoins(int userId){
		return m_GetCoins(userId, 0);
	}

	public int m_GetExperience(int userId, int forceNet){
		int ret = -1;
		do {
			if ((forceNet == 0)&&(m_UserItem != null)&&(m_UserItem.getM_UserId() == userId)){
				ret = m_UserItem.getM_Experience();
			}else{
				ret = m_QueryUserInfo(userId);
			}
		} while (false);
		return ret;
	}
	public int m_GetExperience(int userId){
		return m_GetExperience(userId, 0);
	}
	
	public int m_GetLevel(int userId, int forceNet){
		int ret = -1;
		do {
			if ((forceNet == 0)&&(m_UserItem != null)&&(m_UserItem.getM_UserId() == userId)){
				ret = m_UserItem.getM_Level();
			}else{
				ret = m_QueryUserInfo(userId);
			}
		} while (false);
		return ret;
	}
	public int m_GetLevel(int userId){
		return m_GetLevel(userId, 0);
	}
	
	/**
	 * Returns null whenever the cache misses, whether or not a fetch was started; after DATA_READY
	 * a second call finds the medals in the cache.
	 */
	public List<Honor> m_GetHonor(int userId, int forceNet){
		List<Honor> ret = null;
		do {
			if ((forceNet == 0)&&(m_UserItem != null)&&(m_UserItem.getM_UserId() == userId)){
				ret = m_UserItem.getM_Honor();
			}else{
				int res = m_QueryUserInfo(userId);
				if (res == 2){//will_query
					
				}else{
					
				}
			}
		} while (false);
		
		return ret;
	}
	
	/**
	 * Takes a long id and compares it with the cached id as a number.
	 */
	public UserItem m_GetUserItem(long userid, int forceNet){
		UserItem ret = null;
		do {
			if ((forceNet == 0)&&(m_UserItem != null)&&(m_UserItem.getM_UserId() == userid)){
				ret = m_UserItem;
			}else{
				int res = m_QueryUserInfo(userid);
				if (res == 2){//will_query
					
				}else{
					
				}
			}
		} while (false);
		
		return ret;
	}

	public UserItem getUserInfo(long uid){
		return m_GetUserItem(uid, 0);
	}
	
	public List<Honor> m_GetHonor(int userId){
		return m_GetHonor(userId, 0);
	}
	
	/**
	 * Returns 1 without doing anything while a profile fetch is marked running, else 2. Because
	 * myThread's constructor sets the flag before start, a call made right after this one already
	 * sees 1.
	 */
	private int m_QueryUserInfo(long userId){
		int ret = 1;
		do {
			if (m_NetQuerying == 1) break; 
			
			new Thread(new myThread(userId)).start();
			
			ret = 2;//will_query
		} while (false);
		return ret;
	}

	/**
	 * Always returns 0 once the thread is started; success or failure is reported later through
	 * myControlUART.
	 */
	public int m_Follow(long userId){
		int ret = 1;
		do {
			
			new Thread(new followThread(USERINFO_CMD_FOLLOW, userId)).start();
			ret = 0;
		} while (false);
		return ret;
	}	

	public int m_Unfollow(long userId){
		int ret = 1;
		do {
			
			new Thread(new followThread(USERINFO_CMD_UNFOLLOW, userId)).start();
			ret = 0;
		} while (false);
		return ret;
	}
	
	/**
	 * Also requires the cached picture list to be non-null, so a profile loaded without pictures
	 * still triggers a fetch. Returns null until picInfoThread stores the list and reports
	 * DATA_READY.
	 */
	public List<UserItem.PicInfo> m_GetPicInfo(int userId, int forceNet){
		List<UserItem.PicInfo> ret = null;
		do {
			if ((forceNet == 0)&&(m_UserItem != null)&&(m_UserItem.getM_UserId() == userId)
				&&(m_UserItem.getM_PicInfo() != null)){
				ret = m_UserItem.getM_PicInfo();
			}else{
				if (m_NetPicQuerying == 0){
					new Thread(new picInfoThread(userId)).start();
				}
			}
		} while (false);
		return ret;
	}
	public List<UserItem.PicInfo> m_GetPicInfo(int userId){
		return m_GetPicInfo(userId, 0);
	}
	
	public class followThread implements Runnable{
		long UserId;
		int Cmd;
		public followThread(int cmd, long userid){
			UserId = userid;
			Cmd = cmd;
			m_QueryIndex += 1;
		}
		public void run(){
			do {
				// Inner parameters are serialised to JSON and encrypted with the token; the outer
				// form sends m_GetUidStr under "userid", the token under "uid", and the ciphertext
				// under "webContent".
				String[] tmpkey = {"type", "paraUserId", "t", "encode"};
				String[] tmpvalue = {String.valueOf(Cmd), String.valueOf(UserId), String.valueOf(System.currentTimeMillis()), "1"};
				String[] key = {"userid", "uid", "webContent"};
				String[] value={mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
				String[] jsonKey = {"status", "errorCode", "total"}; 
				HttpPostRequest postMobile = new HttpPostRequest();
				int res = postMobile.requestHttp(m_Url, key, value);
				String webContent = postMobile.getWebContext();
				do {
					
					// Any result other than 1, or an empty body, is reported as MSG_ID_RELOAD with
					// the code.
					if (res != 1){//server error
						myControlUART(MyListener.MSG_ID_RELOAD, "res = " + res);
						break;
					}
					if (webContent == null || webContent.trim().length() <= 0){
						myControlUART(MyListener.MSG_ID_RELOAD, "res = " + res);
						break;
					}
					try {
						Json json = new Json();
						String[] array = json.getJSON(webContent, jsonKey, true);
						// Status "0" means the server refused; the errorCode text is sent if
						// present, otherwise "array[0] = 0".
						if (array[0].equals("0")){
							if(array[1].trim().length() > 0 ){
								myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1].trim());
							}else{
								Log.e(TAG,"array[0].equals(0) error");
								myControlUART(MyListener.MSG_ID_ERROR_CODE, "array[0] = " + array[0]);
							}
							break;
						}else{
							// A non-numeric "total" throws NumberFormatException, which lands in
							// the catch and yields MSG_ID_ERROR_STRING instead of DATA_READY.
							int total = Integer.valueOf(array[2]);
							myControlUART(MyListener.MSG_ID_DATA_READY, Integer.valueOf(Cmd));
						}
					} catch (Exception e) {
						e.printStackTrace();
						myControlUART(MyListener.MSG_ID_ERROR_STRING, e.toString());
						break;
					}
				} while (false);
			} while (false);
		}
	}

	public class picInfoThread implements Runnable{
		long UserIndex;
		/**
		 * The busy flag is raised here on the caller's thread, so m_GetPicInfo sees it before the
		 * thread runs.
		 */
		public picInfoThread(long userId){
			UserIndex = userId;
			m_QueryIndex += 1;
			m_NetPicQuerying = 1;
		}
		public void run(){
			do {
				// Unlike the other two requests, this one sends no "encode" parameter.
				String[] tmpkey = {"type", "paraUserId", "t"};
				String[] tmpvalue = {String.valueOf(USERINFO_GET_PIC_INFO), String.valueOf(UserIndex), String.valueOf(System.currentTimeMillis())};
				String[] key = {"userid", "uid", "webContent"};
				String[] value={mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
				String[] jsonKey = {"status", "errorCode", "userid", "count"}; 
				String[] jsonKey2 = {"url", "md5"}; 
				HttpPostRequest postMobile = new HttpPostRequest();
				int res = postMobile.requestHttp(m_Url, key, value);
				String webContent = postMobile.getWebContext();
				do {
					
					if (res != 1){//server error
						// Every exit path clears the flag before reporting; if one did not,
						// m_GetPicInfo would never start another picture fetch.
						m_NetPicQuerying = 0;
						myControlUART(MyListener.MSG_ID_RELOAD, "res = " + res);
						break;
					}
					if (webContent == null || webContent.trim().length() <= 0){
						m_NetPicQuerying = 0;
						myControlUART(MyListener.MSG_ID_RELOAD, "res = " + res);
						break;
					}
					try {
						Json json = new Json();
						String[] array = json.getJSON(webContent, jsonKey, true);
						if (array[0].equals("0")){
							m_NetPicQuerying = 0;
							if(array[1].trim().length() > 0 ){
								myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1].trim());
							}else{
								Log.e(TAG,"array[0].equals(0) error");
								myControlUART(MyListener.MSG_ID_ERROR_CODE, "array[0] = " + array[0]);
							}
							break;
						}else{
							try {
								// The echoed userid must equal the requested id as text; for a
								// request of 42, a response of "42" passes and "43" is reported as
								// an error.
								if (!(String.valueOf(UserIndex).equals(array[2]))){
									m_NetPicQuerying = 0;
									myControlUART(MyListener.MSG_ID_ERROR_STRING, "userid errpr :" + array[2].trim());
									break;
								}
								int allCount = Integer.valueOf(array[3]);
								JSONObject jb = new JSONObject(webContent);
								JSONArray jsonObjs = jb.getJSONArray("items");
								int cur_count = jsonObjs.length();
								int count = Math.min(allCount, cur_count);
								List<UserItem.PicInfo> listPic = new ArrayList<UserItem.PicInfo>();
								// Bounded by both the declared "count" and the items actually
								// present: count 5 with 3 items gives 3 entries, and count 2 with
								// 3 items gives 2.
								for(int i = 0; (i < cur_count) && (i < allCount); i++)  
								{  
									JSONObject itemJson = jsonObjs.getJSONObject(i);  
									String[] array2 = json.getJSON(itemJson.toString(),jsonKey2, true);
									listPic.add(new UserItem.PicInfo(array2[0], array2[1]));
								} 
								// Reads the static cache once into a local, so the id check and
								// the store act on the same object even if myThread replaces the
								// cache meanwhile. Pictures for a user no longer cached are
								// dropped, but DATA_READY is still sent.
								UserItem item = m_UserItem;
								if ((item != null) && (item.getM_UserId() == UserIndex)){
									item.setM_PicInfo(listPic);
								}
								m_NetPicQuerying = 0;
								myControlUART(MyListener.MSG_ID_DATA_READY, Integer.valueOf(USERINFO_GET_PIC_INFO));
								break;
							} catch (JSONException e) {
								m_NetPicQuerying = 0;
								e.printStackTrace();
								myControlUART(MyListener.MSG_ID_ERROR_STRING, e.toString());
								break;
							}
						}
					} catch (Exception e) {
						m_NetPicQuerying = 0;
						e.printStackTrace();
						myControlUART(MyListener.MSG_ID_ERROR_STRING, e.toString());
						break;
					}
				} while (false);
			} while (false);
		}
	}
	
	public class myThread implements Runnable{
		long UserIndex;
		public myThread(long userId){
			UserIndex = userId;
			m_QueryIndex += 1;
			m_NetQuerying = 1;
		}
		public void run(){
			do {
				String[] tmpkey = {"type", "paraUserId", "t", "encode"};
				// Uses m_InfoType as the type, so this worker always requests the basic profile.
				String[] tmpvalue = {String.valueOf(m_InfoType), String.valueOf(UserIndex), String.valueOf(System.currentTimeMillis()), "1"};
				String[] key = {"userid", "uid", "webContent"};
				String[] value={mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
				String[] jsonKey = {"status", "errorCode"}; 
				// The key order matches the UserItem constructor arguments below by index, 0 to
				// 17; reordering either one breaks the mapping.
				String[] jsonKey2 = {"userId", "nickName", "shareSongCount", "toBeDuetCount", "fangleFlag", 
						"photoUrl", "photoMd5", "coins", "flowers", "fans", "follows", "experience", 
						"level", "followed", "interFollowed", "origen", "age", "tm"}; 
				String[] jsonKey3 = {"metalId" ,"metalType" ,"metalStatus" ,"time", "imgUrl", "imgMd5", "smallImageUrl", "smallImageMd5"}; 
				String[] jsonKey4 = {"content" ,"color"};
				
				HttpPostRequest postMobile = new HttpPostRequest();
				int res = postMobile.requestHttp(m_Url, key, value);
				String webContent = postMobile.getWebContext();
				do {
					
					if (res != 1){//server error
						m_NetQuerying = 0;
						myControlUART(MyListener.MSG_ID_RELOAD, "res = " + res);
						break;
					}
					if (webContent == null || webContent.trim().length() <= 0){
						m_NetQuerying = 0;
						myControlUART(MyListener.MSG_ID_RELOAD, "res = " + res);
						break;
					}
					try {
						Json json = new Json();
						String[] array = json.getJSON(webContent, jsonKey, true);
						if (array[0].equals("0")){
							m_NetQuerying = 0;
							if(array[1].trim().length() > 0 ){
								myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1].trim());
							}else{
								Log.e(TAG,"array[0].equals(0) error");
								myControlUART(MyListener.MSG_ID_ERROR_CODE, "array[0] = " + array[0]);
							}
							break;
						}else{
							try {
								String[] array2 = json.getJSON(webContent, jsonKey2, true);
								
								JSONObject jb = new JSONObject(webContent);
								// A body without a "metals" array, or a metal without "tips",
								// throws JSONException and ends with MSG_ID_ERROR_STRING, leaving
								// the cache unchanged.
								JSONArray jsonObjs = jb.getJSONArray("metals");  
								int count = jsonObjs.length();  
								List<Honor> listHonors = new ArrayList<Honor>();
								for(int i = 0; i < count; i++)  
								{  
									JSONObject metalJson = jsonObjs.getJSONObject(i);  
									String[] array3 = json.getJSON(metalJson.toString(), jsonKey3, true);
									JSONObject jb2 = new JSONObject(metalJson.toString());
									JSONArray jsonObjs2 = jb2.getJSONArray("tips");
									List<MKTextView.MKTextViewInfo> listTips = new ArrayList<MKTextView.MKTextViewInfo> ();
									for(int j2 = 0; j2 < jsonObjs2.length(); j2++)  
									{  
										JSONObject tipJson = jsonObjs2.getJSONObject(j2);  
										String[] array4 = json.getJSON(tipJson.toString(), jsonKey4, true);
										
										// The tip colour must parse as an integer, or the whole
										// fetch fails in the outer catch.
										listTips.add(new MKTextView.MKTextViewInfo(array4[0], Integer.valueOf(array4[1])));
									}
									listHonors.add(new Honor(Integer.valueOf(array3[0]), Integer.valueOf(array3[1]), 
											Integer.valueOf(array3[2]), Integer.valueOf(array3[3]), array3[4], 
											array3[5], array3[6], array3[7], listTips));
								} 
								// The cache is replaced only when the returned userId equals the
								// requested one (the int is widened to long for the comparison);
								// otherwise DATA_READY is still sent with the cache unchanged.
								if (Integer.valueOf(array2[0]) == UserIndex){
									m_UserItem = new UserItem(0, Integer.valueOf(array2[0]), array2[1], 
											Integer.valueOf(array2[2]), Integer.valueOf(array2[3]), Integer.valueOf(array2[4]), array2[5], 
											array2[6], Integer.valueOf(array2[7]), Integer.valueOf(array2[8]), Integer.valueOf(array2[9]), 
											Integer.valueOf(array2[10]), Integer.valueOf(array2[11]), Integer.valueOf(array2[12]), 
											listHonors,Integer.valueOf(array2[13]), Integer.valueOf(array2[14]), array2[15], 
											array2[16], array2[17] );
								}
								// The cache is written before the flag is cleared and DATA_READY
								// is sent, so a listener that calls a getter on that message finds
								// the new data.
								m_NetQuerying = 0;
								myControlUART(MyListener.MSG_ID_DATA_READY, Integer.valueOf(m_InfoType));
								break;
							} catch (JSONException e) {
								m_NetQuerying = 0;
								e.printStackTrace();
								myControlUART(MyListener.MSG_ID_ERROR_STRING, e.toString());
								break;
							}
						}
					} catch (Exception e) {
						// Catches what the inner JSONException handler does not, such as
						// NumberFormatException from Integer.valueOf or failures inside getJSON,
						// and still clears the flag.
						m_NetQuerying = 0;
						e.printStackTrace();
						myControlUART(MyListener.MSG_ID_ERROR_STRING, e.toString());
						break;
					}
				} while (false);
			} while (false);
		}
	}
	
}
