/*
 * Plays one shared karaoke recording full screen, identified by the song path, play index and
 * share index in the launching intent's extras, through the static MKPlayer, alongside lyrics, a
 * slideshow of the singer's pictures and live flower, vote and listen counts. onStart either
 * registers player callbacks and schedules playback, or resumes a paused session. Player events
 * arrive in eventCallback and query results arrive in onMsgNotify. Each is reposted to a
 * main-thread handler: activityMsgHandler for views, playback and pictures, netHandler for results
 * keyed by query token. Menu buttons from MKPlayerKKMenu become seek or pause commands or
 * share-song queries. m_This points at the live instance from a networked onCreate until
 * onDestroy.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.dataservice.PlayerQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.ShareSongInfoQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UserInfoQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UserQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.Honor;
import com.belnolia.LoudSpeakerKaraoke.domain.ShareSongItem;
import com.belnolia.LoudSpeakerKaraoke.domain.UserItem;
import com.belnolia.LoudSpeakerKaraoke.jni.JNIServiceCallback;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKDownloadManager;
import com.belnolia.LoudSpeakerKaraoke.module.MKDownloadTask;
import com.belnolia.LoudSpeakerKaraoke.module.MKDownloadTask.OnCompleteListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKKKEDev;
import com.belnolia.LoudSpeakerKaraoke.module.MKNetService;
import com.belnolia.LoudSpeakerKaraoke.module.MKPlayer;
import com.belnolia.LoudSpeakerKaraoke.module.MKQRCode;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.module.SongService;
import com.belnolia.LoudSpeakerKaraoke.util.MD5;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager.MKUserActivityInfo;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKKKLyricView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKPlayerKKMenu;
import com.belnolia.LoudSpeakerKaraoke.widget.MKPlayerKKMenu.MKPlayerKKMenuListener;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView.MKTextViewInfo;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;
import com.belnolia.utils.MKImagePlayer;
import com.belnolia.utils.MKLog;
import com.belnolia.utils.MKNetConnect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * eventCallback receives player and download events, the two onMsgNotify overloads receive query
 * results, and the onPlayerKKMenu methods receive menu actions.
 */
public class ActivityPlayerKK  extends MKActivity implements JNIServiceCallback, MyListener, MKPlayerKKMenuListener{
	
	/**
	 * Each query object is built with one of these tokens and passes it back as the callback
	 * parameter of onMsgNotify. netHandler compares the token to choose which view or counter to
	 * update.
	 */
	private static final String USER_INFO_TOKEN = "user_info";
	private static final String SHARE_INFO_TOKEN = "share_info";
	private static final String USER_TOKEN = "user";
	private static final String SENDFLOWER_TOKEN = "send_flower";
	private static final String COLLECT_TOKEN = "collect_token";
	private static final String VOTE_TOKEN = "vote_token";
	private static final String LISTEN_TOKEN = "listen_token";
	
	/**
	 * Once a flower is sent, another is refused for 10 s until MSG_SEND_FLOWER sets
	 * m_IsCanSendFlower back to true. The listen report is sent 40 s after onCreate.
	 */
	private static final int SEND_FLOWER_DELAY = 10*1000;
	private static final int LISTEN_DELAY = 40*1000;
	
	
	/**
	 * When true, updatePlayerView drives the buffering indicator from the player's buffering flag;
	 * when false the indicator is hidden.
	 */
	private boolean mcur_songisnetsongflag = true;
	private boolean m_IsCanSendFlower = true;
	
	private String TAG="ActivityPlayerKK";
	/**
	 * Period in ms of the self-rescheduling MSG_UPDATE_PLAYER_VIEW loop.
	 */
	public final int m_ui_reflash_interval = 500; 
	public final int m_func_reflash_interval = 200;
	public final int m_func_reflash_interval_long = 500;
	/**
	 * Shared by the success toasts, which clear and refill it on each call.
	 */
	private ArrayList<MKTextViewInfo> m_array = new ArrayList<MKTextViewInfo>();
	/**
	 * The menu is closed this many ms after openMenu queues MSG_MENU_CLOSE_MENU.
	 */
	private final int MENU_DELAY = 5000;
	
	/**
	 * Set by onPause and cleared by onResume. onStart reads it to choose between resuming and a
	 * fresh start, and onStop reads it to pause rather than stop.
	 */
	private boolean m_activityPaused = false; 
	/**
	 * Play position saved by onStop before pausing; cleared when resume succeeds or notifyPlaySong
	 * accepts a new song.
	 */
	private int m_activityPauseTime = 0;
	/**
	 * Temporary file the player saves a streamed song into. It stays null without network, and the
	 * player is then given an empty save path.
	 */
	private String mcur_netsavepathtmp = null;
	private String mcur_songpath = null;
	private String mcur_recpath = null;
	private String mcur_playcmd = null;
	private String mcur_playname = null;
	private String mcur_areastr = null;
	private String mcur_flowernum = null;
	private String mcur_votenum = null;
	/**
	 * Every share query parses this with Integer.parseInt, so it must hold a decimal number before
	 * those queries run.
	 */
	private String mcur_playshareindex = null;
	private String mcur_playindex = null;
	private String mcur_userindex = null;
	public boolean mher_InterFollowed = false;
	private List<Honor> mher_userhonor = null;
	private String mher_username = null;
	private String mher_fansnum = null;
	private String mher_flowernum = null;
	private String mher_expnum = null;
	public String m_cur_song_label;
	public String m_next_song_label;
	
	static public ActivityPlayerKK m_This = null;
	/**
	 * 1 when the order-song button stopped playback. A positive value at end-of-song makes the
	 * stop message queue the shared song instead of leaving; setPlayerPlayPara resets it to 0.
	 */
	private int m_stopReason = 0;
	private List<Object> m_GeiLiFansList;
	
	private ShareSongItem m_ShareSongItem = null;
	/**
	 * Counts finished picture downloads. When it reaches m_picInfo.size() the slideshow restarts
	 * from mImagePlayerPath.
	 */
	private int m_picDownloadedCount = 0;
	private MKImagePlayer mMKImagePlayer = null;
	/**
	 * Starts at the common picture folder; getUserPic replaces it with the singer's own subfolder.
	 */
	private String mImagePlayerPath = IMKSystem.ResUserPicPath;
	private int mImagePlayerRenderInterval = 10*1000;	// 10 seconds
	private List<UserItem.PicInfo> m_picInfo;
	/**
	 * Downloads in flight. getUserPic cancels and clears them before starting new ones, and stop
	 * cancels them through cancelGetUserPic.
	 */
	private List<MKDownloadTask> m_DownloadTasks = new ArrayList<MKDownloadTask>();
			
	private ViewGroup m_bg_layout;
	private ViewGroup m_player_layout;
	private ViewGroup m_lyric_layout;
	private FrameLayout mImageLayout0;
	private MKKKLyricView mMKKKLyricView;
	private ImageView mMKImagePlayerView1;
	private ImageView mMKImagePlayerView2;
	private MKTextView m_title_songarea;
	private MKTextView m_title_cur_song;
	private View m_title_netsong_buffing;
	
	private MKTextView m_text_view_top_num;
	private MKTextView m_text_view_flower_num;
	private MKTextView m_text_view_friend_num;
	
	private MKImageView m_image_view_dosth_hint;
	private MKImageView m_image_view_pause;
	
	private MKPlayerKKMenu m_MKKKMenu;
	private MKQRCode m_QRCode;
	/**
	 * Static so the two player activities can see each other. onStop and onDestroy leave the
	 * shared player running while ActivityPlayer reports itself started.
	 */
	public static boolean m_activityStarted = false;
	private PlayerQuery m_PlayerQuery;
	private UserInfoQuery m_UserInfoQuery;
	/**
	 * Built with an empty token, used for follow and unfollow, so its results match none of
	 * netHandler's token branches.
	 */
	private UserInfoQuery m_OperaUserInfoQuery;
	private UserItem m_User;
	private UserQuery m_UserQuery;
	private ShareSongInfoQuery m_ShareSongInfoQuery;
	private ShareSongInfoQuery m_SendFlowerQuery;
	private ShareSongInfoQuery m_CollectQuery;
	private ShareSongInfoQuery m_VoteQuery;
	private ShareSongInfoQuery m_ListenQuery;
	
	private AudioManager m_AudioManager;
	private String m_Channel;
	
