/*
 * Keeps the device identity and user credentials and runs the login against the server. m_Login
 * starts a worker thread that calls m_LogInPrepear. That step either reads stored credentials
 * through m_ReadUid, which uses readOldUuid and then the .user3 and .user files, or registers a
 * new user and saves it with m_WritedUid. It then posts the login and stores the returned token.
 * The ids, password, token and login status are static, so every instance shares them. Each server
 * call runs on its own thread, and the caller polls a volatile flag every 100 ms until that thread
 * finishes. Results reach the listener through myControlUART.
 */
package com.belnolia.LoudSpeakerKaraoke.util;

import android.content.Context;
import android.os.Environment;

import com.belnolia.LoudSpeakerKaraoke.dataservice.MKQuery;
import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.AES;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKJson;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.module.SimpleCrypto;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class UserUtil extends MKQuery {
	
	/**
	 * Login states kept in m_LoginStatus: m_Login moves IDLE to ING while its worker runs, then to
	 * ED on success or back to IDLE on failure; OFF is not assigned anywhere in this class.
	 */
	public static final int USER_LOGIN_STATUS_LOGIN_IDLE 		= 0;
	public static final int USER_LOGIN_STATUS_LOGIN_ING 		= 1;
	public static final int USER_LOGIN_STATUS_LOGIN_ED 			= 2;
	public static final int USER_LOGIN_STATUS_LOGIN_OFF 	= 3;
	
	/**
	 * These are static, so every UserUtil instance reads and writes the same values; once set from
	 * a server reply, m_UserPwd holds an MD5 string of 32 characters, and that length is what the
	 * login checks test.
	 */
	public static long 		m_UserId 		= 0;
	public static String 	m_UserPwd 		= null;
	public static String 	m_Uuid 			= null;
	public static String 	m_UserUuid 		= null;
	public static String 	m_Token 		= "";
	public static String 	m_DeviceName 	= "1";
	public static String 	m_Channel 		= "1";
	public static int 		m_LoginStatus 	= USER_LOGIN_STATUS_LOGIN_IDLE;
	/**
	 * While this is true, setUserId, setUserPwd and setUserToken ignore their arguments.
	 */
	public static boolean 	m_OtherIsLogin 	= false;	//其他手机已经登录时
	
	String TAG = "UserUtil";
	
	private int registerOk = 0;
	private int retLogin = 0;
	/**
	 * Completion flags that worker threads set and the calling thread polls every 100 ms; volatile
	 * so the polling loop sees the worker's write.
	 */
	private volatile int m_getEnd = 0;
	private volatile int m_uuidGetEnd = 0;
	private volatile int m_GetOldUuid = 0;
	private String uuidString = null;
	
	/**
	 * Resets the shared status to IDLE, even if another instance had left it ING or ED.
	 */
	public UserUtil(Context context, MyListener listener, String token) {
		super(context, listener, token);
		m_LoginStatus = USER_LOGIN_STATUS_LOGIN_IDLE;
	}
	/**
	 * Decides whether the external copies of the identifier and credential files are read and
	 * written; getFreeSpace counts bytes, so the limit is 10,000,000 bytes.
	 */
	public boolean m_extStorageCanUse() {	//外部存储是否可用
		boolean ret = false;
		String p = Environment.getExternalStorageDirectory().getAbsolutePath();
		File f = new File(p);
		if(f.canWrite() && f.getFreeSpace() > 10000000) {			//可以写而且> 10M 是可用的
			ret = true;
		}
		return ret;
	}
	/**
	 * Blocks the caller until a worker thread has posted empty parameters to the UUID URL, then
	 * returns the whole response body; it returns null when the request fails, the reply is blank
	 * or an exception occurs.
	 */
	private String m_ReqUuid() {
		uuidString = null;
		m_uuidGetEnd = 0;
		Thread uuidThread = new Thread() {
			@Override
			public void run() {
				try {
					String[] key = {""};
                    String[] value = {""};
                    
                    String url = m_UrlControl.getM_GetUuidUrl();
					String jsonKey[] = {"status", "errorCode", "uuid"};
					HttpPostRequest postMobile = new HttpPostRequest();
				    int res = postMobile.requestHttp(url, key, value);              
					
		            String webContent = postMobile.getWebContext();
		            if(res == 1 && webContent != null && webContent.trim().length() > 0) {    //连接成功，服务器响应
		            	uuidString = webContent;
	                	MyLog.i(TAG, "uuidString = " + uuidString);
		            }
					
			        m_uuidGetEnd = 1;
				} catch (Exception e) {
					e.printStackTrace();
					m_uuidGetEnd = 1;
				}
			}
		};
		uuidThread.start();
		// The worker sets the flag on both the normal and the exception path, so this loop ends
		// once the worker finishes; if the HTTP call does not return, the caller keeps waiting.
		while(m_uuidGetEnd == 0) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return uuidString;
	}
	/**
	 * Returns the cached device UUID, else reads it from <external>/Android/.uuid, else asks the
	 * server and writes the answer to that file so that later calls read it locally.
	 */
	public String m_GetUuid() {
		if(m_Uuid == null || m_Uuid.length() <= 0) {
			String p = Environment.getExternalStorageDirectory().getAbsolutePath();
			p += "/Android";
			File f = new File(p);
			if(!f.exists()) {
				try {
					f.mkdir();     
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
			
			p = p + "/.uuid";
			f = new File(p);
			if(f.exists() && f.canRead()) {
				try {
					m_Uuid = FileUtil.m_ReadInstallationFile(f);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reached when the file is missing, unreadable or empty; m_ReqUuid can return null,
			// and whatever it returns is what gets written.
			if(m_Uuid == null || m_Uuid.length() == 0) {
				m_Uuid = m_ReqUuid();
				f = new File(p);
				try {
					FileUtil.m_WriteInstallationFile(f, m_Uuid);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return m_Uuid;
	}
	/**
	 * Builds and caches "<device uuid>.<server response>.<m_Channel>"; with m_Channel "1" the
	 * value ends in ".1". Building it makes its own server request through m_ReqUuid.
	 */
	private String m_GetUserUuid() {
		String ret = null;
		if(m_UserUuid != null && m_UserUuid.length() > 0) {
			ret = m_UserUuid;
		} else {
			if(m_Uuid == null || m_Uuid.length() <= 0) {
				m_Uuid = m_GetUuid();
			}
			m_UserUuid = m_Uuid;
			m_UserUuid += ".";
			m_UserUuid += m_ReqUuid();
			m_UserUuid += ".";
			m_UserUuid += m_Channel;
			ret = m_UserUuid;		
		}
		return ret;
	}
	/**
	 * Finds or creates a lasting random UUID, looking first in the app's internal Android folder
	 * and then, when external storage is usable, in the external one. It rewrites the result to
	 * both places so they agree, and returns "mac|uuid|versionName|ChannelNum".
	 */
	public String getChannelUuid(){	
		String fileName = "/.systemuuid";
		String outString = null;
		String uuid = null;
		String extP = Environment.getExternalStorageDirectory().getAbsolutePath();
		extP += "/Android";
		String intP = m_Context.getFilesDir().getParent() + "/Android";
		boolean b_extStorageCanUse = m_extStorageCanUse();
		try {
			//get from internal space first
			File f = new File(intP);
			// If the directory had to be created, no file can exist in it yet, so the read is
			// skipped.
			if(!f.exists()) {
				f.mkdir();     
			} else {
				f = new File(intP + fileName);
				if(f.exists() && f.canRead()) {
					uuid = FileUtil.m_ReadInstallationFile(f);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//get from storage space second
		if(b_extStorageCanUse) {
			if(uuid == null || uuid.length() == 0) {
				try {
					File f = new File(extP);
					if(!f.exists()) {
						f.mkdir();     
					} else {
						f = new File(extP + fileName);
						if(f.exists() && f.canRead()) {
							uuid = FileUtil.m_ReadInstallationFile(f);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		//need to create new uuid
		if(uuid == null || uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
		}
		
		//write to internal
		try {		
			File f = new File(intP);
			if(!f.exists()) {
				f.mkdir();     
			}
			f = new File(intP + fileName);
			// Deleting and recreating the file leaves it holding only the new value.
			if(f.exists()) {
				f.delete();
			}
			f.createNewFile();
			FileUtil.m_WriteInstallationFile(f, uuid);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//write to storage  second
		if(b_extStorageCanUse) {
			try {
				File f = new File(extP);
				if(!f.exists()) {
					f.mkdir();     
				}
				f = new File(extP + fileName);
				if(f.exists()) {
					f.delete();
				}
				f.createNewFile();
				FileUtil.m_WriteInstallationFile(f, uuid);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Example: MAC "AA:BB:CC:DD:EE:FF", uuid U, version V and channel C give
		// "AABBCCDDEEFF|U|V|C".
		outString = handleMacAddr();
		outString += "|";
		outString += uuid;
		outString += "|";
		outString += CommonUtil.getVersionName(m_Context);
		outString += "|";
		outString += MKConfig.getStringValue("ChannelNum");
		return outString;
	}
	/**
	 * Strips the colons from the MAC; when no MAC is available, a fixed twelve-character string is
	 * used so that the first field of the channel uuid is never empty.
	 */
	private String  handleMacAddr() {
		String mac = CommonUtil.getMacAddr(m_Context);
		if(mac == null || mac.length() <= 0) {
			mac = "FF0102030405";
		} else {
			mac = mac.replace(":", "");
		}
		return mac;
	}
	/**
	 * Tries three sources in order and stops at the first that yields credentials: the .user2
	 * record resolved through the server, then internal .user3, then external .user. A file counts
	 * only when it has a second line, the password; its first line is parsed as a long user id.
	 */
	private boolean m_ReadUid() {
		boolean ret = false;
		ret = readOldUuid();
		if(ret == false) {
			ret = false;
			String fileName = m_Context.getFilesDir().getParent() + "/Android/.user3";
			File f = new File(fileName);
			if(f.exists() && f.canRead()) {
				FileInputStream fins = null;
				DataInputStream in = null;
				String strLine = null;
				int cnt = 0;
				try {				
					fins = new FileInputStream(f);
					in = new DataInputStream(fins);            
					
					while((strLine = in.readLine()) != null) {
						if(cnt == 0) {
							setUserId(Long.valueOf(strLine));		//UID
						} else if(cnt == 1) {
							setUserPwd(strLine);					//pwd
							ret = true;
						} else {
							break;
						}
						cnt++;
					}
					in.close();
					fins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(ret != false) {
				return ret;
			}
			// The external file is read whenever it exists and is readable; m_extStorageCanUse is
			// not consulted here.
			ret = false;
			String p = Environment.getExternalStorageDirectory().getAbsolutePath();
			p += "/Android";
			fileName = p + "/.user"; 
			f = new File(fileName);
			if(f.exists() && f.canRead()) {
				FileInputStream fins = null;
				DataInputStream in = null;
				String strLine = null;
				int cnt = 0;
				try {				
					fins = new FileInputStream(f);
					in = new DataInputStream(fins);            
					
					while((strLine = in.readLine()) != null) {
						if(cnt == 0) {
							setUserId(Long.valueOf(strLine));		//UID
						} else if(cnt == 1) {
							setUserPwd(strLine);					//pwd
							ret = true;
						} else {
							break;
						}
						cnt++;
					}
					in.close();
					fins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Reads the encrypted identifier in internal .user2, decrypts it and asks the server for the
	 * matching uid and password; returns true only when the reply left a non-zero uid and a
	 * 32-character password.
	 */
	private boolean readOldUuid() {
		boolean ret = false;
		String filePath = m_Context.getFilesDir().getParent() + "/Android/.user2";
		MyLog.w(TAG, "readOldUuid filePath = " + filePath);
		File f = new File(filePath);
		if(f.exists() && f.canRead()) {
			try {
				String uuidSecret = FileUtil.m_ReadInstallationFile(f);
				MyLog.w(TAG, "readOldUuid uuidSecret = " + uuidSecret);
				if(uuidSecret != null && uuidSecret.length() > 0) {
					
					String uuid = SimpleCrypto.decrypt("CRYPTO_KEY_PLACEHOLDER", uuidSecret);
					MyLog.w(TAG, "readOldUuid uuid = " + uuid);
					m_GetOldUuid = 0;
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {	
								String url = m_UrlControl.getM_GetIdByUuid();
								String[] tmpkey = {"uuid", 	"dev", "channel", "t"};
		                        String[] tmpvalue = {uuid, m_DeviceName, MKConfig.getStringValue("ChannelNum"), String.valueOf(System.currentTimeMillis())}; 
		                        
		    		            String[] key = {"webContent"};
		    		            String[] value = {AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), "")};
		    					String jsonKey[] = {"status", "errorCode", "uid", "pwd"};
		    					HttpPostRequest postMobile = new HttpPostRequest();
		    				    int res = postMobile.requestHttp(url, key, value);              
		    					
		    		            String webContent = postMobile.getWebContext();
		    		            if(res == 1 && webContent != null && webContent.trim().length() > 0) {    //连接成功，服务器响应
		    	                	Json json = new Json();
		    	                	String[] array = json.getJSON(webContent, jsonKey);
		    	                	// A status of "0" marks a rejected request: the errorCode text
		    	                	// goes to the listener as MSG_ID_ERROR_CODE, or the raw status
		    	                	// when errorCode is blank.
		    	                	if(array[0].equals("0")) {
		    	                		if(array[1].trim().length() > 0) {
		    	                			MyLog.e(TAG, array[1]);
		    	                			myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1].trim());
		    	                		} else {
		    	                			MyLog.e(TAG, "array[0].equals(0) error");
		    	                			myControlUART(MyListener.MSG_ID_ERROR_CODE, "array[0] = " + array[0]);
		    	                		}
				            		} else {		
		    	                		setUserId(Long.valueOf(array[2].trim()));
		    	                		// The stored password is the MD5 of the server's value,
		    	                		// which gives the 32-character length that callers test.
		    	                		setUserPwd(MD5.md5string(array[3]));
		    	                		myControlUART(MyListener.MSG_ID_DATA_READY, 0);
				            		}
		    	                	MyLog.i(TAG, "m_UserId = " + m_UserId);
		    		            }
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Set outside the try so that the polling loop ends even when the
							// request throws.
							m_GetOldUuid = 1;
						}
					});
					thread.start();
					
					while(m_GetOldUuid == 0) {
						Thread.sleep(100);
						// Checked after each sleep, so a reply that lands during the last sleep
						// still counts before the loop sees the flag.
						if(m_UserId != 0 && m_UserPwd.length() == 32) {
							ret = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Writes the id on line one and the password on line two, the format m_ReadUid parses, to
	 * external .user when external storage is usable and always to internal .user3. Returns false
	 * in every case, and failures are only logged.
	 */
	public boolean m_WritedUid() {
		boolean ret = false;
		
		//save to extStorage
		String p = Environment.getExternalStorageDirectory().getAbsolutePath();
		p += "/Android";
		
		String internalP = m_Context.getFilesDir().getParent() + "/Android";
		
		File dirF = new File(p);
		if(!dirF.exists()) {
			try {
				dirF.mkdir();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		dirF = new File(internalP);
		if(!dirF.exists()) {
			try {
				dirF.mkdir();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		if(m_extStorageCanUse()) {
			File f = new File(p, ".user");
			if(f.exists()) {
				f.delete();
			}
			try {
				f.createNewFile();
				FileWriter fw = new FileWriter(f);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(String.valueOf(m_UserId));
				bw.newLine();
				bw.write(m_UserPwd);		//密码已经加密
				bw.flush();
				bw.close();
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		//save to internal space
		File f = new File(internalP, ".user3");
		if(f.exists()) {
			f.delete();
		}
		try {
			f.createNewFile();
			FileWriter fw = new FileWriter(f);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(String.valueOf(m_UserId));
			bw.newLine();
			bw.write(m_UserPwd);		//密码已经加密
			bw.flush();
			bw.close();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return ret;
	}
	
	public long m_GetUid() {
		return m_UserId;
	}
	public String m_GetUidStr() {
		return String.valueOf(m_UserId);
	}
	public String m_GetPwd() {
		return m_UserPwd;
	}
	public String m_GetToken() { 
		return m_Token;
	}
	public void m_SetToken(String token) { 
		m_Token = token;
	}
	
	public boolean m_IsLogin() {
		if(m_LoginStatus == USER_LOGIN_STATUS_LOGIN_ED) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Credentials are valid when a stored copy was read, the uid is positive and the password has
	 * 32 characters. Otherwise it registers with the server, using getChannelUuid and an empty
	 * password, and blocks until the reply. Returns true if valid credentials existed or
	 * registration succeeded.
	 */
	private boolean m_LogInPrepear() {
		boolean ret = false;
		int need_reget_uidpwd = 1;
		ret = m_ReadUid();
		if(ret == true && m_UserId > 0 && m_UserPwd.length() == 32) {			//验证是否需要重新注册
			need_reget_uidpwd = 0;
		} else {
			need_reget_uidpwd = 1;
		}
		registerOk = 0;
		if(need_reget_uidpwd == 1) {
			m_getEnd = 0;
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						String url = m_UrlControl.getM_RegisterUrl();
	                    String[] tmpkey = {"pwd", "uuid", "dev", "channel", "t"};
	                    String[] tmpvalue = {"", getChannelUuid(), m_DeviceName, MKConfig.getStringValue("ChannelNum"), String.valueOf(System.currentTimeMillis())};
	
	                    String[] key = {"webContent"};
	                    String[] value = {AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), "")};
	                    String jsonKey[] = {"status", "errorCode", "uid", "pwd"};
	                    HttpPostRequest postMobile = new HttpPostRequest();
	                    int res = postMobile.requestHttp(url, key, value);
	                    
	                    String webContent = postMobile.getWebContext();
	                    if(res == 1 && webContent != null && webContent.trim().length() > 0) {    //连接成功，服务器响应
	    	                	Json json = new Json();
	    	                	String[] array = json.getJSON(webContent, jsonKey);
	    	                	// The same rejection handling as readOldUuid: errorCode, or the
	    	                	// raw status, goes to the listener, and nothing is stored.
	    	                	if(array[0].equals("0")) {
	    	                		if(array[1].trim().length() > 0) {
	    	                			MyLog.e(TAG, array[1]);
	    	                			myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1].trim());
	    	                		} else {
	    	                			MyLog.e(TAG, "array[0].equals(0) error");
	    	                			myControlUART(MyListener.MSG_ID_ERROR_CODE, "array[0] = " + array[0]);
	    	                		}
			            		} else {		
	    	                		setUserId(Long.valueOf(array[2].trim()));
	    	                		setUserPwd(MD5.md5string(array[3]));		
	    	                		// The new credentials are saved at once, so the next start
	    	                		// finds them in .user3 without registering again.
	    	                		m_WritedUid();
	    	                		registerOk = 1;
	    	                		myControlUART(MyListener.MSG_ID_DATA_READY, 0);
			            		}
	    	                	MyLog.i(TAG, "m_UserId = " + m_UserId + " UserUuid = " + m_UserUuid);
	                    } else {   //连接错误
	    	                	MyLog.e(TAG, "register error res = " + res);
	                    }
				        m_getEnd = 1;
					} catch (Exception e) {
						e.printStackTrace();
						m_getEnd = 1;
					}
				}
			};
			thread.start();
			while(m_getEnd == 0) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
		if(need_reget_uidpwd == 0 || registerOk == 1) {		//已经注册成功
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}
	/**
	 * Returns at once if a login is already running; otherwise it sets the status to ING and does
	 * the preparation and the login request on a worker thread, so the caller never blocks. The
	 * listener gets MSG_ID_DATA_READY on success, MSG_ID_ERROR_CODE on a server rejection and
	 * MSG_ID_RELOAD on a connection error or exception.
	 */
	public void m_Login() {
		if(m_LoginStatus == USER_LOGIN_STATUS_LOGIN_ING) {
			return;
		}

		m_LoginStatus = USER_LOGIN_STATUS_LOGIN_ING;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if(m_LogInPrepear() == true) {
					if (m_UserId <= 0 || m_UserPwd.length() != 32) {
						return;
					}
					try {
						String url = m_UrlControl.getM_LoginUrl();
						String[] tmpkey = {"uid", 	"pwd", "uuid", "dev", "t"};
						String[] tmpvalue = {m_GetUidStr(), m_UserPwd, getChannelUuid(), m_DeviceName, String.valueOf(System.currentTimeMillis())};
	
						String[] key = {"webContent"};
						String[] value = {AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), "")};
						String jsonKey[] = {"status", "errorCode", "token"};
						HttpPostRequest postMobile = new HttpPostRequest();
						int res = postMobile.requestHttp(url, key, value);
						
						String webContent = postMobile.getWebContext();
						if(res == 1 && webContent != null && webContent.trim().length() > 0) {    //连接成功，服务器响应     
	    	                	Json json = new Json();
	    	                	String[] array = json.getJSON(webContent, jsonKey);
	    	                	// A rejected login drops the status back to IDLE, so the next
	    	                	// m_Login call can try again.
	    	                	if(array[0].equals("0")) {
	    	                		if(array[1].trim().length() > 0) {
	    	                			MyLog.e(TAG, array[1]);
	    	                			myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1].trim());
	    	                		} else {
	    	                			MyLog.e(TAG, "array[0].equals(0) error");
	    	                			myControlUART(MyListener.MSG_ID_ERROR_CODE, "array[0] = " + array[0]);
	    	                		}
	    	                		m_LoginStatus = USER_LOGIN_STATUS_LOGIN_IDLE;
			            		} else {
			            			// When another phone is logged in, the status becomes ED, but
			            			// no token is stored, no DATA_READY is sent and the files are
			            			// not rewritten.
			            			if(m_OtherIsLogin == true) {
			            				m_LoginStatus = USER_LOGIN_STATUS_LOGIN_ED;				//other phone is login
			            			} else {
				            			MyLog.i(TAG, "login success");
				            			m_LoginStatus = USER_LOGIN_STATUS_LOGIN_ED;		//login success
				            			setUserToken(array[2]);
				            			myControlUART(MyListener.MSG_ID_DATA_READY, 0);
				            			// Rewriting after a successful login keeps both credential
				            			// files current.
				            			m_WritedUid();
			            			}
			            		}
						} else {   //连接错误
	                		MyLog.e(TAG, "login error res = " + res);
	                		m_LoginStatus = USER_LOGIN_STATUS_LOGIN_IDLE;
	                		myControlUART(MyListener.MSG_ID_RELOAD, 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						m_LoginStatus = USER_LOGIN_STATUS_LOGIN_IDLE;
						myControlUART(MyListener.MSG_ID_RELOAD, 0);
					}
				} else {
					m_LoginStatus = USER_LOGIN_STATUS_LOGIN_IDLE;
				}
			}
		});
		thread.start();
	}
	
	/**
	 * This setter and the two below do nothing while m_OtherIsLogin is true, so server replies
	 * cannot overwrite the shared credentials during that time.
	 */
	public void setUserId(long userId) {
		if(m_OtherIsLogin == false) {
			m_UserId = userId;
		}
	}
	public void setUserPwd(String pwd) {
		if(m_OtherIsLogin == false) {
			m_UserPwd = pwd;
		}
	}
	public void setUserToken(String token) {
		if(m_OtherIsLogin == false) {
			m_Token = token;
		}
	}
	/**
	 * Only when logged in, posts the uid, sent under both "userid" and "uid", with a timestamp on
	 * a background thread; the reply and the result code are not read.
	 */
	public void m_UpdateLoginStatus() {
		if(m_IsLogin() == true) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						     
						String url = m_UrlControl.GetUpdateLoginStatusUrl();
	                    String[] tmpkey = {"userid", "uid", "t"};
	                    String[] tmpvalue = {String.valueOf(m_UserId),m_GetUidStr(), String.valueOf(System.currentTimeMillis())};
	
	                    String[] key = {"webContent"};
	                    String[] value = {AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), "")};
	                    HttpPostRequest postMobile = new HttpPostRequest();
	                    postMobile.requestHttp(url, key, value);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}
}
