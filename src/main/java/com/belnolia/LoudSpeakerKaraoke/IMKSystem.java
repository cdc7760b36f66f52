/*
 * Sets up and coordinates the karaoke app's runtime. Init builds a fixed tree of data paths under
 * the app's private directory and external storage, starts the download, UDP and device modules,
 * and hands off to SystemInit. SystemInit's background thread extracts bundled resources,
 * initialises the local database, player and encoder, and then posts messages to mSysHandler. That
 * handler finishes startup and re-posts a message to itself until ActivityMain.m_This exists, so
 * notifications reach the UI once it is up. Storage callbacks keep the static list of usable
 * volumes in step with plugged devices and mark one volume as the save location with a hidden
 * file.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.ActivityMain;
import com.belnolia.LoudSpeakerKaraoke.ActivityPlayer;
import com.belnolia.LoudSpeakerKaraoke.ActivityPlayerKK;
import com.belnolia.LoudSpeakerKaraoke.ActivityRootPathSelect;
import com.belnolia.LoudSpeakerKaraoke.IMKConfigInterface;
import com.belnolia.LoudSpeakerKaraoke.MKActivityPlayerInterface;
import com.belnolia.LoudSpeakerKaraoke.MKConfigManager;
import com.belnolia.LoudSpeakerKaraoke.BelnoliaHID;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.UserItem;
import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.jni.JNIServiceCallback;
import com.belnolia.LoudSpeakerKaraoke.module.MKAppLimit;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKDownloadBg;
import com.belnolia.LoudSpeakerKaraoke.module.MKDownloadDb;
import com.belnolia.LoudSpeakerKaraoke.module.MKDownloadMidi;
import com.belnolia.LoudSpeakerKaraoke.module.MKKKEDev;
import com.belnolia.LoudSpeakerKaraoke.module.MKLocalDB;
import com.belnolia.LoudSpeakerKaraoke.module.MKLogin;
import com.belnolia.LoudSpeakerKaraoke.module.MKNetService;
import com.belnolia.LoudSpeakerKaraoke.module.MKPlayer;
import com.belnolia.LoudSpeakerKaraoke.module.MKRecEncoder;
import com.belnolia.LoudSpeakerKaraoke.module.MKSystem;
import com.belnolia.LoudSpeakerKaraoke.module.MKUdpService;
import com.belnolia.LoudSpeakerKaraoke.module.SongService;
import com.belnolia.LoudSpeakerKaraoke.util.PlaySoundPool;
import com.belnolia.LoudSpeakerKaraoke.util.UpdateApp;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;
import com.belnolia.LoudSpeakerKaraoke.widget.MKLoading;
import com.belnolia.BelnoliaStandard.BelnoliaStandard;
import com.belnolia.BelnoliaStandard.BelnoliaStorage;
import com.belnolia.BelnoliaStandard.BelnoliaStorage.StorageInfo;
import com.belnolia.BelnoliaStandard.BelnoliaStorageListener;
import com.belnolia.BelnoliaStandard.BelnoliaTimerListener;
import com.belnolia.BelnoliaStandard.SystemUtil;
import com.belnolia.utils.MKLog;
import com.belnolia.utils.MKZipUtils;
import com.belnolia.utils.MUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipException;

/**
 * Serves as the listener for three things: native device events (eventCallback), the storage
 * device lifecycle and a periodic timer. Init stores the instance in m_This, and StorageInit
 * passes it to the storage helper as both listeners, so Init must run before any storage callback
 * arrives.
 */
public class IMKSystem implements JNIServiceCallback,BelnoliaStorageListener, BelnoliaTimerListener
{
	/**
	 * Channel codes compared against the "ChannelNum" config value; in this class only the "KK26"
	 * constant is read, by isAliYunOs.
	 */
	public static final String LETV_CHANNEL = "KK06";
	public static final String DAMAI_CHANNEL = "KK25";
	public static final String ALIBABA_CHANNEL = "KK26";
	public static final String XIAOMI_CHANNEL = "KK08";
	public static final String TONGFANG_CHANNEL = "KK16";
	public static final String HAIQIANG_CHANNEL = "KK36";
	
	/**
	 * Set by Init. StorageInit hands it to the storage helper, so it must be non-null by the time
	 * the loading-finished message is handled.
	 */
	static IMKSystem m_This = null;
	
	private static String TAG = "IMKSystem";
	
	public static boolean HomeKeyPressed = false;    
    /**
     * Filled by SystemInit's worker thread from dimension resources; they stay 0 until that thread
     * reaches that point.
     */
    public static int screenHeight, screenWidth;
    /**
     * Fixed resolution passed to MKSystem.init; nothing in this class changes it.
     */
    public static int resWidth = 1280, resHeight = 720;
	/**
	 * Parent of the app's files directory. RootFilePath and the free-space check in ReleaseRes are
	 * both based on it.
	 */
	private static String ApkDataPath = null;
	
	//用户id
    public static UserUtil mUserUtil = null;
    /**
     * Replaced with a fresh instance on every appUpload call.
     */
    public static UrlControl mUrlControl = new UrlControl();
    
    private static Context mcontext;
    
    /**
     * Names the marker file inside KaraokeFilePath, e.g. "1.00.txt"; ReleaseRes re-extracts the
     * Karaoke assets whenever that file cannot be read.
     */
    private static String karaokeverName = "1.00";
    
    //sdcard信息
    public static ArrayList<StorageInfo> m_BelnoliaStorageinfo = new ArrayList<BelnoliaStorage.StorageInfo>();
    /**
     * Path of the volume that holds the save folders, or empty while the internal Karaoke folder
     * is in use; the Direct add and remove handlers treat empty as "no volume chosen yet".
     */
    public static String curStoragePath = "";
    
    /**
     * Raised for the span of a storage callback that edits m_BelnoliaStorageinfo and lowered at
     * its end.
     */
    static boolean m_BelnoliaStorageinfoChanging = false;

	/**
	 * Root for recordings and songs, chosen by setKaraokePath; setDefaultInternelPath points the
	 * DB back at it when no volume is usable.
	 */
	public static String KaraokeFilePath;
	/**
	 * App data root plus "/Belnolia"; the APK's assets are unzipped under it before being moved
	 * into place.
	 */
	public static String RootFilePath;
	/**
	 * RootFilePath + "/Res": holds the extracted resources, the local DB and the per-version
	 * marker file.
	 */
	public static String ResFilePath;
	private static String ResDataPath;
	private static String ResPlayerPath;
	private static String ResPlayerFontPath;
	public static String ResPlayerResPath;
	public static String ResUserPicPath;
	public static String ResPlayerBgPath;
	public static String ResConfigPath;
	public static String ResPlayerTmpLyricPath;
	public static String ResPlayerAudioTestPath;
	/**
	 * KaraokeFilePath + "/mergedb"; flushDb and recoverDb pass it to MKLocalDB as the merge
	 * directory.
	 */
	public static String MergedDBPath;
    