	/**
	 * Volume and mute broadcasts registered in onCreate; only the mute extra is read, by the
	 * receiver's mute branch.
	 */
	private static final String EXTRA_MASTER_VOLUME_VALUE = "android.media.EXTRA_MASTER_VOLUME_VALUE";
	private static final String EXTRA_MASTER_VOLUME_MUTED = "android.media.EXTRA_MASTER_VOLUME_MUTED";
	private static final String MASTER_VOLUME_CHANGED_ACTION = "android.media.MASTER_VOLUME_CHANGED_ACTION";
	private static final String MASTER_MUTE_CHANGED_ACTION = "android.media.MASTER_MUTE_CHANGED_ACTION";
	/**
	 * Set by the storage-change broadcast so that stopActivity returns to ActivityMain instead of
	 * the previous activity.
	 */
	private boolean m_IsPlug;	//if the SD card or U disk plug or not
	
	
	/**
	 * When the activity comes back after onPause, the callbacks are re-registered and a paused
	 * player is resumed. If the player was not in the paused state, resume returns false and the
	 * song is replayed from the start. Otherwise startPlayer sets up a fresh session.
	 */
	@Override
	protected void onStart() {
		MKLog.w(null, this.TAG + " onStart Begin");
		super.onStart();
		m_activityStarted = true;
		MKPlayer.startTMAudio();
		if (m_activityPaused) {
			resumePlayer();
			if(resume())
				m_activityPauseTime = 0;
			else 
				replay();
		} else {
			startPlayer();
		}
		MKLog.w(null, this.TAG + " onStart End");
	}
	
	/**
	 * When ActivityPlayer has not started, playback is paused if onPause came first, keeping the
	 * position, or fully stopped and unhooked otherwise.
	 */
	@Override
	protected void onStop() {
		MKLog.w(null, this.TAG + " onStop Begin");
		m_activityStarted = false;
		if (!ActivityPlayer.m_activityStarted) {
			if (m_activityPaused) {
				// Must be read before pause so the saved position is the one the listener heard.
				m_activityPauseTime = MKPlayer.getPlayTime();
				pause();
			} else {
				stopPlayer();
			}
		}
		MKPlayer.stopTMAudio();
		// Audio switching through MKKKEDev is turned off only when the home key caused the stop.
		if(IMKSystem.HomeKeyPressed){
			MKKKEDev.audioSwitch(false, this);
		}
		super.onStop();
		MKLog.w(null, this.TAG + " onStop End");
	}
	
    @Override
	protected void onResume() {
		MKLog.w(null, this.TAG + " onResume Begin");
    	m_activityPaused = false;
		super.onResume();
		MKLog.w(null, this.TAG + " onResume End");
	}
	
	@Override
	protected void onPause() {
		MKLog.w(null, this.TAG + " onPause Begin");
		m_activityPaused = true;
		super.onPause();
		MKLog.w(null, this.TAG + " onPause End");
	}
	
	@Override
	protected void onDestroy() {
		// Pending listen, flower and view refresh messages are dropped so they cannot fire after
		// the activity is gone.
		m_OperaSharesongHandler.removeMessages(MSG_LISTENE);
		m_OperaSharesongHandler.removeMessages(MSG_SEND_FLOWER);
		activityMsgHandler.removeMessages(MSG_UPDATE_PLAYER_VIEW);
		if (m_MKKKMenu != null)
			m_MKKKMenu.mHandler.removeMessages(1);
		MKLog.w(null, this.TAG +" onDestroy Begin");
		// If the other player activity is in front, only the TM audio is stopped so its playback
		// continues; otherwise the player is stopped and its callbacks cleared.
		if (ActivityPlayer.m_activityStarted)
		{
			MKPlayer.stopTMAudio();
		} else {
			stopPlayer();
		}
		// The receiver is registered before the network check in onCreate, so it is always
		// registered here.
		unregisterReceiver(this.broadcastReceiver);
		m_This = null;
        super.onDestroy();
        MKLog.w(null, this.TAG +" onDestroy End");
	}
	

