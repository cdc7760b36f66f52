/*
 * Downloads one URL to a local file as a Runnable meant for its own thread, with progress and
 * state read by other threads through getters. run opens an HTTP GET and copies the body to
 * filePath in buffer-sized chunks, updating percent after each chunk. Between chunks it checks the
 * isStop flag that cancel sets. status moves from THREAD_WAIT through THREAD_BEGIN to
 * THREAD_FINISHED, THREAD_CANCEL or THREAD_ERROR. The outcome is also sent as MSG_SUCCESS or
 * MSG_ERROR to an optional OnCompleteListener, whose success or error hook then runs on that
 * handler's thread.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MKDownloadTask implements Runnable {

    /**
     * Message codes for OnCompleteListener; they are separate from the THREAD_ status codes even
     * where the numbers coincide.
     */
    private static final int MSG_ERROR = 0x00000002;
    private static final int MSG_SUCCESS = 0x00000001;
    protected static final String TAG = "MKDownloadTask";
    private String url;
    private String filePath;
    private int status;
    private float percent;
    private boolean isStop;
    private long fileLength;
    private OnCompleteListener onCompleteListener;

    public static final int THREAD_CANCEL = 0x00000004;
    public static final int THREAD_ERROR = 0x00000003;
    public static final int THREAD_FINISHED = 0x00000002;
    public static final int THREAD_BEGIN = 0x00000001;
    public static final int THREAD_WAIT = 0x00000000;


    public MKDownloadTask(String file,String urlPath,OnCompleteListener onCompleteListener) {
        this.status = THREAD_WAIT;
        this.percent = 0;
        this.isStop = false;
        this.filePath = file;
        this.url = urlPath;
        this.onCompleteListener = onCompleteListener;
    }

    public void run() {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        HttpURLConnection conn = null;

        status = THREAD_BEGIN;
        Log.i(TAG,"=================start download=================");
        try {

            //建立HTTP链接
            URL downpath = new URL(url);
            conn = (HttpURLConnection) downpath
                    .openConnection();

            conn.setConnectTimeout(10*1000);
            conn.setRequestMethod("GET");

            // Any response other than 200, including redirects, is reported as an error without
            // creating the output file.
            if (conn.getResponseCode() == 200) {
                byte[] buffer = new byte[8096];
                int filesize = 0;
                long readtotal = 0;
                bis = new BufferedInputStream(conn.getInputStream());
                bos = new BufferedOutputStream(new FileOutputStream(new File(filePath)));
                fileLength = conn.getContentLength();
                while (!isStop) {
                    if((filesize = bis.read(buffer)) == -1){
                        break;
                    }
                    bos.write(buffer, 0, filesize);
                    bos.flush();
                    readtotal += filesize;
                    // For an 80960-byte body, the first full 8096-byte read gives 8096 / 80960 =
                    // 0.1; reads may return fewer bytes, so the steps vary.
                    percent = (float) readtotal / fileLength;
                }
                // Cancellation reaches the listener as MSG_ERROR, the same as a failure, while
                // status tells it apart as THREAD_CANCEL; the partial file stays at filePath.
                if(isStop){
                    Log.w(TAG,"=================download cancel=================");
                    if(null != onCompleteListener)
                        onCompleteListener.sendEmptyMessage(MSG_ERROR);
                    status = THREAD_CANCEL;
                }else{
                    if(null != onCompleteListener)
                        onCompleteListener.sendEmptyMessage(MSG_SUCCESS);
                    status = THREAD_FINISHED;
                }
            } else {
                if(null != onCompleteListener)
                    onCompleteListener.sendEmptyMessage(MSG_ERROR);
                status = THREAD_ERROR;
            }

        } catch (Exception e) {
            if(null != onCompleteListener)
                onCompleteListener.sendEmptyMessage(MSG_ERROR);
            status = THREAD_ERROR;
            e.printStackTrace();
        }finally{
            // Closing bos also flushes its buffer; the connection is disconnected on every path,
            // including failures.
            try {
                if (bis != null)
                    bis.close();
                if (bos != null)
                    bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * 停止下载线程
     */
    public void cancel() {
        isStop =  true;
    }

    /**
     * 获取线程下载状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * 获取下载进度
     */
    public float getPercent() {
        return percent;
    }
    /**
     * 下载完成接口
     */
    public static class OnCompleteListener extends Handler{

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    MyLog.i(TAG,"=================download success=================");
                    success();
                    break;
                case MSG_ERROR:
                    MyLog.w(TAG,"=================download error=================");
                    error();
                    break;
                default:
                    break;
            }
        }
        /**
         * Hooks for subclasses to override; the base versions do nothing, so a plain
         * OnCompleteListener only logs.
         */
        public void success(){}
        public void error(){}
    }
}
