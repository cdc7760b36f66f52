/*
 * Plays a stream of random shared songs fetched from the network, showing each song's name, the
 * sharer's nickname and a slideshow of the sharer's pictures. The query objects report back
 * through onMsgNotify, which posts to netHandler. netHandler records which replies have arrived
 * and starts playback when share-song data is ready. Player events come in through eventCallback
 * and go to activityMsgHandler, whose stop handling uses m_stopReason to choose between loading
 * the next song and leaving the activity. Three "Over" flags gate next-song requests so that a new
 * request waits until the previous share, user and picture replies are all in.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.dataservice.PlayerQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.ShareSongInfoQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UserInfoQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.ShareSongItem;
import com.belnolia.LoudSpeakerKaraoke.domain.UserItem;
import com.belnolia.LoudSpeakerKaraoke.jni.JNIServiceCallback;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKDownloadManager;
import com.belnolia.LoudSpeakerKaraoke.module.MKDownloadTask;
import com.belnolia.LoudSpeakerKaraoke.module.MKKKEDev;
import com.belnolia.LoudSpeakerKaraoke.module.MKNetService;
import com.belnolia.LoudSpeakerKaraoke.module.MKPlayer;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.util.MD5;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageTextHint;
import com.belnolia.LoudSpeakerKaraoke.widget.MKKKLyricView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKRandomListenMenu;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;
import com.belnolia.utils.MKImagePlayer;
import com.belnolia.utils.MKLog;
import com.belnolia.utils.MKNetConnect;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Passed as `this` to the query objects and registered with MKPlayer.setEventCallback, so their
 * callbacks arrive on onMsgNotify and eventCallback; it also receives button clicks from the
 * random-listen menu.
 */
public class ActivityRandomListen extends MKActivity implements JNIServiceCallback, MyListener, MKRandomListenMenu.MKRandomListenMenuListener{
	
	/**
	 * Tokens are handed to the query constructors and come back in the message Bundle under
	 * "token", which netHandler compares to tell replies apart.
	 */
	private static final String SHARE_INFO_TOKEN = "share_info";
	private static final String SHARE_INFO_COLLECT_TOKEN = "share_collect_info";

	private static final String USER_INFO_TOKEN = "user_info";
	/**
	 * Action and extra names matched by broadcastReceiver; only the muted flag extra is read, on a
	 * mute change.
	 */
	private static final String MASTER_VOLUME_CHANGED_ACTION = "android.media.MASTER_VOLUME_CHANGED_ACTION";
	private static final String MASTER_MUTE_CHANGED_ACTION = "android.media.MASTER_MUTE_CHANGED_ACTION";
	/** 当前主音量 */
	private static final String EXTRA_MASTER_VOLUME_VALUE = "android.media.EXTRA_MASTER_VOLUME_VALUE";
	private static final String EXTRA_MASTER_VOLUME_MUTED = "android.media.EXTRA_MASTER_VOLUME_MUTED";

	/**
	 * While false, onCreate leaves the activity when no network is available.
	 */
	private boolean DebugFlagTest = false;
	
	private ViewGroup m_bg_layout;
	
	private View m_SongLoadingView;
	private View m_PauseImageView;
	
	private ViewGroup m_lyric_layout;

	private MKKKLyricView mMKKKLyricView;
	
	private MKTextView m_SongNameView;
	private MKTextView m_UserNameView;
	
	
	/**
	 * Never reassigned in this class, so updatePlayerView always takes the network-song branch.
	 */
	private boolean mcur_songisnetsongflag = true;
	
	private String TAG = "ActivityPlayerKK";
	
	private ViewGroup m_player_layout;
	
	/**
	 * Milliseconds after which m_MenuHandler receives message 0 and closes the menu.
	 */
	private final int MENU_DELAY = 5000;
	
	/**
	 * Period in milliseconds of the msg_reflash_ui loop, which reschedules itself each time it
	 * runs.
	 */
	public final int m_ui_reflash_interval = 500;
	public final int m_func_reflash_interval = 200;
	public final int m_func_reflash_interval_long = 500;

	private ShareSongItem m_ShareSongItem = null;
	/**
	 * Temporary save path set in onCreate; the file is deleted before each play, and the field is
	 * nulled when the network is lost in setPlayerPlayPara.
	 */
	private String mcur_netsavepathtmp = null;
	private String mcur_playtype = null;

	private String mcur_playcmd = null;

	private MKImageTextHint mCommentHint;
	private MKImageTextHint mSharedHint;

	private MKRandomListenMenu m_MKKKMenu;

	private String m_Channel;

	private List<UserItem.PicInfo> m_picInfo;

	private PlayerQuery m_PlayerQuery;

	private UserInfoQuery m_UserInfoQuery;

	private AudioManager m_AudioManager;

	public boolean mher_InterFollowed = false;
	
	/**
	 * m_activityPaused is set by onPause and cleared by onResume; onStart and onStop read it to
	 * choose between resuming and a full start or stop.
	 */
	private boolean m_activityPaused = false;
	private boolean m_activityStarted = false;
	/**
	 * Holds the play time stored by onStop when pausing; onStart resets it to 0 after a successful
	 * resume.
	 */
	private int m_activityPauseTime = 0;
	
	/**
	 * Incremented per msg_image_downloaded and compared with m_picInfo.size(); reset by
	 * cancelGetUserPic.
	 */
	private int m_picDownloadedCount = 0;

	public String m_next_song_label;

	public String m_cur_song_label;

	private ShareSongInfoQuery m_ShareSongInfoQuery = null;

	private ShareSongInfoQuery m_CollectShareSongInfoQuery = null;

	private RelativeLayout mImageLayout0;

