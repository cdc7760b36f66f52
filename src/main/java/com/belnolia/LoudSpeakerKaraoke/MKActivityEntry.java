/*
 * Entry screen that shows a loading indicator, builds the shared IMKSystem and the form registry
 * once per process, then sends the user to a target screen and finishes itself. onCreate either
 * starts initialization and launches waitForLogo, or, when mIMKSystem already exists, goes
 * straight to loading. Both paths post msg_load_activity to mHandler, which calls loadActivity
 * once IMKSystem.m_sysloaded is true. loadActivity picks a destination from the launch Intent's
 * scheme and host, then posts msg_finish_activity. The static fields mIMKSystem, mkactivitymanager
 * and mLoadingView are shared by every instance of this activity.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.module.SongService;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKLoading;
import com.belnolia.LoudSpeakerKaraoke.widget.MKLoadingListener;
import com.belnolia.utils.MKLog;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

/**
 * Registers itself as the listener of mLoadingView, and that view is handed to IMKSystem.Init, so
 * reflashLoadingPercent receives the loading progress.
 */
public class MKActivityEntry extends MKActivity implements MKLoadingListener {
    private String TAG = "MKActivityEntry";

    /**
     * Static, so once it is non-null every later onCreate skips registration and initialization
     * and only dispatches the new Intent.
     */
    public static IMKSystem mIMKSystem = null;
    /**
     * Filled with form-ID-to-class mappings only on the first onCreate path; stays null until then
     * and is exposed through getActivityManagerMethod.
     */
    private static MKActivityManager mkactivitymanager;

    private LinearLayout mRelativeLayout = null;
    private View mRightIcon = null;
    /**
     * Assigned only on the initialization path; reflashLoadingPercent hides it at 100 percent.
     */
    public static MKLoading mLoadingView = null;
    private MKImageView m_ondrawView;
    /**
     * Extras of the launching Intent, captured in onCreate; the getIntent helpers check them
     * before the URI query parameters.
     */
    private Bundle m_OtherAppParams;

