/*
 * Karaoke playback screen: it takes song or recording parameters from the intent extras, resolves
 * a local file or a streaming URL, configures MKPlayer through string play parameters, and draws
 * lyrics, staff and score with a GL renderer over a video surface. Control runs through
 * activityMsgHandler. Lifecycle callbacks, buttons and remote commands post messages such as play
 * song, play recording, stop and UI refresh, and the play messages keep retrying until
 * KaraokeRenderer reports it is rendering. Player events come back through eventCallback as
 * delayed messages. A stop event then uses m_stopReason, m_BackType and the ad and score page
 * flags to replay, show the ad or score page, start the next queued song, or leave. Network query
 * results arrive on netMsgHandler, matched by token strings. Phone commands over UDP and
 * master-volume broadcasts change the same volume settings as the side tuning menu.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.MKFlowerView;
import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.PlaybackSeekbar;
import com.belnolia.LoudSpeakerKaraoke.dataservice.BannerQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.MKMusQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.PlayerQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.RecordSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.AppLimit;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.fragment.FragmentSettings;
import com.belnolia.LoudSpeakerKaraoke.jni.JNIServiceCallback;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKAppLimit;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKDownloadManager;
import com.belnolia.LoudSpeakerKaraoke.module.MKDownloadTask;
import com.belnolia.LoudSpeakerKaraoke.module.MKKKEDev;
import com.belnolia.LoudSpeakerKaraoke.module.MKLocalDB;
import com.belnolia.LoudSpeakerKaraoke.module.MKPlayer;
import com.belnolia.LoudSpeakerKaraoke.module.MKSystem;
import com.belnolia.LoudSpeakerKaraoke.module.MKUdpService;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.module.NativePath;
import com.belnolia.LoudSpeakerKaraoke.module.SongService;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKButton;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKPlayerBottomMenu;
import com.belnolia.LoudSpeakerKaraoke.widget.MKPlayerSideTunning;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTMChoiceOutputDialog;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTMChoiceOutputPlayerDialog;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;
import com.belnolia.servercase.service.UdpService;
import com.belnolia.utils.MKLog;
import com.belnolia.utils.MKNetConnect;
import com.belnolia.utils.MKTime;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity implements the player event, render, seekbar, tuning menu, bottom menu and
 * MediaPlayer error callbacks itself. onCreate registers it with each of those sources, and
 * onDestroy sets most of those registrations back to null.
 */