	private MKImagePlayer mMKImagePlayer = null;
	private ImageView mMKImagePlayerView1;
	private ImageView mMKImagePlayerView2;
	
	
	/**
	 * Folder handed to the slideshow by msg_image_play; getUserPic points it at the current user's
	 * picture folder.
	 */
	private String mImagePlayerPath = IMKSystem.ResUserPicPath;
	/**
	 * Interval passed to ImageBGRender on every render message.
	 */
	private int mImagePlayerRenderInterval = 10000;

	/**
	 * Gates for doOnClickNextSong: all three must be true before another song is requested. The
	 * share flag starts false, so it first becomes true when netHandler sees a reply carrying the
	 * share token.
	 */
	private boolean m_IsSharesongInfoOver = false;
	private boolean m_IsUserInfoOver = true;
	private boolean m_IsPicInfoOver = true;

	/**
	 * Set when the next button starts a switch and cleared in playNextSong; it blocks repeated
	 * next clicks and stops the stop-event handler from requesting a second song.
	 */
	private boolean m_IsClickedNextSong = false;

	/**
	 * Download tasks for the current user's pictures, cancelled by cancelGetUserPic.
	 */
	private List<MKDownloadTask> m_DownloadTasks = new ArrayList<MKDownloadTask>();

	/**
	 * Makes stopActivity run only once, even when it is reached from several paths such as a plug
	 * event and the back key.
	 */
	private boolean m_stopActivity = false;

	/**
	 * Zero means a stop that ends the activity; stop(1) from the next button stores 1, so the
	 * ended-stop event loads another song instead. setPlayerPlayPara and the stop handler reset it
	 * to 0.
	 */
	private int m_stopReason = 0;