    private final int msg_load_activity = 1;
    private final int msg_finish_activity = 2;
    /**
     * Both messages re-post themselves until IMKSystem.m_sysloaded is true: loading retries every
     * 100 ms and finishing every 1000 ms. Any exception is caught and printed, so a failure while
     * dispatching does not escape handleMessage.
     */
    private MKHandler mHandler = new MKHandler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case msg_load_activity:
                        MKLog.w(TAG, "msg_load_activity");
                        if (IMKSystem.m_sysloaded) {
                            loadActivity();
                        } else {
                            // For example, if the system becomes loaded 350 ms after the first
                            // message, this branch runs about four times before loadActivity is
                            // called.
                            mHandler.sendEmptyMessageDelayed(msg_load_activity, 100);
                        }
                        break;
                    case msg_finish_activity:
                        if (IMKSystem.m_sysloaded) {
                            // The activity finishes only after the system is loaded; until then
                            // the check repeats once a second.
                            finish();
                        } else {
                            mHandler.sendEmptyMessageDelayed(msg_finish_activity, 1000);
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
     * Launches that do not use the loudSpeakerKaraoke scheme go straight to the main form. Scheme
     * launches are handled only when ChannelNum equals "KK26"; with any other value the activity
     * finishes without opening a screen.
     */
    private void loadActivity() {
        if ("loudSpeakerKaraoke".equals(getIntent().getScheme())) {

            if (!"KK26".equals(MKConfig
                    .getStringValue("ChannelNum"))) {
                finish();
            } else {
                // If the system is not loaded yet, this method reschedules itself in 100 ms
                // instead of dispatching.
                if (IMKSystem.m_sysloaded) {
                    Intent intent = getIntent();
                    // The URI host selects the destination. The playsong, rank, enjoysong, topic
                    // and search hosts each have a branch; any other host opens the main form.
                    if ("playsong".equals(intent.getData().getHost())) {
                        int song_id = getIntentInt("SONG_ID", 0);
                        String song_name = getIntentString("SONG_NAME");
                        String singer = getIntentString("SONG_SINGER");
                        MyLog.d(TAG, "---->songId:" + song_id + ", songName:" + song_name + ", singer:" + singer);

                        // Puts the requested song at the top of the programmed list, then starts
                        // playback of the next song with index -1.
                        SongService.m_AddProgSongTop(song_id, 0, song_name, singer);
                        IMKPlayerInterface.PlayNextSong(-1, MKActivityEntry.this);
                    } else if ("rank".equals(((intent.getData()).getHost()))) {
                        int rank_type = getIntentInt("RANK_TYPE", 0);
                        int rank_id = getIntentInt("RANK_ID", 0);
                        MyLog.d(TAG, "---->rankType:" + rank_type);
                        Intent i;
                        // A negative RANK_TYPE opens ActivityRankList; zero or positive opens
                        // ActivityCmpShareSongList. For example, RANK_TYPE=-1 gives the rank list,
                        // while a missing or unparsable value becomes 0 and gives the share song
                        // list.
                        if (rank_type < 0) {
                            i = new Intent(getApplicationContext(), ActivityRankList.class);
                        } else {
                            i = new Intent(getApplicationContext(), ActivityCmpShareSongList.class);
                        }
                        i.putExtra("rankType", rank_type);
                        i.putExtra("rankId", rank_id);
                        startActivity(i);
                    } else if ("enjoysong".equals(intent.getData().getHost())) {
                        int song_id = getIntentInt("SONG_ID", 0);
                        int share_song_id = getIntentInt("SHARESONG_ID", 0);
                        String mark = getIntentString("SHARESONG_URL");
                        MyLog.d(TAG, "---->songId:" + song_id + ", sharesongId:" + share_song_id + ", sharesongUrl:" + mark);

                        // Passes the SHARESONG_URL value, which is an empty string if it is
                        // absent, along with both ids. A missing id arrives as 0.
                        IMKPlayerInterface.PlayKKSelectSong(0, MKActivityEntry.this, mark, song_id, share_song_id);
                    } else if ("topic".equals(intent.getData().getHost())) {
                        int rank_type = getIntentInt("RANK_TYPE", 0);
                        int rank_id = getIntentInt("RANK_ID", 0);
                        MyLog.d(TAG, "---->rankType:" + rank_type + ", rankid:" + rank_id);

                        // Only the rank type is forwarded, as SONG_CATEGORY_TYPE; rank_id is read
                        // just for the log line.
                        Intent i = new Intent(getApplicationContext(), ActivityNetSongCategory.class);
                        i.putExtra("SONG_CATEGORY_TYPE", rank_type);
                        startActivity(i);
                    } else if ("search".equals(intent.getData().getHost())) {
                        String singer = getIntentString("SONG_SINGER");
                        String song_name = getIntentString("SONG_NAME");

                        Intent i = new Intent(getApplicationContext(), ActivityNetSearch.class);
                        i.putExtra("singer", singer);
                        i.putExtra("songName", song_name);
                        startActivity(i);
                    } else {
                        // Goes through the shared form registry, so mkactivitymanager must already
                        // hold FormID_ActivityMain.
                        getActivityManagerMethod().startActivity(MKActivityEntry.this, -1,
                                MKActivityManager.FormID_ActivityMain, null, 0, false);
                    }
                    // Reached after every host branch, so the entry activity always closes once
                    // dispatch is done.
                    mHandler.sendEmptyMessage(msg_finish_activity);
                } else {
                    mHandler.sendEmptyMessageDelayed(msg_load_activity, 100);
                }
            }
        } else {
            // An ordinary launch without the scheme does not check m_sysloaded here, because the
            // handler calls loadActivity only after that flag is true.
            getActivityManagerMethod().startActivity(MKActivityEntry.this, -1,
                    MKActivityManager.FormID_ActivityMain, null, 0, false);
            mHandler.sendEmptyMessage(msg_finish_activity);
        }
    }

    /**
     * Runs on a background thread so the UI thread can draw the logo. It polls isViewDrawed every
     * 10 ms for at most 500 rounds, about 5 seconds, then posts msg_load_activity with a 100 ms
     * delay.
     */
    public void waitForLogo(final MKImageView ondrawView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 循环等待LOGO显示, 但最多等待5秒, 防止意外出现
                int time = 500;
                while (!ondrawView.isViewDrawed() && time > 0) {
                    time--;
                    try {
                        // If the sleep is interrupted, the trace is printed and the loop
                        // continues; the counter still drops, so the 5 second cap still holds.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Posted whether the logo was drawn or the wait timed out.
                mHandler.sendEmptyMessageDelayed(msg_load_activity, 100);
                MKLog.w(TAG, "LOGO SHOW");
            }
        }).start();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MKLog.w("LOADING", " MKActivityEntry  ->\n onCreate Begin");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        // Stored before the branch so the getIntent helpers work on both the reuse path and the
        // initialization path.
        m_OtherAppParams = getIntent().getExtras();

        if (mIMKSystem != null) {
            MyLog.d("TAG", "---->onCreate: mIMKSystem!=null");
            // Reuse path: the system already exists, so dispatch starts after 1 ms with no loading
            // view or registration.
            mHandler.sendEmptyMessageDelayed(msg_load_activity, 1);
        } else {

            // 注册activity到activitymanager
            mkactivitymanager = new MKActivityManager();
            // Each form ID maps to one activity class. Several IDs share a class: three category
            // IDs map to ActivityNetSongCategory and five to ActivitySongCategory.
            mkactivitymanager.registerform(MKActivityManager.FormID_MKActivityPlayer, ActivityPlayer.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityMain, ActivityMain.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_MKActivityPlayerKK, ActivityPlayerKK.class);

            mkactivitymanager.registerform(MKActivityManager.FormID_ActivitySongCategory_new, ActivityNetSongCategory.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivitySongCategory_recommand, ActivityNetSongCategory.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivitySongCategory_hot, ActivityNetSongCategory.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivitySongCategory_history, ActivitySongCategory.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivitySongCategory_child, ActivitySongCategory.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivitySongCategory_opera, ActivitySongCategory.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivitySongCategory_revolution, ActivitySongCategory.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivitySongCategory_folk, ActivitySongCategory.class);

            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityOwnSongHalf, ActivityOwnSongHalf.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityOwnSong, ActivityOwnSong.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_MKActivityAudioProcessHalf, MKActivityAudioProcessHalf.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivitySongList, ActivitySongList.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivitySongSearch, ActivitySongSearch.class);

            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityMyRecord, ActivityMyRecord.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityUsbDetect, ActivityUsbDetect.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityRandomListen, ActivityRandomListen.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityMyNotice, ActivityMyNotice.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityChorusLaunched, ActivityChorusLaunched.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityChorus, ActivityChorus.class);

            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityInProgressEventDetail, ActivityInProgressEventDetail.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityHistoryEventDetail, ActivityHistoryEventDetail.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityNewestUpload, ActivityNewestUpload.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityWorks, ActivityWorks.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityRankList, ActivityRankList.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityMyWork, ActivityMyWork.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityMyCollect, ActivityMyCollect.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityClassicRecommend, ActivityClassicRecommend.class);
            mkactivitymanager.registerform(MKActivityManager.FormID_ActivityCmpSing, ActivityCmpSing.class);

            mRelativeLayout = (LinearLayout) findViewById(R.id.activity_entry_loading_layout);
            mRightIcon = findViewById(R.id.right_icon);
            m_ondrawView = (MKImageView) findViewById(R.id.entry_enter_ondraw);
            m_ondrawView.setVisibility(View.VISIBLE);
            // init the loading progress
            mLoadingView = new MKLoading(this);
            mLoadingView.setLoadingListener(this);
            // Each dimension resource is cast to int, so fractional pixel values are truncated.
            mLoadingView.setCircle(
                    R.drawable.setting_icon_load,
                    (int) this.getResources().getDimension(R.dimen.px132),
                    (int) this.getResources().getDimension(R.dimen.px132),
                    (int) this.getResources().getDimension(R.dimen.px894),
                    (int) this.getResources().getDimension(R.dimen.px650));
            mLoadingView.setCurPercent(0);
            mLoadingView.setText("");
            // The progress view is added to the entry layout, and invalidate then asks for a
            // redraw.
            mRelativeLayout.addView(mLoadingView);
            mRelativeLayout.invalidate();
            MKLog.w("LOADING", " IMKSystem  ->\n init");
            // The static field is set before Init is called, so a later onCreate takes the reuse
            // path.
            mIMKSystem = new IMKSystem();
            mIMKSystem.Init(getApplicationContext(), mLoadingView);

            // Only when ChannelNum equals "KK08" is the right icon shown and MiStatInterface
            // initialized.
            String channelNum = MKConfig.getStringValue("ChannelNum");
            if ("KK08".equals(channelNum)) {
                mRightIcon.setVisibility(View.VISIBLE);
                MiStatInterface.initialize(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY", "xiaomi");
            }
            // Started last, after Init has been called, so loading waits for the logo and not for
            // Init to return.
            waitForLogo(m_ondrawView);
            MKLog.w("LOADING", " MKActivityEntry  ->\n onCreate End");
        }
    }

    @Override
    protected void onStart() {
        MKLog.w("LOADING", "MKActivityEntry  -> onStart Begin");
        super.onStart();

        MKLog.w("LOADING", "MKActivityEntry  ->\n onStart End");
    }

    @Override
    protected void onStop() {
        MKLog.w("LOADING", "MKActivityEntry  ->\n onStop Begin");
        super.onStop();
        MKLog.w("LOADING", "MKActivityEntry  ->\n onStop End");
    }

    @Override
    protected void onDestroy() {
        MKLog.w("LOADING", "MKActivityEntry  ->\n onDestroy Begin");
        super.onDestroy();
        MKLog.w("LOADING", "MKActivityEntry  ->\n onDestroy End");
    }

    /**
     * Static accessor used by loadActivity; returns null if no instance has run the initialization
     * path yet.
     */
    public static MKActivityManager getActivityManagerMethod() {
        return mkactivitymanager;
    }

    @Override
    public void reflashLoadingPercent(int percent) {
        if (percent == 0) {
            MKLog.w(TAG, "0 reflashLoadingPercent finish percent = " + percent);
            MKLog.w(TAG, "Loading Begin");
        } else if (percent == 33) {
            MKLog.w(TAG, "1 reflashLoadingPercent finish percent = " + percent);
            MKLog.w(TAG, "Release Res Finish");
        } else if (percent == 66) {
            MKLog.w(TAG, "2 reflashLoadingPercent finish percent = " + percent);
            MKLog.w(TAG, "LaoYu Player Finish");
        } else if (percent == 100) {
            MKLog.w(TAG, "3 reflashLoadingPercent finish percent = " + percent);
            MKLog.w(TAG, "register or login Finish");
            mLoadingView.setVisibility(View.INVISIBLE);
            mLoadingView.hide();
            finish();
        }
    }

    /**
     * Looks the key up as a string in the extras first, then in the URI query, then parses it as
     * an int. For example, with no extra and ?SONG_ID=12 the result is 12. If the key is missing
     * everywhere, or the value is "abc" and parseInt throws NumberFormatException, defVal is
     * returned.
     */
    private int getIntentInt(String key, int defVal) {
        int value = defVal;
        String valueStr = null;
        if (m_OtherAppParams != null) {
            // Bundle.getString returns null when the value under the key is not a String, so an
            // int-typed extra falls through to the URI lookup.
            valueStr = m_OtherAppParams.getString(key);
        }
        if (valueStr == null) {
            // Requires the Intent to have data; the only callers run on the scheme branch, where a
            // URI is present.
            valueStr = getIntent().getData().getQueryParameter(key);
        }
        try {
            if (valueStr != null)
                value = Integer.parseInt(valueStr);
        } catch (Exception e) {
            value = defVal;
        }
        return value;
    }

    /**
     * Uses the same extras-then-URI order as getIntentInt but never returns null: a missing key
     * gives an empty string.
     */
    private String getIntentString(String key) {
        String value = null;
        if (m_OtherAppParams != null) {
            value = m_OtherAppParams.getString(key);
        }
        if (value == null) {
            value = getIntent().getData().getQueryParameter(key);
        }
        if (value == null) {
            value = "";
        }
        return value;
    }
}
