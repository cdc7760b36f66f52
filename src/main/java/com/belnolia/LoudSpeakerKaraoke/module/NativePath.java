package com.belnolia.LoudSpeakerKaraoke.module;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

/**
 * Paths built here end with "/", so callers append a file or folder name directly.
 */
public class NativePath {
    private static final String TAG = "NativePath";

    // sdcard路径
    private static final String SDCARDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LoudSpeakerKaraoke/";

    /**
     * banner
     */
    public static final String BANNERIMAGEPATH = SDCARDPATH + "banner/";

    /**
     * 默认缓存路径
     *
     * @param context
     * @return
     */
    public static String getDefaultCachePath(Context context) {
        // Under getCacheDir, so Android may delete these images when storage runs low.
        return context.getCacheDir().getAbsolutePath() + "/web_img_cache/";
    }

    /**
     * 首页数据缓存路径
     *
     * @param context
     * @return
     */
    public static String getIndexCachePath(Context context) {
        // Under getFilesDir, so this data stays until the app's data is cleared.
        return context.getFilesDir().getAbsolutePath() + "/index/";
    }

    /**
     * 活动界面数据缓存路径
     *
     * @param context
     * @return
     */
    public static String getCampaignCachePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/campaign/";
    }

    /**
     * 我的空间数据缓存路径
     *
     * @param context
     * @return
     */
    public static String getMySpaceCachePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/myspace/";
    }

    /**
     * k歌中心数据缓存路径
     *
     * @param context
     * @return
     */
    public static String getKKCenterCachePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/kkcenter/";
    }

    /**
     * 0.歌曲文件路径：精选歌库
     *
     */
    public static final String MIDPATH = SDCARDPATH;

    /**
     * 掌声mp3的存放路径
     *
     * @param context
     * @return
     */
    public static String getApplauseFilePath(Context context) {
        // getParent() is the app data folder above "files", e.g. files dir ".../app/files" gives
        // ".../app/Belnolia/Res/guzhang.mp3".
        String path = context.getFilesDir().getParent() + "/Belnolia/Res/guzhang.mp3";
        Log.d(TAG, "getApplauseFilePath: path=" + path);
        return path;
    }
}