	/**
	 * Reads the extras and binds the views, then either leaves at once without network or builds
	 * the queries and starts the share-info fetch, the menu, the listen timer and the refresh
	 * loop. Playback itself starts later, from onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MKLog.w(null, this.TAG +" onCreate Begin");
		super.onCreate(savedInstanceState);
		// Re-armed for this instance so that stopActivity can run once.
		m_stopActivity = false;
		setContentView(R.layout.activity_kk_player);
		// One receiver serves all five actions; onReceive branches on the action string.
		registerReceiver(broadcastReceiver, new IntentFilter("path.kkedev.plugout"));
		registerReceiver(broadcastReceiver, new IntentFilter("path.kkedev.plugin"));	
		registerReceiver(broadcastReceiver, new IntentFilter("path.usb.storagechange.action"));
		registerReceiver(broadcastReceiver, new IntentFilter(MASTER_VOLUME_CHANGED_ACTION));
		registerReceiver(broadcastReceiver, new IntentFilter(MASTER_MUTE_CHANGED_ACTION));		
		
		m_bg_layout = (ViewGroup) findViewById(R.id.bg_page);
		
		mMKKKLyricView = new MKKKLyricView(this); 
		
		m_lyric_layout = (ViewGroup) findViewById(R.id.lyric_player_page);
		
		mMKImagePlayer = new MKImagePlayer();
		mMKImagePlayerView1 = (ImageView)findViewById(R.id.imageView1);
		mMKImagePlayerView2 = (ImageView)findViewById(R.id.imageView2);
		mImageLayout0 = (FrameLayout)findViewById(R.id.image_player_page);
		
		m_player_layout = (ViewGroup) findViewById(R.id.activity_player_page);
		m_title_cur_song = (MKTextView) findViewById(R.id.text_view_cursong);
		m_title_songarea = (MKTextView) findViewById(R.id.text_view_songarea);
		m_text_view_top_num = (MKTextView) findViewById(R.id.text_view_top_num);
		m_text_view_top_num.setText("");
		m_text_view_flower_num = (MKTextView) findViewById(R.id.text_view_flower_num);
		m_text_view_flower_num.setText("");
		m_text_view_friend_num = (MKTextView) findViewById(R.id.text_view_friend_num);
		m_text_view_friend_num.setText("");
		m_title_netsong_buffing = findViewById(R.id.buffer_loading);
		
		m_image_view_dosth_hint = (MKImageView) findViewById(R.id.image_view_dosth_hint);
		m_image_view_dosth_hint.setVisibility(View.INVISIBLE);
		
		m_player_layout.setVisibility(View.VISIBLE);
		// USER_LABEL lists MKUserActivityInfo entries. For infotype 0 the string stored under each
		// label is copied into the matching field; parcelables of types 1 and 2 are read but not
		// kept.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ArrayList<MKUserActivityInfo> allDisplayOutputInfo = 
					bundle.getParcelableArrayList("USER_LABEL");
			if (allDisplayOutputInfo != null) {
				for (MKUserActivityInfo tDisplayOutputInfo : allDisplayOutputInfo) {
					if (tDisplayOutputInfo.getinfotype() == 0) {
						String bg = bundle.getString(tDisplayOutputInfo.getlabel());
						if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_SONGPATH")) {
							mcur_songpath = bg;
						} else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_RECPATH")) {
							mcur_recpath = bg;
						} else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_PLAYTYPE")) {
							// nothing to do
						} else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_PLAYCMD")) {
							mcur_playcmd = bg;
						} else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_PLAYNAME")) {
							mcur_playname = bg;
						} else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_PLAYSHAREINDEX")) {
							mcur_playshareindex = bg;
						} else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_PLAYINDEX")) {
							mcur_playindex = bg;
						}
					} else if (tDisplayOutputInfo.getinfotype() == 1) {
						bundle.getParcelable(tDisplayOutputInfo.getlabel());
					} else if (tDisplayOutputInfo.getinfotype() == 2) {
						bundle.getParcelableArray(tDisplayOutputInfo.getlabel());
					}
				}
			}
		}
		
		m_bg_layout.setBackgroundResource(IMKConfigInterface.getActivitySkin());
		m_MKKKMenu = new MKPlayerKKMenu();
		m_MKKKMenu.createMenu(ActivityPlayerKK.this, activityMsgHandler);
		m_MKKKMenu.setListener(this);
		
		m_next_song_label = getActivity().getResources().getString(R.string.mkactivity_next_song_hint);
		
		m_PlayerQuery = new PlayerQuery(this, this);
		
		// Without network no query objects are created and m_This stays null, and stopActivity
		// sends the user back.
		if (!MKNetConnect.isNetWorkAvailable(getActivity())) {	
			mcur_netsavepathtmp = null;
			MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.mkactivity_net_error), Toast.LENGTH_LONG).show();
			stopActivity();
		} else { 
			mcur_netsavepathtmp = IMKSystem.KaraokeFilePath + "/netsave.mp3.tmp";
			m_UserInfoQuery = new UserInfoQuery(getActivity(), this, USER_INFO_TOKEN);
			m_OperaUserInfoQuery = new UserInfoQuery(getActivity(), this, "");
			m_ShareSongInfoQuery = new ShareSongInfoQuery(getActivity(), this, SHARE_INFO_TOKEN);
			m_SendFlowerQuery = new ShareSongInfoQuery(getActivity(), this, SENDFLOWER_TOKEN);
			m_CollectQuery = new ShareSongInfoQuery(getActivity(), this, COLLECT_TOKEN);
			m_VoteQuery = new ShareSongInfoQuery(getActivity(), this, VOTE_TOKEN);
			
			// Needs mcur_playshareindex from the extras, since it parses that value to query the
			// share item.
			getShareSongInfo();
			
			// openMenu shows the menu and queues a close MENU_DELAY ms later through
			// m_MenuHandler.
			m_MKKKMenu.setMenuHandler(m_MenuHandler, MENU_DELAY);
			openMenu(true);
			
			View rootView = getWindow().getDecorView();
			m_QRCode = new MKQRCode(this, rootView);
			
			m_image_view_pause = (MKImageView)findViewById(R.id.activity_kk_player_pause);
			
			// The listen report goes out 40 s in; onDestroy drops it if the activity ends first.
			m_OperaSharesongHandler.sendEmptyMessageDelayed(MSG_LISTENE, LISTEN_DELAY);
			MKLog.w(null, this.TAG +" onCreate End");
			// Lets the menu read the current and total play time directly from MKPlayer.
			m_MKKKMenu.setPlayerTimeListener(new MKPlayerKKMenu.PlayerTimeListener() {
				
				@Override
				public long getTotalTime() {
					return MKPlayer.getTotalTime();
				}
				
				@Override
				public long getCurrentTime() {
					return MKPlayer.getPlayTime();
				}
			});
			
			m_This = this;
			
			m_Channel = MKConfig.getStringValue("ChannelNum");
			// Starts the view refresh loop at once; each run reschedules itself every 500 ms until
			// onDestroy removes it.
			activityMsgHandler.sendEmptyMessageDelayed(MSG_UPDATE_PLAYER_VIEW,0);
		}
	}
	
	/**
	 * These codes overlap with other handlers' codes, which is harmless because each handler only
	 * receives messages sent to it.
	 */
	private final static int MSG_UPDATE_PLAYER_VIEW 	= 1;
	private final static int MSG_BACKTO_LAST_VIEW		= 5;
	private final static int MSG_MAKE_PLAY				= 3;
	private final static int MSG_START_IMAGEBG_RENDER	= 2000;
	private final static int MSG_START_PLAY_IMAGE_BG	= 2001;
	private final static int MSG_STOP_PLAY_IMAGE_BG		= 2002;
	private final static int MSG_DOWNLOAD_USER_PIC		= 2003;
	private final static int MSG_START_PLAY_IMAGE_LOCAL	= 2004;
	private final static int MSG_ADD_IMAGE_FROMDOWNLOAD	= 2005;
	/**
	 * Main-thread dispatcher for view refresh, delayed playback start, end-of-song handling and
	 * the picture slideshow. Any exception thrown by a case is caught and printed so the looper
	 * keeps running.
	 */
	private MKHandler activityMsgHandler = new MKHandler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_UPDATE_PLAYER_VIEW:
					updatePlayerView();
					activityMsgHandler.sendEmptyMessageDelayed(MSG_UPDATE_PLAYER_VIEW, m_ui_reflash_interval);
					break;
				case MSG_MAKE_PLAY:
					play();
					break;
				case MSG_BACKTO_LAST_VIEW:
					// arg2 is 1 only when MKPlayer reported an ended stop; other stop events are
					// ignored here.
					if (msg.arg2 == 1) {
						// a song ordered from the menu is played next instead of leaving
						if (m_stopReason > 0) {
							m_stopReason = 0;
							// Puts the shared song at the top of the song list, then hands control
							// to the next-song flow instead of closing this screen.
							SongService.m_AddProgSongTop(m_ShareSongItem.getM_SongIndex(), 0, m_ShareSongItem.getM_SongName(), "K客歌星");
							IMKPlayerInterface.PlayNextSong(MKActivityManager.FormID_MKActivityPlayerKK, ActivityPlayerKK.this);
							break;
						}
						// On a normal end the lyric view is detached and stopped before leaving.
						m_lyric_layout.removeAllViews();
						mMKKKLyricView.stop();
						stopActivity();
					}
					break;
				case MSG_START_IMAGEBG_RENDER:
					if (mMKImagePlayer != null) {
						// Drops any pending render request so only one render runs per message.
						activityMsgHandler.removeMessages(MSG_START_IMAGEBG_RENDER);
						mMKImagePlayer.ImageBGRender(mImagePlayerRenderInterval);
					}
					break;
				case MSG_START_PLAY_IMAGE_BG:
					if (mMKImagePlayer != null) {
						MKLog.debug("Start to play User Pic ");
						// Starts the slideshow over the two image views from the singer's folder.
						// The player posts MSG_START_IMAGEBG_RENDER back to this handler to
						// advance frames.
						mMKImagePlayer.ImageBGStart(getActivity(), R.id.imageView1, R.id.imageView2, mImagePlayerPath, activityMsgHandler, MSG_START_IMAGEBG_RENDER);
					}
					break;
				case MSG_STOP_PLAY_IMAGE_BG:
					if (mMKImagePlayer != null) {
						mMKImagePlayer.ImageBGStop();
					}
					break;
				case MSG_DOWNLOAD_USER_PIC:
					if (m_picInfo != null) {
						// The id of the finished download comes from MKNetService's event
						// parameters, and every matching picture entry is marked downloaded.
						int id = MKNetService.getEventParaIntValue(MKNetService.m_eventDownload, MKNetService.m_eventUploadId);
						for (int i = 0; i < m_picInfo.size(); i++) {
							if (m_picInfo.get(i).id == id) {
								m_picInfo.get(i).downloaded = true;
							}
						}
						m_picDownloadedCount++;
						// With 3 pictures, the third download event brings the count to 3 and the
						// slideshow is restarted from the singer's folder.
						if (m_picInfo != null && m_picDownloadedCount == m_picInfo.size()) {
							MKLog.debug("All User Pic downloaded %d " + m_picDownloadedCount);
							Message startMsg = Message.obtain();
							startMsg.what = MSG_START_PLAY_IMAGE_BG;
							activityMsgHandler.sendMessageDelayed(startMsg, 0);
						}
					}
					break;
				case MSG_START_PLAY_IMAGE_LOCAL:
					if (mMKImagePlayer != null) {
						MKLog.debug("Start to play User Pic ( no path )");
						// Same start as MSG_START_PLAY_IMAGE_BG but without a folder, so images
						// are added one at a time by MSG_ADD_IMAGE_FROMDOWNLOAD.
						mMKImagePlayer.ImageBGStart(getActivity(), R.id.imageView1, R.id.imageView2, activityMsgHandler, MSG_START_IMAGEBG_RENDER);
					}
					break;
				case MSG_ADD_IMAGE_FROMDOWNLOAD:
					if (mMKImagePlayer != null) {
						MKLog.debug("image player add image");
						// msg.obj holds the full file path of a cached or newly downloaded
						// picture.
						mMKImagePlayer.AddImage(String.valueOf(msg.obj));
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Runs every 500 ms and refreshes both titles. The buffering indicator stays visible until
	 * play time passes 0, then follows the buffering flag. It is left untouched while the player
	 * is stopped or stopping.
	 */
	private void updatePlayerView(){
		//update cursong text
		m_title_cur_song.setText(getCurSongName());
		m_title_songarea.setText(getCurSongArea());
		if (!MKActivityPlayerInterface.getCurPlayStatus().equals("stopped")
				&& !MKActivityPlayerInterface.getCurPlayStatus().equals("stopping")) {
			if (mcur_songisnetsongflag) {
				boolean netstatus = getNetSongBuffing();
				if (MKPlayer.getPlayTime() > 0) {
					if (netstatus) {
						m_title_netsong_buffing.setVisibility(View.VISIBLE);
					} else {
						m_title_netsong_buffing.setVisibility(View.INVISIBLE);
					}
				} else {
					m_title_netsong_buffing.setVisibility(View.VISIBLE);
				}
			} else {
				m_title_netsong_buffing.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Timed share-song actions: the delayed listen report and the end of the flower cooldown.
	 */
	private final static int MSG_LISTENE = 1;
	private final static int MSG_SEND_FLOWER = 2;
	private MKHandler m_OperaSharesongHandler = new MKHandler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LISTENE:
				if (m_ListenQuery == null) {
					// Built on first use so that the listen query exists only once a report is
					// due.
					m_ListenQuery = new ShareSongInfoQuery(getActivity(), ActivityPlayerKK.this, LISTEN_TOKEN);
				}
				// The result comes back with LISTEN_TOKEN, and netHandler writes the returned
				// count into the friend-count view.
				m_ListenQuery.m_Listen(Integer.parseInt(mcur_playshareindex));
				break;
			case MSG_SEND_FLOWER:
				m_IsCanSendFlower = true;
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Menu actions: seeking, pause toggling, follow, profile, collect, comment and share QR codes,
	 * flowers, votes and ordering the current song.
	 */
	@Override
	public void onPlayerKKMenuButtonClicked(View v) {
        switch (v.getId()) {
	        case R.id.stepback_button:
				// Seeks back 10 s, clamped at 0; at 7000 ms the target is -3000, so it becomes 0.
				int curtime = MKPlayer.getPlayTime() - 10000;
				if (curtime < 0)
					curtime = 0;
				MKPlayer.seekTime(curtime);
				
				MKToast.makeText(getActivity(), null, "<< <<", Toast.LENGTH_SHORT, m_MKKKMenu.m_hint_show_deltax, m_MKKKMenu.m_hint_show_deltay).show();
	        break;
	        case R.id.playpause_button:
	        	// The pause overlay mirrors the new state so the user can see that playback is
	        	// held.
	        	if (MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying)) {
					MKPlayer.pause();
					m_image_view_pause.setVisibility(View.VISIBLE);
	        	} else {
					MKPlayer.resume();
					m_image_view_pause.setVisibility(View.INVISIBLE);
	        	}
	        break;
	        case R.id.stepforward_button:
				// Seeks forward 10 s, clamped to the total; at 175000 of 180000 ms the target
				// 185000 becomes 180000.
				curtime = MKPlayer.getPlayTime() + 10000;
				if (curtime > MKPlayer.getTotalTime())
					curtime = MKPlayer.getTotalTime();
				MKPlayer.seekTime(curtime);
				
				MKToast.makeText(getActivity(), null, ">> >>", Toast.LENGTH_SHORT, m_MKKKMenu.m_hint_show_deltax, m_MKKKMenu.m_hint_show_deltay).show();
	        break;
	        case R.id.care_her_button:
				if (mcur_userindex != null) {
					// The button's changed state stands for following. It is flipped locally right
					// after the request, without waiting for the result.
					if (!m_MKKKMenu.getButtonChange(R.id.care_her_button)) {
						m_OperaUserInfoQuery.m_Follow(Integer.parseInt(mcur_userindex));
						m_MKKKMenu.setButtonChange(R.id.care_her_button, true);
					}
					else {
						m_OperaUserInfoQuery.m_Unfollow(Integer.parseInt(mcur_userindex));
						m_MKKKMenu.setButtonChange(R.id.care_her_button, false);
					}
				}
			break;
	        case R.id.her_zone_button:
				if (mcur_userindex != null) {
					// The user id is passed as a long, parsed from the stored decimal string.
					Intent intent = new Intent(this, ActivityWorks.class);
					intent.putExtra("userId", Long.parseLong(mcur_userindex));
					intent.putExtra("needfinish", true);
					startActivity(intent);
				}
			break;
	        case R.id.collect_button:
	        	MKLog.w(TAG, "collect start");
	        	// A successful result returns with COLLECT_TOKEN, and netHandler then shows the
	        	// collect toast.
	        	m_CollectQuery.m_Collect(Integer.parseInt(mcur_playshareindex));
	        break;
	        case R.id.comment_button:
				if (m_ShareSongItem != null) {
					// The QR code encodes a share URL built from the singer's user id and the
					// share index.
					String shareUrl = m_QRCode.getShareSongUrl(m_ShareSongItem.getM_UserId()+"", m_ShareSongItem.getM_ShareSongIndex()+"");
					m_QRCode.openQRCode(shareUrl, "“扫一扫” 立即评论");
				}
	        break;
	        case R.id.share_button:
	        	if (m_ShareSongItem != null) {
					String shareUrl = m_QRCode.getShareSongUrl(m_ShareSongItem.getM_UserId()+"", m_ShareSongItem.getM_ShareSongIndex()+"");
					m_QRCode.openQRCode(shareUrl, "“扫一扫” 立即分享");
				}
	        break;
	        case R.id.sendflower_button:
	        	MKLog.w(TAG, "sendflower start");
	        	// Only one flower request is allowed per SEND_FLOWER_DELAY window; the flag is
	        	// cleared here and restored by the delayed MSG_SEND_FLOWER.
	        	if(m_IsCanSendFlower){
		        	m_SendFlowerQuery.m_SendFlower(Integer.parseInt(mcur_playshareindex));
		        	m_IsCanSendFlower = false;
		        	m_OperaSharesongHandler.sendEmptyMessageDelayed(MSG_SEND_FLOWER, SEND_FLOWER_DELAY);
	        	}else{	//10秒后才能使用此功能
	        		MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.kkinfo_sendflower_hint_delay), Toast.LENGTH_SHORT).show();
	        	}
	        break;
	        case R.id.vote_button:
	        	MKLog.w(TAG, "vote start");
	        	// The returned count arrives with VOTE_TOKEN and replaces the top-number view.
	        	m_VoteQuery.m_Vote(Integer.parseInt(mcur_playshareindex));
	        break;
	        case R.id.ordersong_button:
				if (m_ShareSongItem != null) {
					// stop(1) records the order reason. stop returns 0 both after a clean stop and
					// when the player was already stopped, and the song is queued and played next
					// only on 0.
					int ret = stop(1);
					if (ret == 0){
						SongService.m_AddProgSongTop(m_ShareSongItem.getM_SongIndex(), 0, m_ShareSongItem.getM_SongName(), "K客歌星");
						IMKPlayerInterface.PlayNextSong(MKActivityManager.FormID_MKActivityPlayerKK, this);
					}
				}
	        break;
	    }
	}
	
	/**
	 * With the menu closed, lyrics leave menu mode and the image frame goes back to its full
	 * centred size.
	 */
	@Override
	public void onPlayerKKMenuClose() {
		if(mMKKKLyricView != null){
			mMKKKLyricView.setLyricShowMode(false);
		}
		if(mImageLayout0 != null){
			LayoutParams lp = (LayoutParams) mImageLayout0.getLayoutParams();
			lp.width = (int) getActivity().getResources().getDimension(R.dimen.px732);
			lp.height = (int) getActivity().getResources().getDimension(R.dimen.px557);
			lp.gravity = Gravity.CENTER;
			lp.leftMargin = (int) getActivity().getResources().getDimension(R.dimen.px0);
			lp.topMargin = (int) getActivity().getResources().getDimension(R.dimen.px0);
			mImageLayout0.setLayoutParams(lp);
		}
	}
	
	/**
	 * With the menu open, the image frame shrinks and is pinned top-left with fixed margins, and
	 * the lyrics switch to menu mode.
	 */
	@Override
	public void onPlayerKKMenuOpen() {
		if(mMKKKLyricView != null){
			mMKKKLyricView.setLyricShowMode(true);
		}
		if(mImageLayout0 != null){
			LayoutParams lp = (LayoutParams) mImageLayout0.getLayoutParams();
			lp.width = (int) getActivity().getResources().getDimension(R.dimen.px610);
			lp.height = (int) getActivity().getResources().getDimension(R.dimen.px464);
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			lp.leftMargin = (int) getActivity().getResources().getDimension(R.dimen.px404);
			lp.topMargin = (int) getActivity().getResources().getDimension(R.dimen.px150);
			mImageLayout0.setLayoutParams(lp);
		}
	}
	
	/**
	 * Message codes for netHandler, taken from the what value given to onMsgNotify.
	 */
	final static int MSG_REFRESH_USERINFO = 10;
	final static int MSG_ERROR_INFO = 2;
	final static int MSG_ID_ERROR_CODE = 1;
	final static int MSG_ID_SHARE_INFO_REFRESH = 31;
	/**
	 * Receives query results on the main thread. Results from the one-argument onMsgNotify carry
	 * no token, so the token is null and every token comparison, written constant first, is false.
	 */
	private Handler netHandler = new Handler() {
		@Override
		public  void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String token = data.getString("token");
			switch (msg.what) {
			case MSG_ID_ERROR_CODE:
				MKLog.debug("MSG_ID_ERROR_CODE msg.obj = "+msg.obj);
				// The error code text is mapped to a message by UrlControl; a blank message shows
				// no toast.
				String errorStr = UrlControl.GetErrorString(msg.obj.toString(), getActivity());
				MKLog.debug("MSG_ID_ERROR_CODE errorStr = "+errorStr);
				if(errorStr.trim().length()>0)
					MKToast.makeText_2(getActivity(), errorStr.trim(), Toast.LENGTH_SHORT).show();
				break;
			case MSG_ERROR_INFO: 
				MyLog.e(TAG, msg.obj.toString());
				MKToast.makeText_2(getActivity(), "操作异常", Toast.LENGTH_SHORT).show();
				break;
			case MSG_REFRESH_USERINFO:
				if(USER_INFO_TOKEN.equals(token)){
					// A pic-info result starts the picture download. Any other user-info result
					// re-reads the cached user without issuing a new request.
					if (msg.obj.toString().equals(String.valueOf(UserInfoQuery.USERINFO_GET_PIC_INFO))) {
						MKLog.debug("user pic data get");
						getUserPic();
					} else {
						MKLog.debug("user info data get");
						getUserInfo(false);
					}
					
				}
				// Checked separately from the user-info branch above, so a share-info token always
				// triggers a fresh read of the share item.
				if(SHARE_INFO_TOKEN.equals(token)){
					getShareSongInfo();
				}else if(USER_TOKEN.equals(token)){
					setGeiLiFans();
				}else if(SENDFLOWER_TOKEN.equals(token)){
					sendFlowerSuccess();
					// For flower, vote and listen results msg.obj is the new count as an Integer.
					int flowerCount = (Integer)msg.obj;
					m_text_view_flower_num.setText(flowerCount+"");
				}else if(COLLECT_TOKEN.equals(token)){
					collectSuccess();
				}else if(VOTE_TOKEN.equals(token)){
					int voteCount = (Integer)msg.obj;
					m_text_view_top_num.setText(voteCount+"");
					voteSuccess();
				}else if(LISTEN_TOKEN.equals(token)){
					int listenCount = (Integer)msg.obj;
					m_text_view_friend_num.setText(listenCount+"");
				}
				break;
			case MSG_ID_SHARE_INFO_REFRESH:
				if(SHARE_INFO_TOKEN.equals(token)){
					getShareSongInfo();
				}else if(USER_TOKEN.equals(token)){
					setGeiLiFans();
				}
				break;
			}
		}
	};
	