	/**
	 * Message 1 carries a Boolean muted flag and rescales accompaniment and mic volumes by the
	 * system volume percentage. For example, accompaniment 80 at system 50 gives 80*50/100 = 40.
	 * When muted, systemVolume stays 0, so both are set to 0.
	 */
	private MKHandler m_volumHandler = new MKHandler(){
		@Override
		public void handleMessage(Message msg) {
			int systemVolume = 0;
			switch(msg.what){
			case 1:
				boolean isMuted =(Boolean) msg.obj;
				if(!isMuted){
					systemVolume = getSystemVolume();
				}
				int micVolume = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_MICL);
				int accomVolume = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM);
				MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_VOICE);
				MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, accomVolume*systemVolume/100);
				MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICL, micVolume * systemVolume/100);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Device plug-in or plug-out events schedule the activity to stop after 500 ms. Volume changes
	 * (channels KK16 and KK25) and mute changes (KK16 only) drop any pending message 1 before
	 * posting a new one, so a burst of broadcasts leads to a single rescale 200 ms after the last
	 * one.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals("path.kkedev.plugout") || intent.getAction().equals("path.kkedev.plugin"))
			{
				Message msg = Message.obtain();
				msg.what = MKActivityPlayerInterface.msg_stop_activity;
				activityMsgHandler.sendMessageDelayed(msg, 500);
			}else if(intent.getAction().equals(MASTER_VOLUME_CHANGED_ACTION)){
				MyLog.i(TAG, "broadcastReceiver: onReceive action="+MASTER_VOLUME_CHANGED_ACTION);
				if("KK16".equals(m_Channel) || "KK25".equals(m_Channel)){
					m_volumHandler.removeMessages(1);
					Message msg = m_volumHandler.obtainMessage(1, false);
					m_volumHandler.sendMessageDelayed(msg, 200);
				}
			}else if(intent.getAction().equals(MASTER_MUTE_CHANGED_ACTION)){
				MyLog.i(TAG, "broadcastReceiver: onReceive action="+MASTER_MUTE_CHANGED_ACTION);
				if("KK16".equals(m_Channel)){
					m_volumHandler.removeMessages(1);
					boolean isMuted = intent.getBooleanExtra(EXTRA_MASTER_VOLUME_MUTED, false);
					Message msg = m_volumHandler.obtainMessage(1, isMuted);
					m_volumHandler.sendMessageDelayed(msg, 200);
				}
			}
		}
	};

	/**
	 * Runs on the main thread for query replies. It first marks the matching reply as arrived from
	 * the token, whatever msg.what is, and then acts on msg.what. For the user-info token, msg.obj
	 * equal to USERINFO_GET_PIC_INFO marks the picture-info reply; any other value marks the
	 * user-info reply.
	 */
	private Handler netHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String token = msg.getData().getString("token");
			if(SHARE_INFO_TOKEN.equals(token)){
				m_IsSharesongInfoOver = true;
			}else if(USER_INFO_TOKEN.equals(token)){
				if(msg.obj.toString().equals(String.valueOf(UserInfoQuery.USERINFO_GET_PIC_INFO)))
					m_IsPicInfoOver = true;
				else
					m_IsUserInfoOver = true;
			}
			switch(msg.what){
			// An error ends both user waits, so a later next click is not blocked, and shows the
			// mapped error text only when it is non-blank.
			case MSG_ID_ERROR_CODE:
				m_IsPicInfoOver = true;
				m_IsUserInfoOver = true;
				MKLog.debug("MSG_ID_ERROR_CODE msg.obj = " + msg.obj);
				String errorStr = UrlControl.GetErrorString(msg.obj.toString(), getActivity());
				MKLog.debug("MSG_ID_ERROR_CODE errorStr = " + errorStr);
				Log.e(TAG, "sharesonginfo reload");
				if(errorStr.trim().length() > 0){
					MKToast.makeText_2(getActivity(), errorStr.trim(), Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_ID_ERROR_STRING:
				Log.e(TAG, msg.obj.toString());
				Log.e(TAG, "sharesonginfo reload");
				break;
			case MSG_ID_DATA_READY:
				if(USER_INFO_TOKEN.equals(token)){
					if(msg.obj.toString().equals(String.valueOf(UserInfoQuery.USERINFO_GET_PIC_INFO))){
						MKLog.debug("user pic data get");
						getUserPic();
						break;
					}
					MKLog.debug("user info data get");
					getUserInfo(false);
					break;
				}
				if(SHARE_INFO_TOKEN.equals(token)){
					m_SongLoadingView.setVisibility(View.INVISIBLE);
					// Takes the first shared item from the query, starts fetching its user data,
					// updates the labels and begins playback.
					m_ShareSongItem = m_ShareSongInfoQuery.m_GetShareSongInfo(0);
					getUserInfo(true);
					MKLog.debug("share song info get");
					m_SongNameView.setText(m_ShareSongItem.getM_SongName());
					m_UserNameView.setText(m_ShareSongItem.getM_NickName());
					playNextSong();
					break;
				}
				if(SHARE_INFO_COLLECT_TOKEN.equals(token)){
					MKToast.makeText_2(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_ID_RELOAD:
				// The retry clears the share flag again, so next clicks report loading until the
				// new reply arrives; onDestroy removes this pending runnable.
				if(SHARE_INFO_TOKEN.equals(token)){
					// retry fetching the shared song info later
					netHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							m_IsSharesongInfoOver = false;
							m_ShareSongItem = m_ShareSongInfoQuery.m_GetShareSongInfo(0, 1);
						}
					}, 3000);
					break;
				}
				if(USER_INFO_TOKEN.equals(token)){
					m_IsPicInfoOver = true;
					m_IsUserInfoOver = true;
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Message 0 is posted by openMenu with MENU_DELAY and closes the menu.
	 */
	private MKHandler m_MenuHandler = new MKHandler(){public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			closeMenu();
			break;
		default:
			break;
		}};};
	
	/**
	 * When returning from a pause, callbacks are re-registered and a paused player is resumed;
	 * otherwise, if a song is known, it is replayed from the start. A first start only registers
	 * callbacks and stops any current playback.
	 */
	@Override
	protected void onStart()
	{
		MKLog.w(null,TAG+" onStart Begin");
		super.onStart();
		m_activityStarted = true;
		MKPlayer.startTMAudio();
		if(m_activityPaused)
		{
			resumePlayer();
			if(resume())
				m_activityPauseTime = 0;
			else if(m_ShareSongItem != null)
				replay();
		}
		else
		{
			startPlayer();
		}
		MKLog.w(null,TAG+" onStart End");
	}
	
	/**
	 * After onPause, which normally comes first, playback is only paused and its time stored, so
	 * onStart can resume it; otherwise the player is fully detached.
	 */
	@Override
	protected void onStop()
	{
		MKLog.w(null,TAG+" onStop Begin");
		m_activityStarted = false;
		if(m_activityPaused)
		{
			m_activityPauseTime = MKPlayer.getPlayTime();
			pause();
		}
		else
		{
			stopPlayer();
		}
		MKPlayer.stopTMAudio();
		if(IMKSystem.HomeKeyPressed)
		{
			MKKKEDev.audioSwitch(false, this);
		}
		super.onStop();
		MKLog.w(null,TAG+" onStop End");
	}
	
	@Override
	protected void onResume()
	{
		MKLog.w(null,TAG+" onResume Begin");
		super.onResume();
		m_activityPaused = false;		
		MKLog.w(null,TAG+" onResume End");
	}

	@Override
	protected void onPause()
	{
		MKLog.w(null,TAG+" onPause Begin");
		super.onPause();
		m_activityPaused = true;
		MKLog.w(null,TAG+" onPause End");
	}
	
	/**
	 * Removing everything queued on netHandler also drops the pending share-info retry.
	 * stopTMAudio runs only if onStart started audio without a matching onStop.
	 */
	@Override
	protected void onDestroy()
	{
		MKLog.w(null,TAG+" onDestroy Begin");
		netHandler.removeCallbacksAndMessages(null); //移除更新数据任务
		activityMsgHandler.removeMessages(MKActivityPlayerInterface.msg_reflash_ui);
		stopPlayer();
		if(m_activityStarted)
			MKPlayer.stopTMAudio();
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
		MKLog.w(null,TAG+" onDestroy End");		
	}
	
	/**
	 * Reads the launch extras, creates the three queries, requests the first shared song and its
	 * user, and builds the menu. It leaves at once if there is no network. m_Channel is read only
	 * after that check, so on the early exit it stays null and channel-specific volume handling is
	 * skipped.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MKLog.w(null,TAG+" onCreate Begin");
		super.onCreate(savedInstanceState);
		m_stopActivity = false;
		setContentView(R.layout.activity_random_listen);

		registerReceiver(broadcastReceiver, new IntentFilter("path.kkedev.plugout"));
		registerReceiver(broadcastReceiver, new IntentFilter("path.kkedev.plugin"));
		registerReceiver(broadcastReceiver, new IntentFilter(MASTER_VOLUME_CHANGED_ACTION));
		registerReceiver(broadcastReceiver, new IntentFilter(MASTER_MUTE_CHANGED_ACTION));
		
		m_bg_layout = (ViewGroup)findViewById(R.id.bg_page);		
		mMKKKLyricView = new MKKKLyricView(this);
		m_lyric_layout = (ViewGroup) findViewById(R.id.player_lyric_page);
		mMKImagePlayer = new MKImagePlayer();
		mMKImagePlayerView1 = (ImageView)findViewById(R.id.imageView1);
		mMKImagePlayerView2 = (ImageView)findViewById(R.id.imageView2);
		mImageLayout0 = (RelativeLayout) findViewById(R.id.player_background);
		m_player_layout = m_bg_layout;
		m_SongNameView = (MKTextView)findViewById(R.id.player_songname);
		m_UserNameView = (MKTextView)findViewById(R.id.player_nickname);
		m_SongLoadingView = findViewById(R.id.random_loading_layout);
		m_PauseImageView = findViewById(R.id.activity_random_player_pause);
		m_player_layout.setVisibility(View.VISIBLE);
		
		//to receive the cmd
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			// Each descriptor names an extra: type 0 extras are read as strings for the play type
			// and command, while type 1 and 2 extras are fetched and their values dropped.
			ArrayList<MKActivityManager.MKUserActivityInfo> allDisplayOutputInfo = bundle.getParcelableArrayList("USER_LABEL");
			if(allDisplayOutputInfo != null)
			{
				MKActivityManager.MKUserActivityInfo tDisplayOutputInfo;
				for (Iterator<MKActivityManager.MKUserActivityInfo> iterator = allDisplayOutputInfo.iterator(); iterator.hasNext();) 
				{
					tDisplayOutputInfo = iterator.next();			
					if(tDisplayOutputInfo.getinfotype() == 0)
					{
						String bg = bundle.getString(tDisplayOutputInfo.getlabel());
						if(tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_PLAYTYPE"))
						{
							mcur_playtype = bg;
						}
						else if(tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_PLAYCMD"))
						{
							mcur_playcmd = bg;
						}
						else if(tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_PLAYNAME"))
						{
						}
					}
					else if(tDisplayOutputInfo.getinfotype() == 1)
					{
						bundle.getParcelable(tDisplayOutputInfo.getlabel());
					}
					else if(tDisplayOutputInfo.getinfotype() == 2)
					{
						bundle.getParcelableArray(tDisplayOutputInfo.getlabel());
					}
				}
			}
		}
		
		m_UserInfoQuery = new UserInfoQuery(getActivity(), this, USER_INFO_TOKEN);
		m_ShareSongInfoQuery = new ShareSongInfoQuery(getActivity(), this, SHARE_INFO_TOKEN, true);
		m_CollectShareSongInfoQuery = new ShareSongInfoQuery(getActivity(), this, SHARE_INFO_COLLECT_TOKEN);
		// The item held here is replaced when netHandler receives MSG_ID_DATA_READY for the share
		// token.
		m_ShareSongItem = m_ShareSongInfoQuery.m_GetShareSongInfo(0, 1);
		getUserInfo(true);
    	
		mcur_netsavepathtmp = IMKSystem.KaraokeFilePath + "/netsave.mp3.tmp";
		
		m_bg_layout.setBackgroundResource(IMKConfigInterface.getActivitySkin());
		m_MKKKMenu = new MKRandomListenMenu();
		m_MKKKMenu.createMenu(this, activityMsgHandler);
		m_MKKKMenu.setListener(this);
		
		m_next_song_label = getActivity().getResources().getString(R.string.mkactivity_next_song_hint);
		
		m_PlayerQuery = new PlayerQuery(this, this);
		
		if(!DebugFlagTest && !MKNetConnect.isNetWorkAvailable(getActivity()))
		{
			m_ShareSongItem = null;
			MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.mkactivity_net_error), Toast.LENGTH_LONG).show();
			stopActivity();
			return;
		}
		
		m_MKKKMenu.setMenuHandler(m_MenuHandler, MENU_DELAY);
		openMenu(true);
		MKLog.w(null,TAG+" onCreate End");
		m_Channel = MKConfig.getStringValue("ChannelNum");
	}
	
	/**
	 * Collect sends the current song's share index to the collect query. Pause toggles the player
	 * and overlay and posts an immediate UI refresh; that refresh reschedules itself every
	 * m_ui_reflash_interval, and this is the only place it is started.
	 */
	public void onRandomListenMenuButtonClicked(View view)
	{
		switch (view.getId()) {
		case R.id.random_collect:
			if(m_ShareSongItem != null){
				m_CollectShareSongInfoQuery.m_Collect(m_ShareSongItem.getM_ShareSongIndex());
				MKToast.makeText_2(getActivity(), "收藏中...", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.random_pause:
			if(MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying)){
				MKPlayer.pause();
				m_PauseImageView.setVisibility(View.VISIBLE);
			}else{
				MKPlayer.resume();
				m_PauseImageView.setVisibility(View.INVISIBLE);
			}
			activityMsgHandler.removeMessages(MKActivityPlayerInterface.msg_reflash_ui);
			activityMsgHandler.sendEmptyMessageDelayed(MKActivityPlayerInterface.msg_reflash_ui, 0);
			break;
		case R.id.random_next:
			if(!m_IsClickedNextSong){
				// stop(1) records reason 1, and it returns 0 when the stop succeeds or the player
				// was already stopped. The next song is requested here directly, and the flag set
				// here makes the later stop event skip a second request.
				if(stop(1) == 0){
					m_IsClickedNextSong = true;
					mMKImagePlayer.ImageBGStop();
					m_SongNameView.setText(R.string.loading);
					m_UserNameView.setText(R.string.loading);
					doOnClickNextSong();
				}
			}
			break;
		default:
			break;
		}
	}
	
	public void onRandomListenMenuOpen()
	{
	}
	
	public void onRandomListenMenuClose()
	{
	}
	
	/****************系统回调Begin********************/
	@Override
	public void onMsgNotify(int what) {
		MKLog.debug("handleMessage onMsgNotify callback n = " + what);
		// low 24 bits carry the value, the high byte the message type
		int n = what & 0xffffff;
		int type = (~0xffffff & what) >> 24;
		try {
			Message msg = new Message();
			msg.what = type;
			msg.obj = n;
			netHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps a query reply with its token in the message data, so netHandler can tell which query
	 * answered.
	 */
	public void onMsgNotify(int what, Object data, String token) {
		MKLog.debug("onMsgNotify,  what = "+what+", obj = "+data+",token = "+token);
		try {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("token", token);
			msg.what = what;
			msg.obj = data;
			msg.setData(bundle);
			netHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On a finger lift, the menu opens unless one of its dialogs is showing; unlike openMenu, no
	 * auto-close is scheduled.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if(MKActivity.getInstance() == null)
			return false;
		if(event.getAction() == MotionEvent.ACTION_UP){
			if(!m_MKKKMenu.isDialogExist()){
				m_MKKKMenu.openMenu(273);
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Back is consumed with no action here because dispatchKeyEvent handles it first. Centre and
	 * enter open the menu with its close timer, and the menu key goes to the menu; other keys get
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(MKActivity.getInstance() == null)
			return false;
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		MKLog.debug("Activity onKeyDown keyCode = " + keyCode);
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			openMenu(false);
			break;
		case KeyEvent.KEYCODE_MENU:
			m_MKKKMenu.onKeyDown(keyCode, event, 273);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * Back first dismisses a comment or share hint, then lets the menu consume it. Only after that
	 * does it stop playback and leave, and if stop reports a failure the key falls through to the
	 * default handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if(MKActivity.getInstance() == null)
			return false;
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		MKLog.debug("Activity dispatchKeyEvent event = " + event.getAction());
		MKLog.debug("Activity dispatchKeyEvent keycode = " + event.getKeyCode());
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch(event.getKeyCode())
			{
			case KeyEvent.KEYCODE_BACK:
				if(mCommentHint != null)
				{
					mCommentHint = null;
					return true;
				}
				else if(mSharedHint != null)
				{
					mSharedHint = null;
					return true;
				}
				else if(!m_MKKKMenu.onKeyDown(event.getKeyCode(), event, 273))
				{
					if(stop(0) == 0){
						stopActivity();
						return true;
					}					
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
		
	/**
	 * Translates player events into handler messages. A stop becomes msg_stop_song after 200 ms,
	 * with arg1 the event value and arg2 set to 1 when the player reports an ended stop. A
	 * download event with a positive value posts msg_image_downloaded; other events are only
	 * logged.
	 */
	public int eventCallback(String event, int n) 
	{
		if (MKActivity.getInstance() == null)
			return 0;
		
		if(event.equals("play")){ // 开始播放
			MKLog.debug("PLY_EVENT_PLAY ");			
		}else if(event.equals("stop")){//播放结束
			Message msg = null;
			MKLog.debug("PLY_EVENT_STOP");
			msg = Message.obtain();
			msg.what = MKActivityPlayerInterface.msg_stop_song;
			msg.arg1 = n;
			if(MKPlayer.isEndedStop())
			{
				msg.arg2 = 1;
			}
			else
			{
				msg.arg2 = 0;
			}
			activityMsgHandler.sendMessageDelayed(msg, 200);
		}else if(event.equals("error")){//播放出错
			MKLog.debug("PLY_EVENT_ERROR");
		}else if(event.equals("savefile")){//保存文件
			MKLog.debug("PLY_EVENT_SAVE_FILE");
		}else if(event.startsWith(MKNetService.m_eventDownload)){			
			if(n > 0)
			{
				Message msg = Message.obtain();
				msg.what = MKActivityPlayerInterface.msg_image_downloaded;
				activityMsgHandler.sendMessageDelayed(msg, 0);				
			} 
			else
			{
				MKLog.debug("User Pic downloaded error: "+MKNetService.m_eventDownload);
			}
		}
		
		return 0;
	}
	
	/****************系统回调 End********************/
		
	private void updatePlayerView()
	{
		// Does nothing while stopped or stopping. Otherwise the loading view stays visible while
		// the play time is below 1000, and after that only while the buffering flag is 1.
		if(MKActivityPlayerInterface.getCurPlayStatus().equals("stopped") || MKActivityPlayerInterface.getCurPlayStatus().equals("stopping"))
			return;
		
		if(mcur_songisnetsongflag)
		{
			boolean netstatus;
			netstatus = getNetSongBuffing();			
			
			if(MKPlayer.getPlayTime() < 1000)
			{
				m_SongLoadingView.setVisibility(View.VISIBLE);
			}
			else				
			{
				if(netstatus)
					m_SongLoadingView.setVisibility(View.VISIBLE);
				else
					m_SongLoadingView.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			m_SongLoadingView.setVisibility(View.INVISIBLE);
		}		
		return;
	}
	
	private ActivityRandomListen getActivity()
	{
		return this;
	}
	
	/**
	 * Stops playback and returns to the previous activity through the activity manager.
	 */
	private void stopActivity()
	{
		if(m_stopActivity)
			return;
		m_stopActivity = true;
		
		stop(0);
		
		MKActivityEntry.getActivityManagerMethod().backToLastActivity(getActivity(), R.layout.activity_kk_player);
	}
	
	private void delDownloadedSong()
	{
		//check file and delete the file    	
    	if(mcur_netsavepathtmp != null)
    	{
			// Removes the temporary save file left from the previous song before its path is
			// reused.
			File filesrc = new File(mcur_netsavepathtmp);
			if(filesrc.exists())
			{
				filesrc.delete();
			}
    	}
	}
	
	/**
	 * Registers this activity for the four player events and stops anything playing; the slideshow
	 * views start hidden.
	 */
	public void startPlayer()
	{
		MKLog.w(null,TAG+" startplayer");
		MKPlayer.setEventCallback("stop", this);
		MKPlayer.setEventCallback("play", this);
		MKPlayer.setEventCallback("error", this);
		MKPlayer.setEventCallback("savefile", this);
		stop(0);
				
		mMKImagePlayerView1.setVisibility(View.INVISIBLE);
		mMKImagePlayerView2.setVisibility(View.INVISIBLE);	
	}
	
	/**
	 * Besides stopping, it detaches the lyric layout by nulling it, so setPlayerPlayPara can no
	 * longer add the lyric view afterwards. It also unregisters all four player callbacks.
	 */
	public void stopPlayer()
	{
		MKLog.w(null,TAG+" stopplayer");
		stop(0);
		if(mMKImagePlayer != null)
			mMKImagePlayer.ImageBGStop();
		if(m_lyric_layout != null)
		{
			if(mMKKKLyricView != null)
			{
				m_lyric_layout.removeAllViews();
				m_lyric_layout = null;
			}
		}
		
		if(this.m_MKKKMenu != null)
			this.m_MKKKMenu.onMenuClosed();
		
		MKPlayer.setEventCallback("stop", null);
		MKPlayer.setEventCallback("play", null);
		MKPlayer.setEventCallback("error", null);
		MKPlayer.setEventCallback("savefile", null);
	}
	
	/**
	 * Re-registers the player callbacks without touching playback, used when returning from a
	 * pause.
	 */
	public void resumePlayer()
	{
		MKLog.w(null,TAG+" resumePlayer");
		MKPlayer.setEventCallback("stop", this);
		MKPlayer.setEventCallback("play", this);
		MKPlayer.setEventCallback("error", this);
		MKPlayer.setEventCallback("savefile", this);
	}
	
	/**
	 * With no network, it leaves the activity. Otherwise it sets the stream URL and save path,
	 * disables recording, staff, score and player lyrics, and restores the vocal setting. Tone and
	 * tempo are reset to 50 and stored, KK16 volumes are rescaled, the lyric view is started with
	 * the song index, and the stop reason is cleared.
	 */
	private void setPlayerPlayPara()
	{
		if(!MKNetConnect.isNetWorkAvailable(getActivity()))
		{
			mcur_netsavepathtmp = null;
			MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.mkactivity_net_error), Toast.LENGTH_LONG).show();
			stopActivity();
			return;
		}
		else
		{
			MKPlayer.setPlayPara("filepath", m_ShareSongItem.getM_Url());
			if(mcur_netsavepathtmp != null)
				MKPlayer.setPlayPara("savepath", mcur_netsavepathtmp);
			else
				MKPlayer.setPlayPara("savepath", "");
			MKPlayer.setPlayPara("recon", "off");
			MKPlayer.setPlayPara(MKPlayer.m_paraPlayMode, MKPlayer.m_playModeSong);
			MKPlayer.setPlayPara("songname","ENGLISH SONG");
			MKPlayer.setPlayPara("songindex","999999");
			MKPlayer.setPlayPara("recon", "off");
			MKPlayer.setPlayPara("staffon", "off");
			MKPlayer.setPlayPara("scoreon", "off");
			MKPlayer.setPlayPara("lyricon", "off");

			//restore function setting
			String ret;
			ret = MKConfigManager.loadFunc(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL);
			MKLog.w(null, "setVocal = "+ret);
			MKActivityPlayerInterface.setVocal(ret);
			
			int ret2;
			ret2 = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_TONE, 50, true);
			MKLog.w(null, "setTone = "+ret2);
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TONE, ret2);
			
			ret2 = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO, 50, true);
			MKLog.w(null, "setSpeed = "+ret2);
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO, ret2);
			
			if("KK16".equals(m_Channel)){
				int systemVolume = getSystemVolume();
				int micVolume = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_MICL);			
				int accomVolume = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM);
				MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, accomVolume*systemVolume/100);
				MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICL, micVolume * systemVolume/100);
			}
			
			mMKKKLyricView.play(m_ShareSongItem.getM_SongIndex()+"", IMKSystem.ResPlayerTmpLyricPath);
			
			if(m_lyric_layout != null)
				m_lyric_layout.removeAllViews();
			
			if(m_lyric_layout != null)
				m_lyric_layout.addView(mMKKKLyricView);
			
			m_stopReason = 0;
		}
	}
	
	private void play()
	{
		MKLog.w(TAG, "playSong");
		
		// Audio and view settings go first, the old temporary file is deleted before its path is
		// set again, and play is called last, after every parameter is in place.
		MKPlayer.changeAudioIF(MKPlayer.getAudioIF(), 0);
		MKPlayer.setViewVisible(MKPlayer.VIEW_NONE);
		MKPlayer.enableStaff(false);
		MKPlayer.enableLyric(false);
		MKPlayer.setSPSoundEffect(true);
		
		delDownloadedSong();
		
		setPlayerPlayPara();
		
		MKPlayer.play();
	}
	
	/**
	 * The next-click flag and slideshow are reset only when the stop succeeds, so a failed stop
	 * leaves the flag set and blocks further next clicks.
	 */
	public void playNextSong()
	{
		if(stop(0) == 0){
			m_IsClickedNextSong = false;
			mMKImagePlayer.ImageBGStop();
			play();
		}
	}
	
	private void pause()
	{
		MKLog.w(TAG, "pause");
		if(MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying))
			MKPlayer.pause();
	}
	
	private boolean resume()
	{
		MKLog.w(TAG, "resume");
		if(MKPlayer.getPlayState().equals(MKPlayer.m_statePaused))
		{
			MKPlayer.resume();
			return true;
		}
		else
			return false;
	}
	
	/**
	 * A positive reason is stored, while 0 keeps the earlier one. The player, lyrics and picture
	 * downloads are stopped only when the player is not already stopped; in that case the result
	 * is 0.
	 */
	private int stop(int reason)
	{
		int ret = 0;
		if(reason > 0)
		{
			m_stopReason = reason;
		}
			
		MKLog.w(TAG, "stop");
		if(!MKPlayer.getPlayState().equals(MKPlayer.m_stateStopped))
		{
			ret = MKPlayer.stop();
			mMKKKLyricView.stop();
			cancelGetUserPic();
		}
		return ret;
	}
	
	private void replay()
	{
		if(stop(0) == 0){			
			play();
		}
	}
	
	/**
	 * True for any player state other than paused, playing or stopped.
	 */
	private boolean isMiddleState()
	{
		if(!MKPlayer.getPlayState().equals(MKPlayer.m_statePaused) &&
		   !MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying) &&
		   !MKPlayer.getPlayState().equals(MKPlayer.m_stateStopped))
			return true;
		
		return false;
	}
	
	/**
	 * True only when the player's buffering flag is exactly 1.
	 */
	private boolean getNetSongBuffing()
	{
		int ret1;
		ret1 = MKPlayer.getBufferingFlag();
		
		if(ret1 == 1)		
			return true;
		else
			return false;
	}
	
	public boolean getCameraDevice ()
	{
		return false;
	}
	
	/**
	 * A new lookup is requested when getNew is true, otherwise the query's stored user is read.
	 * When an item is available right away, pictures are fetched now; otherwise netHandler calls
	 * this again with false when the user data arrives.
	 */
	private void getUserInfo(boolean getNew){
		if(m_ShareSongItem != null){
			UserItem userItem;
			if(getNew)
				userItem = m_UserInfoQuery.m_GetUserItem(m_ShareSongItem.getM_UserId(), 1);
			else
				userItem = m_UserInfoQuery.getUserInfo(m_ShareSongItem.getM_UserId());
			
			if(userItem != null){
				m_IsUserInfoOver = true;
				getUserPic();
			}
		}
	}
	
	/**
	 * Makes the per-user folder and starts an empty slideshow. Each picture is saved as index plus
	 * the last four characters of its URL; for example, index 2 with a URL ending ".jpg" gives
	 * "<folder>/2.jpg". A file already present with a matching MD5 is added at once; otherwise a
	 * download task adds it on success.
	 */
	private void getUserPic(){
		if(m_ShareSongItem != null){
			m_DownloadTasks.clear();
			m_picInfo = m_UserInfoQuery.m_GetPicInfo(m_ShareSongItem.getM_UserId());
			if(m_picInfo != null){
				m_IsPicInfoOver = true;
			}
			
			if(m_picInfo != null && m_picInfo.size() > 0){
				String PicPath = IMKSystem.ResUserPicPath; 
				
				File dir = new File(PicPath);
				int download = 0;
				if(!dir.exists())
				{
					dir.mkdir();
				}
				
				PicPath = IMKSystem.ResUserPicPath + "/" + m_ShareSongItem.getM_UserId();
				dir = new File(PicPath);
				if(!dir.exists())
				{
					dir.mkdir();
				}
				mImagePlayerPath = PicPath;
				MKLog.debug("UserPic Path:\t" + PicPath);
				
				activityMsgHandler.sendEmptyMessageDelayed(MKActivityPlayerInterface.msg_image_play_no_path, 0);
				
				for(int i = 0; i < m_picInfo.size(); i++)
				{
					String url = m_picInfo.get(i).url;
					String suffix = url.substring(url.length() - 4);
					
					final String fn = PicPath + "/" + i + suffix;
					File fpic = new File(fn);
					if(fpic.exists())
					{
						if(MD5.md5sum(fn).equals(m_picInfo.get(i).md5))
						{
							m_picInfo.get(i).id = 0;								
							m_picInfo.get(i).downloaded = true;
							Message alreadyDownloadMsg = Message.obtain();
							alreadyDownloadMsg.what = MKActivityPlayerInterface.msg_image_add;
							alreadyDownloadMsg.obj = fn;
							activityMsgHandler.sendMessageDelayed(alreadyDownloadMsg, 0);
							continue;
						}
					}
					MKDownloadTask task = new MKDownloadTask(fn, m_picInfo.get(i).url,new MKDownloadTask.OnCompleteListener() {
						
						@Override
						public void success() {
							Message msg = Message.obtain();
							msg.what = MKActivityPlayerInterface.msg_image_add;
							msg.obj = fn;
							activityMsgHandler.sendMessageDelayed(msg, 0);
						}
						
						@Override
						public void error() {
						}
					});
					m_DownloadTasks.add(task);
					MKDownloadManager.execTask(task);
					
					download++;
				}
			}
		}
	}
	
	/**
	 * Empties the picture list, resets the download count and cancels every task queued by
	 * getUserPic.
	 */
	private void cancelGetUserPic()
	{
		if(m_picInfo != null)
		{
			m_picInfo.clear();
			m_picDownloadedCount = 0;
		}
		for(MKDownloadTask task : m_DownloadTasks)
			task.cancel();
	}
	
	/**
	 * Opens the menu and schedules it to close after MENU_DELAY.
	 */
	private void openMenu(boolean startClearlock)
	{
		m_MKKKMenu.openMenu(273);
		m_MenuHandler.sendEmptyMessageDelayed(0, MENU_DELAY);
	}
	
	private void closeMenu()
	{
		m_MKKKMenu.closeMenu();
	}
	
	/**
	 * Returns a percentage. KK16 and KK25 use the system stream, for example 7 of a maximum of 15
	 * gives 700/15 = 46. KK26 uses the device library volume when that library is present, and
	 * every other channel gets 100.
	 */
	private int getSystemVolume() {
		int systemVolume = 100;
		if("KK16".equals(m_Channel) || "KK25".equals(m_Channel)){
			if(m_AudioManager == null)
				m_AudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			systemVolume = m_AudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
			int maxVolume = m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
			systemVolume = systemVolume * 100 / maxVolume;
		}else if("KK26".equals(m_Channel)){
			if(MKKKEDev.TMAudioLib != null){
				systemVolume = MKKKEDev.TMAudioLib.getVolume();
			}
		}
		MyLog.i(TAG, "getSystemVolume: systemVolume="+systemVolume);
		return systemVolume;
	}
	
	/**
	 * Only when all three replies are in does it clear the flags and request a new share item. If
	 * an item comes back at once, it is played immediately; if not, the flags stay false until
	 * netHandler's replies set them again.
	 */
	private void doOnClickNextSong() {
		MyLog.d(TAG, "----->m_IsSharesongInfoOver="+m_IsSharesongInfoOver+", m_IsUserInfoOver="+m_IsUserInfoOver+", m_IsPicInfoOver="+m_IsPicInfoOver);
		if(m_IsSharesongInfoOver && m_IsUserInfoOver && m_IsPicInfoOver){
			MKToast.makeText_2(getActivity(), "下一首...", Toast.LENGTH_SHORT).show();
			m_IsSharesongInfoOver = false;
			m_IsUserInfoOver = false;
			m_IsPicInfoOver = false;
			m_ShareSongItem = m_ShareSongInfoQuery.m_GetShareSongInfo(0, 1);
			if(m_ShareSongItem != null){
				m_IsSharesongInfoOver = true;
				getUserInfo(true);
				playNextSong();
			}
		}else{
			MKToast.makeText_2(getActivity(), "正在加载中...", Toast.LENGTH_SHORT).show();
		}
	}

	
	
	/**
	 * Main-thread handler for UI refresh, song stop and slideshow messages; any exception is
	 * caught and printed, so one failing message does not stop later ones.
	 */
	private MKHandler activityMsgHandler = new MKHandler(){
		public void handleMessage(Message msg) {
			
			Message msg2 = Message.obtain();
			try
			{
				switch(msg.what){
				case MKActivityPlayerInterface.msg_reflash_ui:
					updatePlayerView();
					
					activityMsgHandler.sendEmptyMessageDelayed(MKActivityPlayerInterface.msg_reflash_ui, m_ui_reflash_interval);
					break;
				case MKActivityPlayerInterface.msg_stop_song:
					// Only ended stops are handled. A positive stop reason means the next button
					// caused the stop: the UI and downloads are reset, and a song is requested
					// unless the button already did so. Reason 0 means the song finished on its
					// own, so the activity is left.
					if(msg.arg2 == 1)
					{
						if(m_stopReason > 0)
						{
							m_stopReason = 0;
							mMKImagePlayer.ImageBGStop();
							m_SongNameView.setText(R.string.loading);
							m_UserNameView.setText(R.string.loading);
							m_lyric_layout.removeAllViews();
							mMKKKLyricView.stop();
							cancelGetUserPic();
							
							if(!m_IsClickedNextSong)
								doOnClickNextSong();
						}
						else
							stopActivity();
					}
					break;				
				case MKActivityPlayerInterface.msg_image_add:
					if(mMKImagePlayer != null)
					{
						MKLog.debug("image player add image");
						if(ActivityRandomListen.this.mMKImagePlayer != null)
						{
							ActivityRandomListen.this.mMKImagePlayer.AddImage(String.valueOf(msg.obj));
						}
					}
					break;
				case MKActivityPlayerInterface.msg_image_playerrender:
					if(mMKImagePlayer != null)
					{
						// Dropping queued render messages first keeps only one render pending at a
						// time.
						activityMsgHandler.removeMessages(MKActivityPlayerInterface.msg_image_playerrender);
						mMKImagePlayer.ImageBGRender(mImagePlayerRenderInterval);
					}
					break;
				// Starts the slideshow without a folder; images then arrive one by one through
				// msg_image_add.
				case MKActivityPlayerInterface.msg_image_play_no_path:
					if(mMKImagePlayer != null)
					{
						MKLog.debug("Start to play User Pic ( no path )");
						ActivityRandomListen.this.activityMsgHandler.removeMessages(MKActivityPlayerInterface.msg_image_playerrender);
						mMKImagePlayer.ImageBGStart(getActivity(), R.id.imageView1, R.id.imageView2, activityMsgHandler, MKActivityPlayerInterface.msg_image_playerrender);
					}
					break;
				// Marks the picture whose id matches the download id, then counts it. When the
				// count reaches the list size, msg_image_play restarts the slideshow from
				// mImagePlayerPath after 100 ms.
				case MKActivityPlayerInterface.msg_image_downloaded:											
					if(m_picInfo != null)
					{
						int id = MKNetService.getEventParaIntValue(MKNetService.m_eventDownload, MKNetService.m_eventUploadId);
						for(int i = 0; i < m_picInfo.size(); i++)
						{
							if(m_picInfo.get(i).id == id)
								m_picInfo.get(i).downloaded = true;
						}						
						m_picDownloadedCount ++;
						if(m_picDownloadedCount == m_picInfo.size())
						{							
							MKLog.debug("All User Pic downloaded " + "%d " + m_picDownloadedCount);
							Message a = Message.obtain();
							a.what = MKActivityPlayerInterface.msg_image_play;
							activityMsgHandler.sendMessageDelayed(a, 100);
						}						
					}
					break;
				case MKActivityPlayerInterface.msg_image_play:
					if(mMKImagePlayer != null)
					{
						MKLog.debug("Start to play User Pic ");
						mMKImagePlayer.ImageBGStart(getActivity(), R.id.imageView1, R.id.imageView2, mImagePlayerPath, activityMsgHandler, MKActivityPlayerInterface.msg_image_playerrender);
					}
					break;
				case MKActivityPlayerInterface.msg_image_stop:
					if(mMKImagePlayer != null)
					{
						mMKImagePlayer.ImageBGStop();
					}
					break;
				default:
					break;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};

}
