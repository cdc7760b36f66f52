/*
 * Runs the main karaoke screen: four fragment pages in a view pager driven by a bottom indicator,
 * a status bar showing the user, the audio box and the connected phones, and the startup and exit
 * sequences. onCreate binds the views and builds the pages. It then starts a static handler loop
 * that polls every 100 ms until the system reports loaded, and at that point calls onSystemLoaded.
 * That method checks for app updates, registers the UDP callbacks that let phones order, reorder,
 * delete and play songs or sync a login, and starts the data downloads. The static fields m_This,
 * m_curfragments, m_waitExitCount and m_exitApk are shared between the static handler, the
 * receiver and the instance methods. Exiting goes through waitDestroy, then exitApk, then a
 * process kill, so that USB audio can switch back before the process ends.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.MKScrollContainer;
import com.belnolia.LoudSpeakerKaraoke.customview.MKUserLevelView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.BottomIndicator;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.SpecialViewPager;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SongQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.fragment.FragmentBase;
import com.belnolia.LoudSpeakerKaraoke.fragment.FragmentHomePage;
import com.belnolia.LoudSpeakerKaraoke.fragment.FragmentKKCenter;
import com.belnolia.LoudSpeakerKaraoke.fragment.FragmentMyZone;
import com.belnolia.LoudSpeakerKaraoke.fragment.FragmentSettings;
import com.belnolia.LoudSpeakerKaraoke.jni.JNIServiceCallback;
import com.belnolia.LoudSpeakerKaraoke.module.AES;
import com.belnolia.LoudSpeakerKaraoke.module.MKAppUpdate;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKDownloadBg;
import com.belnolia.LoudSpeakerKaraoke.module.MKDownloadDb;
import com.belnolia.LoudSpeakerKaraoke.module.MKDownloadMidi;
import com.belnolia.LoudSpeakerKaraoke.module.MKKKEDev;
import com.belnolia.LoudSpeakerKaraoke.module.MKPlayer;
import com.belnolia.LoudSpeakerKaraoke.module.MKQRCode;
import com.belnolia.LoudSpeakerKaraoke.module.MKRecEncoder;
import com.belnolia.LoudSpeakerKaraoke.module.MKUdpService;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.module.SongService;
import com.belnolia.LoudSpeakerKaraoke.util.PlaySoundPool;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKAudiooptimize;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHelpDialog;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTMChoiceOutputDialog;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;
import com.belnolia.BelnoliaStandard.BelnoliaStandard;
import com.belnolia.servercase.domain.PhoneInfo;
import com.belnolia.servercase.service.UdpService;
import com.belnolia.utils.MKLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//KK主界面
public class ActivityMain extends BaseFragmentActivity implements JNIServiceCallback {
	/**
	 * These are the what codes of m_BoxHandler: pluginNotify posts PLUGIN, plugoutNotify posts
	 * PLUGOUT, and eventCallback posts TEST_AUDIOOPT with the latency result in arg1.
	 */
	public final static int PLUGIN = 1;//插入
	public final static int PLUGOUT = 2;//拔出
	public final static int TEST_AUDIOOPT = 3;
	private static final String TAG = "ActivityMain";
	/**
	 * Both codes are handled by activityMainHandler: the storage code is posted by
	 * reflashBelnoliaStorageInfo, and the loading code is posted by onCreate and then re-posted by
	 * the handler itself.
	 */
	@SuppressWarnings("unused")
	private static final int msg_reflash_storage = 0;
	@SuppressWarnings("unused")
	private static final int msg_reflash_sysloading = 1;

	/**
	 * Codes 2, 5 and 6 are handled by the static activityMainHandler; codes 11 and 13 are handled
	 * by getInfoHandler.
	 */
	private static final int msg_reflash_storage_render = 2;
	private static final int msg_reflash_wait_destroy = 5;
	private static final int msg_reflash_destroy = 6;
	private static final int msg_get_userinfo = 11;
	private static final int msg_update_app = 13;
	private static final String ACTION_USB_PERMISSION = "com.belnolia.LoudSpeakerKaraoke.USB_PERMISSION";

	public static MKScrollContainer m_LlContainer = null;
	/**
	 * Set at the end of onCreate and cleared in onDestroy; the static handler and the home-key
	 * receiver reach the live activity only through this field.
	 */
	public static ActivityMain m_This = null;
	/**
	 * Remaining 100 ms polls before exit; waitDestroy starts it at 50, which gives roughly five
	 * seconds for the USB device to switch back.
	 */
	public static int m_waitExitCount = 0;
	/**
	 * Becomes true once waitDestroy begins. It blocks a second exit sequence, lets exitApk uninit
	 * the system, and makes onDestroy and msg_reflash_destroy kill the process.
	 */
	public static boolean m_exitApk = false;
	/**
	 * Holds 1 while a storage render retry loop is pending, so repeated storage refresh requests
	 * start only one loop; it is reset to 0 when the render finally runs.
	 */
	private static int msghasrun = 0;

	// 中间.
	private SpecialViewPager viewPager;
	/**
	 * The pages in fixed order: home, KK center, my zone, settings. initDevices relies on index 3
	 * being the settings fragment.
	 */
	private FragmentBase[] fragments;
	private MPagerAdapter mPagerAdapter;
	/**
	 * Makes the global layout listener request indicator focus on the first layout pass only.
	 */
	private boolean isFirstLoad;
	private BottomIndicator m_Indicator;
	private int currentPageIndex;
	/**
	 * True between onStart and onPause; the update check thread posts the update prompt only while
	 * this is true.
	 */
	public  boolean m_IsActivited;// 检查是否激活,已激活再执行消息,防止异常
	/**
	 * Set by the background update check and cleared after the update runs, so that onStart can
	 * show a prompt that was found while the activity was inactive.
	 */
	private boolean m_IsNeedUpdateApp;

	// 底部.// Bottom sector.
	private MKUserLevelView m_UserLevelView;
	private MKTextView m_NickNameView;
	private MKImageView m_BoxView;// 音频设备状态.
	private MKImageView m_LinePhoneButton;// 在线连接设备的地方.
	private MKImageView m_Help;// お助け
	private MKTextView m_LinePhoneCountView;// 在线连接设备的地方.
	/**
	 * Time in ms of the back press that last showed the exit toast; a second press within 2000 ms
	 * of it exits.
	 */
	private long firstClick;

	private BelnoliaStandard m_BelnoliaStandard;
	private boolean m_connected;
	private boolean m_sdcardLocalSong;//sdcard
	private int m_vc_hdle;
	private Dialog m_ConnectDialog;
	public UdpService m_UdpService = null;
	private SongQuery m_SongQuery;
	private MKToast m_Toast;
	private boolean m_mainLoaded;
	private MKHelpDialog m_HelpDialog;
	private MKTMChoiceOutputDialog m_ChoiceOutputDialog;
	// 手机助手二维码.
	private MKQRCode m_QRCode;
	/**
	 * Registered in onCreate for CLOSE_SYSTEM_DIALOGS; the reason extra tells a home key press
	 * apart from a recent-apps press.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		private String SYSTEM_REASON = "reason";
		private String SYSTEM_HOME_KEY = "homekey";
		private String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (SYSTEM_HOME_KEY.equals(reason)) {
					Log.e("ActivityMain","home键点击了");
					IMKSystem.HomeKeyPressed = true;
					//如果在播放歌曲情况下点击home键，则不进行usb切换到uac
					String state = MKPlayer.getPlayState();
					// Audio is switched away only when the player is stopped, so pressing home
					// during a song keeps the USB device as it is.
					if(state.equals(MKPlayer.m_stateStopped)){
						MKKKEDev.audioSwitch(false, ActivityMain.m_This);
					}
				}
				else if (SYSTEM_HOME_KEY_LONG.equals(reason)) {
					Log.e("ActivityMain","home long键点击了");
				}
			}
		}
	};

	/**
	 * Static handler for the polling loops that outlive any single call; each message is wrapped
	 * in a try so that a failure prints a stack trace instead of ending the loop's caller.
	 */
	private static MKHandler activityMainHandler = new MKHandler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case msg_reflash_storage:
					//刷新设备列表Devmessage
					if (null != m_curfragments && m_curfragments instanceof FragmentSettings && ((FragmentSettings)m_curfragments).hasActivityCreate() && !IMKSystem.m_BelnoliaStorageinfoChanging) {
						reflashFragmentSettingStorageInfo();
					} else {
						if (msghasrun != 1) {
							msghasrun = 1;
							Message msgnew = activityMainHandler.obtainMessage();
							// copyFrom keeps the args and data of the request; only the what code
							// is switched to the render code.
							msgnew.copyFrom(msg);
							msgnew.what = msg_reflash_storage_render;
							activityMainHandler.sendMessageDelayed(msgnew, 500);
						}
					}
					break;
				case msg_reflash_sysloading:
					// Startup poll: onCreate posts the first check after 1000 ms and it repeats
					// every 100 ms until IMKSystem.m_sysloaded is set. Then it checks the db and
					// midi, creates the sound pool except on channel KK26, runs onSystemLoaded,
					// and sets m_mainLoaded, which enables the back key.
					if (IMKSystem.m_sysloaded) {
						MKDownloadDb.checkDb();
						MKDownloadMidi.checkMidi();
						if(!"KK26".equals(MKConfig.getStringValue("ChannelNum"))){
							PlaySoundPool.getInstance(m_This);
						}
						m_This.onSystemLoaded();
						m_This.m_mainLoaded = true;
					} else {
						activityMainHandler.sendEmptyMessageDelayed(msg_reflash_sysloading, 100);
					}
					break;
				case msg_reflash_storage_render:
					//刷新设备列表Devmessage
					if (null != m_curfragments && m_curfragments instanceof FragmentSettings && ((FragmentSettings)m_curfragments).hasActivityCreate() && !IMKSystem.m_BelnoliaStorageinfoChanging) {
						reflashFragmentSettingStorageInfo();
						msghasrun = 0;
					} else {
						Message msgnew = activityMainHandler.obtainMessage();
						msgnew.copyFrom(msg);
						activityMainHandler.sendMessageDelayed(msgnew, 500);
					}
					break;
				case msg_reflash_wait_destroy:
					// Each tick decrements the count and re-posts itself after 100 ms. Starting
					// from 50, exitApk runs after about 50 ticks, giving the U disk time to switch
					// back to UAC.
					if (m_waitExitCount > 0) {//等待u盘切换为uac
						m_waitExitCount--;
						Message msgnew = Message.obtain();
						msgnew.what = msg_reflash_wait_destroy;
						activityMainHandler.sendMessageDelayed(msgnew, 100);
						MKLog.debug("waitDestroy msg");
					} else {
						MKLog.debug("waitDestroy destroy ActivityMain");
						m_This.exitApk();
					}
					break;
				case msg_reflash_destroy:
					// Posted by exitApk 1 ms after finish is requested; the process is killed only
					// when the exit flag is set.
					if (m_exitApk) {
						android.os.Process.killProcess(android.os.Process.myPid());  
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private static Fragment m_curfragments;
	/**
	 * Handles the user info refresh posted by reflushLogin and the update prompt posted by the
	 * update check thread or by onStart.
	 */
	private MKHandler getInfoHandler = new MKHandler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msg_get_userinfo:
					// With no user, the loading text and level 0 set by reflushLogin stay on
					// screen.
					if (IMKSystem.m_User != null) {
						m_NickNameView.setText(IMKSystem.m_User.getM_UserName());
						m_UserLevelView.initLevelView(IMKSystem.m_User.getM_Level());
					}
					break;
				case msg_update_app:
					MKAppUpdate.update(ActivityMain.this);
					// Clearing the flag keeps onStart from showing the update again.
					m_IsNeedUpdateApp = false;
					break;
			}
		}
	};
	/*
	* 系统加载完成后检查升级、注册手机连接回调并下载数据
	*/
	private void onSystemLoaded() {
		// The update check runs off the UI thread. If the activity is inactive when the result
		// arrives, nothing is posted, and onStart posts the prompt later because m_IsNeedUpdateApp
		// is still true.
		new Thread(new Runnable() {
			@Override
			public void run() {
				m_IsNeedUpdateApp = MKAppUpdate.checkUpdate();
				if (m_IsNeedUpdateApp) {
					if (ActivityMain.this.m_IsActivited) {
						getInfoHandler.sendEmptyMessage(msg_update_app);
					}
				}
			}
		}).start();

		// The service must be fetched before the callbacks are set, since several callbacks send
		// through m_UdpService.
		m_UdpService = MKUdpService.getUdpService();
		MKUdpService.setEventCallBack(new MKUdpService.TVEventCallBack() {
			@Override
			public boolean isConnect(String ip, String devInfo, int udpPort, int tcpPort) {
				ArrayList<MKTextView.MKTextViewInfo> m_array = new ArrayList<>();
				MKTextView.MKTextViewInfo tarray = new MKTextView.MKTextViewInfo(ActivityMain.this);
				tarray.str = devInfo;
				tarray.color = R.color.leftviewtextfocus;
				m_array.add(tarray);
				MKTextView.MKTextViewInfo tarray1 = new MKTextView.MKTextViewInfo(ActivityMain.this);
				tarray1.str = "已连接";
				tarray1.color = R.color.leftviewtextunfocus;
				m_array.add(tarray1);
				MKToast.makeText(ActivityMain.this, m_array, null, Toast.LENGTH_SHORT).show();
				File file = new File(IMKSystem.ResFilePath + "/skymBig.db");
				if (file.exists()) {
					List<String> list = new ArrayList<String>();
					list.add(ip);
					m_UdpService.sendFile(IMKSystem.ResFilePath + "/skymBig.db", list);
				}
				return true;
			}

			@Override
			public void devicesChange(List<PhoneInfo> list) {
				setPhoneCount(list);
			}

			@Override
			public void orderSong(String songId, String songName, String singer) {
				// songId must be a decimal string, or parseInt throws NumberFormatException. The
				// two broadcasts refresh the ordered-song and own-song views, and
				// orderSongListChanged is called with null instead of an IP.
				SongService.m_AddProgSong(Integer.parseInt(songId), 0, songName, singer);
				ActivityMain.this.sendBroadcast(new Intent("aready.view.refresh.action"));
				ActivityMain.this.sendBroadcast(new Intent("own.song.refresh.action"));
				m_UdpService.orderSongListChanged(null);
			}

			@Override
			public Map<String, Object> getOrderList(int page, int pageSize) {
				// A type 1 query sized to pageSize lists the ordered songs. The map holds "total"
				// (all ordered items), "count" (songs on this page) and "data" (string maps of
				// songid, songname, singer and random). For example, with 23 ordered songs and
				// page 2, total is 23 and count is the size of what getOnePage(2) returns.
				m_SongQuery = new SongQuery(ActivityMain.this, null, 1, "", pageSize, 0, "");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("total", m_SongQuery.GetItemCount());
				List<Object> songList = m_SongQuery.getOnePage(page);
				MyLog.i("ActivityMain", "page=" + page + ", pageSize=" + pageSize + ", songList=" + songList.toString());
				map.put("count", songList.size());
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (Object obj : songList) {
					Map<String, String> _map = new HashMap<String, String>();
					SongItem item = (SongItem) obj;
					_map.put("songid", item.getM_SongIndex() + "");
					_map.put("songname", item.getM_SongName());
					_map.put("singer", item.getM_SingerName());
					_map.put("random", item.getM_Radom() + "");
					list.add(_map);
				}
				map.put("data", list);
				return map;
			}

			@Override
			public void topSong(int songId, int random, String ip) {
				MyLog.i("ActivityMain", "topSong: songId=" + songId);
				// Moves the song to the top of the queue and reports the change only to the
				// requesting phone's IP.
				SongService.m_TopProgSong(songId, random);
				ActivityMain.this.sendBroadcast(new Intent("own.song.refresh.action"));
				m_UdpService.orderSongListChanged(ip);
			}

			@Override
			public void playSong(String songId, String songName, String singer, String url, String random) {
				MyLog.i("ActivityMain", "playSong: songId=" + songId);
				// The song is first moved to the top. If the player screen's handler exists, it is
				// sent a stop message with arg2 set to 1; otherwise PlayNextSong starts playback
				// from this screen, which picks up the song just moved to the top.
				int _songId = Integer.parseInt(songId);
				int _random = Integer.parseInt(random);
				SongService.m_TopProgSong(_songId, _random);
				if (GlobalVar.handler != null) {
					Message message = new Message();
					message.what = MKActivityPlayerInterface.msg_stop_song;
					message.arg2 = 1;
					GlobalVar.handler.sendMessage(message);
				} else {
					IMKPlayerInterface.PlayNextSong(MKActivityManager.FormID_ActivityMain, ActivityMain.this);
				}
			}

			@Override
			public void deleteOrderSong(List<Map<String, String>> indexes) {
				for (Map<String, String> map : indexes) {
					// Each entry needs numeric "songid" and "random" strings; a missing key
					// reaches parseInt as null and throws NumberFormatException. The views and
					// phones are notified once, after all deletions.
					int songid = Integer.parseInt(map.get("songid"));
					int random = Integer.parseInt(map.get("random"));
					MyLog.i("ActivityMain", "deleteOrderSong: songid=" + songid + ", random=" + random);
					SongService.m_DeleteProgSong(songid, random);
				}
				ActivityMain.this.sendBroadcast(new Intent("aready.view.refresh.action"));
				ActivityMain.this.sendBroadcast(new Intent("own.song.refresh.action"));
				m_UdpService.orderSongListChanged(null);
			}

			@Override
			public int getOrderCount() {
				return getOrderSongCount();
			}

			@Override
			public void playNext() {
				// Acts only when no player handler exists and the queue is not empty; while the
				// player screen is running, this call does nothing.
				if (GlobalVar.handler == null) {
					int count = getOrderSongCount();
					if (count > 0) {
						IMKPlayerInterface.PlayNextSong(MKActivityManager.FormID_ActivityMain, ActivityMain.this);
					}
				}
			}

			@Override
			public void deleteDuplicatesong() {
				// The page size 1 query exists only to run the duplicate deletion on the ordered
				// list.
				m_SongQuery = new SongQuery(ActivityMain.this, null, 1, "", 1, 0, "");
				m_SongQuery.m_DeleteDuplicatesong();
				ActivityMain.this.sendBroadcast(new Intent("aready.view.refresh.action"));
				ActivityMain.this.sendBroadcast(new Intent("own.song.refresh.action"));
			}

			@Override
			public Map<String, Object> getHistoryList(int page, int pageSize) {
				// A type 3 query is built and page 0 is loaded with its result discarded, before
				// the type 2 history query. The history query fills the same map layout as
				// getOrderList.
				new SongQuery(ActivityMain.this, null, 3, "", pageSize, 0, "").getOnePage(0);
				SongQuery query = new SongQuery(ActivityMain.this, null, 2, "", pageSize, 0, "");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("total", query.GetItemCount());
				List<Object> songList = query.getOnePage(page);
				MyLog.i("ActivityMain", "page=" + page + ", pageSize=" + pageSize + ", songList=" + songList.toString());
				map.put("count", songList.size());
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (Object obj : songList) {
					Map<String, String> _map = new HashMap<String, String>();
					SongItem item = (SongItem) obj;
					_map.put("songid", item.getM_SongIndex() + "");
					_map.put("songname", item.getM_SongName());
					_map.put("singer", item.getM_SingerName());
					_map.put("random", item.getM_Radom()+"");
					list.add(_map);
				}
				map.put("data", list);
				return map;
			}

			@Override
			public String askOnLine() {
				// User id 0 means no login and is returned as an empty string.
				return UserUtil.m_UserId == 0 ? "" : UserUtil.m_UserId+"";
			}

			@Override
			public boolean isSync(String userId, String pwd, String devInfo, String ip) {
				// 写入UID
				IMKSystem.mUserUtil.setUserId(Long.parseLong(userId));
				IMKSystem.mUserUtil.setUserPwd(pwd);
				IMKSystem.mUserUtil.m_WritedUid();
				UserUtil.m_OtherIsLogin = false;
				// 显示登陆页面
				UserUtil.m_LoginStatus = 0;
				IMKSystem.m_Login.login();
				// 更新主页界面
				reflushLogin(true);
				// 更新个人中心
				if (FragmentMyZone.m_This != null) {
					FragmentMyZone.m_This.reflushLogin();
				}
				return true;
			}
		});
		// 下载数据.
		MKDownloadMidi.downloadMidi();
		MKDownloadDb.downloadDb();
		MKDownloadBg.downloadBg();
		//有可能控制台先插入，界面后显示，于是控制台的插入事件通知不到控制台以打开控制台
		if(MKKKEDev.isHIDDev()){
			pluginNotify();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("LOADING", "Main onStart");
		// Any update found while the activity was inactive is shown now.
		m_IsActivited = true;
		if (m_IsNeedUpdateApp) {
			getInfoHandler.sendEmptyMessage(msg_update_app);
		}
		Log.i("LOADING", "Main onStart end");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before init, because init sets the adapter on the view pager that
		// initViews looks up. m_This is assigned after both, and the first startup poll is posted
		// 1000 ms later.
		setContentView(R.layout.activity_main);
		Log.i("LOADING", "Main onCreate");
		m_waitExitCount = 0;
		m_exitApk = false;
		m_QRCode = new MKQRCode(ActivityMain.this, getWindow().getDecorView());
		m_connected = false;
		m_sdcardLocalSong = false;
		m_vc_hdle = 0;
		firstClick = 0;
		initViews();
		init();

		currentPageIndex = 0;
		isFirstLoad = true;
		// Focus is requested on the first global layout pass only; isFirstLoad stops later layout
		// passes from pulling focus back to the indicator.
		ViewTreeObserver vto = m_Indicator.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (isFirstLoad) {
					isFirstLoad = false;
					m_Indicator.requestFocusPage();
				}
			}
		});

		m_This = this;
		registerReceiver(broadcastReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
		activityMainHandler.sendEmptyMessageDelayed(msg_reflash_sysloading, 1000);
		Log.i("LOADING", "Main onCreate end");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		//阿里云华录4通道
		if("KK26".equals(MKConfig.getStringValue("ChannelNum"))){
			MyLog.d("ActivityMain", "----->ALIBABA_CHANNEL:");
			tmChoiceOutput();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_IsActivited = false;
	}

	//等待一段时间，让usb切换为uac，如果不切换，后面播放mid时找不到设备
	private void waitDestroy() {
		// The guard makes waitDestroy run once; back presses during the wait do nothing more.
		if (m_exitApk == false) {
			m_waitExitCount = 50;
			m_exitApk = true;
			MKLog.debug("waitDestroy begin");
			if(!"KK26".equals(MKConfig.getStringValue("ChannelNum"))){
				PlaySoundPool.getInstance(m_This).release();
			}
			// If USB was switched to U disk mode, it is switched back to UAC and the exit waits
			// through msg_reflash_wait_destroy polls; otherwise the app exits immediately.
			if (BelnoliaHID.isUacToUDisc()) {
				MKLog.debug("waitDestroy switchUDiscToUac");
				MKKKEDev.switchUDiscToUac();
				Message msgnew = Message.obtain();
				msgnew.what = msg_reflash_wait_destroy;
				activityMainHandler.sendMessageDelayed(msgnew, 100);
			} else {
				MKLog.debug("waitDestroy finish imediatly");
				exitApk();
			}
			MKLog.debug("waitDestroy end");
		}
	}

	/**
	 * Does nothing once mIMKSystem is null. Otherwise it clears the plugin callbacks, disconnects
	 * the phones, uninits the standard, uninits the system when exiting, unregisters the receiver,
	 * and posts the kill message before finishing.
	 */
	private void exitApk() {
		MKLog.debug("exitApk exit 1");
		if (MKActivityEntry.mIMKSystem != null) {
			MKKKEDev.setEventCallback("plugin", null);
			MKKKEDev.setEventCallback("plugout", null);
			disconnectAllDevices();
			if (m_BelnoliaStandard != null) {
				m_BelnoliaStandard.BelnoliaStandardUnInit();
				m_BelnoliaStandard = null;
			}
			if (m_exitApk == true) {
				if (MKActivityEntry.mIMKSystem != null) {
					MKActivityEntry.mIMKSystem.Uninit();
					MKActivityEntry.mIMKSystem = null;
					MKLog.debug("exitApk exit mIMKSystem");
				}
			}
			MKLog.debug("exitApk exit 2");
			unregisterReceiver(broadcastReceiver);
			MKLog.debug("exitApk exit end");
			activityMainHandler.sendEmptyMessageDelayed(msg_reflash_destroy, 1);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// In the exit flow exitApk has already unregistered the receiver, so here it is
		// unregistered only outside that flow, and the process is killed instead.
		m_This = null;
		if (m_exitApk == false)
			unregisterReceiver(broadcastReceiver);
		if (m_exitApk == true)
			android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	// 绑定控件.
	private void initViews() {
		m_BoxView = (MKImageView) findViewById(R.id.main_icon_box_view);
		m_BoxView.setVisibility(View.INVISIBLE);

		m_NickNameView = (MKTextView) findViewById(R.id.main_nickname_view);

		m_UserLevelView = (MKUserLevelView) findViewById(R.id.main_userlevel_view);

		m_LinePhoneButton = (MKImageView) findViewById(R.id.main_icon_linephone_view);
		m_Help = (MKImageView) findViewById(R.id.main_icon_help);
		m_LinePhoneCountView = (MKTextView) findViewById(R.id.main_icon_phone_view);

		// The help button is visible only on channel KK26.
		if(!"KK26".equals(MKConfig.getStringValue("ChannelNum"))){
			m_Help.setVisibility(View.INVISIBLE);	//阿里云显示お助け
		}
		m_Indicator = (BottomIndicator) findViewById(R.id.indicator);
		viewPager = (SpecialViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.i("ActivityMain", "onPageSelected position:" + position);
				m_Indicator.requestFocusPage();
				m_Indicator.setSelected(position);
				m_curfragments = mPagerAdapter.getItem(position);
				SpecialViewPager.m_NowPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// SETTLING marks a scroll in progress; IDLE marks it done and re-syncs the
				// indicator to the final position.
				if (state == SpecialViewPager.SCROLL_STATE_SETTLING) {
					MyLog.w("ActivityMain", "viewpager===========scrolling");
					SpecialViewPager.setNoScrollOver();
				} else if (state == SpecialViewPager.SCROLL_STATE_IDLE) {
					MyLog.w("ActivityMain", "viewpager===========scrollover");
					SpecialViewPager.scrollOver();
					m_Indicator.setSelected(SpecialViewPager.m_NowPosition);
				}
			}

		});
		m_Indicator.setOnItemChangedToChangeViewPagerListener(new BottomIndicator.OnItemChangedToChangeViewPagerListener() {
			@Override
			public void changeViewPager(int position) {
				viewPager.setCurrentItem(position);
			}
		});

		m_Indicator.setMOnKeyListener(new BottomIndicator.MOnKeyListener() {

			@Override
			public void onKeyUp(int position) {
				// Releasing a key on the indicator passes focus into that page's fragment.
				if (fragments[position] != null) {
					fragments[position].getFocus();
				}
			}
		});

		m_Help.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Left and up presses are consumed, so focus cannot move from the help button in
				// those directions; the phone button below blocks right and up in the same way.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:
							return true;
						case KeyEvent.KEYCODE_DPAD_UP:
							return true;
					}
				}
				return false;
			}
		});
		m_Help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built on the first click and reused afterwards.
				if( m_HelpDialog == null){
					m_HelpDialog = new MKHelpDialog();
					m_HelpDialog.createMenu(ActivityMain.this);
				}
				m_HelpDialog.onMenuOpened();
			}
		});
		// 手机库.
		m_LinePhoneButton.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							return true;
						case KeyEvent.KEYCODE_DPAD_UP:
							return true;
					}
				}
				return false;
			}
		});
		m_LinePhoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the QR query from the server IP and port, the user id and a token
				// encrypted from the user password. Without a UDP service, the QR code carries the
				// bare address with no parameters.
				String params = "";
				if(m_UdpService != null) {
					Map<String, String> map = m_UdpService.getServerInfo();
					params += "?ip=" + map.get("ip");
					params += "&port=" + map.get("port");
					params += "&userid=" + UserUtil.m_UserId;
					params += "&token=" + AES.encrypt(UserUtil.m_UserPwd, "AES_KEY_PLACEHOLDER");
				}
				m_QRCode.openQRCode("http://m.karaoke.example/m/startmobile.php" + params, "“扫一扫” 打开手机助手");
			}
		});
	}

	// 初始化Fragment.
	private void init() {
		isFirstLoad = true;
		// There are four pages, and an offscreen limit of 4 keeps every page attached, so the
		// array entries stay the fragments on screen.
		fragments = new FragmentBase[4];
		fragments[0] = new FragmentHomePage();
		fragments[1] = new FragmentKKCenter();
		fragments[2] = new FragmentMyZone();
		fragments[3] = new FragmentSettings();
		mPagerAdapter = new MPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOffscreenPageLimit(4);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and ignored until loading ends. The first press returns focus to
		// the indicator; once it has focus, the app exits at once when MKKKEDev.isAliYunOs() is
		// true, otherwise after two presses. For example, presses at 10000 and 11500 ms exit (1500
		// ≤ 2000), while a press at 12500 ms only shows the toast again.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (m_mainLoaded == true) {
				if (m_Indicator.isFocus()==false) {
					m_Indicator.requestFocusPage();
				} else {
					//如果是阿里云系统，则直接退出apk，不用二次确认
					if (MKKKEDev.isAliYunOs()) {
						waitDestroy();
					} else {
						long secondClick = System.currentTimeMillis();
						if (secondClick - firstClick > 2000) {
							m_Toast = MKToast.makeText_2(this, "再次点击退出", Toast.LENGTH_SHORT);
							m_Toast.show();
							firstClick = secondClick;
						} else {
							m_Toast.cancel();
							waitDestroy();
						}
					}
				}
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Rebuilds the settings storage list as start, one add per storage entry, end. It needs
	 * m_curfragments to be the settings fragment, which the handler checks before calling.
	 */
	public static void reflashFragmentSettingStorageInfo() {
		if (null != m_curfragments) {
			((FragmentSettings)m_curfragments).BelnoliaStorageDeviceStart();
			for (int i = 0; i < IMKSystem.m_BelnoliaStorageinfo.size(); i++) {
				MKLog.w(null, "reflash_storage m_BelnoliaStorageinfo.get(i).path = "
						+ IMKSystem.m_BelnoliaStorageinfo.get(i).path);
				((FragmentSettings)m_curfragments).BelnoliaStorageDeviceAdd(IMKSystem.m_BelnoliaStorageinfo.get(i));
			}
			((FragmentSettings)m_curfragments).BelnoliaStorageDeviceEnd();
		}
	}

	/*
	 * @see 创建本机媒体设备按钮
	 */
	public void initDevices() {
		// Local devices are created only when the settings slot exists and its activity has been
		// created.
		if (null != fragments && fragments.length > 3 && null != fragments[3]){
			FragmentSettings fragmentSettings = (FragmentSettings) fragments[3];
			if (fragmentSettings.hasActivityCreate()){
				fragmentSettings.LocalDeviceInit();
			}
		}
	}

	/**
	 * Going through the handler means the refresh waits and retries until the settings page is
	 * ready.
	 */
	public void reflashBelnoliaStorageInfo() {
		Message message = Message.obtain();
		message.what = msg_reflash_storage;
		ActivityMain.activityMainHandler.sendMessageDelayed(message, 0);
	}

	/**
	 * What 1 shows the audio box icon and may start the latency wizard, what 2 hides the icon, and
	 * what 3 handles the latency test result in arg1.
	 */
	public Handler m_BoxHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					m_BoxView.setVisibility(View.VISIBLE);
					startAudiooptimize();
					break;
				case 2:
					m_BoxView.setVisibility(View.INVISIBLE);
					break;
				case 3:
					int result = msg.arg1;
					// 测延时,延时有效时保存的是timer time，无效时保存的是0.
					if (result > 0) {
						// 现在取的getLatency是最小值,这里写入的是延时+200
						int ret = MKPlayer.getLatency();
						MKPlayer.setLatency(ret);
						MKRecEncoder.changeLatency(ret,ret-200);
						if (MKKKEDev.getStatus()>0) {
							MKConfig.setValue(MKConfigManager.PLY_CMD_TESTLATENCY, ret);
						}else {
							MKConfig.setValue(MKConfigManager.PLY_CMD_LATENCY, ret);
						}
						// 将延时保存到本地
						MKConfig.save();
						MKToast.makeText_2(ActivityMain.this, ActivityMain.this.getResources().getString(R.string.audiooptimize_step_success),Toast.LENGTH_SHORT).show();
						if (m_Audiooptimize != null) {
							m_Audiooptimize.onMenuClosed();
						}
					} else {
						MKToast.makeText_2(ActivityMain.this, ActivityMain.this.getResources().getString(R.string.audiooptimize_step_failed),Toast.LENGTH_SHORT).show();
						if (m_Audiooptimize != null) {
							m_Audiooptimize.startInitView();
						}
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public int eventCallback(String eventName, int result) {
		// 延时测试完成
		if (eventName.equals("testlatency")) {
			MKLog.w(null, "test latency result = " + result);
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ECHO,
					MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_ECHO));
			Message message = Message.obtain();
			message.what = TEST_AUDIOOPT;
			message.arg1 = result;
			m_BoxHandler.sendMessageDelayed(message, 100);
		}
		return 0;
	}

	/**
	 * Serves a fixed array, so getItem returns the same instance for a position each time;
	 * onPageSelected relies on this when it stores m_curfragments.
	 */
	public class MPagerAdapter extends FragmentStatePagerAdapter {

		private Fragment[] fragments;

		public MPagerAdapter(FragmentManager fm, Fragment[] fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}
	}

	/*
	 * @see 处于首页时回到焦点
	 * @see 仅在切换布局时调用
	 */
	public void pageGetFocus() {
		m_Indicator.requestFocusPage();
	}

	private void setPhoneCount(List<PhoneInfo> list) {
		// The label shows the number of phones in the latest device list.
		m_LinePhoneCountView.setText(list.size()+"");
	}

	private int getOrderSongCount() {
		// A type 1 query with page size 1 is used only to count the ordered songs.
		m_SongQuery = new SongQuery(ActivityMain.this, null, 1, "", 1, 0, "");
		MyLog.i("ActivityMain", "getOrderCount: count=" + m_SongQuery.GetItemCount());
		return m_SongQuery.GetItemCount();
	}

	private void disconnectAllDevices() {
		if (m_UdpService != null) {
			// Each connected phone is disconnected by its IP.
			List<PhoneInfo> devices = m_UdpService.getDeviceList();
			for (PhoneInfo phone : devices) {
				m_UdpService.disconnect(phone.getIp());
			}
		}
	}

	/*
	 * @see 插入设备通知：显示音频设备图标并进行延时测试
	 */
	public void pluginNotify() {
		m_BoxHandler.sendEmptyMessageDelayed(PLUGIN, 0);
	}

	/*
	 * @see 拔除设备通知：隐藏音频设备图标
	 */
	public void plugoutNotify() {
		m_BoxHandler.sendEmptyMessageDelayed(PLUGOUT, 0);
	}

	private MKAudiooptimize m_Audiooptimize;
	private void startAudiooptimize() {
		// 是否开启延时测试
		if (MKConfig.getValue("FIRSTPLUGIN") == 1) {
			// 空指针,则初始化新建
			if (m_Audiooptimize == null) {
				m_Audiooptimize = new MKAudiooptimize();
				m_Audiooptimize.createMenu(this);

				m_Audiooptimize.setMKAudiooptimizeListener(new MKAudiooptimize.MKAudiooptimizeListener() {
					@Override
					public void doStartAudiooptimize() {
						MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, 0);
						MKPlayer.setEventCallback("testlatency", ActivityMain.this);
						MKPlayer.testLatency(IMKSystem.ResPlayerAudioTestPath);
					}
					@Override
					public void doStopAudiooptimize() {
						MyLog.d("ActivityMain","----->doStopAudiooptimize");
						 MKPlayer.stop();
						 MKPlayer.setEventCallback("testlatency", null);
					}
				});
			}
			m_Audiooptimize.onMenuOpened();
			// 值为0，让弹窗弹一次
			MKConfig.setValue("FIRSTPLUGIN", 0);
		}
	}

	/**
	 * 个人信息
	 */
	public void reflushLogin(boolean force) {
		MyLog.d("ActivityMain", "----->ActivityMain reflushLogin");
		// Shows a loading placeholder and level 0, fetches the user (force bypasses any cached
		// copy when true), then lets getInfoHandler fill in the real name and level.
		m_NickNameView.setText("加载中...");
		m_UserLevelView.initLevelView(0);
		IMKSystem.m_User = IMKSystem.m_Login.getUserItem(force);
		getInfoHandler.sendEmptyMessage(msg_get_userinfo);
	}
	/**
	 * 华录选择音频输出
	 */
	private boolean tmChoiceOutput(){
		boolean result = true;

		// The dialog appears only while the first-open flag is 0. The flag is saved as 1 before
		// showing, so the dialog appears once, preselecting the saved output: 0 means AV, anything
		// else HDMI.
		int position = MKConfigManager.loadFuncPos(MKConfigManager.UI_CMD_TMFIRSTOPEN);
		MyLog.d("ActivityMain","----->tmChoiceOutput: "+ position);
		if (position == 0) {
			int outputPosition = MKConfigManager.loadFuncPos(MKConfigManager.UI_CMD_TMOUTPUT);
			MKConfigManager.saveFuncPos(MKConfigManager.UI_CMD_TMFIRSTOPEN, 1);

			if (m_ChoiceOutputDialog == null) {
				MyLog.d("ActivityMain","----->new dialog");
				m_ChoiceOutputDialog = new MKTMChoiceOutputDialog();
				MyLog.d("ActivityMain","----->start createMenu");
				m_ChoiceOutputDialog.createMenu(ActivityMain.this);
				MyLog.d("ActivityMain","----->createMenu end");
				m_ChoiceOutputDialog.setMKChoiceOutputListener(new MKTMChoiceOutputDialog.MKTMChoiceOutputListener() {
					@Override
					public void onHdmiChoiced() {
						// HDMI is saved as 1 and sets device output 2; AV is saved as 0 and sets
						// device output 1.
						MKConfigManager.saveFuncPos(MKConfigManager.UI_CMD_TMOUTPUT, 1);
						if(MKKKEDev.TMAudioLib != null) {
							MKKKEDev.TMAudioLib.setOutput(2);
						}
					}

					@Override
					public void onAVChoiced() {
						MKConfigManager.saveFuncPos(MKConfigManager.UI_CMD_TMOUTPUT, 0);
						if(MKKKEDev.TMAudioLib != null) {
							MKKKEDev.TMAudioLib.setOutput(1);
						}

					}

					@Override
					public void onCancel() {

					}
				});
			}

			m_ChoiceOutputDialog.onMenuOpened();
			if(outputPosition == 0){
				m_ChoiceOutputDialog.avChoice();
			}else {
				m_ChoiceOutputDialog.hdmiChoice();
			}
		}else {
			result = false;
		}

		// True when the dialog was shown; onPostCreate ignores this value.
		return result;
	}
}