	/**
	 * Splits a packed code into a message id and a value and posts them to netHandler without a
	 * token.
	 */
	@Override
	public void onMsgNotify(int msgCode) {
		MKLog.debug("handleMessage onMsgNotify callback n = "+msgCode);
		// high byte carries the message id, the low 24 bits the value
		int obj = msgCode & 0x00ffffff;
		// For 0x0A000005 the value is 5 and the id is 10, which reaches the MSG_REFRESH_USERINFO
		// case.
		int what = (msgCode & 0xff000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			netHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Packs the token into the message data under "token" so netHandler can tell which query
	 * answered.
	 */
	@Override
	public void onMsgNotify(int MsgCmd, Object Msg, String callbacParam) {
		MKLog.debug("onMsgNotify,  what = "+MsgCmd +", obj = "+Msg +",token = "+callbacParam);

		try {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("token", callbacParam);
			msg.what = MsgCmd;
			msg.obj = Msg;
			msg.setData(data);
			netHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Lifting a finger opens the menu unless a menu dialog is already showing; touches are ignored
	 * once the activity is leaving.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_stopActivity || MKActivity.getInstance() == null)
			return false;
		if (event.getAction() == MotionEvent.ACTION_UP && !m_MKKKMenu.isDialogExist()) {
			m_MKKKMenu.onMenuOpened(4096, Gravity.CENTER);
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Centre and Enter open the menu with its auto-close timer, and Menu is passed to the menu.
	 * Back is consumed here because dispatchKeyEvent already handled it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (MKActivity.getInstance() == null)
			return false;
		
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		MKLog.debug("Activity onKeyDown keyCode = " + keyCode);
		switch (keyCode) {
	
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			MyLog.i(TAG, "center clicked");
			openMenu(false);
			return true;
	
		case KeyEvent.KEYCODE_MENU:
			m_MKKKMenu.onKeyDown(keyCode, event, 4096, Gravity.CENTER);
			return true;
			
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * On Back the menu gets the first chance to use the key. Only when it declines and stop(0)
	 * returns 0 does the activity leave; otherwise the event continues to onKeyDown.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (getInstance() == null)
			return false;
		
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		MKLog.debug("Activity dispatchKeyEvent event = " + event.getAction());
		MKLog.debug("Activity dispatchKeyEvent keycode = " + event.getKeyCode());
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (!m_MKKKMenu.onKeyDown(event.getKeyCode(), event, 4096, Gravity.CENTER) && stop(0) == 0) {
					stopActivity();
					return true;
				}
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Player and download events arrive here by name and are reposted to activityMsgHandler where
	 * views are involved. The return value is 0 in every case.
	 */
	@Override
	public int eventCallback(String strType, int nValue) {
		if (getInstance() == null)
			return 0;
		
		if (strType.equals("play")) {
			MKLog.debug("PLY_EVENT_PLAY ");

			// The saved pause position is only logged here; no seek is made.
			if (m_activityPauseTime != 0) {
				MKLog.debug("PLY_EVENT_PLAY SeekTime: " + m_activityPauseTime);
			}
		} else if (strType.equals("stop")) {
			MKLog.debug("PLY_EVENT_STOP");
			Message msg = Message.obtain();
			msg.what = MSG_BACKTO_LAST_VIEW;
			msg.arg1 = nValue;
			if (MKPlayer.isEndedStop())
				msg.arg2 = 1;
			else
				msg.arg2 = 0;
			// The 200 ms delay gives the player time to settle before the end-of-song decision;
			// arg2 carries whether it was an ended stop.
			activityMsgHandler.sendMessageDelayed(msg, 200);
			
		} else if (strType.equals("error")) {
			MKLog.debug("PLY_EVENT_ERROR");
			// A failed play removes the partly written temporary file.
			delDownloadedSong();
		} else if (strType.equals("savefile")) {
			MKLog.debug("PLY_EVENT_SAVE_FILE");
		} else if (strType.startsWith(MKNetService.m_eventDownload)) {
			// A positive value marks a finished picture download; anything else is only logged.
			if (nValue > 0) {
				Message msg = Message.obtain();
				msg.what = MSG_DOWNLOAD_USER_PIC;
				activityMsgHandler.sendMessageDelayed(msg, 0); 
			} else {
				MKLog.debug("User Pic downloaded error: "+ MKNetService.m_eventDownload);
			}
		}
		return 0;
	}
	

	private boolean m_stopActivity = false;
	/**
	 * Runs at most once per instance. It stops playback and then returns either to ActivityMain
	 * after a storage change or to the previous activity.
	 */
	private void stopActivity() 
	{
		
		if(!m_stopActivity){
			m_stopActivity = true;
			stop(0);
			if (m_IsPlug) {
				m_IsPlug = false;
				Intent intent = new Intent(this, ActivityMain.class);
				MKActivityEntry.getActivityManagerMethod().backToActivity(getActivity(), R.layout.activity_player, intent);
			} else {
				MKActivityEntry.getActivityManagerMethod().backToLastActivity(getActivity(), R.layout.activity_player);
			}
		}
		
	}

	/**
	 * Gives anonymous handlers and listeners a typed reference to this activity.
	 */
	private ActivityPlayerKK getActivity() {
		return ActivityPlayerKK.this;
	}
	
	/**
	 * Re-registers the player callbacks after a pause without touching playback itself.
	 */
	public void resumePlayer()
	{
		MKLog.w(null, this.TAG + " resumePlayer");
		MKPlayer.setEventCallback("stop", this);
		MKPlayer.setEventCallback("play", this);
		MKPlayer.setEventCallback("pause", this);
		MKPlayer.setEventCallback("resume", this);
		MKPlayer.setEventCallback("error", this);
		MKPlayer.setEventCallback("savefile", this);
	}
	
	/**
	 * Stops anything still playing and hides both picture views. When the intent's command is
	 * play, playback is scheduled 500 ms later through MSG_MAKE_PLAY.
	 */
	public void startPlayer() {
		MKLog.w(null, this.TAG + " startplayer");
		MKPlayer.setEventCallback("stop", this);
		MKPlayer.setEventCallback("play", this);
		MKPlayer.setEventCallback("pause", this);
		MKPlayer.setEventCallback("resume", this);
		MKPlayer.setEventCallback("error", this);
		MKPlayer.setEventCallback("savefile", this);
		
		stop(0);
		mMKImagePlayerView1.setVisibility(View.INVISIBLE);
		mMKImagePlayerView2.setVisibility(View.INVISIBLE);
		
		if (mcur_playcmd != null && mcur_playcmd.equals("play")) {
			activityMsgHandler.sendEmptyMessageDelayed(MSG_MAKE_PLAY, 500);
		}
	}
 	
	/**
	 * Stops playback and the slideshow, detaches the lyric view, closes the menu and unregisters
	 * every player callback. m_lyric_layout is set to null, so a later call skips the detach.
	 */
	public void stopPlayer() {
		MKLog.w(null, this.TAG + " stopplayer");
		stop(0);
		if(mMKImagePlayer!=null)
			mMKImagePlayer.ImageBGStop();	
		if (m_lyric_layout != null && mMKKKLyricView != null) {
			m_lyric_layout.removeAllViews();
			m_lyric_layout = null;
		}
		if (m_MKKKMenu != null)
			m_MKKKMenu.onMenuClosed();
		MKPlayer.setEventCallback("stop", null);
		MKPlayer.setEventCallback("play", null);
		MKPlayer.setEventCallback("pause", null);
		MKPlayer.setEventCallback("resume", null);
		MKPlayer.setEventCallback("error", null);
		MKPlayer.setEventCallback("savefile", null);
	}
	
	/**
	 * Removes the temporary stream file if one exists, so the next play starts with an empty save
	 * target.
	 */
	private void delDownloadedSong() {
		
		if (mcur_netsavepathtmp != null) {
			File filesrc = new File(mcur_netsavepathtmp);
			if (filesrc.exists())
				filesrc.delete();
		}
	}
	
	/**
	 * Builds the player settings for the current play index. The local path from m_PlayerQuery has
	 * its last three characters replaced, so "/s/0042.wav" becomes "/s/0042.MP3". An existing
	 * local file replaces mcur_songpath. Without one, network is required or the activity leaves.
	 */
	private void setPlayerPlayPara() {
		
		String songPath = m_PlayerQuery.m_GetSongPath(Integer.parseInt(mcur_playindex), 0);
		songPath = songPath.substring(0, songPath.length()-3) + "MP3";
		File file = new File(songPath);
		if (!file.exists()) { // judge whether the file exists
			if (!MKNetConnect.isNetWorkAvailable(getActivity())) {
				mcur_netsavepathtmp = null;
				MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.mkactivity_net_error), Toast.LENGTH_LONG).show();
				stopActivity(); 
				return;
			}
		} else { // local song
			mcur_songpath = songPath;
		}
		
		// If no local file exists, the path from the intent or notifyPlaySong is used.
		MKPlayer.setPlayPara("filepath", mcur_songpath);
		if(mcur_netsavepathtmp != null)
			MKPlayer.setPlayPara("savepath", mcur_netsavepathtmp);
		else
			MKPlayer.setPlayPara("savepath", "");
			
		MKPlayer.setPlayPara("recon", "off");
		MKPlayer.setPlayPara(MKPlayer.m_paraPlayMode, MKPlayer.m_playModeSong);
		
		MKPlayer.setPlayPara("songname", "ENGLISH SONG");
		MKPlayer.setPlayPara("songindex", "999999");
		MKPlayer.setPlayPara("recon", "off");
		MKPlayer.setPlayPara("staffon", "off");
		MKPlayer.setPlayPara("scoreon", "off");
        MKPlayer.setPlayPara("lyricon", "off");
        
        String ret = MKConfigManager.loadFunc(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL);
        MKLog.w(null, "setVocal = " + ret);
        MKActivityPlayerInterface.setVocal(ret);
            
        // Tone and tempo are each saved as 50, and the value saveVol returns is then applied to
        // the player.
        int ret2 = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_TONE, 50, true);
        MKLog.w(null, "setTone = " + ret2);
        MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TONE, ret2);
                
        ret2 = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO, 50, true);
        MKLog.w(null, "setSpeed = " + ret2);
        MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO, ret2);
        
