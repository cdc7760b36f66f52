/*
 * Keeps the accompaniment MIDI file under IMKSystem.ResFilePath in step with a server copy, in two
 * phases. downloadMidi asks the server for a url and md5 on a worker thread. If that md5 differs
 * from the installed file's hash, it records the md5 in a .md5 side file and, through m_Handler,
 * asks MKDownloadManager to download into a .tmp file. checkMidi, called separately after a
 * download, installs the .tmp file only if its hash matches the recorded md5, then removes both
 * side files.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.os.Bundle;
import android.os.Message;

import com.belnolia.LoudSpeakerKaraoke.IMKSystem;
import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.util.MD5;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;
import com.belnolia.utils.MUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

//下载伴奏Midi动作
public class MKDownloadMidi {
    private static final String TAG = "MKDownloadMidi";
    /**
     * Guards against repeated fetches; nothing in this class resets it, so only the first
     * downloadMidi call in a process starts a fetch.
     */
    private static boolean m_ThreadStart = false;

    private static final String MIDI_NAME = "KeyMidi.txt";

    public static void init() {

    }

    public static void deInit() {

    }

    public static void downloadMidi() {
        if (!m_ThreadStart) {
            m_ThreadStart = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = getMidiInfoFromNet();
                    if (map != null) {
                        String url = map.get("url");
                        String md5 = map.get("md5");
                        MyLog.d(TAG, "url=" + url + ", md5=" + md5);
                        // A null md5 means no usable answer, and an equal md5 means the installed
                        // file already matches, so in both cases nothing is downloaded.
                        if (md5 != null && !md5.equals(MD5.md5sum(IMKSystem.ResFilePath + "/" + MIDI_NAME))) {
                            boolean flag;
                            String path = IMKSystem.ResFilePath + "/" + MIDI_NAME + ".tmp";
                            String path2 = IMKSystem.ResFilePath + "/" + MIDI_NAME + ".md5";
                            // The expected hash is written before the download is requested so
                            // that checkMidi can later verify the .tmp file; if saving fails, no
                            // download is requested.
                            flag = MUtils.saveFile(new File(path2), md5);
                            if (flag) {
                                Bundle bundle = new Bundle();
                                bundle.putString("path", path);
                                bundle.putString("url", url);
                                // The request is posted to m_Handler instead of calling
                                // MKDownloadManager here, so downloadFile runs on the handler's
                                // thread rather than on this worker.
                                Message msg = m_Handler.obtainMessage();
                                msg.what = 1;
                                msg.setData(bundle);
                                m_Handler.sendMessage(msg);
                            }
                        }
                    }
                }
            }).start();
        }
    }

    private static MKHandler m_Handler = new MKHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String path = bundle.getString("path");
            String url = bundle.getString("url");
            switch (msg.what) {
                case 1:
                    MKDownloadManager.downloadFile(path, url, null);
                    break;
            }
        }
    };

    public static void checkMidi() {
        String path = IMKSystem.ResFilePath + "/" + MIDI_NAME + ".tmp";
        String md5Path = IMKSystem.ResFilePath + "/" + MIDI_NAME + ".md5";
        File midiFile = new File(path);
        File md5File = new File(md5Path);
        if (!midiFile.exists() || !md5File.exists()) {
            MyLog.d(TAG, "download midi file not exists");
            return;
        }
        String md5 = MUtils.readFile(md5Path);
        // A partial, corrupt or stale .tmp file fails this comparison and is left in place, so the
        // installed file is only replaced by a verified copy.
        if (md5 == null || !md5.equals(MD5.md5sum(path))) {
            return;
        }
        String realPath = IMKSystem.ResFilePath + "/" + MIDI_NAME;
        MUtils.copyFile(path, realPath);
        // Deleting both side files after the copy makes a later checkMidi stop at the existence
        // check instead of copying again.
        midiFile.delete();
        md5File.delete();
        MyLog.d(TAG, "update download midi success");
    }

    private static Map<String, String> getMidiInfoFromNet() {
        String url = "http://www.midi-service.example/app/index.php?m=Common&a=getMidiInfo";
        String[] key = {"channel", "dev"};
        String[] value = {MKConfig.getStringValue("ChannelNum"), "TV"};
        HttpPostRequest postMobile = new HttpPostRequest();
        int res = postMobile.requestHttp(url, key, value);
        String webContent = postMobile.getWebContext();
        // Only a result code of 1 with a non-blank body counts as an answer; anything else yields
        // null.
        if (res == 1 && webContent != null && webContent.trim().length() > 0) {
            //返回格式版本号;网址;MD5
            String[] key2 = {"version", "url", "md5"};
            Json json = new Json();
            String[] array = json.getJSON(webContent, key2);
            // The reply must give exactly three values in key2 order (version, url, md5); any
            // other count is treated as no answer.
            if (array.length == 3) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("version", array[0]);
                map.put("url", array[1]);
                map.put("md5", array[2]);
                return map;
            }
        }
        return null;
    }

}