    //目录常量名
    public static final String ChildRootPath = "/Belnolia";
    /**
     * Empty, so every path joined with it equals the same path without it.
     */
    private static final String ChildSecondDataPath = "";
    public static final String ChildThirdDBFilePath = "/skym.db";
    public static final String ChildThirdMergeDBFilePath = "/skymBig.db";
    public static final String ChildThirdConfigtxtPath = "/config.xml";
    public static final String ChildThirdPlayerFontPath = "/font.ttf";
    public static final String ChildThirdPlayerResPath = "/player720p.res";
    public static final String ChildThirdPlayerAudioTestPath = "/audiotest.bin";
    public static final String ChildThirdTmpLyircPath = "/lyric.bin";
    public static final String ChildCanCopyPath = "/Res";//可被复制目录
    
    /**
     * Asset subfolder that ReleaseRes copies into KaraokeFilePath.
     */
    private static final String ChildCannotCopyPath = "/Karaoke";
    
    public static final String ChildSecondPlayerPath = "/Player";
    public static final String ChildSecondPlayerBGPath = "/PlayerBG";//此目录为背景目录，无复制
    public static final String ChildSecondUserPicPath = "/UserPic"; 

    public static final String SongSaveFirstPath = "/Karaoke";
    public static final String TmpSongSavePath = "/KrkTmpSong";
    public static final String SongSaveSecondRecPath = "/Rec";
    public static final String SongSaveSecondSongPath = "/Song";
    public static final String SongSaveSecondLocalSongPath = "/LocalSong";
    public static final String SongSaveSecondMergeDBPath = "/mergedb";
    public static final String SongSaveSecondBgPicPath = "/BgPic";
    /**
     * Hidden marker whose presence in a volume's Karaoke folder makes that volume the current save
     * location.
     */
    public static final String TmpSongSavePathConfig = "/.multakconfig";
    
    
	public static MKLogin m_Login;
	static UserItem m_User; 
	

	/**
	 * Created in StorageInit. The add handlers call startTimer and stopTimer on it, so they depend
	 * on StorageInit having run.
	 */
	private static BelnoliaStandard m_BelnoliaStandard;
    
    //系统刷新消息
    private static final int msg_reflash_player = 1;         //刷新播放器底层状态
    /**
     * Codes dispatched by mSysHandler; the values are not in order, but each one only needs to be
     * distinct.
     */
    private static final int msg_reflash_kkeaudio = 3;
    private static final int msg_reflash_login = 4;
    private static final int msg_initdevice = 7; 
    private static final int msg_notify_login = 5; 
    private static final int msg_reflash_storage = 6; 
    private static final int msg_notify_loading_finished = 2; 
    private static final int msg_notify_plugin = 8; 
    private static final int msg_notify_plugout = 9; 
    
    /**
     * Set once the login has been pushed to MKNetService, so the login poll pushes it only the
     * first time.
     */
    static boolean m_connected = false;   
    /**
     * Set after StorageInit has run in the loading-finished case; it is not reset in this class.
     */
    static boolean m_sysloaded = false;