        // On KK16 the saved levels are scaled by the system volume percentage; music 80 at system
        // 50 gives 80*50/100 = 40.
        if("KK16".equals(m_Channel)){
	        int systemVolume = getSystemVolume();
	        int mic = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_MICL);
	        int music = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM);
	        MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, music*systemVolume/100);
	        MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICL, mic*systemVolume/100);
        }
        
        // The lyric view is re-attached on every play and started with the play index and the
        // temporary lyric folder.
        m_lyric_layout.removeAllViews();
        m_lyric_layout.addView(mMKKKLyricView);
        mMKKKLyricView.play(mcur_playindex, IMKSystem.ResPlayerTmpLyricPath);
        
		// Cleared so an earlier order-song request does not alter how this song's end is handled.
		m_stopReason = 0;
	}
	
	/**
	 * Playback goes ahead only when the player's authorization check passes. It sets the audio
	 * output, turns off the player's own staff, lyric and sound-effect features, clears the old
	 * temp file, applies parameters and then plays.
	 */
	private void play() {
		MKLog.w(TAG, "playSong");
		if (!MKPlayer.isAuthPassed())
			Toast.makeText(this, "认证失败，非法设备不能播放", Toast.LENGTH_SHORT).show();
		else {
			MKPlayer.changeAudioIF(MKPlayer.getAudioIF(), 0);
			MKPlayer.setViewVisible(MKPlayer.VIEW_NONE);
			MKPlayer.enableStaff(false);
			MKPlayer.enableLyric(false);
			MKPlayer.setSPSoundEffect(false);
			
			delDownloadedSong();
			
			setPlayerPlayPara();
			MKPlayer.play();
		}
	}
	/**
	 * Pauses only from the playing state, so calling it in any other state does nothing.
	 */
	private void pause() {
		MKLog.w(TAG, "pause");
		if (MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying))
			MKPlayer.pause();
	}
	/**
	 * Returns true only if the player was paused and has been told to resume. onStart replays the
	 * song when this is false.
	 */
	private boolean resume() {
		boolean ret = false;
		MKLog.w(TAG, "resume");
		if (MKPlayer.getPlayState().equals(MKPlayer.m_statePaused)) {
			MKPlayer.resume();
			ret = true;
		} 
		return ret;
	}
	/**
	 * Records any positive reason, then stops the player along with the lyrics and picture
	 * downloads. It returns 0 when already stopped, otherwise MKPlayer.stop's result; callers
	 * treat 0 as success.
	 */
	private int stop(int reason) {
		int ret = 0;
		if (reason > 0)
			m_stopReason = reason;
		MKLog.w(TAG, "stop");
 		if (!MKPlayer.getPlayState().equals(MKPlayer.m_stateStopped))
		{
			ret = MKPlayer.stop();
			mMKKKLyricView.stop();
			cancelGetUserPic();
		}
		return ret;
	}

	/**
	 * After a clean stop it stops the slideshow, refreshes the share info and plays the song from
	 * the start.
	 */
	private void replay() {
		MKLog.w(TAG, "replay");
		if (stop(0) == 0) {
 			mMKImagePlayer.ImageBGStop();	
			getShareSongInfo();
			play();
		}
	}

	/**
	 * True for any player state other than paused, playing or stopped.
	 */
	private boolean isMiddleState() {
		return !MKPlayer.getPlayState().equals(MKPlayer.m_statePaused)
				&& !MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying)
				&& !MKPlayer.getPlayState().equals(MKPlayer.m_stateStopped);
	}
	
	
	
	
	/**
	 * Returns an empty string rather than null so the views can be set directly.
	 */
	public String getCurSongArea() {
		return (mcur_areastr != null ? mcur_areastr : "");
	}
	
	public String getCurSongName() {
		return (mcur_playname != null ? mcur_playname : "");
	}
	
	/**
	 * Only a buffering flag of exactly 1 counts as buffering.
	 */
	private boolean getNetSongBuffing() {
		boolean ret = false;
		int status = MKPlayer.getBufferingFlag();
		if (status == 1)
			ret = true;
		return ret;
	}
	
	/**
	 * Fetches the share item once per song; notifyPlaySong clears it to force a new fetch. When
	 * the query returns null nothing else happens, and the SHARE_INFO_TOKEN branches of netHandler
	 * call this again. Each field is read by parsing the share index.
	 */
	private void getShareSongInfo() {
		if(m_ShareSongItem == null){
			m_ShareSongItem = m_ShareSongInfoQuery.m_GetShareSongInfo(Integer.parseInt(mcur_playshareindex));
		}
		
		if (m_ShareSongItem != null) {
			// The user query is built once per share item, with that item's user id.
			if(m_UserQuery == null)
				m_UserQuery= new UserQuery(getActivity(), this, 3, "", 4, m_ShareSongItem.getM_UserId(), USER_TOKEN);
			// Needs m_UserQuery, which the lines just above guarantee once a share item exists.
			setGeiLiFans();
			MKLog.debug("share song info get");
			// A positive competitor flag shows the hint image.
			if (m_ShareSongInfoQuery.m_GetCompetitorFlag(Integer.parseInt(mcur_playshareindex)) > 0) {
				m_image_view_dosth_hint.setVisibility(View.VISIBLE);
			} else {
				m_image_view_dosth_hint.setVisibility(View.INVISIBLE);
			}
			

			mcur_areastr = m_ShareSongInfoQuery.m_GetCompetitorName(Integer.parseInt(mcur_playshareindex));
			
			mcur_flowernum = m_ShareSongInfoQuery.m_GetFlowers(Integer.parseInt(mcur_playshareindex))+"";
			m_text_view_flower_num.setText(mcur_flowernum);
			MKLog.debug("share song info get mcur_flowernum = "+mcur_flowernum);
			mcur_playname = m_ShareSongInfoQuery.m_GetSongName(Integer.parseInt(mcur_playshareindex));
			
			mcur_votenum = m_ShareSongInfoQuery.m_GetVote(Integer.parseInt(mcur_playshareindex))+"";
			m_text_view_top_num.setText(mcur_votenum);

			m_ShareSongInfoQuery.m_GetFavors(Integer.parseInt(mcur_playshareindex));
			// The friend count starts from the share item and is later replaced by listen results.
			m_text_view_friend_num.setText(m_ShareSongItem.getM_Tim() + "");
			
			
			m_title_cur_song.setText(mcur_playname);
			m_title_songarea.setText(mcur_areastr);
			try {
				// m_User is cleared first so a fresh user request decides the follow state and
				// profile fields.
				mcur_userindex = m_ShareSongItem.getM_UserId()+"";
				m_User = null;
				getUserInfo(true);
			} catch (Exception e) {
				MKLog.debug("info get error mcur_userindex = "+mcur_userindex);
			}
		}
	}
	
	/**
	 * Starts the slideshow with no folder, cancels earlier downloads and reads the singer's
	 * picture list. Cached files whose MD5 matches are added at once; the rest are downloaded and
	 * added on success. The per-user folder is created one level below the picture root.
	 */
	private void getUserPic(){
		activityMsgHandler.sendEmptyMessageDelayed(MSG_START_PLAY_IMAGE_LOCAL, 0);
		if(m_ShareSongItem!=null){
			for(MKDownloadTask task : m_DownloadTasks){
				task.cancel();
			}
			m_DownloadTasks.clear();
			m_picInfo = m_UserInfoQuery.m_GetPicInfo(m_ShareSongItem.getM_UserId());
			if(m_picInfo != null && (m_picInfo.size()>0)){
				String PicPath = IMKSystem.ResUserPicPath;
				File dir = new File(PicPath);
				if(!dir.exists()){
					dir.mkdir();
				}
				int download = 0;
				PicPath = IMKSystem.ResUserPicPath+"/"+ m_ShareSongItem.getM_UserId();
				dir = new File(PicPath);
				if(!dir.exists()){
					dir.mkdir();
				}
				mImagePlayerPath = PicPath;
				MKLog.debug("UserPic Path:\t"+PicPath);
				for(int i = 0 ;i < m_picInfo.size();i++){
					// Each file is named by its index plus the last four characters of its URL;
					// picture 2 with a URL ending in ".jpg" becomes "<folder>/2.jpg".
					String suffix = m_picInfo.get(i).url.substring(m_picInfo.get(i).url.length()-4);
					final String fn = PicPath+"/"+i+suffix;
					File fpic = new File(fn);
					if(!(fpic.exists() && MD5.md5sum(fn).equals(m_picInfo.get(i).md5) ) ){

						// fn is final so the success callback can post the path it downloaded to.
						MKDownloadTask task = new MKDownloadTask(fn, m_picInfo.get(i).url, new OnCompleteListener() {
							
							@Override
							public void success() {
								Message msg = Message.obtain();
								msg.what = MSG_ADD_IMAGE_FROMDOWNLOAD;
								msg.obj = fn;
								activityMsgHandler.sendMessageDelayed(msg, 0);
							}
							
							@Override
							public void error() {
							}
						});
						m_DownloadTasks.add(task);
						MKDownloadManager.execTask(task);
						download ++;
					}else{
						// A cached picture is marked downloaded with id 0, so download events for
						// other ids do not match it.
						m_picInfo.get(i).id = 0;
						m_picInfo.get(i).downloaded = true;
						Message msg = Message.obtain();
						msg.what = MSG_ADD_IMAGE_FROMDOWNLOAD;
						msg.obj = fn;
						activityMsgHandler.sendMessageDelayed(msg, 0);
					}
				}
			}
		}
	}
	
	/**
	 * Clears the picture list and counter and cancels the tasks. The task list itself is emptied
	 * by the next getUserPic.
	 */
	private void cancelGetUserPic(){
		if(m_picInfo != null){
			m_picInfo.clear();
			m_picDownloadedCount = 0;
		}
		for(MKDownloadTask task : m_DownloadTasks){
			task.cancel();
		}
	}
	
	/**
	 * With getNew true a new user item is requested; otherwise the cached one is read. A non-null
	 * user restarts the picture load and pushes follow state, fans, flowers, experience, name,
	 * photo and level into the menu.
	 */
	private void getUserInfo(boolean getNew) {
		if(m_ShareSongItem!=null){
			if (getNew) 
				m_User = m_UserInfoQuery.m_GetUserItem(m_ShareSongItem.getM_UserId(), 1);
			else  {
				m_User = m_UserInfoQuery.getUserInfo(m_ShareSongItem.getM_UserId());
			}
				
				if(m_User != null){
					//get pic by user id
					getUserPic();
					
					// Only a followed value of exactly 1 shows the button as already followed.
					if (m_User.getM_Followed() == 1)
						m_MKKKMenu.setButtonChange(R.id.care_her_button, true);
					else
						m_MKKKMenu.setButtonChange(R.id.care_her_button, false);
					
					mher_fansnum = m_User.getM_Fans() + "";
					m_MKKKMenu.setParam(m_MKKKMenu.FANSNUM, mher_fansnum);

					mher_flowernum = m_User.getM_Flowers() + "";
					m_MKKKMenu.setParam(m_MKKKMenu.FLOWERSNUM, mher_flowernum);

					mher_expnum = m_User.getM_Experience() + "";
					m_MKKKMenu.setParam(m_MKKKMenu.EXPNUM, mher_expnum);
					
					mher_username = m_User.getM_UserName() + "";
					m_MKKKMenu.setParam(m_MKKKMenu.USERNAME, mher_username);

					mher_userhonor = m_User.getM_Honor();
					m_MKKKMenu.setParam(m_MKKKMenu.USERPHOTO, m_User.getM_PhotoUrl(), m_User.getM_PhotoMd5());
					m_MKKKMenu.setParam(m_MKKKMenu.USERLEVEL, m_User.getM_Level() + "" , "");
				}
		}
	}

	/**
	 * Loads the first page of the user query into the menu. It requires m_UserQuery, which
	 * getShareSongInfo creates.
	 */
	private void setGeiLiFans(){
		m_GeiLiFansList = m_UserQuery.getOnePage(0);
		if(m_GeiLiFansList!=null){
			m_MKKKMenu.setGeiLiFans(m_GeiLiFansList);
		}
	}
	
	/**
	 * Toast with the flower icon, placed at the menu's hint offset.
	 */
	private void sendFlowerSuccess(){
		m_array.clear();
		MKTextViewInfo tarray = new MKTextViewInfo(getActivity());
		tarray.str = getActivity().getResources().getString(R.string.kkinfo_sendflower_hint);
		tarray.color = R.color.leftviewtextunfocus;
		m_array.add(tarray);
		MKToast.makeImageandText(getActivity(), m_array, null, R.drawable.mkplayer_menuitem_sendflower, Toast.LENGTH_SHORT, m_MKKKMenu.m_hint_show_deltax, m_MKKKMenu.m_hint_show_deltay).show();
	}
	
	/**
	 * Two-line toast; the second line uses the focus colour.
	 */
	private void collectSuccess(){
		m_array.clear();
		MKTextViewInfo tarray = new MKTextViewInfo(getActivity());
		tarray.str = getActivity().getResources().getString(R.string.kkinfo_collect_hint); 
		tarray.color = R.color.leftviewtextunfocus;
		m_array.add(tarray);
		MKTextViewInfo tarray1 = new MKTextViewInfo(getActivity());
		tarray1.str = getActivity().getResources().getString(R.string.kkinfo_collect_hint2);
		tarray1.color = R.color.leftviewtextfocus;
		m_array.add(tarray1);
		MKToast.makeText(getActivity(), m_array, null, Toast.LENGTH_SHORT, m_MKKKMenu.m_hint_show_deltax, m_MKKKMenu.m_hint_show_deltay).show();
	}
	
	private void voteSuccess(){
		m_array.clear();
		MKTextViewInfo tarray = new MKTextViewInfo(getActivity());
		tarray.str = getActivity().getResources().getString(R.string.kkinfo_vote_hint);
		tarray.color = R.color.leftviewtextunfocus;
		m_array.add(tarray);
		MKToast.makeText(getActivity(), m_array, null, Toast.LENGTH_SHORT, m_MKKKMenu.m_hint_show_deltax, m_MKKKMenu.m_hint_show_deltay).show();
	}
 
	/**
	 * Every call queues another close message, so the menu closes MENU_DELAY ms after the latest
	 * open.
	 */
	private void openMenu(boolean start) {
		m_MKKKMenu.openMenu(4096, Gravity.CENTER, 0);
		m_MenuHandler.sendEmptyMessageDelayed(MSG_MENU_CLOSE_MENU, MENU_DELAY);
	}
    
    private void closeMenu() {
		m_MKKKMenu.closeMenu();
	}

	private final static int MSG_MENU_CLOSE_MENU = 0;
    /**
     * Closes the menu when the delayed close message arrives.
     */
    private MKHandler m_MenuHandler = new MKHandler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MENU_CLOSE_MENU:
				closeMenu();
				break;

			default:
				break;
			}
		}

		
	};
	/**
	 * Plugging the device in or out leaves the screen, and a storage change also leaves but
	 * returns to ActivityMain. Volume and mute changes are forwarded to m_volumHandler only on the
	 * listed channels.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.d(TAG, "------>receive action:"+intent.getAction());
			if (intent.getAction().equals("path.kkedev.plugout")||intent.getAction().equals("path.kkedev.plugin")) {
				 stopActivity();
			} else if(intent.getAction().equals("path.usb.storagechange.action")){
				m_IsPlug = true;
				stopActivity();
			} else if(intent.getAction().equals(MASTER_VOLUME_CHANGED_ACTION)){//修改系统音量时系统发送 MASTER_VOLUME_CHANGED_ACTION 广播
				MyLog.i(TAG, "broadcastReceiver: onReceive action=" + MASTER_VOLUME_CHANGED_ACTION);
				if("KK16".equals(m_Channel) || "KK25".equals(m_Channel)){
					// Removing the pending message debounces the broadcasts: several within 200 ms
					// collapse into the last one.
					m_volumHandler.removeMessages(MSG_VOLUME_CHANGED);
					boolean isMuted = false;
					Message msg = m_volumHandler.obtainMessage(MSG_VOLUME_CHANGED,isMuted);
					m_volumHandler.sendMessageDelayed(msg, 200);
				}
			} else if(intent.getAction().equals(MASTER_MUTE_CHANGED_ACTION)){//修改系统静音时系统发送 MASTER_MUTE_CHANGED_ACTION 广播
				MyLog.i(TAG, "broadcastReceiver: onReceive action="+MASTER_MUTE_CHANGED_ACTION);
				if("KK16".equals(m_Channel)){
					m_volumHandler.removeMessages(MSG_VOLUME_CHANGED);
					boolean isMuted = intent.getBooleanExtra(EXTRA_MASTER_VOLUME_MUTED,false);
					Message msg = m_volumHandler.obtainMessage(MSG_VOLUME_CHANGED,isMuted);
					m_volumHandler.sendMessageDelayed(msg, 200);
				}
			}
		}
	};
	
	/**
	 * Accepts a new song only when stop(0) returns 0. It replaces the path and indexes and clears
	 * the share item and user query, so the next getShareSongInfo fetches fresh data. It does not
	 * start playback itself.
	 */
	public boolean notifyPlaySong(String surl, int songcode, int index) {
		boolean ret = false;
		MKLog.w(TAG, "notifyPlaySong");
		if (stop(0) == 0) {
			mcur_songpath = surl;
			mcur_playindex = new String(songcode + "");
			mcur_playshareindex = new String(index + "");
			m_activityPauseTime = 0;
			ret = true;
			m_ShareSongItem = null;
			m_UserQuery = null;
		}
		return ret;
	}
	
	//获取系统音量
	private int getSystemVolume(){	
		// Returns a 0 to 100 percentage. On KK16 and KK25 the system stream level is scaled to its
		// maximum, so 7 of 15 gives 700/15 = 46. On KK26 the TM audio library's volume is used
		// when present, and 100 otherwise.
		int systemVolume = 100;
		if("KK16".equals(m_Channel) || "KK25".equals(m_Channel)){
			if(m_AudioManager == null)
				m_AudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			systemVolume = m_AudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
			int streamMaxVolume = m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
			systemVolume = (systemVolume*100)/streamMaxVolume;
		}else if("KK26".equals(m_Channel)){
			if(MKKKEDev.TMAudioLib != null)
				systemVolume = MKKKEDev.TMAudioLib.getVolume();
		}
        
		MyLog.i(TAG, "getSystemVolume: systemVolume="+systemVolume);
		return systemVolume;
	}
	
	private final static int MSG_VOLUME_CHANGED = 1;
	/**
	 * Re-applies the saved mic and accompaniment levels scaled by the system volume, or sets both
	 * to 0 when muted. Mic 60 at system 46 gives 60*46/100 = 27.
	 */
	private MKHandler m_volumHandler = new MKHandler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VOLUME_CHANGED:
				boolean isMuted = (Boolean) msg.obj;
				int systemVolume = 0;
				if(!isMuted){
					systemVolume = getSystemVolume();
				}
				int mic = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_MICL);
		        int music = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM);
		        MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_VOICE);
		        
		        MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, music*systemVolume/100);
		        MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICL, mic*systemVolume/100);
				break;
			default:
				break;
			}
		
		}
		
	};
}