public class ActivityPlayer extends MKActivity implements JNIServiceCallback, MyListener, KaraokeRenderer.RenderStartStopListener,
        PlaybackSeekbar.PlaybackSeekbarListener, MKPlayerSideTunning.MKPlayerTunningListener,
        MKPlayerBottomMenu.MKPlayerBottomMenuListener, MediaPlayer.OnErrorListener {

    private String TAG = "ActivityPlayer";

    /**
     * Tokens handed to the network queries and returned as the TOKEN extra through onMsgNotify, so
     * that netMsgHandler can tell which query a result belongs to.
     */
    private final String BEAT_TOKEN = "beat_token";
    private final String BANNER_TOKEN = "banner_token";
    private final String MUS_TOKEN = "mus_token";

    /**
     * Delay in ms between passes of the msg_reflash_ui and msg_reflash_playbackbar loops; each
     * handled message re-posts itself with this delay while its condition holds.
     */
    public final int m_ui_reflash_interval = 500;
    public final int m_func_reflash_interval = 200;
    public final int m_func_reflash_interval_long = 500;

    public final int music_vocal_on = 0; // 原唱,主唱
    public final int music_vocal_off = 1; // 伴唱
    public final int music_vocal_idle = -1;

    /**
     * Review bar on the score page. A non-zero getStatus() is treated as the recording being
     * replayed: msg_reflash_playbackbar keeps updating it, and a stop event resets it instead of
     * running the replay/next/leave logic.
     */
    private PlaybackSeekbar playbackSeekbar;

    /* 播放界面 */
    private KaraokeView mkaraokeview;
    /**
     * Renderer whose callbacks are onRenderStart, onRenderer and onRenderStop;
     * KaraokeRenderer.isRendering() gates the play messages, the bottom-menu actions and the
     * remote commands.
     */
    public KaraokeRenderer mkaraokerender;
    /**
     * Flower overlay; it is registered with the sensor manager in onCreate and shown for 5 seconds
     * each time a remote sendFlower arrives.
     */
    private MKFlowerView m_FlowerView;
    private View m_player_layout;

    private SurfaceView mMediaView;
    private SurfaceHolder mSurfaceHolder;

    private MKTextView m_title_cur_song;
    private MKTextView m_title_next_song;
    private MKTextView m_title_vocal;
    private View m_Buffer_Loading;
    private MKTextView m_Buffer_Loading_Percent;
    private MKTextView m_title_netsong_buffing;
    private MKTextView m_title_highest_score_info;
    private MKImageView m_title_score_bit0;
    private MKImageView m_title_score_bit1;
    private MKImageView m_title_score_bit2;
    private MKImageView m_title_score_label;
    private View m_score_layout;
    private MKTextView m_score_title_cur_song;
    private MKTextView m_scoremiddle_text_view_cursong;
    private MKTextView m_score_title_next_song;
    private MKTextView m_score_title_highest_score_info;
    private MKTextView m_scoremiddle_text_view_compareother;
    private MKTextView m_scoremiddle_text_view_recordsave;
    private MKImageView m_scoremiddle_title_score_bit0;
    private MKImageView m_scoremiddle_title_score_bit1;
    private MKImageView m_scoremiddle_title_score_bit2;
    private MKImageView m_scoremiddle_title_score_label;
    private RelativeLayout m_title_scoreex_layout_score;
    private MKButton m_button_audioprocess;
    private MKButton m_button_repeat;
    private MKButton m_button_next;
    private MKButton m_button_save;
    private MKButton m_button_upload;
    private MKPlayerBottomMenu m_MKBottomMenu;
    private MKPlayerSideTunning m_MKTunningMenu;
    /**
     * Prefixes prepended to the next song name and to the highest-score text in the title bars.
     */
    public String m_next_song_label;
    public String m_highest_score_label;
    private ArrayList<MKTextView.MKTextViewInfo> m_array = new ArrayList<MKTextView.MKTextViewInfo>();

    private boolean m_backKeyPressed = false;
    /**
     * Set while the score page or the ad page replaces the player page. While either is true the
     * UI refresh loop stops re-posting and openMenu does nothing, and Back ends the activity
     * instead of moving on.
     */
    private boolean m_isShowScoreView = false;
    private boolean m_isShowAdView = false;
    public String m_vocal_off_label;
    public String m_vocal_on_label;
    public String m_vocal_follow_label;
    public String m_vocal_idle_label;

    /**
     * Cleared by setPlayerPlayPara for every new song. The first showScoreView call after that
     * fills the whole score page; later calls only refresh its title texts.
     */
    private boolean m_last_score_mode = false;
    /**
     * -1 so that the first real score read in updatePlayerView differs from it and draws the
     * digits.
     */
    private int m_last_score = -1;
    private int m_IconWidth;
    private int m_menulabeldelta;
    private int m_audio_width;
    private int m_audio_width_icon_width;
    /**
     * Raw player score, copied on each UI refresh; getScorePageScore maps it for MV songs before
     * it is shown or stored.
     */
    private int m_setScorePageScore = 0;

    /**
     * Set in onPause and cleared in onResume and onRenderStop. onStart and onStop use it to tell a
     * return from the background, where the music player is paused and resumed, from a fresh start
     * or a full stop.
     */
    private boolean m_activityPaused = false;
    private boolean m_stopActivity = false;

    private String mcur_netsavepath = null; // 下载音频文件保存路径,不为null表示带下载功能
    private String mcur_netsavepathtmp = null; // 下载音频文件临时保存路径,不为null表示带下载功能
    private String mcur_songpath = null; // 音频文件路径,网络歌曲时为url
    /**
     * Recording output path returned by m_AddRecordSong. When it is null, setPlayerPlayPara turns
     * recording off.
     */
    private String mcur_recpath = null;
    /**
     * One of "normal", "playrec" or "together" from the intent. Nearly every branch in this class
     * switches on it, and the code assumes it is set.
     */
    private String mcur_playtype = null;
    /**
     * Only the value "play" makes startPlayer queue playback.
     */
    private String mcur_playcmd = null;
    private String mcur_playname = null;
    /**
     * Song index from the intent or the queue; isMVSong treats values of 1000000 and above as MV
     * songs.
     */
    private int mcur_playsongindex = 0;
    private int mcur_recsongindex = 0;
    /**
     * Mix settings stored with a recording, applied in place of the live configuration when a
     * recording is played back ("playrec").
     */
    private int mcur_recaccomvol = 0;
    private int mcur_recvocalvol = 0;
    private int mcur_rececho = 0;
    private int mcur_recreverb = 0;
    private int mcur_rectone = 0;
    private int mcur_recduetfrom = 0;
    /**
     * Configuration values saved in onCreate before the recording's settings overwrite them;
     * stopActivity puts them back.
     */
    private int mcur_recaccomvolbak = 0;
    private int mcur_rectonebak = 0;
    private int mcur_recmicbak = 0;
    private int mcur_recvocalvolbak = 0;
    private int mcur_recechobak = 0;
    private int mcur_recreverbbak = 0;
    private int mcur_playsharesongindex = 0;

    /**
     * True when the song streams from a URL; updatePlayerView then shows the buffering indicator.
     */
    private boolean mcur_songisnetsongflag = false;
    /**
     * Per-play-type switches set by showPlayerView and startPlayer. updatePlayerView only fills
     * the next-song, vocal, highest-score and score-digit areas when the matching switch is true.
     */
    private boolean mcur_hasnextsong = true;
    private boolean mcur_hasvocal = true;
    private boolean mcur_hashighest = true;
    private boolean mcur_hascountscore = true;
    private boolean mcur_hasaudioprocess = false;

    /**
     * Furthest play position reached, in ms, tracked by updatePlayerView. It is used as the song
     * length on the score page and for the review bar, and it is stored with the record.
     */
    private long mcur_songstoptime = 0;
    /**
     * First positive total time reported by the player for this song; setPlayerPlayPara resets it
     * to 0.
     */
    private long mcur_songtotaltime = 0;
    /**
     * Wall-clock start of an MV recording review, because the review bar for MV songs is driven by
     * elapsed real time rather than by the player position.
     */
    private long mcur_mvplaybartime = 0;

    private boolean m_recNeedSave = false; // 录音文件需要保存
    private boolean m_recFileSaved = false; // 录音文件是否已保存
    /**
     * Music stream volume read in onCreate. setPlayerPlayPara and onStop write it back, because
     * the hardware-decoded MV path can set that stream to 0.
     */
    private int m_backupVol = 0;
    /**
     * Pending flag for the delayed MV recording start. stop() clears it, so a stop during the
     * delay cancels the start.
     */
    private boolean m_playRecDelay = false;
    /**
     * When true, getScorePageScore returns a fixed 60.
     */
    private boolean m_testmode = false;

    private Animation m_Alpha;

    private SensorManager sensorManager = null;

    /**
     * Whether MV video should be hardware decoded, read from the HWDECODE setting. msg_playmv_err
     * clears it to fall back to software decoding.
     */
    private boolean m_hwdecode = false;
    /**
     * Action to take when the player's stop event arrives: 1 replay, 2 next, 3 leave. It is set by
     * stop(reason) and kept only when MKPlayer.stop returns non-zero.
     */
    private int m_stopReason = 0;
    /**
     * Decides the last branch of playNext: 1 leaves the activity, 2 starts the next queued song
     * and then goes back to 1.
     */
    private int m_BackType = 1;

    private AudioManager m_AudioManager;

    private UdpService m_UdpService;

    private PlayerQuery m_PlayerQuery;
    private BannerQuery m_BannerQuery;
    private MKMusQuery m_MusQuery;
    private List<Banner> m_AdBanners;
    private View m_AdView;
    private MKNetImageView m_AdImageView;
    private MKButton m_AdSkipButton;
    private MKTextView m_AdTipView;
    private View m_AdLeft;
    private View m_AdRight;
    /**
     * Index of the banner on show. The ad key listener keeps it within 0..size-1.
     */
    private int m_AdPostion;
    private SongItem mcur_SongItem;

    private String m_UserName;
    private String m_Channel;

    /**
     * Download of the duet track in "together" mode. While it is non-null, updatePlayerView shows
     * its percentage and stopActivity cancels it.
     */
    MKDownloadTask taskDL = null;
    /**
     * Set when play() was called before the stream URL arrived; the MUS_TOKEN data-ready handler
     * then calls play().
     */
    private boolean m_IsNeedPlay = false;

    /**
     * Message codes for mobileMsgHandler: hide the flower, hide the drawing image, delete the
     * drawing file.
     */
    private static final int MOBILE_MSG_HIDE_FLOWER = 1;
    private static final int MOBILE_MSG_HIDE_TUYA = 2;
    private static final int MOBILE_MSG_DELETE_TUYA = 3;

    /**
     * Usage limits from MKAppLimit. It stays null until the query listener fires, and the trial
     * and ad checks treat null as no limit on ads.
     */
    private AppLimit m_AppLimit;
    private MKAppLimit m_AppLimitQuery;
    /**
     * Set once the trial-time limit has stopped the song, so updatePlayerView does not stop it
     * again. The next button and onDestroy clear it.
     */
    private boolean m_IsShowLimit;
    /**
     * Set by the storage-change broadcast so that stopActivity returns to ActivityMain instead of
     * to the previous screen.
     */
    private boolean m_IsPlug;

    /**
     * Image view that shows a drawing file received from the phone for 5 seconds.
     */
    private MKImageView m_TuYaView;

    @Override
    protected void onStart() {
        MKLog.w(null, TAG + " onStart Begin");
        super.onStart();

        m_activityStarted = true;
        // Paired with stopTMAudio in onStop; onDestroy stops it as well if the activity is still
        // flagged as started.
        MKPlayer.startTMAudio();
        if (m_activityPaused == true) {
            if (MKPlayer.isMusPlayer()) {
                boolean is_paused = resume();
                if (is_paused == false) {
                    finish();
                } else {
                    // Background video or pictures were stopped in onStop, so they are started
                    // again after resuming.
                    playBgv();
                }
            }
        } else {
            startPlayer();
        }

        MKLog.w(null, TAG + " onStart End");
    }

    @Override
    protected void onStop() {
        MKLog.w(null, TAG + " onStop Begin");

        // The hardware-decoded MV path in setPlayerPlayPara can mute the music stream, so the
        // volume saved at creation is put back before leaving.
        m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_backupVol, 0);

        m_activityStarted = false;
        if (!ActivityPlayerKK.m_activityStarted) {
            if (m_activityPaused == true) {
                // An MV song is stopped outright; a music song is only paused, with its background
                // stopped, so that onStart can resume it.
                if (MKPlayer.isMVPlayer()) {
                    stop(0);
                } else {
                    pause();
                    MKPlayer.stopBgv();
                }
            } else {
                // Not paused means a full stop, which also saves or drops the recording through
                // stopPlayer.
                stopPlayer();
            }
        }
        MKPlayer.stopTMAudio();
        // If the Home key caused the stop, the KKE audio path is switched off.
        if (IMKSystem.HomeKeyPressed == true) {
            MKKKEDev.audioSwitch(false, this);
        }

        MKLog.w(null, TAG + " onStop End");
        super.onStop();
    }

    @Override
    protected void onResume() {
        MKLog.w(null, TAG + " onResume Begin");
        super.onResume();

        m_activityPaused = false;

        MKLog.w(null, TAG + " onResume End");
    }

    @Override
    protected void onPause() {
        MKLog.w(null, TAG + " onPause Begin");

        m_activityPaused = true;
        super.onPause();

        MKLog.w(null, TAG + " onPause End");
    }

    @Override
    protected void onDestroy() {
        MKLog.debug(TAG + " onDestroy");

        // Remote commands from the phone stop arriving here.
        MKUdpService.setPlayerEventCallBack(null);

        if (m_activityStarted == true) {
            MKPlayer.stopTMAudio();
        }

        // The player is not stopped while ActivityPlayerKK reports itself started, matching
        // onStop.
        if (!ActivityPlayerKK.m_activityStarted) {
            stopPlayer();
        }

        // Each event name registered in onCreate is set back to null.
        MKPlayer.setEventCallback("stop", null);
        MKPlayer.setEventCallback("play", null);
        MKPlayer.setEventCallback("pause", null);
        MKPlayer.setEventCallback("error", null);
        MKPlayer.setEventCallback("savefile", null);

        JavaVideoLib.setOnErrListener(null);
        JavaVideoLib.setView(null, null);
        MediaPlayerLib.myListener = null;
        MediaPlayerLib.SetMediaSurface(null, null);

        GlobalVar.handler = null;
        m_FlowerView.unregSensor(sensorManager);

        this.unregisterReceiver(broadcastReceiver);

        // Removes pending retries, refresh loops and hide timers so none of them runs after
        // destruction.
        activityMsgHandler.removeCallbacksAndMessages(null);
        netMsgHandler.removeCallbacksAndMessages(null);
        mobileMsgHandler.removeCallbacksAndMessages(null);
        m_volumHandler.removeCallbacksAndMessages(null);

        m_IsShowLimit = false;

        mMediaView = null;
        mkaraokeview = null;
        mkaraokerender = null;

        m_FlowerView.unregSensor(sensorManager);
        m_FlowerView.uninit();
        m_FlowerView = null;
        m_MKBottomMenu.uninit();
        m_MKTunningMenu.uninit();
        sensorManager = null;

        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        MKLog.debug("TAG + onRestart ");
        super.onRestart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_stopActivity = false;

        // Listens for KKE device plug and unplug, USB storage changes and master volume and mute
        // changes; broadcastReceiver handles each of these actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("path.kkedev.plugout"); // 监听kke设备拔出事件
        filter.addAction("path.kkedev.plugin"); // 监听kke设备插入事件
        filter.addAction("path.usb.storagechange.action");

        filter.addAction(MASTER_VOLUME_CHANGED_ACTION);
        filter.addAction(MASTER_MUTE_CHANGED_ACTION);
        this.registerReceiver(broadcastReceiver, filter);

        // The same five player events go to eventCallback, and onDestroy sets each of them back to
        // null.
        MKPlayer.setEventCallback("stop", this);
        MKPlayer.setEventCallback("play", this);
        MKPlayer.setEventCallback("pause", this);
        MKPlayer.setEventCallback("error", this);
        MKPlayer.setEventCallback("savefile", this);

        MKPlayer.setViewVisible(MKPlayer.VIEW_ALL);
        MKPlayer.enableStaff(true);
        MKPlayer.enableLyric(true);

        // Pixel sizes used to scale the compound icons of the score-page buttons.
        m_IconWidth = (int) getResources().getDimension(R.dimen.px40);
        m_menulabeldelta = (int) getResources().getDimension(R.dimen.px4);
        m_audio_width = (int) getResources().getDimension(R.dimen.px94);
        m_audio_width_icon_width = (int) getResources().getDimension(R.dimen.px60);

        m_Channel = MKConfig.getStringValue("ChannelNum");

        m_AudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The starting music volume is kept in m_backupVol so it can be restored after a temporary
        // mute.
        m_backupVol = m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        MKLog.w(null, TAG + " onCreate Begin");

        setContentView(R.layout.activity_player);

        mMediaView = (SurfaceView) findViewById(R.id.surfaceViewMedia);
        MediaPlayerLib.myListener = this;
        mSurfaceHolder = mMediaView.getHolder();
        JavaVideoLib.setView(mMediaView.getContext(), mSurfaceHolder);
        JavaVideoLib.setOnErrListener(this);

        // The media surface hosts MV video and background video. The player's "video" views exist
        // only while the surface does; when it is destroyed an MV song is stopped, because it has
        // nowhere left to draw.
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.v(TAG, "surfaceChanged format=" + format + ", width=" + width + ", height="
                        + height);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.v(TAG, "surfaceCreated");
                // The native surface is handed over first, and then the background and main video
                // views are initialised on it.
                MediaPlayerLib.SetMediaSurface(holder.getSurface(), holder);
                MKPlayer.initBgvView("video");
                MKPlayer.initView("video");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v(TAG, "surfaceDestroyed");
                if (MKPlayer.isMVPlayer()) {
                    stop(0);
                } else {
                    MKPlayer.stopBgv();
                }
                // The views are released before the surface is cleared, the reverse of
                // surfaceCreated.
                MKPlayer.deinitBgvView("video");
                MKPlayer.deinitView("video");
                MediaPlayerLib.SetMediaSurface(null, null);
            }
        });

        // GL view for lyrics, staff and score; the renderer's callbacks arrive on this activity
        // through setRenderListener.
        mkaraokeview = (KaraokeView) findViewById(R.id.karaokeview);
        // Puts the GL surface above the media surface so that lyrics draw over the video.
        mkaraokeview.setZOrderMediaOverlay(true);
        mkaraokerender = new KaraokeRenderer();
        mkaraokerender.setRenderListener(this);
        mkaraokeview.setRenderer(mkaraokerender);

        m_FlowerView = (MKFlowerView) findViewById(R.id.activity_player_flower);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        m_FlowerView.regSensor(sensorManager);

        m_player_layout = findViewById(R.id.activity_player_page);
        m_title_cur_song = (MKTextView) findViewById(R.id.text_view_cursong);
        m_title_next_song = (MKTextView) findViewById(R.id.text_view_nextsong);
        m_title_vocal = (MKTextView) findViewById(R.id.text_view_vocal);
        m_Buffer_Loading = findViewById(R.id.buffer_loading);
        m_Buffer_Loading_Percent = (MKTextView) findViewById(R.id.buffer_loading_percent);
        m_title_highest_score_info = (MKTextView) findViewById(R.id.text_view_highestscore);
        m_title_score_bit0 = (MKImageView) findViewById(R.id.image_view_score0);
        m_title_score_bit1 = (MKImageView) findViewById(R.id.image_view_score1);
        m_title_score_bit2 = (MKImageView) findViewById(R.id.image_view_score2);
        m_title_score_label = (MKImageView) findViewById(R.id.image_view_score_label);

        m_score_layout = findViewById(R.id.activity_score_page);
        m_score_title_cur_song = (MKTextView) findViewById(R.id.score_text_view_cursong);
        m_scoremiddle_text_view_cursong = (MKTextView) findViewById(R.id.scoremiddle_text_view_cursong);
        m_score_title_next_song = (MKTextView) findViewById(R.id.score_text_view_nextsong);
        m_score_title_highest_score_info = (MKTextView) findViewById(R.id.score_text_view_highestscore);
        m_scoremiddle_text_view_compareother = (MKTextView) findViewById(R.id.scoremiddle_text_view_compareother);
        m_scoremiddle_text_view_recordsave = (MKTextView) findViewById(R.id.scoremiddle_text_view_recordsave);
        m_scoremiddle_title_score_bit0 = (MKImageView) findViewById(R.id.scoremiddle_image_view_score0);
        m_scoremiddle_title_score_bit1 = (MKImageView) findViewById(R.id.scoremiddle_image_view_score1);
        m_scoremiddle_title_score_bit2 = (MKImageView) findViewById(R.id.scoremiddle_image_view_score2);
        m_scoremiddle_title_score_label = (MKImageView) findViewById(R.id.scoremiddle_image_view_score_label);
        m_title_scoreex_layout_score = (RelativeLayout) findViewById(R.id.scoreex_layout_score);

        playbackSeekbar = (PlaybackSeekbar) findViewById(R.id.playBackSeekbar);
        playbackSeekbar.setPlaybackSeekbarListener(this);

        m_button_audioprocess = (MKButton) findViewById(R.id.scoremiddle_audioprocess_button);

        m_PauseView = findViewById(R.id.activity_player_pause);

        Drawable icon = getResources().getDrawable(R.drawable.mkplayer_menuitem_audioprocess_small);
        // Centres the icon in the wider audio button and keeps its aspect ratio. For example, with
        // widths of 94 and 60 the left edge is (94-60)/2 = 17 and the right edge is 60 + 17 = 77,
        // and the bottom is 60 times the icon's height/width ratio.
        icon.setBounds((m_audio_width - m_audio_width_icon_width) / 2, m_menulabeldelta, m_audio_width_icon_width
                + (m_audio_width - m_audio_width_icon_width) / 2,
                m_audio_width_icon_width * icon.getMinimumHeight() / icon.getMinimumWidth());
        m_button_audioprocess.setCompoundDrawables(icon, null, null, null);
        m_button_audioprocess.setOnClickListener(buttonAudioProcessOnClickListener);

        icon = getResources().getDrawable(R.drawable.mkplayer_menuitem_replay_small);
        icon.setBounds(0, m_menulabeldelta, m_IconWidth, m_IconWidth * icon.getMinimumHeight() / icon.getMinimumWidth());
        m_button_repeat = (MKButton) findViewById(R.id.scoremiddle_repeat_button);
        m_button_repeat.setCompoundDrawables(icon, null, null, null);
        m_button_repeat.setOnClickListener(buttonRepeatOnClickListener);

        m_button_next = (MKButton) findViewById(R.id.scoremiddle_nextsong_button);
        m_button_next.setOnClickListener(buttonNextOnClickListener);

        m_button_save = (MKButton) findViewById(R.id.scoremiddle_save_button);
        icon = getResources().getDrawable(R.drawable.mkplayer_menuitem_save_small);
        icon.setBounds(0, m_menulabeldelta, m_IconWidth, m_IconWidth * icon.getMinimumHeight() / icon.getMinimumWidth());
        m_button_save.setCompoundDrawables(icon, null, null, null);
        m_button_save.setOnClickListener(buttonSaveOnClickListener);

        m_button_upload = (MKButton) findViewById(R.id.scoremiddle_upload_button);
        icon = getResources().getDrawable(R.drawable.mkplayer_menuitem_upload_small);
        icon.setBounds(0, m_menulabeldelta, m_IconWidth, m_IconWidth * icon.getMinimumHeight() / icon.getMinimumWidth());
        m_button_upload.setCompoundDrawables(icon, null, null, null);
        m_button_upload.setOnClickListener(buttonUploadOnClickListener);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The intent carries a list of label descriptors next to the values. For type 0 the
            // label names a String extra, which is copied into the matching field.
            ArrayList<MKActivityManager.MKUserActivityInfo> AllDisplayOutputInfo = bundle.getParcelableArrayList("USER_LABEL");
            if (AllDisplayOutputInfo != null) {
                MKActivityManager.MKUserActivityInfo tDisplayOutputInfo;
                for (MKActivityManager.MKUserActivityInfo anAllDisplayOutputInfo : AllDisplayOutputInfo) {
                    tDisplayOutputInfo = anAllDisplayOutputInfo;
                    if (tDisplayOutputInfo.getinfotype() == 0) {
                        String value = bundle.getString(tDisplayOutputInfo.getlabel());
                        if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_SONGPATH")) {
                            mcur_songpath = value;
                        } else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_RECPATH")) {
                            mcur_recpath = value;
                        } else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_PLAYTYPE")) {
                            mcur_playtype = value;
                        } else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_PLAYCMD")) {
                            mcur_playcmd = value;
                        } else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_PLAYNAME")) {
                            mcur_playname = value;
                        } else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_PLAYINDEX")) {
                            // Numeric labels go through Integer.parseInt, which throws
                            // NumberFormatException if the value is not a number.
                            mcur_playsongindex = Integer.parseInt(value);
                        } else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_RECINDEX")) {
                            mcur_recsongindex = Integer.parseInt(value);
                        } else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_RECACCOMVOL")) {
                            mcur_recaccomvol = Integer.parseInt(value);
                        } else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_RECVOCALVOL")) {
                            mcur_recvocalvol = Integer.parseInt(value);
                        } else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_RECECHO")) {
                            mcur_rececho = Integer.parseInt(value);
                        } else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_RECREVERB")) {
                            mcur_recreverb = Integer.parseInt(value);
                        } else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_RECTONE")) {
                            mcur_rectone = Integer.parseInt(value);
                        } else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_RECDUET")) {
                            mcur_recduetfrom = Integer.parseInt(value);
                        } else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_PLAYSHAREINDEX")) {
                            mcur_playsharesongindex = Integer.parseInt(value);
                        } else if (tDisplayOutputInfo.getlabel().equals("MK_MSG_CUR_USERNAME")) {
                            m_UserName = value;
                        }
                    } else if (tDisplayOutputInfo.getinfotype() == 1) {
                        bundle.getParcelable(tDisplayOutputInfo.getlabel());
                    } else if (tDisplayOutputInfo.getinfotype() == 2) {
                        bundle.getParcelableArray(tDisplayOutputInfo.getlabel());
                    }
                }
            }
        }

        m_PlayerQuery = new PlayerQuery(this, this);
        m_MusQuery = new MKMusQuery(this, this, MUS_TOKEN);
        // In "normal" mode with no path given, the song comes from the play queue. A missing local
        // file means streaming, which needs the network; otherwise the activity leaves at once.
        if (mcur_playtype.equals("normal")) {
            if (mcur_songpath == null) {
                // Takes the next queued item. If the queue is empty the activity finishes without
                // playing.
                mcur_SongItem = m_PlayerQuery.m_GetNextSongAddErase();
                if (mcur_SongItem == null) {
                    MKLog.debug("GetInfo zzzz mcur_SongItem == null");
                    finish();

                    return;
                } else {
                    MKLog.debug("GetInfo mcur_SongItem = " + mcur_SongItem);
                    mcur_playname = mcur_SongItem.getM_SongName();
                    MKLog.debug("GetInfo mcur_playname = " + mcur_playname);
                    mcur_playsongindex = mcur_SongItem.getM_SongIndex();
                    MKLog.debug("GetInfo mcur_playsongindex = " + mcur_playsongindex);
                    mcur_songpath = m_PlayerQuery.m_GetSongPath(mcur_playsongindex, 0);
                    MKLog.debug("GetInfo mcur_songpath = " + mcur_songpath);

                    // If there is no local copy the song streams, and the local path becomes the
                    // save target. For example, a path p gets p + ".tmp" as the temporary file
                    // written during playback, and getMusUrl supplies the URL, which may arrive
                    // later through MUS_TOKEN.
                    File file = new File(mcur_songpath);
                    if (!file.exists()) {
                        if (MKNetConnect.isNetWorkAvailable(this.getActivity()) == false) {
                            mcur_netsavepath = null;
                            mcur_netsavepathtmp = null;
                            MKToast.makeText_2(this.getActivity(), this.getActivity().getResources().getString(R.string.mkactivity_net_error),
                                    Toast.LENGTH_LONG).show();
                            stopActivity();
                            mcur_songisnetsongflag = false;
                            MKLog.debug("Network not available");
                            return;
                        } else {
                            mcur_netsavepath = mcur_songpath;
                            mcur_netsavepathtmp = mcur_songpath + ".tmp";
                            mcur_songpath = m_MusQuery.getMusUrl(mcur_playsongindex, false);
                            mcur_songisnetsongflag = true;
                            MKLog.debug("GetInfo mcur_songpath = " + mcur_songpath);
                        }
                    } else {
                        mcur_netsavepath = null;
                        mcur_netsavepathtmp = null;
                        mcur_songisnetsongflag = false;
                    }

                    // A record entry is created for this performance; the returned path is where
                    // the microphone recording is written.
                    mcur_recpath = m_PlayerQuery.m_AddRecordSong(mcur_playsongindex, 0, -1, mcur_SongItem.getM_SongName(), mcur_SongItem
                            .getM_SingerName(), String.valueOf(UserUtil.m_UserId), mcur_songpath);

                    MKLog.debug("GetInfo mcur_recpath = " + mcur_recpath);
                }
            }
        } else if (mcur_playtype.equals("playrec")) {
            // Replaying a recording still needs the accompaniment, resolved the same way as a
            // normal song: a local file, or a stream that needs the network.
            File file = new File(mcur_songpath);
            if (!file.exists()) {
                if (MKNetConnect.isNetWorkAvailable(this.getActivity()) == false) {
                    mcur_netsavepath = null;
                    mcur_netsavepathtmp = null;
                    MKToast.makeText_2(this.getActivity(), this.getActivity().getResources().getString(R.string.mkactivity_net_error),
                            Toast.LENGTH_LONG).show();
                    stopActivity();
                    mcur_songisnetsongflag = false;
                    MKLog.debug("Network not available");
                    return;
                } else {
                    mcur_netsavepath = mcur_songpath;
                    mcur_netsavepathtmp = mcur_songpath + ".tmp";
                    mcur_songpath = m_MusQuery.getMusUrl(mcur_playsongindex, false);
                    mcur_songisnetsongflag = true;
                    MKLog.debug("GetInfo mcur_songpath = " + mcur_songpath);
                }
            } else {
                mcur_netsavepath = null;
                mcur_netsavepathtmp = null;
                mcur_songisnetsongflag = false;
            }

            // The live mix settings are saved before the recording's own settings replace them, so
            // stopActivity can restore them.
            mcur_recaccomvolbak = MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM);
            mcur_rectonebak = MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TONE);
            mcur_recmicbak = MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL);
            mcur_recvocalvolbak = MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_REC);
            mcur_recechobak = MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ECHO);
            mcur_recreverbbak = MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_REVERB);

            MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM, mcur_recaccomvol);
            MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_REC, mcur_recvocalvol);
            // The mic level is set to the recorded vocal volume as well, so both follow the
            // recording.
            MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_MICL, mcur_recvocalvol);
            MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_ECHO, mcur_rececho);
            MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_REVERB, mcur_recreverb);
            MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_TONE, mcur_rectone);
        } else if (mcur_playtype.equals("together")) {
            // Duet mode uses the song's variant 1 file. If it is absent it is downloaded to that
            // path, with mcur_songpath from the intent as the download source; startPlayer starts
            // the task.
            String duetpath = m_PlayerQuery.m_GetSongPath(mcur_playsongindex, 1);
            MKLog.debug("GetInfo duet_songpath = " + duetpath);

            File file = new File(duetpath);
            if (!file.exists()) {
                if (MKNetConnect.isNetWorkAvailable(this) == false) {
                    mcur_netsavepath = null;
                    mcur_netsavepathtmp = null;
                    Toast.makeText(this, getResources().getString(R.string.mkactivity_net_error), Toast.LENGTH_LONG).show();
                    stopActivity();
                    return;
                } else {
                    mcur_netsavepath = duetpath;
                    mcur_netsavepathtmp = duetpath + ".tmp";
                    MKLog.debug("GetInfo mcur_songpath = " + mcur_songpath);
                }
            } else {
                // The duet file exists, so it is played directly and no download is needed.
                mcur_songpath = duetpath;
                mcur_netsavepath = null;
                mcur_netsavepathtmp = null;
            }

            // The duet record carries the shared song index and the name from the intent rather
            // than a queue item.
            mcur_recpath = m_PlayerQuery.m_AddRecordSong(mcur_playsongindex, 0, mcur_playsharesongindex, mcur_playname, m_UserName,
                    String.valueOf(UserUtil.m_UserId), mcur_songpath);
        }

        m_score_layout.setBackgroundResource(IMKConfigInterface.getActivitySkin());

        // Both menus post to activityMsgHandler. The tuning menu is created after m_UdpService is
        // assigned.
        m_MKBottomMenu = new MKPlayerBottomMenu();
        m_MKBottomMenu.setListener(this);
        m_MKBottomMenu.createMenu(this, activityMsgHandler);

        // Needed by onTunningItemPosChanged, which createMenu below already calls while a renderer renders.
        m_UdpService = MKUdpService.getUdpService();
        m_MKTunningMenu = new MKPlayerSideTunning();
        m_MKTunningMenu.setListener(this);
        m_MKTunningMenu.createMenu(this, activityMsgHandler);

        m_next_song_label = this.getActivity().getResources().getString(R.string.mkactivity_next_song_hint);
        m_highest_score_label = this.getActivity().getResources().getString(R.string.mkactivity_highest_score_next_song_hint);
        m_vocal_off_label = this.getActivity().getResources().getString(R.string.mkactivity_vocal_close);
        m_vocal_on_label = this.getActivity().getResources().getString(R.string.mkactivity_vocal_open);
        m_vocal_follow_label = this.getActivity().getResources().getString(R.string.mkactivity_vocal_follow);
        m_vocal_idle_label = "";

        // Only a normal-mode MV song starts as "video"; play() and playRec() set the type again
        // for each song.
        if (isMVSong() && mcur_playtype.equals("normal")) {
            MKPlayer.setPlayerType("video");
        } else {
            MKPlayer.setPlayerType("mus");
        }

        m_AdView = findViewById(R.id.player_ad);
        m_AdLeft = findViewById(R.id.ad_left);
        m_AdRight = findViewById(R.id.ad_right);
        m_AdImageView = (MKNetImageView) findViewById(R.id.ad_image_view);
        m_AdTipView = (MKTextView) findViewById(R.id.player_ad_tip);
        m_AdSkipButton = (MKButton) findViewById(R.id.player_ad_skip);
        // Skipping the ad runs the same path as the next-song button.
        m_AdSkipButton.setOnClickListener(buttonNextOnClickListener);
        // While the ad page has focus on the skip button, left and right page through the banners,
        // and up, down and menu are consumed so that focus stays put.
        m_AdSkipButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (m_AdBanners != null && m_AdBanners.size() > 0) {
                                m_AdPostion++;
                                // Example with 3 banners: from position 1, Right moves to 2, the
                                // last one, so the right arrow hides and the left arrow shows.
                                // Right again gives 3, which is clamped back to 2 with no redraw.
                                if (m_AdPostion >= m_AdBanners.size()) {
                                    m_AdPostion = m_AdBanners.size() - 1;
                                } else {
                                    if (m_AdPostion == (m_AdBanners.size() - 1)) {
                                        if (m_AdRight.getVisibility() == View.VISIBLE) {
                                            m_AdRight.clearAnimation();
                                            m_AdRight.setVisibility(View.INVISIBLE);
                                        }
                                    }

                                    if (m_AdLeft.getVisibility() == View.INVISIBLE) {
                                        m_AdLeft.startAnimation(m_Alpha);
                                        m_AdLeft.setVisibility(View.VISIBLE);
                                    }

                                    showBanner();
                                }
                            }
                            return true;
                        // Mirror of the right key: position 0 hides the left arrow, any move to
                        // the left shows the right arrow, and a move below 0 is clamped without a
                        // redraw.
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (m_AdBanners != null && m_AdBanners.size() > 0) {
                                m_AdPostion--;
                                if (m_AdPostion < 0) {
                                    m_AdPostion = 0;
                                } else {
                                    if (m_AdPostion == 0) {
                                        if (m_AdLeft.getVisibility() == View.VISIBLE) {
                                            m_AdLeft.clearAnimation();
                                            m_AdLeft.setVisibility(View.INVISIBLE);
                                        }
                                    }

                                    if (m_AdRight.getVisibility() == View.INVISIBLE) {
                                        m_AdRight.startAnimation(m_Alpha);
                                        m_AdRight.setVisibility(View.VISIBLE);
                                    }

                                    showBanner();
                                }
                            }
                            return true;
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_MENU:
                            return true;
                    }
                }
                return false;
            }
        });

        // Commands from the phone. Play-control commands act only while the renderer is running;
        // volume commands apply at any time and update the tuning slider to match.
        MKUdpService.setPlayerEventCallBack(new MKUdpService.PlayerEventCallBack() {
            @Override
            public void repeatSing() {
                if (KaraokeRenderer.isRendering()) {
                    replay();
                }
            }

            @Override
            public void playNext() {
                if (KaraokeRenderer.isRendering()) {
                    // The remote skip goes straight to playNext with back type 2, without the
                    // stop(2) that the bottom menu's skip uses.
                    m_BackType = 2;
                    ActivityPlayer.this.playNext();
                }
            }

            @Override
            public void changeSingerStatus() {
                if (KaraokeRenderer.isRendering()) {
                    // The returned state picks the hint; MV songs get a generic change hint
                    // instead of on/off.
                    int ret = MKActivityPlayerInterface.sendCmdVocalChange();
                    if (ret == MKActivityPlayerInterface.music_vocal_off) {
                        if (isMVSong()) {
                            MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.mkactivity_vocal_change),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.mkactivity_vocal_close_toasthint),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (ret == MKActivityPlayerInterface.music_vocal_on) {
                        if (isMVSong()) {
                            MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.mkactivity_vocal_change),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.mkactivity_vocal_open_toasthint),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    // 刷新播放界面
                    activityMsgHandler.sendEmptyMessageDelayed(MKActivityPlayerInterface.msg_reflash_ui, 0);
                }
            }

            @Override
            public void changePlayStatus(String status) {
                // Toggles pause on the player state and keeps the pause icon in step, then
                // refreshes the title bar at once.
                if (KaraokeRenderer.isRendering()) {
                    if (MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying)) {
                        MKPlayer.pause();
                        m_PauseView.setVisibility(View.VISIBLE);
                    } else {
                        MKPlayer.resume();
                        m_PauseView.setVisibility(View.INVISIBLE);
                    }
                    activityMsgHandler.sendEmptyMessageDelayed(MKActivityPlayerInterface.msg_reflash_ui, 0);
                }
            }

            @Override
            public void changeMicVol(int vol) {
                // saveVol returns the stored level, which is scaled by the system volume
                // percentage before it reaches the player. For example, 80 at 50 % gives 40. The
                // mic level drives both the mic and the recording channel.
                int systemVolume = getSystemVolume();
                int value = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_MICL, vol, true);
                MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICL, value * systemVolume / 100);
                MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REC, value * systemVolume / 100);
                m_MKTunningMenu.setProgress(MKConfigManager.PLY_CMD_SETVOL_MICL, value);
            }

            @Override
            public void changeEchoVol(int vol) {
                // Echo is not scaled by the system volume.
                int value = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, vol, true);
                MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, value);
                m_MKTunningMenu.setProgress(MKConfigManager.PLY_CMD_SETVOL_ECHO, value);
            }

            @Override
            public void changeAccompanyVol(int vol) {
                int systemVolume = getSystemVolume();
                int value = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, vol, true);
                MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, value * systemVolume / 100);
                m_MKTunningMenu.setProgress(MKConfigManager.PLY_CMD_SETVOL_ACCOM, value);
            }

            @Override
            public void sendFlower() {
                // Removing the pending hide first restarts the 5-second timer when flowers arrive
                // in quick succession.
                m_FlowerView.setVisibility(View.VISIBLE);
                mobileMsgHandler.removeMessages(MOBILE_MSG_HIDE_FLOWER);
                mobileMsgHandler.sendEmptyMessageDelayed(MOBILE_MSG_HIDE_FLOWER, 5 * 1000);
            }

            @Override
            public void applause() {
                // Plays the applause effect file over the song.
                String realTongSoundFilePath = NativePath.getApplauseFilePath(ActivityPlayer.this);
                MKPlayer.playEffectMusic(realTongSoundFilePath);
            }

            @Override
            public void fileOver(String filePath) {
                // A new image cancels the pending hide so it gets a full 5 seconds; the file
                // itself is deleted after 3 seconds by MOBILE_MSG_DELETE_TUYA.
                mobileMsgHandler.removeMessages(MOBILE_MSG_HIDE_TUYA);

                // 设置传来的图片路径
                Picasso.with(getApplicationContext()).load(new File(filePath)).into(m_TuYaView);
                // 将图片放置到界面的最前
                m_TuYaView.bringToFront();
                // 设置图片显示可见
                m_TuYaView.setVisibility(View.VISIBLE);
                // 5秒后界面隐藏
                mobileMsgHandler.sendEmptyMessageDelayed(MOBILE_MSG_HIDE_TUYA, 5 * 1000);

                // 延时一段时间删除文件
                Message msg = mobileMsgHandler.obtainMessage(MOBILE_MSG_DELETE_TUYA, filePath);
                mobileMsgHandler.sendMessageDelayed(msg, 3 * 1000);

            }
        });

        // Exposes this activity's handler through GlobalVar; onDestroy sets it back to null.
        GlobalVar.handler = activityMsgHandler;

        m_TuYaView = (MKImageView) findViewById(R.id.player_tuya);

        // The limit query answers asynchronously, so m_AppLimit is null until onQuerySuccess runs.
        m_AppLimitQuery = MKAppLimit.getInstance(this.getApplicationContext());
        m_AppLimitQuery.setListener(new MKAppLimit.AppLimitListener() {
            @Override
            public void onQuerySuccess(AppLimit appLimit) {
                MyLog.d(TAG, "----->m_AppLimit:" + appLimit.toString());
                m_AppLimit = appLimit;
            }
        });
        m_AppLimitQuery.getAppLimit();

        // The bottom menu opens on entry and m_MenuHandler closes it after MENU_DELAY ms.
        m_MKBottomMenu.setMenuHandler(m_MenuHandler, MENU_DELAY);
        openMenu(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (MKActivity.getInstance() == null) {
            return false;
        }

        Message message = Message.obtain();
        Bundle data = new Bundle();

        MKLog.w(TAG, "onKeyDown keyCode = " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                openMenu(false);
                return true;
            case KeyEvent.KEYCODE_MENU:
                // 底部菜单类型
                int type = 0;
                int extype = 0;
                if (mcur_playtype.equals("normal")) {
                    if ("KK26".equals(m_Channel)) {
                        type = 17895697;
                    } else {
                        type = 17895696;
                    }
                } else if (mcur_playtype.equals("playrec")) {
                    type = 1052688;
                    extype = 17;
                } else if (mcur_playtype.equals("together")) {
                    type = 1052688;
                } else {
                    type = 17895696;
                }
                m_MKBottomMenu.onKeyDown(keyCode, event, type, extype);
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;

        if (MKActivity.getInstance() == null) {
            return false;
        }

        Message message = Message.obtain();
        Bundle data = new Bundle();

        MKLog.debug("Activity dispatchKeyEvent keyCode = " + event.getKeyCode());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // 底部菜单类型及调音菜单类型
                int type, extype, tunningtype;
                if (mcur_playtype.equals("normal")) {
                    if ("KK26".equals(m_Channel)) {
                        type = 17895697;
                    } else {
                        type = 17895696;
                    }
                    extype = 0;
                    tunningtype = 69905;
                } else if (mcur_playtype.equals("playrec")) {
                    type = 1052688;
                    extype = 17;
                    tunningtype = 17826065;
                } else if (mcur_playtype.equals("together")) {
                    type = 1052688;
                    extype = 0;
                    tunningtype = 69905;
                } else {
                    type = 17895696;
                    extype = 0;
                    tunningtype = 69905;
                }

                if (false == m_MKBottomMenu.onKeyDown(event.getKeyCode(), event, type, extype)
                        && false == m_MKTunningMenu.onKeyDown(event.getKeyCode(), event, tunningtype)) {
                    m_backKeyPressed = true;
                    // Back type 1 makes playNext's last branch leave the activity rather than
                    // start another song.
                    m_BackType = 1;

                    MyLog.d(TAG, "------>keyback 1");
                    // On the ad or score page, or when replaying a recording, Back leaves. If stop
                    // returns 0 the activity is left at once; otherwise reason 3 stays set and
                    // msg_stop_song leaves when the stop event arrives.
                    if (m_isShowAdView || m_isShowScoreView || mcur_playtype.equals("playrec")) {
                        MyLog.d(TAG, "------>keyback 2");
                        if (stop(3) == 0) {
                            MyLog.d(TAG, "------>keyback 3");
                            stopActivity();
                        }
                    } else {
                        // During a song, Back stops with reason 2, and playNext then shows the ad
                        // page, the score page or leaves, depending on state.
                        MyLog.d(TAG, "------>keyback 4");
                        if (stop(2) == 0) {
                            MyLog.d(TAG, "------>keyback 5");
                            playNext();
                        }
                    }

                    return ret;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MKActivity.getInstance() == null) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!m_MKBottomMenu.isDialogExist()) {
                int type = 0;
                int extype = 0;
                if (mcur_playtype.equals("normal")) {
                    type = 17895696;
                } else if (mcur_playtype.equals("playrec")) {
                    type = 1052688;
                    extype = 17;
                } else if (mcur_playtype.equals("together")) {
                    type = 1052688;
                } else {
                    type = 17895696;
                }
                m_MKBottomMenu.onMenuOpened(type, extype);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onPlayBarChanged(int status) {
        long val = MKPlayer.getTotalTime() * status / 100;
        MKPlayer.seekTime((int) val);
    }

    @Override
    public void onPlayBarClicked(int which) {
        if (which == 0) {
            if (KaraokeRenderer.isRendering()) {
                Message message = Message.obtain();
                playBackRec();
                // 回放进度条更新
                message.what = MKActivityPlayerInterface.msg_reflash_playbackbar;
                activityMsgHandler.sendMessageDelayed(message, 200);
            }
        } else {
            playPause();
        }
    }

    @Override
    public void onTunningItemClicked(View v) {
        MKLog.w(TAG, String.format("onTunningItemClicked"));
        v.getId();
    }

    @Override
    public void onTunningItemPosChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (KaraokeRenderer.isRendering()) {
            int value;
            int systemVolume = getSystemVolume();

            MKLog.w(null, "onTunningItemPosChanged : id = " + seekbar.getId());
            MKLog.w(null, "onTunningItemPosChanged : value = " + progress);
            MKLog.w(null, "onTunningItemPosChanged : systemVolume = " + systemVolume);
            switch (seekbar.getId()) {
                // Accompaniment is scaled by the system volume percentage; the phone gets the
                // unscaled stored value.
                case R.id.accompany_tunning:
                    value = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, progress, true);
                    MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, value * systemVolume / 100);
                    m_UdpService.changeAccompanyVol(value);
                    break;

                // One mic slider drives both the mic and the recording channel, with the same
                // scaling as accompaniment.
                case R.id.mic_tunning:
                    value = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_MICL, progress, true);
                    MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICL, value * systemVolume / 100);
                    MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REC, value * systemVolume / 100);
                    m_UdpService.changeMicVol(value);
                    break;

                // Echo and reverb (sound_tunning) are applied without system-volume scaling.
                case R.id.echo_tunning:
                    value = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, progress, true);
                    MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, value);
                    m_UdpService.changeEchoVol(value);
                    break;

                case R.id.sound_tunning:
                    value = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_REVERB, progress, true);
                    MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REVERB, value);
                    break;

                // Tempo cannot change for MV or duet songs, so the slider snaps back to 50.
                // Otherwise it applies only when audio is software decoded ("hwaudio" "0").
                case R.id.speed_tunning:
                    if (isMVSong()) {
                        MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.hint_mv_limit), Toast.LENGTH_SHORT)
                                .show();
                        m_MKTunningMenu.setProgress(MKConfigManager.PLY_CMD_SETVOL_TEMPO, 50);
                    } else if (mcur_playtype.equals("together")) {
                        MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.hint_chorus_limit),
                                Toast.LENGTH_SHORT).show();
                        m_MKTunningMenu.setProgress(MKConfigManager.PLY_CMD_SETVOL_TEMPO, 50);
                    } else {
                        if (MKPlayer.getPlayPara("hwaudio").equals("0")) {
                            // The slider is inverted: progress 30 is stored as tempo 70.
                            value = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO, 100 - progress, true);
                            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO, value);
                        }
                    }
                    break;

                // Tone and voice share one setting. Duet mode and hardware-decoded audio reject
                // the change and snap the slider back to 50.
                case R.id.tone_tunning:
                case R.id.voice_tunning:
                    if (mcur_playtype.equals("together")) {
                        MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.hint_chorus_limit),
                                Toast.LENGTH_SHORT).show();
                        m_MKTunningMenu.setProgress(MKConfigManager.PLY_CMD_SETVOL_TONE, 50);
                    } else {
                        if (MKPlayer.getPlayPara("hwaudio").equals("0")) {
                            value = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_TONE, progress, true);
                            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TONE, value);
                        } else {
                            MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.hint_hwdecode_invalid_opr),
                                    Toast.LENGTH_SHORT).show();
                            m_MKTunningMenu.setProgress(MKConfigManager.PLY_CMD_SETVOL_TONE, 50);
                        }
                    }
                    break;
            }
        }
    }

    private ActivityPlayer getActivity() {
        return this;
    }

    @Override
    public void onPlayerBottomButtonClicked(View v) {
        int id = v.getId();
        Message message = Message.obtain();

        switch (id) {
            // Reason 1 asks msg_stop_song to replay if the stop does not finish immediately.
            case R.id.repeat_button:
                if (KaraokeRenderer.isRendering()) {
                    if (stop(1) == 0) {
                        replay();
                    }
                }
                break;
            case R.id.skip_button:
                if (KaraokeRenderer.isRendering()) {
                    // Back type 2 makes playNext go on to the next song once the ad and score
                    // pages have been dealt with.
                    m_BackType = 2;
                    if (stop(2) == 0) {
                        playNext();
                    }
                }
                break;
            case R.id.playpause_button:
                // Pause, seek back and seek forward are refused for MV songs whose video is
                // hardware decoded.
                if (isMVSong() && MKPlayer.getPlayPara("hwvideo").equals("1")) {
                    MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.hint_hwdecode_invalid_opr),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (KaraokeRenderer.isRendering()) {
                        if (MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying)) {
                            MKPlayer.pause();
                            m_PauseView.setVisibility(View.VISIBLE);
                        } else {
                            MKPlayer.resume();
                            m_PauseView.setVisibility(View.INVISIBLE);
                        }
                        activityMsgHandler.sendEmptyMessageDelayed(MKActivityPlayerInterface.msg_reflash_ui, 0);
                    }
                }
                break;
            case R.id.vocal_button:
                if (KaraokeRenderer.isRendering()) {
                    int ret = MKActivityPlayerInterface.sendCmdVocalChange();
                    if (ret == MKActivityPlayerInterface.music_vocal_off) {
                        if (isMVSong()) {
                            MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.mkactivity_vocal_change),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.mkactivity_vocal_close_toasthint),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (ret == MKActivityPlayerInterface.music_vocal_on) {
                        if (isMVSong()) {
                            MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.mkactivity_vocal_change),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.mkactivity_vocal_open_toasthint),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    activityMsgHandler.sendEmptyMessageDelayed(MKActivityPlayerInterface.msg_reflash_ui, 0);
                }
                break;
            case R.id.stepback_button:
                if (isMVSong() && MKPlayer.getPlayPara("hwvideo").equals("1")) {
                    MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.hint_hwdecode_invalid_opr),
                            Toast.LENGTH_SHORT).show();
                } else {
                    stepBackward();
                }
                break;
            case R.id.stepforward_button:
                if (isMVSong() && MKPlayer.getPlayPara("hwvideo").equals("1")) {
                    MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.hint_hwdecode_invalid_opr),
                            Toast.LENGTH_SHORT).show();
                } else {
                    stepForward();
                }
                break;
            // Toggles the tuning panel, with the recording-playback layout in "playrec" mode.
            case R.id.tunning_button:
                if (m_MKTunningMenu.IsMenuOpened()) {
                    m_MKTunningMenu.onMenuClosed();
                } else {
                    if (mcur_playtype.equals("playrec")) {
                        m_MKTunningMenu.onMenuOpened(17826065);
                    } else {
                        m_MKTunningMenu.onMenuOpened(69905);
                    }
                }
                break;
            // Audio output choice dialog, created on first use and reused after. HDMI stores
            // position 1 and sets output 2; AV stores position 0 and sets output 1.
            case R.id.record_button:
                if (m_OutputDialog == null) {
                    m_OutputDialog = new MKTMChoiceOutputPlayerDialog();
                    m_OutputDialog.createMenu(getActivity());
                    m_OutputDialog.setMKChoiceOutputListener(new MKTMChoiceOutputDialog.MKTMChoiceOutputListener() {
                        @Override
                        public void onHdmiChoiced() {
                            MKConfigManager.saveFuncPos(MKConfigManager.UI_CMD_TMOUTPUT, 1);
                            if (MKKKEDev.TMAudioLib != null) {
                                MKKKEDev.TMAudioLib.setOutput(2);
                            }
                        }

                        @Override
                        public void onAVChoiced() {
                            MKConfigManager.saveFuncPos(MKConfigManager.UI_CMD_TMOUTPUT, 0);
                            if (MKKKEDev.TMAudioLib != null) {
                                MKKKEDev.TMAudioLib.setOutput(1);
                            }

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

                // The dialog is preselected from the stored position, 0 for AV and anything else
                // for HDMI.
                int position = MKConfigManager.loadFuncPos(MKConfigManager.UI_CMD_TMOUTPUT);
                if (position == 0) {
                    m_OutputDialog.setCurrentOutput("av");
                } else {
                    m_OutputDialog.setCurrentOutput("hdmi");
                }
                m_OutputDialog.onMenuOpened();

                break;
            // Opens the song list screen over the player.
            case R.id.prog_button:
                MKActivityEntry.getActivityManagerMethod().jumpActivity(getActivity(), MKActivityManager.FormID_MKActivityPlayer,
                        MKActivityManager.FormID_ActivityOwnSongHalf, null);
                break;
        }
    }

    @Override
    public void onMsgNotify(int what) {
        if (activityMsgHandler != null) {
            if (what == MSG_ID_MEDIACODEC_STOP) {
                Message message = Message.obtain();
                message.what = MKActivityPlayerInterface.msg_mediacodec_stop;
                activityMsgHandler.sendMessageDelayed(message, 200);
            }
        }
    }

    @Override
    public void onMsgNotify(int what, Object obj, String extra) {
        if (activityMsgHandler != null) {
            try {

                Bundle data = new Bundle();
                data.putString("TOKEN", extra);
                Message msg = new Message();
                msg.setData(data);
                msg.what = what;
                msg.obj = obj;

                netMsgHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static final String MASTER_VOLUME_CHANGED_ACTION = "android.media.MASTER_VOLUME_CHANGED_ACTION"; // 遥控器上的音量控制

    private static final String MASTER_MUTE_CHANGED_ACTION = "android.media.MASTER_MUTE_CHANGED_ACTION"; // 遥控器上的静音

    /** The volume value after a volume change request applies. */
    private static final String EXTRA_MASTER_VOLUME_VALUE = "android.media.EXTRA_MASTER_VOLUME_VALUE";

    /** The mute state after a mute change request applies. */
    private static final String EXTRA_MASTER_VOLUME_MUTED = "android.media.EXTRA_MASTER_VOLUME_MUTED";

    /**
     * Milliseconds before the bottom menu closes by itself after openMenu.
     */
    private static final int MENU_DELAY = 5000;

    /**
     * Static so that other screens can check it; it is true between onStart and onStop.
     */
    public static boolean m_activityStarted = false;

    /**
     * Pause icon over the player; it is shown while the player is paused from the menu or the
     * phone, and hidden by replay and playNext.
     */
    private View m_PauseView;

    @Override
    public int onRenderStart() {
        MKLog.w(TAG, "onRenderStart - begin");

        MKSystem.initGL(IMKSystem.screenWidth, IMKSystem.screenHeight);
        String imgfilename = IMKSystem.ResPlayerBgPath;
        // The picture file name follows the skin resource; a skin matching none of the three keeps
        // the bare directory path.
        if (IMKConfigInterface.getActivitySkin() == R.drawable.bg) {
            imgfilename += "/bg.png";
        } else if (IMKConfigInterface.getActivitySkin() == R.drawable.bg2) {
            imgfilename += "/bg2.png";
        } else if (IMKConfigInterface.getActivitySkin() == R.drawable.bg3) {
            imgfilename += "/bg3.png";
        }
        MKSystem.showScreenBgPic(imgfilename);

        MKPlayer.initView("mus");
        MKPlayer.initBgvView("picture");

        MKLog.w(TAG, "onRenderStart - end");
        return 0;
    }

    @Override
    public int onRenderStop() {
        MKLog.w(TAG, "onRenderStop - begin");

        m_activityPaused = false;
        MKPlayer.renderView();
        MKPlayer.renderView();
        MKPlayer.renderView();
        MKPlayer.renderView();

        MKPlayer.deinitBgvView("picture");
        MKPlayer.deinitView("mus");

        MKSystem.hideScreenBgPic();
        MKSystem.deinitGL();

        MKLog.w(TAG, "onRenderStop - end");
        return 0;
    }

    @Override
    public int onRenderer(int deltaTimeMs) {
        // 设置清除背景图的颜色
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // 清除颜色缓存与深度缓存
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        /* 画图片 */
        MKSystem.renderScreenBgPic();
        /* playerview 画图 */
        MKPlayer.renderView();

        // Each frame clears to transparent black and then draws the background picture first and
        // the player view on top.
        return 0;
    }

    @Override
    public int eventCallback(String eventName, int result) {
        if (MKActivity.getInstance() == null) {
            return 0;
        }

        MKLog.debug("eventCallback = " + eventName);
        if (eventName.equals("play")) {
            MKLog.debug("PLY_EVENT_PLAY ");
            Message message = Message.obtain();
            message.what = MKActivityPlayerInterface.msg_play_started;
            message.arg1 = result;
            activityMsgHandler.sendMessageDelayed(message, 200);
        } else if (eventName.equals("stop")) {
            MKLog.debug("PLY_EVENT_STOP");

            Message message = Message.obtain();
            message.what = MKActivityPlayerInterface.msg_stop_song;
            message.arg1 = result;

            if (MKPlayer.isEndedStop() == true) {
                message.arg2 = 1;
            } else {
                message.arg2 = 0;
            }

            activityMsgHandler.sendMessageDelayed(message, 200);
        } else if (eventName.equals("error")) {
            MKLog.debug("PLY_EVENT_ERROR");
            // A playback error discards the temporary and saved download files through
            // delDownloadedSong.
            delDownloadedSong();
        } else if (eventName.equals("savefile")) {
            // 保存下载的文件
            saveDownloadedSong(result);
        }
        return 0;
    }

    /**
     * Maps a digit 0..9 to its image; any other value gives 0, meaning no resource.
     */
    private int getCurScoreDrawableId(int score) {
        int retid = 0;

        switch (score) {
            case 0:
                retid = R.drawable.mkplayer_num_0;
                break;
            case 1:
                retid = R.drawable.mkplayer_num_1;
                break;
            case 2:
                retid = R.drawable.mkplayer_num_2;
                break;
            case 3:
                retid = R.drawable.mkplayer_num_3;
                break;
            case 4:
                retid = R.drawable.mkplayer_num_4;
                break;
            case 5:
                retid = R.drawable.mkplayer_num_5;
                break;
            case 6:
                retid = R.drawable.mkplayer_num_6;
                break;
            case 7:
                retid = R.drawable.mkplayer_num_7;
                break;
            case 8:
                retid = R.drawable.mkplayer_num_8;
                break;
            case 9:
                retid = R.drawable.mkplayer_num_9;
                break;
        }

        return retid;
    }

    /**
     * Runs once per activity: m_stopActivity is set after the first pass. It cancels the download,
     * writes back and restores the recording mix in "playrec" mode, stops playback and navigates
     * away.
     */
    private void stopActivity() {
        if (m_stopActivity == true) {
            return;
        }

        // 取消下载任务
        if (taskDL != null) {
            // Stops the duet download so that its callbacks do not act after leaving.
            taskDL.cancel();
            taskDL = null;
        }

        // 更新录音歌曲信息
        if (mcur_playtype.equals("playrec")) {
            // The current tuned values are stored on the recording, and then the configuration
            // saved in onCreate is put back for normal playback.
            m_PlayerQuery.m_UpdateRecordSongInfo(mcur_playsongindex, mcur_recsongindex, -1, -1,
                    -1, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM),
                    MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL),
                    MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ECHO),
                    MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_REVERB),
                    MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TONE), -1, -1);
            MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM, mcur_recaccomvolbak);
            MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_TONE, mcur_rectonebak);
            MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_MICL, mcur_recmicbak);
            MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_REC, mcur_recvocalvolbak);
            MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_ECHO, mcur_recechobak);
            MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_REVERB, mcur_recreverbbak);
        }

        // Closes the half-screen song list if it is open.
        ActivityOwnSongHalf.finishActivity();

        closePopMenu();
        m_stopActivity = true;

        // 停止播放背景视频
        MKPlayer.stopBgv();

        // stop(0) does not set a reason, so the stop event that follows triggers no replay or next
        // action.
        stop(0);

        // After a storage change the activity returns to the main screen instead of the previous
        // one.
        if (!m_IsPlug) {
            MKActivityEntry.getActivityManagerMethod().backToLastActivity(getActivity(), R.layout.activity_player);
        } else {
            m_IsPlug = false;
            Intent intent = new Intent(this, ActivityMain.class);
            MKActivityEntry.getActivityManagerMethod().backToActivity(getActivity(), R.layout.activity_player, intent);
        }
    }

    /**
     * Picks the bottom-menu layout from play type and channel, the same way the Menu key does.
     */
    private void openPopMenu() {
        // 底部菜单类型
        int type = 0;
        int extype = 0;

        if (mcur_playtype.equals("normal")) {
            if ("KK26".equals(m_Channel)) {
                type = 17895697;
            } else {
                type = 17895696;
            }
        } else if (mcur_playtype.equals("playrec")) {
            type = 1052688;
            extype = 17;
        } else if (mcur_playtype.equals("together")) {
            type = 1052688;
        } else {
            type = 17895696;
        }

        m_MKBottomMenu.openMenu(type, extype);
    }

    /**
     * Null checks allow this to run from stopActivity before onCreate has built the menus, for
     * example when the network check returns early.
     */
    private void closePopMenu() {
        if (m_MKBottomMenu != null) {
            m_MKBottomMenu.onMenuClosed();
        }
        if (m_MKTunningMenu != null) {
            m_MKTunningMenu.onMenuClosed();
        }
    }

    /**
     * Full stop used by onStop and onDestroy: background, player, then recording bookkeeping and
     * menus.
     */
    private void stopPlayer() {
        MKPlayer.stopBgv();
        stop(0);
        saveRecSong();

        // menu
        closePopMenu();
    }

    /**
     * Resets to the player page and queues the first action for the play type: play the song,
     * download the duet first, or play the recording. The queued messages retry every 200 ms until
     * the renderer is up.
     */
    private void startPlayer() {
        MKLog.w(null, "MKPlayerState = " + MKPlayer.getPlayState());

        stop(0);
        showPlayerView();
        // Only the "play" command starts anything; otherwise just the background and decode
        // settings below run.
        if (mcur_playcmd != null) {
            if (mcur_playcmd.equals("play")) {
                // Audio sweetening decides whether the score page offers the audio-process button;
                // "playrec" turns it off again below.
                mcur_hasaudioprocess = IMKConfigInterface.isgetaudiosweeteningon();

                if (mcur_playtype.equals("normal")) {
                    mcur_hasnextsong = true;
                    mcur_hasvocal = true;
                    if (isMVSong()) {
                        mcur_hashighest = false;
                        mcur_hascountscore = false;
                    } else {
                        mcur_hashighest = true;
                        mcur_hascountscore = true;
                    }

                    // 播放歌曲
                    activityMsgHandler.sendEmptyMessageDelayed(MKActivityPlayerInterface.msg_play_song, 500);
                } else if (mcur_playtype.equals("together")) {
                    mcur_hasnextsong = false;
                    mcur_hasvocal = false;
                    mcur_hashighest = false;
                    mcur_hascountscore = true;

                    // With no save path the duet file is already local and plays at once.
                    // Otherwise the download runs first, and its success posts
                    // msg_song_downloaded, which switches to the downloaded file.
                    if (mcur_netsavepath == null) {
                        activityMsgHandler.sendEmptyMessageDelayed(MKActivityPlayerInterface.msg_play_song, 500);
                    } else {
                        // 启动下载任务
                        taskDL = new MKDownloadTask(mcur_netsavepath, mcur_songpath,
                                new MKDownloadTask.OnCompleteListener() {

                                    @Override
                                    public void success() {
                                        ActivityPlayer.this.activityMsgHandler.sendEmptyMessageDelayed(MKActivityPlayerInterface.msg_song_downloaded, 0);
                                    }

                                    @Override
                                    public void error() {
                                        // A failed download removes any partial file at the save
                                        // path and leaves with a network error hint.
                                        File filesrc = new File(mcur_netsavepath);
                                        if (filesrc.exists()) {
                                            filesrc.delete();
                                        }

                                        MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.mkactivity_net_error),
                                                Toast.LENGTH_LONG).show();
                                        stopActivity();
                                    }
                                });
                        MKDownloadManager.execTask(taskDL);
                    }
                } else if (mcur_playtype.equals("playrec")) {
                    mcur_hasnextsong = false;
                    mcur_hasvocal = false;
                    mcur_hashighest = false;
                    mcur_hascountscore = false;
                    mcur_hasaudioprocess = false;

                    // 播放录音
                    activityMsgHandler.sendEmptyMessageDelayed(MKActivityPlayerInterface.msg_play_rec, 500);
                }
            }
        }
        // Hardware decoding is read from the configuration for each start.
        if (MKConfig.getValue("HWDECODE") == 1)
            m_hwdecode = true;
        else
            m_hwdecode = false;
        // The type set here serves the background start; play() sets the real type for the song.
        MKPlayer.setPlayerType("video");
        playBgv();
    }

    /**
     * Resets the page and switches for a new song. Tone is reset to 50 in normal and duet modes,
     * tempo to 50 in every mode, the score digits are cleared, the ad and score pages are hidden,
     * and the refresh loop starts.
     */
    private void showPlayerView() {
        if (mcur_playtype.equals("normal")) {
            mcur_hasnextsong = true;
            mcur_hasvocal = true;
            if (isMVSong()) {
                mcur_hashighest = false;
                mcur_hascountscore = false;
            } else {
                mcur_hashighest = true;
                mcur_hascountscore = true;
            }
            // saveVol stores 50 and the slider is moved to match, so a previous song's tone does
            // not carry over.
            MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_TONE, 50, true);
            m_MKTunningMenu.setProgress(MKConfigManager.PLY_CMD_SETVOL_TONE, 50);
        } else if (mcur_playtype.equals("together")) {
            mcur_hasnextsong = false;
            mcur_hasvocal = false;
            mcur_hashighest = false;
            mcur_hascountscore = true;
            MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_TONE, 50, true);
            m_MKTunningMenu.setProgress(MKConfigManager.PLY_CMD_SETVOL_TONE, 50);
        } else if (mcur_playtype.equals("playrec")) {
            mcur_hasnextsong = false;
            mcur_hasvocal = false;
            mcur_hashighest = false;
            mcur_hascountscore = false;
            mcur_hasaudioprocess = false;
        }

        // The tempo reset also applies in "playrec" mode.
        int ret2 = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO, 50, true);
        MKLog.w(null, "setSpeed = " + ret2);
        m_MKTunningMenu.setProgress(MKConfigManager.PLY_CMD_SETVOL_TEMPO, 50);

        m_title_score_bit2.setBackgroundDrawable(null);
        m_title_score_bit1.setBackgroundDrawable(null);
        m_title_score_bit0.setBackgroundDrawable(null);

        m_AdView.setVisibility(View.INVISIBLE);
        m_score_layout.setVisibility(View.INVISIBLE);
        m_player_layout.setVisibility(View.VISIBLE);

        m_isShowScoreView = false;
        m_isShowAdView = false;

        // 刷新播放界面
        activityMsgHandler.sendEmptyMessageDelayed(MKActivityPlayerInterface.msg_reflash_ui, 0);
    }

    /**
     * Fills the score page for the song just sung. It closes the menus, asks for the comparison
     * figure through getBeatData(true) and draws the score digits, the review bar and the
     * next-button label.
     */
    private void showScoreView() {
        int getbit;
        int bit0;
        int bit1;
        int bit2;
        int nowScore = getScorePageScore();
        closePopMenu();
        getBeatData(true);
        m_isShowScoreView = true;
        // The full page is built only on the first call after setPlayerPlayPara; later calls
        // update only the title texts.
        if (m_last_score_mode == false) {
            m_last_score_mode = true;

            m_scoremiddle_text_view_cursong.setText(getCurSongName());

            // Splits the score into digits. For example, 87 gives bit0 7, then 8 tens so bit1 8,
            // and 0 hundreds so bit2 is not drawn. A negative score skips the digits.
            getbit = nowScore / 1;
            bit0 = nowScore % 10;
            if (getbit >= 0) {

                getbit = nowScore / 10;
                bit1 = getbit % 10;
                if (getbit > 0) {

                    getbit = nowScore / 100;
                    bit2 = getbit % 10;
                    if (getbit > 0) {
                        m_scoremiddle_title_score_bit2.setBackgroundResource(getCurScoreDrawableId(bit2));
                        m_scoremiddle_title_score_bit2.setVisibility(View.VISIBLE);
                    }

                    m_scoremiddle_title_score_bit1.setBackgroundResource(getCurScoreDrawableId(bit1));
                    m_scoremiddle_title_score_bit1.setVisibility(View.VISIBLE);
                }

                m_scoremiddle_title_score_bit0.setBackgroundResource(getCurScoreDrawableId(bit0));

                m_scoremiddle_title_score_label.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.mkplayer_text_point));
            }

            if (mcur_hasaudioprocess == true) {
                m_button_audioprocess.setVisibility(View.VISIBLE);
            } else {
                m_button_audioprocess.setVisibility(View.INVISIBLE);
            }

            m_scoremiddle_text_view_recordsave.setVisibility(View.INVISIBLE);

            m_title_scoreex_layout_score.setVisibility(View.VISIBLE);

            MKLog.debug("UI show mcur_songstoptime = " + mcur_songstoptime);
            // The review bar appears only once some play time has been recorded.
            if (mcur_songstoptime != 0) {
                MKLog.debug("z MKTime.ms2Format_MM_SS(mcur_songstoptime) = " + MKTime.ms2Format_MM_SS(mcur_songstoptime));
                playbackSeekbar.setVisibility(View.VISIBLE);
                playbackSeekbar.setCurrentTime("00:00");
                playbackSeekbar.setTotalTime(MKTime.ms2Format_MM_SS(mcur_songstoptime));

                // The step is about 100 per 10 seconds of song. For example, 185000 ms gives
                // 185000/10000 = 18 and a step of 100/18 = 5. Songs of 10 s or less use 50.
                if (mcur_songstoptime > 10000) {
                    playbackSeekbar.setStep((int) (100 / (mcur_songstoptime / 10000)));
                } else {
                    playbackSeekbar.setStep(50);
                }
            } else {
                playbackSeekbar.setVisibility(View.INVISIBLE);
            }

            playbackSeekbar.setProgress(0);
            MKLog.debug("setProgress finish ");
            // With no next song the button reads as a prompt to pick a song instead of "next".
            if ((getNextSongName() == null)
                    || getActivity().getResources().getString(R.string.player_no_next_song).equals(getNextSongName())) {
                m_button_next.setText(getActivity().getResources().getString(R.string.mkactivityplayer_score_order_song_hint));
            } else {
                m_button_next.setText(getActivity().getResources().getString(R.string.mkactivityplayer_score_next_song_hint));
            }

            MKLog.debug("m_button_next set finish ");
            m_score_layout.setVisibility(View.VISIBLE);
            m_player_layout.setVisibility(View.INVISIBLE);
            m_AdView.setVisibility(View.INVISIBLE);
            MKLog.debug("m_score_layout m_player_layout set finish ");
        } else {
            m_score_title_cur_song.setText(getCurSongName());
            m_score_title_next_song.setText(m_next_song_label + getNextSongName());
            m_score_title_highest_score_info.setText(getHighestScoreInfo());
        }
    }

    /**
     * Hides the player and score pages and shows the ad page with focus on the skip button. The
     * fade animation is loaded once and shared by both arrows.
     */
    private void showAdView() {
        closePopMenu();
        m_score_layout.setVisibility(View.INVISIBLE);
        m_player_layout.setVisibility(View.INVISIBLE);
        m_AdView.setVisibility(View.VISIBLE);
        if (m_Alpha == null) {
            m_Alpha = AnimationUtils.loadAnimation(this, R.anim.box_alpha);
        }
        m_AdRight.startAnimation(m_Alpha);
        m_AdLeft.clearAnimation();
        m_AdLeft.setVisibility(View.INVISIBLE);
        m_AdView.bringToFront();
        m_AdSkipButton.requestFocus();
        m_isShowAdView = true;

        // The query is built once. getBanners may return an empty list at first, and the
        // BANNER_TOKEN data-ready message reloads it.
        if (m_BannerQuery == null) {
            m_BannerQuery = new BannerQuery(this, this, 10, 30, BANNER_TOKEN);
        }
        m_AdBanners = m_BannerQuery.getBanners();

        // The tip text follows BOXCHECKSTATE: 1 and 2 select two messages and any other value a
        // third.
        int res = MKConfig.getValue("BOXCHECKSTATE");
        if (res == 1) {
            m_AdTipView.setText(R.string.mkactivityplayer_ad_check_success);
        } else if (res == 2) {
            m_AdTipView.setText(R.string.mkactivityplayer_ad_check_error);
        } else {
            m_AdTipView.setText(R.string.mkactivityplayer_ad_check_not);
        }
        showBanner();
    }

    /**
     * Does nothing when the index is outside the list or the image URL is empty.
     */
    private void showBanner() {
        if (m_AdBanners != null && m_AdBanners.size() > m_AdPostion && m_AdPostion >= 0) {
            String url = m_AdBanners.get(m_AdPostion).getImgUrl();
            if (url != null && !"".equals(url)) {
                Picasso.with(getApplicationContext()).load(url).resizeDimen(R.dimen.px916, R.dimen.px464).into(m_AdImageView);
            }
        }
    }

    /**
     * One pass of the 500 ms refresh loop. It updates the download percentage, enforces the trial
     * limit, refreshes the titles, tracks the play position and total time, toggles the buffering
     * indicator and redraws the score digits when they change.
     */
    private void updatePlayerView() {
        /*******************************************************************************
         * 此处设置下载进度
         *******************************************************************************/
        if (taskDL != null) {
            // getPercent is taken as a fraction. For example, 0.437 is shown as 43 %.
            int percent = (int) (taskDL.getPercent() * 100);
            String spercent = getResources().getString(R.string.mkactivityplayer_song_downloading) + String.valueOf(percent) + "%";
            m_Buffer_Loading_Percent.setText(spercent);
        }

        String curstr;
        if (KaraokeRenderer.isRendering()) {
            // With a trial limit, the song is stopped once play time reaches the allowed time and
            // playNext runs. m_IsShowLimit keeps this from repeating, and the early return skips
            // the rest of the refresh.
            if (m_AppLimit != null) {
                if (m_AppLimit.getLimit() == 1) { // 限定试唱
                    if (m_AppLimit.getTime() <= MKPlayer.getPlayTime()) {
                        if (m_IsShowLimit == false) { // 尚未显示试唱时间到的界面
                            if (stop(2) == 0) {
                                ActivityPlayer.this.playNext();
                                m_IsShowLimit = true;
                            }
                        }
                        return;
                    }
                }
            }
            curstr = getCurSongName();
            m_title_cur_song.setText(curstr);

            if (mcur_hasnextsong == true) {
                curstr = m_next_song_label + getNextSongName();
                // Titles are set only when the text changes.
                if (!m_title_next_song.getText().toString().equals(curstr)) {
                    m_title_next_song.setText(curstr);
                }
            }

            if (mcur_hasvocal == true) {
                curstr = getVocalStatusName();

                if (!m_title_vocal.getText().toString().equals(curstr)) {
                    m_title_vocal.setText(curstr);
                }
            } else {
                m_title_vocal.setText("");
            }

            if (mcur_hashighest == true) {
                curstr = getHighestScoreInfo();

                if (!m_title_highest_score_info.getText().toString().equals(curstr)) {
                    m_title_highest_score_info.setText(curstr);
                }
            } else {
                m_title_highest_score_info.setText("");
            }

            int val;
            // Position tracking runs only while the player is not stopped.
            if (!MKPlayer.getPlayState().equals(MKPlayer.m_stateStopped)) {
                val = MKPlayer.getPlayTime();
                if (val > 0) {
                    if (mcur_songstoptime == 0) {
                        mcur_songstoptime = val;
                    } else {
                        // Positions more than 3 s past the stored value are ignored, so a seek
                        // forward does not extend the recorded length; earlier positions are
                        // always accepted. For example, stored 60000: 62500 is taken, 75000 is
                        // not.
                        if (val < (mcur_songstoptime + 3000)) {
                            mcur_songstoptime = val;
                        }
                    }
                }
                val = MKPlayer.getTotalTime();
                if (val > 0) {
                    if (mcur_songtotaltime == 0) {
                        mcur_songtotaltime = val;
                    }
                }
                // For MV songs the length is whatever was actually played.
                if (isMVSong()) {
                    // MV 以播放长度为准
                    mcur_songtotaltime = mcur_songstoptime;
                }

                if (mcur_songisnetsongflag == true) {
                    boolean netstatus;
                    netstatus = getNetSongBuffing();

                    // A streamed song shows the loading indicator until the position passes 0,
                    // then follows the player's buffering flag.
                    if (MKPlayer.getPlayTime() > 0) {
                        if (netstatus == true) {
                            m_Buffer_Loading.setVisibility(View.VISIBLE);
                            m_Buffer_Loading_Percent.setVisibility(View.VISIBLE);
                        } else {
                            m_Buffer_Loading.setVisibility(View.INVISIBLE);
                            m_Buffer_Loading_Percent.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        m_Buffer_Loading.setVisibility(View.VISIBLE);
                        m_Buffer_Loading_Percent.setVisibility(View.VISIBLE);
                    }
                } else {
                    m_Buffer_Loading.setVisibility(View.INVISIBLE);
                    m_Buffer_Loading_Percent.setVisibility(View.INVISIBLE);
                }

                // The raw score is copied for the score page on every pass, even when the digits
                // are not redrawn.
                int score = getCurScore();
                setScorePageScore(score);

                if (mcur_hascountscore == true) {
                    // Digits are redrawn only when the score changes. For example, 7 gives bit0 7
                    // and 0 tens, so the tens and hundreds images are cleared.
                    if (score != m_last_score) {
                        int getbit;
                        int bit0;
                        int bit1;
                        int bit2;
                        getbit = score / 1;
                        bit0 = score % 10;
                        if (getbit >= 0) {

                            getbit = score / 10;
                            bit1 = getbit % 10;
                            if (getbit > 0) {

                                getbit = score / 100;
                                bit2 = getbit % 10;
                                if (getbit > 0) {
                                    m_title_score_bit2.setBackgroundResource(getCurScoreDrawableId(bit2));
                                    m_title_score_bit2.setVisibility(View.VISIBLE);
                                } else {
                                    m_title_score_bit2.setVisibility(View.INVISIBLE);
                                }

                                m_title_score_bit1.setBackgroundResource(getCurScoreDrawableId(bit1));
                            } else {
                                m_title_score_bit2.setBackgroundDrawable(null);
                                m_title_score_bit1.setBackgroundDrawable(null);
                            }

                            m_title_score_bit0.setBackgroundResource(getCurScoreDrawableId(bit0));
                            m_title_score_label.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.mkplayer_text_point));
                        } else {
                            m_title_score_bit2.setBackgroundDrawable(null);
                            m_title_score_bit1.setBackgroundDrawable(null);
                            m_title_score_bit0.setBackgroundDrawable(null);
                        }

                        m_last_score = score;
                    }
                }
            }
        }

    }

    /**
     * On a "savefile" event, result 1 with room left in the cache count moves the temporary file
     * to the final path, counts it and adds the song to the user's list. Otherwise the temporary
     * file is removed. Exceptions are only logged.
     */
    private void saveDownloadedSong(int result) {
        try {
            MKLog.debug("PLY_EVENT_SAVE_FILE getBufferSaveSongMax= " + IMKConfigInterface.getBufferSaveSongMax());
            MKLog.debug("PLY_EVENT_SAVE_FILE getBufferSaveSong= " + FragmentSettings.getBufferSaveSong());

            if ((mcur_netsavepathtmp != null) && (mcur_netsavepath != null)) {
                File filesrc = new File(mcur_netsavepathtmp);
                // For example, with a maximum of 50 and 50 songs already cached, the new file is
                // deleted rather than kept.
                if (result == 1 && FragmentSettings.getBufferSaveSong() < IMKConfigInterface.getBufferSaveSongMax()) {
                    File filedes = new File(mcur_netsavepath);

                    filesrc.renameTo(filedes);
                    FragmentSettings.addBufferSaveSong();

                    m_PlayerQuery.m_AddMySong(mcur_playsongindex, 0);
                } else {
                    if (filesrc.exists() == true) {
                        filesrc.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the temporary and final download files. When no download path is set, the local song
     * file itself is deleted unless the path is an http URL.
     */
    private void delDownloadedSong() {

        if (mcur_netsavepathtmp != null) {
            File filesrc = new File(mcur_netsavepathtmp);
            if (filesrc.exists()) {
                filesrc.delete();
            }
        }

        if (mcur_netsavepath != null) {
            File filesrc = new File(mcur_netsavepath);
            if (filesrc.exists()) {
                filesrc.delete();
            }
        } else {
            if ((mcur_songpath != null) && (mcur_songpath.startsWith("http") == false)) {
                File filesrc = new File(mcur_songpath);
                filesrc.delete();
            }
        }
    }

    /**
     * Runs only in "normal" mode and once per song (m_recFileSaved). With the save flag set, the
     * record is updated with the current mix; otherwise the last record is deleted.
     * setPlayerPlayPara clears both flags.
     */
    private void saveRecSong() {
        if (mcur_playtype.equals("normal")) {
            if (m_recFileSaved == false) {
                if (m_recNeedSave == true) {
                    m_PlayerQuery.m_UpdateRecordSongInfo(-1, -1, -1, -1, -1,
                            MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM), MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL),
                            MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ECHO), MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_REVERB),
                            MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TONE), -1, -1);
                } else {
                    m_PlayerQuery.m_DeleteLastRecordSong();
                }
                m_recFileSaved = true;
            }
        }
    }

    /**
     * A replay needs a fresh record entry and recording path, since saveRecSong has just closed
     * the previous one.
     */
    private void addRecSong() {
        if (mcur_playtype.equals("normal")) {
            mcur_recpath = m_PlayerQuery.m_AddRecordSong(mcur_playsongindex, 0, -1, mcur_SongItem.getM_SongName(), mcur_SongItem.getM_SingerName(),
                    String.valueOf(UserUtil.m_UserId), mcur_songpath);
        }
    }

    /**
     * Loads all play parameters for one run. It resets per-song tracking, applies volumes, mix
     * mode and decode flags, and then sets the file, recording and save paths. recmode true means
     * replaying the recording.
     */
    private void setPlayerPlayPara(boolean recmode) {

        int systemVolume;
        int mixMode = 0; // 0:默认；1:合唱

        systemVolume = getSystemVolume();

        // Per-song length and score state start from zero, so the tracking in updatePlayerView and
        // the score page start fresh.
        mcur_songstoptime = 0;
        mcur_songtotaltime = 0;

        m_last_score_mode = false;
        m_last_score = -1;
        /* 从配置中获得是主唱 伴唱 */
        String val = MKConfigManager.loadFunc(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL);
        // Applies the stored vocal or accompaniment choice to the new song.
        MKActivityPlayerInterface.setVocal(val);
        MKLog.w(null, "setVocal = " + val);

        if (mcur_playtype.equals("playrec")) {
            // A recording made from a duet (source index above 0) plays in mix mode 1, as
            // "together" does.
            if (mcur_recduetfrom > 0) {
                mixMode = 1;
            }
            /* 使用录音时的参数 */
            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, mcur_recaccomvol * systemVolume / 100);
            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TEMPO));
            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TONE, mcur_rectone);
            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, mcur_rececho);
            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REVERB, mcur_recreverb);
            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REC, mcur_recvocalvol);
            // The mic level comes from the current configuration, scaled by the system volume; the
            // recorded vocal level drives the recording channel.
            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICL, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL) * systemVolume / 100);
            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICR, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICR) * systemVolume / 100);
        } else {
            if (mcur_playtype.equals("together")) {
                mixMode = 1;
            }
            /* 从配置中获取当前的 */
            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM) * systemVolume / 100);
            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TEMPO));
            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TONE, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TONE));
            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ECHO));
            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICL, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL) * systemVolume / 100);
            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICR, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICR) * systemVolume / 100);
        }
        // 同步当前参数到 udp service
        m_UdpService.changeAccompanyVol(MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM));
        // The phone app is told the stored levels, not the scaled ones.
        m_UdpService.changeEchoVol(MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ECHO));
        m_UdpService.changeMicVol(MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL));

        MKPlayer.setPlayPara("mixmode", String.valueOf(mixMode));

        // The music stream is restored before the MV branch, which may mute it again.
        m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_backupVol, 0);
        if (isMVSong()) {
            if (m_hwdecode == true) {
                MKPlayer.setPlayPara("hwvideo", "1"); // 是否硬解视频
                // Hardware video uses hardware audio only on the standard audio interface at SDK
                // 16 or later. Any other interface decodes audio in software and mutes the music
                // stream.
                if (MKPlayer.getAudioIF().equals(MKPlayer.m_audioIFStandard)) {
                    if (Build.VERSION.SDK_INT < 16) {
                        MKPlayer.setPlayPara("hwaudio", "0"); // 是否硬解音频
                    } else {
                        MKPlayer.setPlayPara("hwaudio", "1"); // 是否硬解音频
                    }
                } else {
                    MKPlayer.setPlayPara("hwaudio", "0");
                    m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0); // mute the music stream
                }
            } else {
                MKPlayer.setPlayPara("hwvideo", "0");
                MKPlayer.setPlayPara("hwaudio", "0");
            }
        }

        MKPlayer.setPlayPara("sdkversion", String.valueOf(Build.VERSION.SDK_INT));
        MKPlayer.setPlayPara("songname", "ENGLISH SONG");
        MKPlayer.setPlayPara("songindex", "999999");
        MKPlayer.setPlayPara("staffon", "on");
        MKPlayer.setPlayPara("scoreon", "on");
        MKPlayer.setPlayPara("lyricon", "on");
        // Normal play records unless the song is MV and either the SDK is below 16 or the channel
        // is KK36. Streamed songs are saved to the temporary path while playing.
        if (recmode == false) {
            if (isMVSong() && Build.VERSION.SDK_INT < 16) {
                MKPlayer.setPlayPara("recon", "off");
            } else if (isMVSong() && "KK36".equals(m_Channel)) {
                MKPlayer.setPlayPara("recon", "off");
            } else {
                MKPlayer.setPlayPara("recon", "on"); // on:录音,off:不录音
            }
            MKPlayer.setPlayPara(MKPlayer.m_paraPlayMode, MKPlayer.m_playModeSong);
            if (mcur_netsavepathtmp != null && mcur_netsavepath != null) { // 网络歌曲边播边保存
                MKPlayer.setPlayPara("savepath", mcur_netsavepathtmp);
            } else {
                MKPlayer.setPlayPara("savepath", "");
            }
        } else {
            MKPlayer.setPlayPara("recon", "off"); // on:录音,off:不录音
            MKPlayer.setPlayPara(MKPlayer.m_paraPlayMode, MKPlayer.m_playModeRec);
            MKPlayer.setPlayPara("savepath", "");
        }
        MKPlayer.setPlayPara("filepath", mcur_songpath); // 播放的文件路径
        // This check runs after the recording flag above, so a missing recording path turns
        // recording off in every mode.
        if (mcur_recpath != null) {
            MKPlayer.setPlayPara("recpath", mcur_recpath);
        } else {
            MKPlayer.setPlayPara("recon", "off");
        }
        // Replaying an MV recording plays the recording file itself as the song, with no separate
        // recording track.
        if (recmode == true && isMVSong() == true) {
            // 回放模式切换到播放
            MKPlayer.setPlayPara(MKPlayer.m_paraPlayMode, MKPlayer.m_playModeSong);
            MKPlayer.setPlayPara("filepath", mcur_recpath); // 播放的文件路径
            MKPlayer.setPlayPara("recpath", ""); // 录音文件路径
        }

        // Save flags and stop reason are cleared, so the new run starts with no pending save or
        // stop action.
        m_recNeedSave = false;
        m_recFileSaved = false;
        m_stopReason = 0;
    }

    /**
     * Starts the current song. An empty path means the stream URL has not arrived yet, so
     * m_IsNeedPlay lets the MUS_TOKEN handler call play() later. Playback also needs more than 20
     * MB free and a passed authorisation check.
     */
    private void play() {
        if (TextUtils.isEmpty(mcur_songpath)) {
            MyLog.d(TAG, "----->mus url : null");
            m_IsNeedPlay = true;
            return;
        }
        MyLog.d(TAG, "----->mus url not null, play");
        m_IsNeedPlay = false;
        MKLog.w(TAG, "playSong");
        if (checkFreeSpace()) {
            if (MKPlayer.isAuthPassed()) {
                showPlayerView();
                if (isMVSong()) {
                    MKPlayer.setPlayerType("video");
                } else {
                    MKPlayer.setPlayerType("mus");
                }
                // Song playback passes 0 to changeAudioIF; recording playback of non-MV songs
                // passes 1.
                MKPlayer.changeAudioIF(MKPlayer.getAudioIF(), 0);
                MKPlayer.setViewVisible(MKPlayer.VIEW_ALL);
                MKPlayer.enableStaff(true);
                MKPlayer.enableLyric(true);
                MKPlayer.setSPSoundEffect(false);
                setPlayerPlayPara(false);
                MKPlayer.play();
            } else {
                MKLog.w(TAG, "playSong - auth not pass");
                Toast.makeText(this, "认证失败，非法设备不能播放", Toast.LENGTH_SHORT).show();
            }
        } else {
            MKLog.w(TAG, "playSong - no enough space");
        }
    }

    /**
     * optcmd 0 schedules the MV recording start after PlayMTVRecDelay ms, with -1 read as 0.
     * optcmd 1 comes from that timer and plays only if the start is still pending.
     */
    private void playRecDelay(int optcmd) {
        MKLog.w(TAG, "playRecDelay " + optcmd);
        if (optcmd == 0) {
            int delayvalue = MKConfig.getValue("PlayMTVRecDelay");
            if (delayvalue == -1) {
                delayvalue = 0;
            }
            m_playRecDelay = true;
            Message msg = Message.obtain();
            // 延时后开始播放录音
            msg.what = MKActivityPlayerInterface.msg_playrec_delay;
            activityMsgHandler.sendMessageDelayed(msg, delayvalue);
        } else {
            if (optcmd == 1) { // call by timer
                if (m_playRecDelay) {
                    m_playRecDelay = false;
                    MKPlayer.play();
                }
            }
        }
    }

    /**
     * Plays a stored recording with lyrics and staff. MV recordings start after the configured
     * delay; others start at once.
     */
    private void playRec() {
        MKLog.w(TAG, "playRec");

        showPlayerView();
        MKPlayer.setPlayerType("mus");
        if (isMVSong()) {
            MKPlayer.changeAudioIF(MKPlayer.getAudioIF(), 0);
        } else {
            MKPlayer.changeAudioIF(MKPlayer.getAudioIF(), 1);
        }
        MKPlayer.setViewVisible(MKPlayer.VIEW_ALL);
        MKPlayer.enableStaff(true);
        MKPlayer.enableLyric(true);
        MKPlayer.setSPSoundEffect(true);
        setPlayerPlayPara(true);

        if (isMVSong()) {
            playRecDelay(0);
        } else {
            MKPlayer.play();
        }
    }

    /**
     * Replays the recording from the score page with no lyrics or staff. MV songs play the
     * recording file directly. Other songs play the accompaniment with the recording in rec mode,
     * streamed songs saving to the temporary path, and the recording volume taken from the mic
     * setting scaled by system volume.
     */
    private void playBackRec() {
        MKLog.w(TAG, "playBackRec");

        MKPlayer.setPlayerType("mus");
        MKPlayer.setViewVisible(MKPlayer.VIEW_NONE);
        MKPlayer.enableStaff(false);
        MKPlayer.enableLyric(false);
        MKPlayer.setSPSoundEffect(true);

        if (isMVSong()) {
            mcur_mvplaybartime = 0;
            MKPlayer.changeAudioIF(MKPlayer.getAudioIF(), 0);
            MKPlayer.setPlayPara(MKPlayer.m_paraPlayMode, MKPlayer.m_playModeSong);
            MKPlayer.setPlayPara("filepath", mcur_recpath); // 播放的文件路径
            MKPlayer.setPlayPara("recpath", ""); // 录音文件路径
            MKPlayer.setPlayPara("savepath", "");
            MKPlayer.setPlayPara("recon", "off");
        } else {
            int systemVolume = getSystemVolume();

            MKPlayer.changeAudioIF(MKPlayer.getAudioIF(), 1);
            MKPlayer.setPlayPara(MKPlayer.m_paraPlayMode, MKPlayer.m_playModeRec);
            MKPlayer.setPlayPara("filepath", mcur_songpath); // 播放的文件路径
            MKPlayer.setPlayPara("recpath", mcur_recpath); // 录音文件路径
            MKPlayer.setPlayPara("savepath", mcur_netsavepathtmp);
            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REC, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL) * systemVolume / 100);
        }
        MKPlayer.play();
    }

    /**
     * Decides what follows a stopped song, in order: the ad page, then the score page, then leave
     * or the next song. Each call moves one step, so repeated next presses go from ad to score to
     * the next song.
     */
    public void playNext() {
        int kkeStatus = MKKKEDev.getStatus();
        // With embedded audio, KKE status counts as 1 unless MKKKEDev's OS check returns true, so
        // the ad page is skipped.
        if (MKPlayer.m_isEmbeddedAudio && !MKKKEDev.isAliYunOs()) {
            kkeStatus = 1;
        }

        // 停止当前播放，尝试播放下一首
        m_PauseView.setVisibility(View.INVISIBLE);

        // Stops with reason 0, so this stop adds no further action.
        stop(0);

        if (MKConfig.getValue("HWDECODE") == 1)
            m_hwdecode = true;
        else
            m_hwdecode = false;
        // One Customer setting forces software decoding.
        if (MKConfig.getStringValue("Customer").equals("LENOVOMTK"))
            m_hwdecode = false;

        // Ads show only with KKE status 0, when no ad is already showing, and when the limit
        // allows ads or has not arrived yet.
        if (kkeStatus == 0 && !m_isShowAdView
                && (m_AppLimit == null || m_AppLimit.getPlayad() == 1)) {
            showAdView();
        } else if (m_isShowScoreView == false && getScorePageScore() > 10) {
            m_PlayerQuery.m_UpdateRecordSongInfo(-1, -1, getScorePageScore(), System.currentTimeMillis() / 1000, mcur_songstoptime,
                    MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM), MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL),
                    MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ECHO), MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_REVERB),
                    MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TONE), -1, -1);

            showScoreView(); // 显示分数界面

        } else {
            // Back type 1 leaves. Type 2 is reset to 1 for the next time, closes the recording and
            // loads the next queued song; an empty queue leaves through getNextSongInfo.
            if (m_BackType == 1) {
                stopActivity();
            } else if (m_BackType == 2) {
                m_BackType = 1;
                saveRecSong(); // 录音文件保存一下
                if (getNextSongInfo() == true) {
                    playBgv();
                    play();
                }
            }
        }
    }

    /**
     * Toggles only between playing and paused; any other state is left alone.
     */
    private void playPause() {
        if (MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying)) {
            MKPlayer.pause();
        } else if (MKPlayer.getPlayState().equals(MKPlayer.m_statePaused)) {
            MKPlayer.resume();
        }
    }

    private void pause() {
        MKLog.w(TAG, "pause");
        MKPlayer.pause();
    }

    /**
     * Returns true only if the player was paused and has been resumed; onStart finishes the
     * activity on false.
     */
    private boolean resume() {
        MKLog.w(TAG, "resume");

        boolean paused = false;
        if (MKPlayer.getPlayState().equals(MKPlayer.m_statePaused) == true) {
            MKPlayer.resume();
            paused = true;
        }
        return paused;
    }

    /**
     * Returns 0 when the player was already stopped or stopped at once, and in that case clears
     * any stored reason so the stop event does nothing extra. A non-zero return keeps the reason
     * for msg_stop_song. stop(0) never overwrites a reason already stored.
     */
    private int stop(int reason) {
        int ret = 0;

        MKLog.w(TAG, "stop");
        if (reason > 0) {
            m_stopReason = reason;
        }
        if (!MKPlayer.getPlayState().equals(MKPlayer.m_stateStopped)) {
            m_playRecDelay = false;
            ret = MKPlayer.stop();
        }
        if (ret == 0) {
            m_stopReason = 0;
        }
        return ret;
    }

    /**
     * Closes the current recording, opens a new record and plays from the start. It runs only when
     * the stop has completed; otherwise reason 1 brings it back through msg_stop_song.
     */
    private void replay() {
        if (stop(0) == 0) {
            // 点击重唱后,暂停的图标消失
            m_PauseView.setVisibility(View.INVISIBLE);

            saveRecSong();
            addRecSong();
            play();
        }
    }

    /**
     * Seeks 10 s ahead, clamped to the total time. For example, at 175000 of 180000 ms it seeks to
     * 180000. Nothing happens until both times are positive.
     */
    private void stepForward() {
        int val = MKPlayer.getPlayTime();
        int totaltime = MKPlayer.getTotalTime();

        if (val > 0) {
            if (totaltime > 0) {
                val += 10000;
                if (val > totaltime) {
                    val = totaltime;
                }
                MKPlayer.seekTime(val);
            }
        }
    }

    private void stepBackward() {
        int val = MKPlayer.getPlayTime();
        int totaltime = MKPlayer.getTotalTime();

        if (val > 0) {
            if (totaltime > 0) {
                // For example, at 5000 ms a step back gives -5000, which is clamped to 0.
                val -= 10000;
                if (val < 0) {
                    val = 0;
                }
                MKPlayer.seekTime(val);
            }
        }
    }

    /**
     * Chooses what plays behind the lyrics. A normal MV song shows its own video, so the
     * background picture is hidden. Other MV modes play the song file as background video. Non-MV
     * songs try the configured background type, then the other type, then the default folder with
     * both types, and fall back to the static picture.
     */
    private void playBgv() {
        String picOrVideo;
        if (isMVSong()) {
            if (mcur_playtype.equals("normal")) {
                MKSystem.setBgPicVisible(false);
                MKPlayer.setLatency(IMKConfigInterface.getAudioLantecy());
            } else {
                // When the song file plays as background video, latency is set to 0; if it fails,
                // the picture is shown and the configured latency is used.
                picOrVideo = m_PlayerQuery.m_GetSongPath(mcur_playsongindex, 0);
                // 播放指定路径的 Media 文件
                if (MKPlayer.playBgv(picOrVideo) == 0) {
                    MKSystem.setBgPicVisible(false);
                    MKPlayer.setLatency(0);
                } else {
                    MKSystem.setBgPicVisible(true);
                    MKPlayer.setLatency(IMKConfigInterface.getAudioLantecy());
                }
            }
        } else {
            MKPlayer.setLatency(IMKConfigInterface.getAudioLantecy());

            // Background folder from the local database; the files are played in random order.
            picOrVideo = MKLocalDB.getFilePath(5, 0, 0, 0, 0, "", "", "", "");
            // 循环模式
            MKPlayer.setBgvPlayMode("random");
            if (MKConfig.checkStringValue("Bgv", "video")) {
                MKPlayer.setBgvType("video");
            } else {
                MKPlayer.setBgvType("picture");
            }
            // 播放指定路径的 Media 文件
            if (MKPlayer.playBgv(picOrVideo) == 0) {
                MKSystem.setBgPicVisible(false);
            } else {
                // 换另一种类型再播一次
                if (MKConfig.checkStringValue("Bgv", "video")) {
                    MKPlayer.setBgvType("picture");
                } else {
                    MKPlayer.setBgvType("video");
                }
                if (MKPlayer.playBgv(picOrVideo) == 0) {
                    MKSystem.setBgPicVisible(false);
                } else {
                    // The default folder is tried only when the first path was not already it;
                    // otherwise the static picture is shown.
                    if (!picOrVideo.equals(IMKSystem.KaraokeFilePath + "/BgPic")) {
                        // 改用默认背景目录
                        picOrVideo = IMKSystem.KaraokeFilePath + "/BgPic";

                        if (MKConfig.checkStringValue("Bgv", "video")) {
                            MKPlayer.setBgvType("video");
                        } else {
                            MKPlayer.setBgvType("picture");
                        }
                        if (MKPlayer.playBgv(picOrVideo) == 0) {
                            MKSystem.setBgPicVisible(false);
                        } else {
                            // 换另一种类型再播一次
                            if (MKConfig.checkStringValue("Bgv", "video")) {
                                MKPlayer.setBgvType("picture");
                            } else {
                                MKPlayer.setBgvType("video");
                            }
                            if (MKPlayer.playBgv(picOrVideo) == 0) {
                                MKSystem.setBgPicVisible(false);
                            } else {
                                MKSystem.setBgPicVisible(true);
                            }
                        }
                    } else {
                        MKSystem.setBgPicVisible(true);
                    }
                }
            }
        }
    }

    private boolean isMiddleState() {
        if (MKPlayer.getPlayState().equals(MKPlayer.m_statePaused) || MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying)
                || MKPlayer.getPlayState().equals(MKPlayer.m_stateStopped)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only the index decides: 999999 is a normal song and 1000000 is an MV song.
     */
    private boolean isMVSong() {
        if (mcur_playsongindex >= 1000000) {
            return true;
        } else {
            return false;
        }
    }

    private String getCurSongName() {
        return mcur_playname;
    }

    /**
     * Never returns null; with nothing queued it returns the no-next-song text, which
     * showScoreView compares against.
     */
    private String getNextSongName() {
        String nextsongname = m_PlayerQuery.m_GetNextSongName();
        if (nextsongname == null) {
            nextsongname = getResources().getString(R.string.player_no_next_song);
        }
        return nextsongname;
    }

    /**
     * Pops the next queued song and resolves its file or stream URL the same way onCreate does,
     * adding a record entry in "normal" mode. It returns false, after starting to leave, when the
     * queue is empty or the network is needed but absent.
     */
    public boolean getNextSongInfo() {
        boolean haveit = false;
        // 获得歌曲名字外加路径

        mcur_SongItem = m_PlayerQuery.m_GetNextSongAddErase();
        if (mcur_SongItem == null) {
            stopActivity();
        } else {
            mcur_playname = mcur_SongItem.getM_SongName();
            mcur_playsongindex = mcur_SongItem.getM_SongIndex();
            mcur_songpath = m_PlayerQuery.m_GetSongPath(mcur_playsongindex, 0);

            File file = new File(mcur_songpath);
            if (!file.exists()) {
                if (MKNetConnect.isNetWorkAvailable(this.getActivity()) == false) {
                    mcur_netsavepath = null;
                    mcur_netsavepathtmp = null;
                    MKToast.makeText_2(this.getActivity(), this.getActivity().getResources().getString(R.string.mkactivity_net_error),
                            Toast.LENGTH_LONG).show();
                    stopActivity();
                    mcur_songisnetsongflag = false;
                    return haveit;
                } else {
                    mcur_netsavepath = mcur_songpath;
                    mcur_netsavepathtmp = mcur_songpath + ".tmp";
                    mcur_songpath = m_MusQuery.getMusUrl(mcur_playsongindex, false);
                    mcur_songisnetsongflag = true;
                }
            } else {
                mcur_netsavepath = null;
                mcur_netsavepathtmp = null;
                mcur_songisnetsongflag = false;
            }

            if (mcur_playtype.equals("normal")) {
                mcur_recpath = m_PlayerQuery.m_AddRecordSong(mcur_playsongindex, 0, -1, mcur_SongItem.getM_SongName(), mcur_SongItem
                        .getM_SingerName(), String.valueOf(UserUtil.m_UserId), mcur_songpath);
            }
            haveit = true;
        }

        return haveit;
    }

    public String getVocalStatusName() {
        String vocalstatus;

        switch (MKActivityPlayerInterface.getVocalStatus()) {
            case MKActivityPlayerInterface.music_vocal_on:
                vocalstatus = m_vocal_on_label;
                break;
            case MKActivityPlayerInterface.music_vocal_off:
                vocalstatus = m_vocal_off_label;
                break;
            default:
                vocalstatus = m_vocal_idle_label;
                break;
        }
        // MV songs show no vocal label.
        if (isMVSong()) {
            vocalstatus = "";
        }
        return vocalstatus;
    }

    /**
     * True only when the player's buffering flag is 1.
     */
    private boolean getNetSongBuffing() {
        boolean buffing = false;

        int ret = MKPlayer.getBufferingFlag();
        if (ret == 1) {
            buffing = true;
        }
        return buffing;
    }

    private int getCurScore() {
        return MKPlayer.getScore();
    }

    private void setScorePageScore(int score) {
        m_setScorePageScore = score;
    }

    /**
     * For MV songs a raw score above 1 is mapped to 60 + raw*2/5 with integer division. For
     * example, 50 gives 80 and 100 gives 100. Raw 103 gives 101, which is capped to 98. Raw 0 or 1
     * is kept. Other songs use the raw score.
     */
    private int getScorePageScore() {
        int score;

        if (m_testmode == true) {
            score = 60;
        } else {
            if (isMVSong()) {
                if (m_setScorePageScore > 1) {
                    score = ((60 + (m_setScorePageScore * 2 / 5)));
                } else {
                    score = (m_setScorePageScore);
                }

                if (score > 100) {
                    score = 98;
                }
            } else {
                score = m_setScorePageScore;
            }
        }

        MKLog.w(TAG, "SCORE:" + score);

        return score;
    }

    private boolean getCameraDevice() {
        boolean cameraExist = false;

        return cameraExist;
    }

    /**
     * A negative result from the query is shown as "0".
     */
    private String getHighestScore() {
        int ret;
        String score;

        ret = m_PlayerQuery.m_GetSongHighestScore(mcur_playsongindex);
        if (ret < 0) {
            score = "0";
        } else {
            score = String.valueOf(ret);
        }

        return score;
    }

    /**
     * Label, score, a space, then the holder's name.
     */
    private String getHighestScoreInfo() {
        String score;
        score = m_highest_score_label;
        score += getHighestScore();
        score += " ";
        score += m_PlayerQuery.m_GetSongHighestUserName(mcur_playsongindex);

        return score;
    }

    /**
     * Builds the two multi-colour lines of the score page: the share of singers beaten, with "--"
     * when no figure is available yet, and the save hint. showScoreView passes true; the
     * BEAT_TOKEN data-ready handler passes false.
     */
    private void getBeatData(boolean reflash) {
        int score = getScorePageScore();
        String beat_data_str = m_PlayerQuery.m_GetBeatData(reflash, mcur_playsongindex, score, BEAT_TOKEN);
        if (beat_data_str == null) {
            beat_data_str = "--";
        }
        beat_data_str += "%";

        // m_array is shared, so it is cleared before each line is built and again before the
        // second.
        m_array.clear();
        MKTextView.MKTextViewInfo mktvinfo = new MKTextView.MKTextViewInfo(getActivity());
        mktvinfo.str = getActivity().getResources().getString(R.string.mkactivityplayer_score_compare_hint0);
        mktvinfo.color = R.color.leftviewtextunfocus;
        m_array.add(mktvinfo);

        MKTextView.MKTextViewInfo mktviinfo = new MKTextView.MKTextViewInfo(getActivity());
        mktviinfo.str = " ";
        mktviinfo.str += beat_data_str;
        mktviinfo.str += " ";
        mktviinfo.color = R.color.leftviewtextfocus;
        m_array.add(mktviinfo);

        MKTextView.MKTextViewInfo mktviiinfo = new MKTextView.MKTextViewInfo(getActivity());
        mktviiinfo.str = getActivity().getResources().getString(R.string.mkactivityplayer_score_compare_hint1);
        mktviiinfo.color = R.color.leftviewtextunfocus;
        m_array.add(mktviiinfo);

        m_scoremiddle_text_view_compareother.setText(m_array, getActivity());

        m_array.clear();
        MKTextView.MKTextViewInfo mktvinfo0 = new MKTextView.MKTextViewInfo(getActivity());
        mktvinfo0.str = getActivity().getResources().getString(R.string.mkactivityplayer_score_recordsave_hint0);
        mktvinfo0.color = R.color.leftviewtextunfocus;
        m_array.add(mktvinfo0);

        MKTextView.MKTextViewInfo mktviinfo0 = new MKTextView.MKTextViewInfo(getActivity());
        mktviinfo0.str = " ";
        mktviinfo0.str += getActivity().getResources().getString(R.string.mkactivityplayer_score_recordsave_hint1);
        mktviinfo0.str += " ";
        mktviinfo0.color = R.color.leftviewtextfocus;
        m_array.add(mktviinfo0);

        MKTextView.MKTextViewInfo mktviiinfo0 = new MKTextView.MKTextViewInfo(getActivity());
        mktviiinfo0.str = getActivity().getResources().getString(R.string.mkactivityplayer_score_recordsave_hint2);
        mktviiinfo0.color = R.color.leftviewtextunfocus;
        m_array.add(mktviiinfo0);

        m_scoremiddle_text_view_recordsave.setText(m_array, getActivity());
    }

    /**
     * Marks the recording for saving, closes it through saveRecSong and opens the upload screen
     * with details read from the record list.
     */
    View.OnClickListener buttonUploadOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 保存录音并跳转到上传界面
            m_recNeedSave = true;

            saveRecSong();

            Bundle para = new Bundle();
            Intent activity = new Intent(ActivityPlayer.this, ActivityJoinEvent.class);

            // Called after saveRecSong, so the record list query reflects the updated record.
            getUploadPara(para);

            para.putString("isStartDuet", "0");

            activity.putExtra("uploadpara", para);

            startActivity(activity);
        }
    };

    /**
     * Opens the tuning panel in the recording layout from the score page.
     */
    View.OnClickListener buttonAudioProcessOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            m_MKTunningMenu.onMenuOpened(17826065);
        }
    };

    /**
     * If stop returns non-zero, reason 1 makes msg_stop_song replay later.
     */
    View.OnClickListener buttonRepeatOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (stop(1) == 0) {

                replay();
            }
        }
    };

    /**
     * Clears the trial-limit flag so the limit can trigger again for the next song, then stops
     * with reason 2 so playNext runs now or after the stop event.
     */
    View.OnClickListener buttonNextOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            m_BackType = 2;
            m_IsShowLimit = false;
            if (stop(2) == 0) {
                playNext();
            }
        }
    };

    /**
     * Only marks the recording for saving and shows a hint; saveRecSong writes it when the song is
     * left or replayed.
     */
    View.OnClickListener buttonSaveOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            m_recNeedSave = true;
            m_array.clear();
            MKTextView.MKTextViewInfo mktvinfo = new MKTextView.MKTextViewInfo(getActivity());
            mktvinfo.str = getActivity().getResources().getString(R.string.mkactivity_save_song_toasthint1);
            mktvinfo.color = R.color.leftviewtextunfocus;
            m_array.add(mktvinfo);

            MKTextView.MKTextViewInfo mktviinfo = new MKTextView.MKTextViewInfo(getActivity());
            mktviinfo.str = getActivity().getResources().getString(R.string.mkactivity_save_song_toasthint2);
            mktviinfo.color = R.color.leftviewtextfocus;
            m_array.add(mktviinfo);

            MKToast.makeText(getActivity(), m_array, null, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Reads row 0 of page 0 of the record list and copies its fields into the upload bundle. A
     * duet source of -1 marks a solo recording.
     */
    private void getUploadPara(Bundle _para) {
        RecordSongQuery query = new RecordSongQuery(this, this, 1, 9, "");
        query.getOnePage(0);
        _para.putString("songName", query.GetSongName(0));
        _para.putString("singerName", query.GetSingerName(0));
        _para.putString("nickName", query.GetSingerName(0));
        _para.putInt("songIndex", query.GetSongIndex(0));

        _para.putString("filePath", query.GetRecordMusPath(0));
        _para.putString("recPath", query.GetRecordFilePath(0));
        _para.putString("outFile", query.GetRecordMp3Path(0));

        _para.putInt("isMTV", query.GetMvFlag(0));
        _para.putInt("isCamera", query.GetCameraFlag(0));
        _para.putInt("score", query.GetScore(0));

        int duetfrom = query.GetDuetFrom(0);
        _para.putInt("parent", duetfrom);
        if (duetfrom == -1) {
            _para.putInt("isDuet", 0);
        } else {
            _para.putInt("isDuet", 1);
        }
        _para.putInt("accomVol", query.GetAccomVol(0));
        _para.putInt("vocalVol", query.GetVocalVol(0));
        _para.putInt("echo", query.GetEcho(0));
        _para.putInt("reverb", query.GetReverb(0));
        _para.putInt("tone", query.GetTone(0));
    }

    // what = 1: 按系统音量重新设置伴奏和麦克风音量, obj 为是否静音
    private MKHandler m_volumHandler = new MKHandler() {
        // Mute gives a level of 0, otherwise the system volume percentage. For example,
        // accompaniment 80 at 60 % is sent as 48; the mic level drives both the mic and the
        // recording channel.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    boolean volmute = (Boolean) msg.obj;
                    int value;
                    if (volmute) {
                        value = 0;
                    } else {
                        value = getSystemVolume();
                    }

                    int valueMic = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_MICL);
                    int valueAcc = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM);
                    int valueVoice = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_VOICE);
                    MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, valueAcc * value / 100);
                    MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICL, valueMic * value / 100);
                    MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REC, valueMic * value / 100);
                    break;
            }
        }
    };

    /**
     * System volume as a percentage, 100 unless the channel provides one. KK16 and KK25 read the
     * system stream; for example, index 7 of 15 gives 700/15 = 46. KK26 reads the TM audio library
     * when it is loaded.
     */
    private int getSystemVolume() {
        int volindex = 100;
        if ("KK16".equals(m_Channel) || "KK25".equals(m_Channel)) {
            // 系统音量,单位为百分比
            if (m_AudioManager == null) {
                m_AudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            volindex = m_AudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            int maxindex = m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            volindex = (volindex * 100) / maxindex;
        } else if ("KK26".equals(m_Channel)) {
            if (MKKKEDev.TMAudioLib != null) {
                volindex = MKKKEDev.TMAudioLib.getVolume();
            }
        }

        MyLog.i(TAG, "---->getSystemVolume: systemVolume=" + volindex);
        return volindex;
    }

    /**
     * Checks free space in the folder of the song cache, in MB. At 20 MB or less it shows a dialog
     * that Back cannot close and returns false; its button leaves the activity. For example, 20 MB
     * blocks and 21 MB passes.
     */
    private boolean checkFreeSpace() {
        boolean result = false;

        String cachePath = SongService.getSongFilePath(1, 0, 0);
        File cacheFile = new File(cachePath);
        File cacheParentFile = new File(cacheFile.getParent());
        long freeSpace = cacheParentFile.getFreeSpace();
        freeSpace = freeSpace / 1024 / 1024;
        MyLog.i(TAG, "checkFreeSpace: freeSpace=" + freeSpace);
        if (freeSpace <= 20) {
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
            localBuilder.setMessage("内存空间不足,请及时清理");
            localBuilder.setTitle("提示");
            localBuilder.setCancelable(false);
            localBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            localBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    stopActivity();
                }
            });
            AlertDialog alert = localBuilder.create();
            alert.show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * KKE plug or unplug and storage changes stop with reason 3. The activity leaves at once if
     * the stop completes immediately, otherwise when the stop event arrives. Volume and mute
     * changes are debounced by 200 ms and re-apply the scaled volumes on the listed channels.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyLog.d(TAG, "------>receive action:" + intent.getAction());
            if (intent.getAction().equals("path.kkedev.plugout")
                    || intent.getAction().equals("path.kkedev.plugin")) {
                stop(3);
            } else if (intent.getAction().equals("path.usb.storagechange.action")) {
                // The flag makes stopActivity return to the main screen.
                m_IsPlug = true;
                stop(3);
            } else if (intent.getAction().equals(MASTER_VOLUME_CHANGED_ACTION)) {
                MyLog.i(TAG,
                        "broadcastReceiver: onReceive action=android.media.MASTER_VOLUME_CHANGED_ACTION");
                // Earlier pending volume updates are dropped, so a burst of changes applies once.
                if ("KK16".equals(m_Channel) || "KK25".equals(m_Channel)) {
                    m_volumHandler.removeMessages(1);
                    Message msg = m_volumHandler.obtainMessage(1, false);
                    m_volumHandler.sendMessageDelayed(msg, 200);
                }
            } else if (intent.getAction().equals(MASTER_MUTE_CHANGED_ACTION)) {
                MyLog.i(TAG,
                        "broadcastReceiver: onReceive action=android.media.MASTER_MUTE_CHANGED_ACTION");
                // Only KK16 reacts to mute, using the muted extra; KK25 reacts only to volume
                // changes.
                if ("KK16".equals(m_Channel)) {
                    m_volumHandler.removeMessages(1);

                    boolean volmute = intent.getBooleanExtra(EXTRA_MASTER_VOLUME_MUTED, false);
                    Message msg = m_volumHandler.obtainMessage(1, volmute);
                    m_volumHandler.sendMessageDelayed(msg, 200);
                }
            }
        }

    };

    /**
     * Audio output dialog, created on first use by the record button.
     */
    private MKTMChoiceOutputPlayerDialog m_OutputDialog;

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Message message = Message.obtain();
        // 视频出错时尝试由硬解切换到软解
        message.what = MKActivityPlayerInterface.msg_playmv_err;
        activityMsgHandler.sendMessageDelayed(message, 200);
        return false;
    }

    /**
     * Opens the bottom menu only on the player page and schedules it to close after MENU_DELAY ms.
     */
    private void openMenu(boolean refresh) {
        if (!m_isShowScoreView && !m_isShowAdView) {
            openPopMenu();

            m_MenuHandler.sendEmptyMessageDelayed(0, MENU_DELAY);
        }
    }

    private void closeMenu() {
        m_MKBottomMenu.closeMenu();
    }

    // what = 0: 关闭底部菜单
    private MKHandler m_MenuHandler = new MKHandler() {
        // Message 0 closes the bottom menu.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    closeMenu();
                }
                break;
            }
        }
    };

    /**
     * Timers for the phone overlays: hide the flower, hide the drawing and delete the drawing file
     * whose path is in msg.obj.
     */
    private MKHandler mobileMsgHandler = new MKHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MOBILE_MSG_HIDE_FLOWER:
                    m_FlowerView.setVisibility(View.INVISIBLE);
                    break;
                case MOBILE_MSG_HIDE_TUYA:
                    m_TuYaView.setVisibility(View.INVISIBLE);
                    break;
                case MOBILE_MSG_DELETE_TUYA:
                    String filePath = (String) msg.obj;
                    File file = new File(filePath);
                    file.delete();
                    break;
                default:
                    break;
            }
        }
    };

    // 活动主线程 消息更新 handler
    private MKHandler activityMsgHandler = new MKHandler() {
        // Main state machine. Each case handles one player or UI step, and several re-post
        // themselves: the refresh loops, and the play retries until rendering starts. Exceptions
        // are only logged, so one failing step does not stop the handler.
        @Override
        public void handleMessage(Message msg) {

            Message message = Message.obtain();

            try {
                switch (msg.what) {
                    // The loop stops while the score or ad page is shown, and showPlayerView
                    // starts it again.
                    case MKActivityPlayerInterface.msg_reflash_ui: // 刷新播放界面
                        if (m_isShowScoreView == false && m_isShowAdView == false) {
                            updatePlayerView();
                            activityMsgHandler.sendEmptyMessageDelayed(MKActivityPlayerInterface.msg_reflash_ui, m_ui_reflash_interval);
                        }
                        break;

                    // A copy of the message is re-sent because the original is recycled after
                    // handling.
                    case MKActivityPlayerInterface.msg_play_song: // 播放歌曲, 渲染未就绪时延后重试
                        if (KaraokeRenderer.isRendering() == true) {
                            play();
                        } else {
                            message = Message.obtain();
                            message.copyFrom(msg);
                            activityMsgHandler.sendMessageDelayed(message, 200);
                        }
                        break;

                    case MKActivityPlayerInterface.msg_play_rec: // 播放录音, 渲染未就绪时延后重试
                        if (KaraokeRenderer.isRendering() == true) {
                            playRec();
                        } else {
                            message = Message.obtain();
                            message.copyFrom(msg);
                            activityMsgHandler.sendMessageDelayed(message, 200);
                        }
                        break;

                    // A stop during recording review only resets the review bar. Otherwise a
                    // natural end goes to playNext, or leaves in "playrec" mode, and a requested
                    // stop follows m_stopReason; reason 0 does nothing.
                    case MKActivityPlayerInterface.msg_stop_song: // 播放停止
                        if (playbackSeekbar.getStatus() != 0) {
                            playbackSeekbar.reset();
                        } else {
                            if (msg.arg2 == 1) {
                                if (mcur_playtype.equals("playrec")) {
                                    stopActivity();
                                } else {
                                    m_BackType = 2;
                                    // Back type 2 and the full length make the score record show
                                    // the whole song before moving on.
                                    mcur_songstoptime = mcur_songtotaltime;
                                    playNext();
                                }
                            } else if (msg.arg2 == 0) {
                                if (m_stopReason == 1) {
                                    replay();
                                } else if (m_stopReason == 2) {
                                    playNext();
                                } else if (m_stopReason == 3) {
                                    stopActivity();
                                }
                            }
                        }
                        break;

                    // Runs while the review bar is active. For example, at 30000 of 120000 ms the
                    // bar shows 25. MV reviews measure elapsed real time since the first pass;
                    // others use the player position. Both are clamped to the recorded length.
                    case MKActivityPlayerInterface.msg_reflash_playbackbar: // 回放进度条更新
                        if (playbackSeekbar.getStatus() != 0) {
                            if (isMVSong()) {
                                if (mcur_songstoptime != 0) {
                                    if (mcur_mvplaybartime == 0) {
                                        mcur_mvplaybartime = System.currentTimeMillis();
                                    }
                                    int time = (int) (System.currentTimeMillis() - mcur_mvplaybartime);
                                    if (time > (int) mcur_songstoptime) {
                                        time = (int) mcur_songstoptime;
                                    }
                                    playbackSeekbar.setProgress(time * 100 / (int) mcur_songstoptime);
                                    playbackSeekbar.setCurrentTime(MKTime.ms2Format_MM_SS(time));
                                }
                            } else if (MKPlayer.getTotalTime() != 0) {
                                int time = MKPlayer.getPlayTime();
                                if (time > (int) mcur_songstoptime)
                                    time = (int) mcur_songstoptime;
                                playbackSeekbar.setProgress(time * 100 / (int) mcur_songstoptime);
                                playbackSeekbar.setCurrentTime(MKTime.ms2Format_MM_SS(time));
                            }

                            activityMsgHandler.sendEmptyMessageDelayed(MKActivityPlayerInterface.msg_reflash_playbackbar, m_ui_reflash_interval);
                        }
                        break;

                    // With the KKE device connected, the stored echo and mic levels are applied
                    // unscaled once play has started.
                    case MKActivityPlayerInterface.msg_play_started: // 开始播放, 设置 kke 设备音量
                        if (MKKKEDev.getStatus() == 1) {
                            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_ECHO));
                            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICL, MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_MICL));
                            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICR, MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_MICR));
                            MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REC, MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_MICL));
                        }
                        break;

                    case MKActivityPlayerInterface.msg_playrec_delay: // 延时播放录音
                        playRecDelay(1);
                        break;

                    // This applies only to hardware-decoded MV playback. If the song is playing,
                    // decoding switches to software and the song replays, and setPlayerPlayPara
                    // then sets "hwvideo" to "0". Otherwise the check is retried every 200 ms.
                    case MKActivityPlayerInterface.msg_playmv_err: // 视频出错时由硬解切换到软解
                        if (isMVSong() && MKPlayer.getPlayPara("hwvideo").equals("1") && m_hwdecode) {
                            if (MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying)) {
                                m_hwdecode = false;
                                MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.hint_play_hw_to_sw_decode),
                                        Toast.LENGTH_LONG).show();
                                replay();
                            } else {
                                message = Message.obtain();
                                message.what = MKActivityPlayerInterface.msg_playmv_err;
                                activityMsgHandler.sendMessageDelayed(message, 200);
                            }
                        }
                        break;

                    // The downloaded duet file becomes the play path. The download paths are
                    // cleared so no save path is set, and taskDL is cleared so the percentage
                    // stops updating.
                    case MKActivityPlayerInterface.msg_song_downloaded: // 下载完成
                        if (taskDL != null) {
                            m_Buffer_Loading_Percent.setText("100");
                            activityMsgHandler.sendEmptyMessageDelayed(MKActivityPlayerInterface.msg_play_song, 0);
                            // 切换播放路径为下载好的文件
                            mcur_songpath = mcur_netsavepath;
                            mcur_netsavepath = null;
                            mcur_netsavepathtmp = null;
                            taskDL = null;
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
     * Receives query results from onMsgNotify on the main thread and routes them by message type
     * and token.
     */
    private Handler netMsgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The token says which query produced the result: beat figure, banners or stream URL.
            String token = msg.getData().getString("TOKEN");
            switch (msg.what) {
                // 数据加载失败
                case MSG_ID_ERROR_STRING:
                    // Only a failed beat query gives a hint; other failures are only logged.
                    if (BEAT_TOKEN.equals(token)) {
                        MKToast.makeText_2(getActivity(), getResources().getString(R.string.net_bad_defeat), Toast.LENGTH_SHORT).show();
                    }
                    Log.e(TAG, msg.obj.toString());
                    break;
                // 返回错误码
                case MSG_ID_ERROR_CODE:
                    // The server error code is turned into text and shown when it is not blank.
                    String errorStr = UrlControl.GetErrorString(msg.obj.toString());
                    if (errorStr.trim().length() > 0) {
                        MKToast.makeText_2(ActivityPlayer.this, errorStr.trim(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 数据加载结束
                case MSG_ID_DATA_READY:
                    // Beat data fills the score-page text, banners reload the ad image, and a
                    // stream URL updates the play path and starts play if play() was waiting for
                    // it.
                    if (BEAT_TOKEN.equals(token)) {
                        getBeatData(false);
                    } else if (BANNER_TOKEN.equals(token)) {
                        m_AdBanners = m_BannerQuery.getBanners();
                        showBanner();
                    } else if (MUS_TOKEN.equals(token)) {
                        mcur_songpath = m_MusQuery.getMusUrl(mcur_playsongindex, false);
                        MyLog.d(TAG, "----->mus url :" + mcur_songpath);
                        if (m_IsNeedPlay == true) {
                            play();
                        }
                    }
                    break;
                case MSG_ID_RELOAD:
                    // A reload for the stream URL asks again after 5 seconds.
                    if (MUS_TOKEN.equals(token)) {
                        netMsgHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MyLog.d(TAG, "----->mus url reload");
                                mcur_songpath = m_MusQuery.getMusUrl(mcur_playsongindex, false);
                            }
                        }, 5000);
                    }
                    break;
            }
        }
    };

}