    /**
     * Messages posted from SystemInit's worker thread and from callbacks are handled here one at a
     * time. An exception in any case is caught and printed, which also ends that case's re-post
     * chain, because the re-post comes after the failing call.
     */
    private static MKHandler mSysHandler = new MKHandler()
    {
   	 	public void handleMessage(Message msg) 
    	{ 	
    		Message msgnew;
    		try
    		{    		
    			switch (msg.what) 
    			{
		    		case msg_reflash_login:
		    		{
			    		// Polls every 500 ms until a logged-in user exists. It then marks the
			    		// network online and passes uid, uuid and token to MKNetService, and stops
			    		// re-posting.
			    		if( (mUserUtil != null) && (mUserUtil.m_IsLogin() == true) && (m_connected == false) )
						{
		    				m_connected = true;
		    				MKNetService.setConn(MKNetService.m_paraValueOnline);
		    				MKNetService.setLogin(String.valueOf(mUserUtil.m_GetUid()),mUserUtil.m_GetUuid(),mUserUtil.m_GetToken());
						}
						else
						{
			    			msgnew = Message.obtain();
			    			msgnew.what = msg_reflash_login;
			    			mSysHandler.sendMessageDelayed(msgnew, 500);
						}
		    		}
		    		break;
		    		case msg_reflash_player:
		    		{	
		    			// A self-sustaining 500 ms tick, started by SystemInit, that drives
		    			// updateSelf on the network and encoder modules.
		    			MKNetService.updateSelf(0);
		    			MKRecEncoder.updateSelf(0);
		    			
		    			msgnew = Message.obtain();
		    			msgnew.what = msg_reflash_player;
		    			mSysHandler.sendMessageDelayed(msgnew, 500);	
		    		}
		    		break;
		    		case msg_reflash_kkeaudio:
					{
		    			// Waits in 200 ms steps while playback is not "stopped", so this branch
		    			// does not switch the audio interface mid-song. Once stopped, it picks the
		    			// device's audio type when MKKKEDev reports a positive status, otherwise
		    			// the standard interface, and re-applies the saved echo and two mic
		    			// volumes.
		    			String playerMode = MKActivityPlayerInterface.getCurPlayStatus();
		    			if (playerMode.equals("stopped"))
						{
		    				if( MKKKEDev.getStatus() > 0)
		    				{
		    					MKPlayer.changeAudioIF(MKKKEDev.getAudioType(), 0);
		    				}
		    				else
		    				{
		    					MKPlayer.changeAudioIF(MKPlayer.m_audioIFStandard, 0);
		    				}
	    					MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_ECHO));
							MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICL, MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_MICL));
							MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICR, MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_MICR));
						}
		    			else
		    			{
			    			msgnew = Message.obtain();
			    			msgnew.what = msg_reflash_kkeaudio;
			    			mSysHandler.sendMessageDelayed(msgnew, 200);
		    			}
					}
		    		break;
		    		case msg_notify_login:
		    		{
		    			// This case and the next four share one pattern: act on ActivityMain when
		    			// its instance exists, otherwise re-post the same code and try again,
		    			// after 1000 ms for login, storage and device init, or 100 ms for plug
		    			// events.
		    			if(ActivityMain.m_This != null)
		    			{
		    				ActivityMain.m_This.reflushLogin(false);
		    			}
		    			else
		    			{
		        			msgnew = Message.obtain();
		        			msgnew.what = msg_notify_login;
		        			mSysHandler.sendMessageDelayed(msgnew, 1000);
		    			}
		    		}
		    		break;
		    		case msg_reflash_storage:
		    		{
		    			if(ActivityMain.m_This != null)
		    			{
		    				ActivityMain.m_This.reflashBelnoliaStorageInfo();
		    			}
		    			else
		    			{
		        			msgnew = Message.obtain();
		        			msgnew.what = msg_reflash_storage;
		        			mSysHandler.sendMessageDelayed(msgnew, 1000);
		    			}
		    		}
		    		break;
		    		case msg_initdevice:
		    		{
		    			if(ActivityMain.m_This != null)
		    			{
		    				ActivityMain.m_This.initDevices();
		    			}
		    			else
		    			{
		        			msgnew = Message.obtain();
		        			msgnew.what = msg_initdevice;
		        			mSysHandler.sendMessageDelayed(msgnew, 1000);
		    			}
		    		}
		    		break;
		    		case msg_notify_plugin:
		    		{
		    			if(ActivityMain.m_This != null)
		    			{
		    				ActivityMain.m_This.pluginNotify();
		    			}
		    			else
		    			{
		    				msgnew = Message.obtain();
		        			msgnew.what = msg_notify_plugin;
		        			mSysHandler.sendMessageDelayed(msgnew, 100);
		    			}
		    		}
		    		break;
		    		case msg_notify_plugout:
		    		{
		    			if(ActivityMain.m_This != null)
		    			{
		    				ActivityMain.m_This.plugoutNotify();
		    			}
		    			else
		    			{
		    				msgnew = Message.obtain();
		        			msgnew.what = msg_notify_plugout;
		        			mSysHandler.sendMessageDelayed(msgnew, 100);
		    			}
		    		}
		    		break;
		    		case msg_notify_loading_finished:
					{
		    				// The storage helper is created only here, after SystemInit's loading
		    				// steps have all run, so its callbacks start no earlier than that.
		    				StorageInit();
						
						m_sysloaded = true;
					}
					break;	
    			} 
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    }; 
    
    /**
     * Chooses the Karaoke root: external storage when it is readable, writable and has at least
     * 10,000,000 bytes free, otherwise RootFilePath. For example, external storage with 5,000,000
     * bytes free gives RootFilePath + "/Karaoke". It then creates the root and its Rec, Song,
     * BgPic, LocalSong and mergedb children. mkdir makes one level only, so the root must come
     * first; a failed mkdir is not reported.
     */
    private void setKaraokePath()
    {
    	if(android.os.Environment.getExternalStorageDirectory().getPath() != null)
    	{
    		File tstFile = new File(android.os.Environment.getExternalStorageDirectory().getPath());
    		if(tstFile.canRead() == true && tstFile.canWrite() == true && tstFile.getFreeSpace() >= 10000000)
    		{
    			KaraokeFilePath = android.os.Environment.getExternalStorageDirectory().getPath() + ChildSecondDataPath + SongSaveFirstPath;
    		}
    		else
    		{
    			KaraokeFilePath = RootFilePath + ChildSecondDataPath + SongSaveFirstPath;
    		}
    	}
    	else
    	{
    		KaraokeFilePath = RootFilePath + ChildSecondDataPath + SongSaveFirstPath;
    	}
        
        File file= new File(KaraokeFilePath);
        if(!file.exists())
        	file.mkdir();
        
        File recFile= new File(KaraokeFilePath + SongSaveSecondRecPath);
        if(!recFile.exists())
        	recFile.mkdir();
                
        File songFile= new File(KaraokeFilePath + SongSaveSecondSongPath);
        if(!songFile.exists())
        	songFile.mkdir();

        File bgPicFile= new File(KaraokeFilePath + SongSaveSecondBgPicPath);
        if(!bgPicFile.exists())
        	bgPicFile.mkdir();
        
        File localSongFile= new File(KaraokeFilePath + SongSaveSecondLocalSongPath);
        if(!localSongFile.exists())
        	localSongFile.mkdir();
        
        File mergeFile= new File(KaraokeFilePath + SongSaveSecondMergeDBPath);
        if(!mergeFile.exists())
        	mergeFile.mkdir();
    }

    /**
     * Parsed from the app's own APK file; its versionName names the resource marker that
     * ReleaseRes looks for.
     */
    private PackageInfo mPackageInfo = null;
    /**
     * Must run before any other method of this class. It sets m_This, the context and every path
     * field, starts the download, UDP and device modules, registers for plug events, starts login
     * and finally launches SystemInit.
     */
    public void Init( Context context, final MKLoading loadingView)
    {
    	m_This = this;
    	
    	mcontext = context;
    	
    	ApkDataPath =  mcontext.getFilesDir().getParent();
    	
    	HomeKeyPressed = false;
    	
    	// Because the marker is named after versionName, an APK with a different version finds no
    	// marker and its resources are re-extracted.
    	mPackageInfo = mcontext.getPackageManager().getPackageArchiveInfo(mcontext.getPackageCodePath(), PackageManager.GET_ACTIVITIES);   
        
		// The order matters: setKaraokePath may fall back to RootFilePath, so RootFilePath is
		// assigned first, and MergedDBPath can only be built after KaraokeFilePath is known.
		RootFilePath = ApkDataPath + ChildRootPath;
		ResFilePath = RootFilePath + ChildSecondDataPath + ChildCanCopyPath;
		ResDataPath = ResFilePath;
		ResPlayerPath = ResFilePath + ChildSecondPlayerPath;
		ResUserPicPath = ResFilePath + ChildSecondUserPicPath;
		ResPlayerBgPath = ResFilePath + ChildSecondPlayerBGPath;
		ResPlayerResPath = ResFilePath + ChildThirdPlayerResPath;
		ResPlayerFontPath = ResFilePath + ChildThirdPlayerFontPath;
		ResConfigPath = ResFilePath + ChildThirdConfigtxtPath;
		ResPlayerAudioTestPath = ResFilePath + ChildThirdPlayerAudioTestPath;
		ResPlayerTmpLyricPath = ResFilePath + ChildThirdTmpLyircPath;
		
		setKaraokePath();
		
		MergedDBPath = KaraokeFilePath + SongSaveSecondMergeDBPath;
		
		MKDownloadDb.init();
		MKDownloadMidi.init();
		MKDownloadBg.init();
		
		MKUdpService.initService(mcontext);
		
		// The device module is given the configured channel number, and its "plugin" and "plugout"
		// events come back through eventCallback.
		MKKKEDev.init(MKConfig.getStringValue("ChannelNum"), mcontext);
		MKKKEDev.setEventCallback("plugin", this);
		MKKKEDev.setEventCallback("plugout", this);
		
        // Login finishes asynchronously. m_User starts with whatever getUserItem(false) returns;
        // the listener then replaces it and, 100 ms later, posts msg_notify_login so ActivityMain
        // refreshes its login state.
        mUserUtil = new UserUtil(context, null, "");
		m_Login = MKLogin.getInstance(mcontext);
		m_Login.login();
		MKAppLimit.getInstance(mcontext).getAppLimit();
		m_User = m_Login.getUserItem(false); 
        m_Login.setListener("main", new MKLogin.MKLoginListener()
		{
			@Override
			public void onUserInfoGet(UserItem userItem)
			{
				m_User = userItem;
				mSysHandler.sendEmptyMessageDelayed(msg_notify_login, 100);
			}
		});
        
		// Returns at once; the rest of loading continues on a worker thread.
		SystemInit(loadingView);
    }
    
    /**
     * Tears down in roughly the reverse order of SystemInit: it stops playback and background
     * video, then deinitialises the encoder, player, audio, network, device, config (unload(true))
     * and system modules, and finally the local DB. The numbered debug lines show how far shutdown
     * got.
     */
    public static void Uninit()
    {   
    	MKPlayer.stop();
		MKPlayer.stopBgv();
		
		MKLog.debug("IMKSystem exit uninit 0");
		MKRecEncoder.deinit();
		MKLog.debug("IMKSystem exit uninit 1");
		MKPlayer.deinit();
		MKLog.debug("IMKSystem exit uninit 2");
		MKPlayer.deinitAudio();
		MKLog.debug("IMKSystem exit uninit 3");
		MKNetService.deinit();
		MKLog.debug("IMKSystem exit uninit 4");
		MKKKEDev.deinit();
		MKLog.debug("IMKSystem exit uninit 5");
		MKConfig.unload(true);
		MKLog.debug("IMKSystem exit uninit 6");
		MKSystem.deinit();
		MKLog.debug("IMKSystem exit uninit 7");
		
		MKLocalDB.unloadLocalDb();
    	MKLocalDB.deinit();
    }
    
    /**
     * Makes sure resources are extracted. If either the Res marker (<versionName>.txt in
     * ResFilePath) or the Karaoke marker ("1.00.txt" in KaraokeFilePath) is unreadable, it unzips
     * the APK's assets into RootFilePath, moves the missing subfolders into place and creates
     * their markers. It returns false when SystemUtil.getAvailSpace reports less than 20000 for
     * ApkDataPath, and SystemInit then stops loading.
     */
    private boolean ReleaseRes()
    {
    	MKLog.w(TAG, String.format("ReleaseRes Check ResPosition %s", ResFilePath + "/" + mPackageInfo.versionName + ".txt"));
    	File resfile = new File(ResFilePath + "/" + mPackageInfo.versionName + ".txt");
    	File karaokefile = new File(KaraokeFilePath + "/" + karaokeverName + ".txt");
		if(resfile.canRead() == false || karaokefile.canRead() == false)
		{
	    	long left = SystemUtil.getAvailSpace(ApkDataPath);
	    	MKLog.w(TAG, "ReleaseRes left space = " + left);
	    	if(left < 20000)
	    		return false;
	    	
	        // An APK is a zip archive; only entries under "assets" are extracted, and the steps
	        // below look for them at RootFilePath/assets/Res and RootFilePath/assets/Karaoke.
	        File zipFile = new File(mcontext.getPackageCodePath());
	        MKLog.w(TAG, "ReleaseRes KkeTV resources getPackageCodePath = " + mcontext.getPackageCodePath());
	        boolean unzipped = true;
	        try 
	        {
				MKZipUtils.unZipSelectedFile(zipFile, RootFilePath, "assets");
			} 
	        catch (ZipException e) 
	        {
	        	MKLog.e(TAG, "ReleaseRes error!");
	        	unzipped = false;
			    e.printStackTrace();
			} 
	        catch (IOException e) 
	        {
	        	MKLog.e(TAG, "ReleaseRes error 2!");
	        	unzipped = false;
				e.printStackTrace();
			}
			
	        if(unzipped == false)
	        	return true;
	        // Res is replaced as a whole: the old folder is deleted before the copy, so files from
	        // an earlier version do not remain, and the extracted source is removed afterwards.
	        if(resfile.canRead() == false)
	        {
			    String oldPath = RootFilePath + "/assets" + ChildCanCopyPath;
		        File dir = new File(oldPath);
		        File destFile = new File(ResFilePath);
		        
		        if(destFile.canRead())
			    {
			    	MUtils.deleteDir(destFile);
			    }
			    
		        if(dir.canRead())
			    {
			    	MUtils.copyFolder(oldPath, ResFilePath);
				    MUtils.deleteDir(dir);
			    }		
		        
		        // The marker is created last, so if the process stops mid-copy the marker is
		        // missing and the next start extracts again.
		        resfile = new File(ResFilePath + "/" + mPackageInfo.versionName + ".txt");
				try {
					resfile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	
	        if(karaokefile.canRead() == false)
	        {
			    // Copies assets/Karaoke into KaraokeFilePath, which may be on external storage,
			    // depending on setKaraokePath.
			    String oldPath = RootFilePath + "/assets" + ChildCannotCopyPath;
		        File dir = new File(oldPath);
		        // Only the folder that the assets bring is replaced: the recordings and songs beside it stay.
		        File destFile = new File(KaraokeFilePath + SongSaveSecondBgPicPath);
		        
		        if(destFile.canRead())
			    {
			    	MUtils.deleteDir(destFile);
			    }
			    
		        if(dir.canRead())
			    {
			    	MUtils.copyFolder(oldPath, KaraokeFilePath);
				    MUtils.deleteDir(dir);
			    }
		        
		        // As with Res, the marker comes only after the copy.
		        karaokefile = new File(KaraokeFilePath + "/" + karaokeverName + ".txt");
				try {
					karaokefile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }         
		}
		return true;
    }
    
    /**
     * Loads the system on a new thread and reports 0, 33, 66 and 100 percent to loadingView when
     * one is given. Every module step comes after ReleaseRes, which puts in place the resource
     * files they read from ResFilePath. If ReleaseRes fails, no handler message is posted, so
     * storage monitoring, the player tick and the login poll never start.
     */
    public void SystemInit(final MKLoading loadingView)
    {
    	new Thread(
    			new Runnable()
    			{
    				public void run() 
    				{         	
    					// The sound pool is skipped when isAliYunOs is true.
    					if(isAliYunOs() == false)
    						PlaySoundPool.getInstance(mcontext);
    					if(loadingView != null)
        					loadingView.setCurPercent(0);
        				
    					MKLog.w(TAG, "ReleaseRes = " + ResFilePath);
        				if(ReleaseRes() == false)
        					return;
        				
	    		        screenWidth = (int)mcontext.getResources().getDimension(R.dimen.screen_width);
	    		        screenHeight = (int)mcontext.getResources().getDimension(R.dimen.screen_height);
                        
	    		        MKLog.w(TAG, "SystemInit -> MKLocalDB.init");
	    		        MKLocalDB.init();
	    		        SongService.m_SetMySongMax(IMKConfigInterface.getBufferSaveSongMax());
	    		        
	    		        MKLog.w(TAG, "SystemInit -> MKSystem.init");
	    		        MKSystem.init(ResFilePath + "/", resWidth, resHeight);
	    		        MKLog.w(TAG, "SystemInit -> MKNetService.init");
	    				MKNetService.init();
	    				
	                    if(loadingView != null)
	        			{
	                    	loadingView.setCurPercent(33);
						}
	    				
	    				MKLog.w(TAG, "SystemInit -> MKPlayer.initAudio");
	    				MKPlayer.initAudio(MKConfig.getStringValue("Customer"));
	    				
	    				MKLog.w(TAG, "SystemInit -> MKPlayer.init");
	                    MKPlayer.init(ResPlayerResPath);
	    				
	                    MKLog.w(TAG, "SystemInit -> MKRecEncoder.init");    
                        // The encoder gets 128 and two values based on the configured latency;
                        // with a latency of 300, it receives 300 and 100. The player is given the
                        // same latency.
                        MKRecEncoder.init(128, IMKConfigInterface.getAudioLantecy(), IMKConfigInterface.getAudioLantecy() - 200);
                        MKPlayer.setLatency(IMKConfigInterface.getAudioLantecy());
                        MKLog.w(TAG, "Kestrel Player ResDataPath = " + ResDataPath);
                        
	    		        if(loadingView != null)
	        			{
	                    	loadingView.setCurPercent(66);
						}
	    		        
	    			    MKLog.w(TAG, "SystemInit -> MKLocalDB.loadLocalDb");
	    				MKLocalDB.loadLocalDb(ResFilePath);
	    				
	    				// Registers the internal Karaoke folder with the local DB using commands 2
	    				// and 4, the same pair setDefaultInternelPath sends.
	    				MKLocalDB.devListCmd(2, KaraokeFilePath);
	    				MKLocalDB.devListCmd(4, KaraokeFilePath);
	    				if(loadingView != null)
	        			{
	                    	loadingView.setCurPercent(100);
						}
	    					    				
	    				// Posted from this worker thread and run by the handler in time order:
	    				// loading-finished at 1 ms, login poll at 500 ms, player tick at 1000 ms.
	    				Message msg = Message.obtain();	
	    				msg.what = msg_notify_loading_finished;	
	    				mSysHandler.sendMessageDelayed(msg, 1);
	    				
	    				Message  msg1 = Message.obtain();
	    	        	msg1.what = msg_reflash_player;
	    				mSysHandler.sendMessageDelayed(msg1, 1000);
	    				
	    				Message  msg2 = Message.obtain();
	    	        	msg2.what = msg_reflash_login;
	    				mSysHandler.sendMessageDelayed(msg2, 500);
	    				MKLog.w(TAG, "SystemInit -> finished");
    			    }           		
        		}).start();              
    }
    
    /**
     * Creates the storage helper with this instance as both storage and timer listener. One
     * specific "Customer" config value selects Customers[1]; any other value selects Customers[0].
     */
    private static void StorageInit()
    {
        if(MKConfig.getStringValue("Customer").equals("LENOVOMTK"))
        	m_BelnoliaStandard = new BelnoliaStandard(m_This, m_This, BelnoliaStandard.Platforms[0], BelnoliaStandard.Customers[1], -1,1); 
        else
        	m_BelnoliaStandard = new BelnoliaStandard(m_This, m_This, BelnoliaStandard.Platforms[0], BelnoliaStandard.Customers[0], -1,1);
		
		m_BelnoliaStandard.BelnoliaStandardInit3(mcontext);
		// The timer stays stopped after init; the add handlers start it with 15 and stop it again
		// unless MKKKEDev's status is 1.
		m_BelnoliaStandard.stopTimer();
    }
    
    /**
     * Returns true only when the configured ChannelNum equals the "KK26" constant.
     */
    public boolean isAliYunOs()
    {
    	if(ALIBABA_CHANNEL.equals(MKConfig.getStringValue("ChannelNum")))
    		return true;
    	return false;
    }
    
    //服务器强制升级控制
    private int m_bNeedUpdate = 0;
    /**
     * Handshake flags shared between appUpload and its worker threads; volatile so the waiting
     * thread sees their writes.
     */
    private volatile int m_UploadEnd = 0;
    private volatile int m_getEnd = 0;
    private volatile int m_shouldUpload = 0;
    private volatile String m_uploadUrl = "";
    int exit_updateTask = 0;
    /**
     * Blocks the caller, checking every 100 ms, until a background POST of the channel number has
     * returned. If the JSON reply allows an update, the UpdateApp manager is pointed at the
     * returned url and ApkDataPath, checkUpdate runs, and a second thread waits in 2-second steps
     * while its status is 1. m_UploadEnd becomes 1 when no update is offered, when the status
     * leaves 1, or when that thread fails.
     */
    public void appUpload()
    {
    	// Reset at the start, so a repeated call waits for its own request and not the previous
    	// one's result.
    	m_UploadEnd = 0;
    	m_getEnd = 0;
    	m_shouldUpload = 0;
    	m_uploadUrl = "";

    	// 向服务器查询更新
    	mUrlControl = new UrlControl();
    	final UpdateApp mUpdateAppManager = new UpdateApp();
        new Thread()
        {
        	@Override
    		public void run()
            {  
        		try
        		{
	                String[] key1 = { "kketv_channel" };
				    String[] value1 = { MKConfig.getStringValue("ChannelNum") };
				    String[] jsonKey1 = { "permit", "url"};//这里的顺序非常重要，不能随便更改，不然会解析出错
				    HttpPostRequest postMobile1 = new HttpPostRequest();
				    int res1 = postMobile1.requestHttp(mUrlControl.getM_AppUploadCheckUrl(), key1, value1);
			    	String webContent1 = postMobile1.getWebContext();
			    	Log.w("mv", "webContent1 = " + webContent1);
			    	// A result of 1 counts as success; a null or empty body leaves m_shouldUpload
			    	// at 0.
			    	if(res1 == 1 && webContent1 != null && webContent1.length() > 0)
				    {
	              	   	Json json1 = new Json();
						String[] array1 = null;
						array1 = json1.getJSON(webContent1, jsonKey1);
						
						// For example, permit "1" with a 20-character url stores that url; permit
						// "0", or a url of 8 characters or fewer, is ignored.
						if(array1[0].equals("1") == true && array1[1].length() > 8)//permit file
						{
							m_shouldUpload = 1;
							m_uploadUrl = array1[1];
						}
				    }
				    m_getEnd = 1;
				}
        		catch(Exception e)
        		{
        			// Set in the catch block as well, or the wait loop below would never end.
        			m_getEnd = 1;
        			e.printStackTrace();
        		}
	       }
    	}.start();
    	
    	while(m_getEnd == 0)
    	{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}

    	if(m_shouldUpload == 1 && m_uploadUrl.length() > 0)
    	{ 
        	mUpdateAppManager.UpdateAppSetContext(mcontext);
        	mUpdateAppManager.UpdateAppSetUrl(m_uploadUrl);
        	mUpdateAppManager.UpdateAppSetApkPath(ApkDataPath);

        	mUpdateAppManager.checkUpdate();
        	exit_updateTask = 0;
        	new Thread()
            {
            	@Override
        		public void run()
            	{
    		    	try {
    		    		while(exit_updateTask == 0)
    		    		{
    		    			if(mUpdateAppManager.status == 1)
    		    			{
    		    					Thread.sleep(2000);
    		    			}
    		    			else
    		    			{
    		    				m_UploadEnd = 1;
    		    				exit_updateTask = 1;
    		    			}
    		    		}
    				} catch (Exception e) {
    					e.printStackTrace();
    					m_UploadEnd = 1;
    				}
           }
        	}.start();
    	}
    	else
    	{
    		m_UploadEnd = 1;
    	}
    }

	/**
	 * Each timer tick lets the device module poll its state.
	 */
	@Override
	public void BelnoliaTimerCallBack(int FixRate)
	{
		MKKKEDev.updateSelf(0);
	}
    
    /**
     * Hands the call to the handler, which retries every second until ActivityMain exists.
     */
    private void initDevices()
    {
    	mSysHandler.sendEmptyMessageDelayed(msg_initdevice, 1);
    }
    
    /**
     * Goes through the handler for the same reason: the refresh is retried every second until
     * ActivityMain exists.
     */
    public static void reflashBelnoliaStorageInfo()
    {
    	mSysHandler.sendEmptyMessageDelayed(msg_reflash_storage, 1);
    }
    
    /**
     * The first volume in insertion order, or null when none is listed; the add handlers pass this
     * straight to MKKKEDev.check.
     */
    public static String getFirstPath()
    {
    	if(m_BelnoliaStorageinfo != null)
    	{
	    	if(m_BelnoliaStorageinfo.size() > 0)
	    	{
	    		return m_BelnoliaStorageinfo.get(0).path;
	    	}
    	}
    	return null;
    }
    
    /**
     * Scans volumes in insertion order and returns the first one whose Karaoke folder holds the
     * marker, or null. Because isCurSavePath calls createKaraokeFolder, the scan also creates the
     * folders on every writable volume it checks.
     */
    public static String getCurSavePath()
    {
    	if(m_BelnoliaStorageinfo != null)
    	{
	    	for(StorageInfo tstinfo : m_BelnoliaStorageinfo)
	    	{
		    	if(isCurSavePath(tstinfo.path).equals("1"))
		    	{
		    		return tstinfo.path;
		    	}
	    	}
    	}
    	return null;
    }
    
    /**
     * Answers with the string "1" or "0" rather than a boolean; an unwritable path gives "0"
     * without creating anything.
     */
    public static String isCurSavePath(String tpath)
    {
    	Log.i("SYS", "isCurSavePath = " + tpath);
    	String baseKaraokePath = createKaraokeFolder(tpath);
    	if(baseKaraokePath == null)
    		return "0";
    	File file = new File(baseKaraokePath + TmpSongSavePathConfig);  
        if(file.exists())
        {  
        	return "1";
        }
        else
        {
		    return "0";
        }
    }
    
    /**
     * Returns path + "/Karaoke" after creating it and its Rec, Song and BgPic children, or null
     * when path is not writable. Unlike setKaraokePath, it does not create LocalSong or mergedb.
     */
    public static String createKaraokeFolder(String path)
    {
		File file = new File(path);
		if(file.canWrite() == false)
		{
			return null;
		}
		
        File fileKaraoke= new File(path + SongSaveFirstPath);
        if(!fileKaraoke.exists())
        	fileKaraoke.mkdir();
        
        File recFile= new File(path + SongSaveFirstPath + SongSaveSecondRecPath);
        if(!recFile.exists())
        	recFile.mkdir();
                
        File songFile= new File(path + SongSaveFirstPath + SongSaveSecondSongPath);
        if(!songFile.exists())
        	songFile.mkdir();
        
        File bgPicFile= new File(path + SongSaveFirstPath + SongSaveSecondBgPicPath);
        if(!bgPicFile.exists())
        	bgPicFile.mkdir();
        
		return path + SongSaveFirstPath;
    }
    
    /**
     * Makes tpath the save volume: it creates its folders, deletes the marker on every other
     * listed volume, creates its own marker, sends command 4 with the new Karaoke folder and
     * records curStoragePath. It returns false if the volume is unwritable, in which case no
     * marker is touched, or if the marker cannot be created.
     */
    public static boolean setCurSavePath(String tpath)
    {
    	String baseKaraokePath = createKaraokeFolder(tpath);
    	if(baseKaraokePath == null)
    		return false;
    	// Only the chosen volume keeps the marker: getCurSavePath takes the first marked one.
    	for(StorageInfo tstinfo : m_BelnoliaStorageinfo)
    	{
    		if(!tstinfo.path.equals(tpath))
    			new File(tstinfo.path + SongSaveFirstPath + TmpSongSavePathConfig).delete();
    	}
    	
        File file = new File(baseKaraokePath + TmpSongSavePathConfig);  
        try 
        {
            if(!file.exists())
            	file.createNewFile();

            MKLocalDB.devListCmd(4, tpath + SongSaveFirstPath);
            curStoragePath = tpath;
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
            return false;
        }
        
        return true;
    }
    
    //U盘拔盘的时候路径都不存在了，将Karaoke目录指向内置存储
    public static void setDefaultInternelPath()
    {        	
	    // Same command pair SystemInit sends at startup; callers decide whether to clear
	    // curStoragePath.
	    MKLocalDB.devListCmd(2, KaraokeFilePath);
	    MKLocalDB.devListCmd(4, KaraokeFilePath);
    }

    //sdcard通知消息处理
	@Override
	public void BelnoliaStorageDeviceStart()
	{		
		m_BelnoliaStorageinfoChanging = true;
		m_BelnoliaStorageinfo.clear();
		MKKKEDev.devChanged();
		
		Log.i(TAG, "BelnoliaStorageDeviceStart ");
		MKLocalDB.devListCmd(1, "");
		
		Intent tintent = new Intent("path.select.finish.action");
		mcontext.sendBroadcast(tintent);
	}

	@Override
	public void BelnoliaStorageDeviceEnd()
	{
		MKLog.w(null, "BelnoliaStorageDeviceEnd  ");
		
		String rootPath = getCurSavePath();
		if(rootPath == null)
		{
			if(m_BelnoliaStorageinfo.size() > 0)
			{
				setCurSavePath(m_BelnoliaStorageinfo.get(0).path);
			}
			else
			{
				setDefaultInternelPath();
			}
		}
		else
		{
	    	MKLocalDB.devListCmd(4, rootPath + SongSaveFirstPath);
	    	curStoragePath = rootPath;
		}
		m_BelnoliaStorageinfoChanging = false;
		reflashBelnoliaStorageInfo();		
	}

	@Override
	public void BelnoliaStorageDeviceAdd(StorageInfo deviceInfo)
	{
		int isdev = -1;
		m_BelnoliaStandard.startTimer(mcontext, 15);
		if(MKKKEDev.getStatus() == 0 )
		{
			 isdev = MKKKEDev.devDetect(deviceInfo.path);
		}
		if(isdev != 0)
		{
			File file = new File(deviceInfo.path);

			MKLog.w(null, "BelnoliaStorageDeviceAdd " + deviceInfo.path);
			
					
			// A volume that fails any test is only logged, so getFirstPath and the save-path
			// choice never see it.
			if(file.canWrite() == true && file.canRead() && file.getFreeSpace() != 0)
			{
				m_BelnoliaStorageinfo.add(deviceInfo);
				for(int i = 0; i < m_BelnoliaStorageinfo.size(); i++)
				{
					MKLog.w(null, "BelnoliaStorageDeviceAdd m_BelnoliaStorageinfo.get(i).path = " + m_BelnoliaStorageinfo.get(i).path);
				}
				
				MKLocalDB.devListCmd(2, deviceInfo.path + SongSaveFirstPath);
				initDevices();
			}
			else
			{
				MKLog.w(null, "BelnoliaStorageDeviceAdd Error, freespace="+file.getFreeSpace());
				if(!file.canWrite())
					MKLog.w(null, "BelnoliaStorageDeviceAdd Error, can not write");
				if(!file.canRead())
					MKLog.w(null, "BelnoliaStorageDeviceAdd Error, can not read");
			}		
		}
		

		// Unless the device status is 1, the timer is stopped again, and BelnoliaHID.switchToUAC
		// is called when isUacToUDisc is true and isUncompitableDev returns 0 for this path.
		if(MKKKEDev.getStatus() != 1)
        {
			if(BelnoliaHID.isUacToUDisc() == true && MKKKEDev.isUncompitableDev(deviceInfo.path) == 0)
				BelnoliaHID.switchToUAC();
        	m_BelnoliaStandard.stopTimer();	
        }
		// BOXCHECKSTATE becomes 1 for any result of 0 or more, and 2 for negative results other
		// than -2; -2 leaves it unchanged. For example, -1 stores 2.
		int checkRes = MKKKEDev.check(getFirstPath());
		Log.i(TAG, "----------->MKKKEDev.check(getFirstPath()): checkRes=" + checkRes);
		if (checkRes >= 0)
		{
		    MKConfig.setValue("BOXCHECKSTATE", 1);
		}
		else if (checkRes != -2)
		{
		    MKConfig.setValue("BOXCHECKSTATE", 2);
		}
	}

	/**
	 * Handles one added volume on its own. Besides what DeviceAdd does, it raises and lowers the
	 * changing flag, requests a storage refresh itself, and chooses a save volume when none is set
	 * yet.
	 */
	public void BelnoliaStorageDeviceAddDirect(StorageInfo deviceInfo)
	{
		int isdev = -1;
		m_BelnoliaStandard.startTimer(mcontext, 15);
		m_BelnoliaStorageinfoChanging = true;
		MKKKEDev.devChanged();
		if(MKKKEDev.getStatus() == 0)					
		{
			isdev = MKKKEDev.devDetect(deviceInfo.path);
		}
		if(isdev != 0)
		{		
			File file = new File(deviceInfo.path);
			if(file.canWrite() == true && file.canRead() && file.getFreeSpace() > 0)
			{
				m_BelnoliaStorageinfo.add(deviceInfo);
				for(int i = 0; i < m_BelnoliaStorageinfo.size(); i++)
				{
					MKLog.w(null, "BelnoliaStorageDeviceAdd m_BelnoliaStorageinfo.get(i).path = " + m_BelnoliaStorageinfo.get(i).path);
				}
	
				MKLocalDB.devListCmd(2, deviceInfo.path + SongSaveFirstPath);
				
				//选择当前存储
				if(curStoragePath.length() == 0)
				{
					// With no volume chosen yet: a single listed volume is marked at once and
					// path.select.finish.action is broadcast; with two or more,
					// ActivityRootPathSelect opens so the user can pick, and
					// path.select.refresh.action is broadcast.
					if(m_BelnoliaStorageinfo.size() == 1)
					{
						setCurSavePath(m_BelnoliaStorageinfo.get(0).path);
						Intent tintent = new Intent("path.select.finish.action");
						mcontext.sendBroadcast(tintent);
					}
					else if(m_BelnoliaStorageinfo.size() > 1)
					{
						Intent intent = new Intent(mcontext, ActivityRootPathSelect.class);
						IMKStartActivity(intent);

						Intent tintent = new Intent("path.select.refresh.action");
						mcontext.sendBroadcast(tintent);
					}
					else
					{
						setDefaultInternelPath();
						curStoragePath = "";
						Intent tintent = new Intent("path.select.finish.action");
						mcontext.sendBroadcast(tintent);
					}
				}
								
				initDevices();
			}		
		}
		m_BelnoliaStorageinfoChanging = false;
		reflashBelnoliaStorageInfo();
		
		if(MKKKEDev.getStatus() != 1)
        {		
			if(BelnoliaHID.isUacToUDisc() == true && MKKKEDev.isUncompitableDev(deviceInfo.path) == 0)
				BelnoliaHID.switchToUAC();
			m_BelnoliaStandard.stopTimer();	
        }
		
		int checkRes = MKKKEDev.check(getFirstPath());
		Log.i(TAG, "----------->MKKKEDev.check(getFirstPath()): checkRes=" + checkRes);
		if (checkRes >= 0)
		{
		    MKConfig.setValue("BOXCHECKSTATE", 1);
		}
		else if (checkRes != -2)
		{
		    MKConfig.setValue("BOXCHECKSTATE", 2);
		}
	}

	/**
	 * Removes the first listed volume matching the given path and sends command 3 for its Karaoke
	 * folder. If it held the save folders, a replacement is chosen: the internal folder when none
	 * remain, the only remaining volume, or the selection activity when several remain. If it did
	 * not hold them but no volume was chosen yet, the same choice runs with the broadcasts used in
	 * AddDirect.
	 */
	public void BelnoliaStorageDeviceRemoveDirect(String path)
	{
		m_BelnoliaStorageinfoChanging = true;
		MKKKEDev.devChanged();
		
		for(StorageInfo tstinfo : m_BelnoliaStorageinfo)
    	{
	    	// endsWith also matches a longer path that ends with a listed path; for example, a
	    	// removal path of "/x/mnt/usb" matches a listed "/mnt/usb".
	    	if(path.endsWith(tstinfo.path))
	    	{
	    		m_BelnoliaStorageinfo.remove(tstinfo);				
	    		MKLocalDB.devListCmd(3, tstinfo.path + SongSaveFirstPath);
		    				    	
		    	//选择当前存储
		    	if(curStoragePath.equals(tstinfo.path))
		    	{
					if(m_BelnoliaStorageinfo.size() == 0)
					{
						setDefaultInternelPath();
						curStoragePath = "";
					}
					else if(m_BelnoliaStorageinfo.size() == 1)
					{
						setCurSavePath(m_BelnoliaStorageinfo.get(0).path);								
					}
					else if(m_BelnoliaStorageinfo.size() > 1)
					{
						Intent intent = new Intent(mcontext, ActivityRootPathSelect.class);
						IMKStartActivity(intent);
					}
		    	}
		    	else
		    	{		
		    		if(curStoragePath.length() == 0)
		    		{
						if(m_BelnoliaStorageinfo.size() == 1)
						{
							setCurSavePath(m_BelnoliaStorageinfo.get(0).path);
							Intent tintent = new Intent("path.select.finish.action");
							mcontext.sendBroadcast(tintent);
						}
						else if(m_BelnoliaStorageinfo.size() > 1)
						{
							Intent intent = new Intent(mcontext, ActivityRootPathSelect.class);
							IMKStartActivity(intent);
	
							Intent tintent = new Intent("path.select.refresh.action");
							mcontext.sendBroadcast(tintent);
						}
						else
						{
							setDefaultInternelPath();
							curStoragePath = "";
							Intent tintent = new Intent("path.select.finish.action");
							mcontext.sendBroadcast(tintent);
						}
		    		}
		    	}
		    	// Breaking straight after remove stops the for-each iterator from advancing over
		    	// the changed list, which would throw ConcurrentModificationException.
		    	break;
	    	}
    	}
		m_BelnoliaStorageinfoChanging = false;
		reflashBelnoliaStorageInfo();
		initDevices();
	}

	/**
	 * Synchronized on the class together with recoverDb, so the two never swap the DB at the same
	 * time. After a successful merge, it reloads the DB from ResFilePath, sends skymBig.db through
	 * ActivityMain's UDP service when ActivityMain exists, and then calls startActivityMain.
	 */
	public static synchronized void flushDb()
	{
		if(MKLocalDB.flushLocalSongDB(ResFilePath + "/", MergedDBPath + "/") == true)
		{
			MKLocalDB.unloadLocalDb();
			MKLocalDB.loadLocalDb(ResFilePath + "/");
			Log.i(TAG, "flushDb success");
			if(ActivityMain.m_This != null)
			{
				ActivityMain.m_This.m_UdpService.sendFile(ResFilePath + ChildThirdMergeDBFilePath, null);
			}
			startActivityMain();
		}
	}
	
	/**
	 * Mirrors flushDb for restoring the original DB; instead of sending a file, it tells the UDP
	 * service to load the old DB.
	 */
	public static synchronized void recoverDb()
	{
		if(MKLocalDB.recoverOriginalDB(ResFilePath + "/", MergedDBPath + "/") == true)
		{
			MKLocalDB.unloadLocalDb();
			MKLocalDB.loadLocalDb(ResFilePath + "/");
			Log.i(TAG, "recover success");
			if(ActivityMain.m_This != null)
			{
				ActivityMain.m_This.m_UdpService.loadOldDb();
			}
			startActivityMain();
		}
	}
	
	/**
	 * Starts the intent from the ActivityMain instance, which supplies an activity context; when
	 * there is no instance, the intent is dropped.
	 */
	private static void IMKStartActivity(Intent intent)
	{
		if(ActivityMain.m_This != null)
		{
			ActivityMain.m_This.startActivity(intent);
		}
	}
	
	/**
	 * Does nothing when ActivityMain is already active, and does not start ActivityMain on top of
	 * ActivityPlayer or ActivityPlayerKK.
	 */
	private static void startActivityMain()
	{
		if(ActivityMain.m_This != null && ActivityMain.m_This.m_IsActivited)
		{
			return;
		}
		
		Activity nowActivity= MKActivity.getInstance();
		if(nowActivity instanceof ActivityPlayer || nowActivity instanceof ActivityPlayerKK)
		{
			Log.i(TAG, "player activity start");
		}
		else
		{
			Intent intent = new Intent(mcontext, ActivityMain.class);
			IMKStartActivity(intent);
			Log.i(TAG, "normal activity start");
		}
	}

	/**
	 * Receives plug events from MKKKEDev. For either event it broadcasts path.kkedev.plugin or
	 * path.kkedev.plugout, and it notifies ActivityMain directly or, through the handler, once
	 * ActivityMain exists. It then posts msg_reflash_kkeaudio after 200 ms, which reroutes audio
	 * once playback has stopped. Other event names are ignored, and 0 is returned in every case.
	 */
	@Override
	public int eventCallback(String eventName, int result)
	{
		if(eventName.equals(MKKKEDev.m_eventPlugin) == true)
		{
			String devType = MKKKEDev.getAudioType();
			MKLog.debug("KKEDEV type: "+devType);
			
			mcontext.sendBroadcast(new Intent("path.kkedev.plugin"));
			if(ActivityMain.m_This != null)
			{
				ActivityMain.m_This.pluginNotify();
			}
			else
			{
				mSysHandler.sendEmptyMessageDelayed(msg_notify_plugin, 100);
			}
			
			Message msg = Message.obtain();
			msg.what = msg_reflash_kkeaudio;
			mSysHandler.sendMessageDelayed(msg, 200); 
		}
		else if(eventName.equals(MKKKEDev.m_eventPlugout) == true)
		{			
			mcontext.sendBroadcast(new Intent("path.kkedev.plugout"));
			if(ActivityMain.m_This != null)
			{
				ActivityMain.m_This.plugoutNotify();
			}
			else
			{
				mSysHandler.sendEmptyMessageDelayed(msg_notify_plugout, 100);
			}
			
			Message msg = Message.obtain();
			msg.what = msg_reflash_kkeaudio;
			mSysHandler.sendMessageDelayed(msg, 200); 
		}		
		return 0;
	}
}
