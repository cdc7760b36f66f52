/*
 * Static wrapper that drives a native recording encoder through one shared JNIService handle named
 * "recencoder". Each command's parameters are first stored on the handle with setCmdPara under
 * that command's name. exec then runs the command, optionally with one string argument such as an
 * id. init stores device-wide settings, and create sends song, file and effect settings along with
 * the latency values kept under init. The id-taking calls stop, pause, resume, query or destroy by
 * that id, while event values and callbacks are reached by event name.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import com.belnolia.LoudSpeakerKaraoke.jni.JNIService;
import com.belnolia.LoudSpeakerKaraoke.jni.JNIServiceCallback;

public class MKRecEncoder {
    private static String    m_name    = "recencoder";
    /**
     * Created at class load and shared by every method, so parameters stored by one call stay on
     * the handle until they are overwritten.
     */
    private static JNIService m_hdle    = new JNIService(m_name);
    public  static String    m_cmdInit = "init";
    public  static String    m_cmdDeInit = "deinit";
    public  static String    m_cmdCreate = "create";
    public  static String    m_cmdDestroy = "destroy";
    public  static String    m_cmdStop    = "stop";
    public  static String    m_cmdPause    = "pause";
    public  static String    m_cmdResume    = "resume";
    public  static String    m_cmdGetPercent= "getpercent";

    public  static String    m_paraSongName = "songname";
    public  static String    m_paraSingerName = "singername";
    public  static String    m_paraAlbumName = "albumname";
    public  static String    m_paraSongIndex = "songindex";
    public  static String    m_paraSongType  = "songtype";
    public  static String    m_paraFilePath  = "filepath";
    public  static String    m_paraRecPath  = "recpath"; 
    public  static String    m_paraOutFile  = "outfile";
    public  static String    m_paraCidKey  = "cidkey";
    public  static String    m_paraPrivateKey  = "privatekey";
    public  static String    m_paraRingFlag  = "ringflag";
    public  static String    m_paraLameFlag  = "lameflag";
    public  static String    m_paraEcho    = "echo";
    public  static String    m_paraMusic   = "music";
    public  static String    m_paraReverb  = "reverb";
    public  static String    m_paraRhythm  = "rhythm";
    public  static String    m_paraTone    = "tone";
    public  static String    m_paraTempo   = "tempo";
    public  static String    m_paraRec     = "rec";
    public  static String    m_paraBitrate = "bitrate";
    public  static String    m_paraLatency = "latency";
    public  static String    m_paraOutLatency = "outlatency";
    public  static String    m_paraMixFlag = "mixflag";
    public  static String    m_paraSpSound = "spsound";

    /**
     * String values for the songType argument. create forwards songType unchecked, so any string
     * is passed on.
     */
    public  static String    m_encSongTypePCM = "pcm";
    public  static String    m_encSongTypeWAV = "wav";
    public  static String    m_encSongTypeMP3 = "mp3";
    public  static String    m_encSongTypeAAC = "aac";
    public  static String    m_encSongTypeMIDI = "midi";
    public  static String    m_encSongTypeMUS   = "mus";
    public  static String    m_encSongTypeOKFMP3 = "okfmp3";

    public  static String    m_encEventPlay   = "play";
    public  static String    m_encEventStopped = "stopped";
    public  static String    m_encEventPaused  = "paused";
    public  static String    m_encEventResumed = "resumed";
    public  static String    m_encEventValueID = "id";
    
    public MKRecEncoder()  {
    }
    public static int init(int bitrate, int latency, int outlatency) {
        // The fixed key, flag and sound values are rewritten on every init call, together with the
        // caller's bitrate and latencies. No range check is made on the numbers.
        m_hdle.setCmdPara(m_cmdInit, m_paraCidKey, "12345678");
        m_hdle.setCmdPara(m_cmdInit, m_paraPrivateKey, "in");
        m_hdle.setCmdPara(m_cmdInit, m_paraRingFlag, "0");
        m_hdle.setCmdPara(m_cmdInit, m_paraLameFlag, "1");
        m_hdle.setCmdPara(m_cmdInit, m_paraSpSound, "1");
        m_hdle.setCmdPara(m_cmdInit, m_paraBitrate, String.valueOf(bitrate));
        m_hdle.setCmdPara(m_cmdInit, m_paraLatency, String.valueOf(latency));
        m_hdle.setCmdPara(m_cmdInit, m_paraOutLatency, String.valueOf(outlatency));
        return                                    m_hdle.exec(m_cmdInit, null);        
    }
    public static int deinit() {
        return                                    m_hdle.exec(m_cmdDeInit, null);
    }
    /**
     * Only rewrites the latency values stored under the init command and runs no command. They
     * take effect when create next copies them. Example: (40, -5) stores "40" and "0", because
     * only outlatency is clamped.
     */
    public static void changeLatency(int latency, int outlatency) {
        if (outlatency < 0)               outlatency = 0;
        m_hdle.setCmdPara(m_cmdInit, m_paraLatency, String.valueOf(latency));
        m_hdle.setCmdPara(m_cmdInit, m_paraOutLatency, String.valueOf(outlatency));
    }
    public static int create(String name, String singer, String album, int index, String songType, String filePath, String recPath, String outFile,
            int echo, int music, int reverb, int rhythm, int tone, int tempo, int rec, int mixFlag) {
        // Latencies are read back from the init command's parameters, so init or changeLatency
        // must run first for create to carry a latency the caller chose.
        String  latency = m_hdle.getCmdParaValue(m_cmdInit, m_paraLatency);
        String  outLatency = m_hdle.getCmdParaValue(m_cmdInit, m_paraOutLatency);
        m_hdle.setCmdPara(m_cmdCreate, m_paraLatency, latency);
        m_hdle.setCmdPara(m_cmdCreate, m_paraOutLatency, outLatency);
        m_hdle.setCmdPara(m_cmdCreate, m_paraSongName, name);
        m_hdle.setCmdPara(m_cmdCreate, m_paraSingerName, singer);
        m_hdle.setCmdPara(m_cmdCreate, m_paraAlbumName, album);
        m_hdle.setCmdPara(m_cmdCreate, m_paraSongIndex, String.valueOf(index));
        m_hdle.setCmdPara(m_cmdCreate, m_paraSongType, songType);
        m_hdle.setCmdPara(m_cmdCreate, m_paraFilePath, filePath);
        m_hdle.setCmdPara(m_cmdCreate, m_paraRecPath, recPath);
        m_hdle.setCmdPara(m_cmdCreate, m_paraOutFile, outFile);
        m_hdle.setCmdPara(m_cmdCreate, m_paraEcho, String.valueOf(echo));
        m_hdle.setCmdPara(m_cmdCreate, m_paraMusic, String.valueOf(music));
        m_hdle.setCmdPara(m_cmdCreate, m_paraReverb, String.valueOf(reverb));
        m_hdle.setCmdPara(m_cmdCreate, m_paraRhythm, String.valueOf(rhythm));
        m_hdle.setCmdPara(m_cmdCreate, m_paraTone, String.valueOf(tone));
        m_hdle.setCmdPara(m_cmdCreate, m_paraTempo, String.valueOf(tempo));
        m_hdle.setCmdPara(m_cmdCreate, m_paraRec, String.valueOf(rec));
        m_hdle.setCmdPara(m_cmdCreate, m_paraMixFlag, String.valueOf(mixFlag));

        return                                    m_hdle.exec(m_cmdCreate, null);        
    }
    public static int destroy(int id) {
        // The id is sent as the command's argument rather than as a stored parameter, the same
        // pattern stop, pause, resume and getPercent use.
        return                                    m_hdle.exec(m_cmdDestroy, String.valueOf(id));          
    }
    public static int stop(int id) {
        return                                    m_hdle.exec(m_cmdStop, String.valueOf(id));          
    }
    public static int pause(int id) {
        return                                    m_hdle.exec(m_cmdPause, String.valueOf(id));
    }
    public static int resume(int id) {
        return                                    m_hdle.exec(m_cmdResume, String.valueOf(id));       
    }
    public static int updateSelf(int elapsed) {
        return                                    m_hdle.update(elapsed);
    }
    public static int getPercent(int id) {
        // The percentage comes back as exec's int result rather than through an event.
        return                                    m_hdle.exec(m_cmdGetPercent, String.valueOf(id));
    }
    public static String     getEventParaValue(String eventName, String paraName) {
        return                                    m_hdle.getEventParaValue(eventName, paraName);
    }
    public static int        getEventParaIntValue(String eventName, String paraName) {
        // Returns -1 when the event has no such value. A non-numeric value makes Integer.parseInt
        // throw NumberFormatException, which is not caught here. For example, "7" gives 7.
        String val = m_hdle.getEventParaValue(eventName, paraName);
        if (val == null)                           return -1;
        return Integer.parseInt(val);
    }
    public static int        setEventCallback(String eventName, JNIServiceCallback callback) {
        return                                    m_hdle.setEventCallback(eventName, callback);    
    }
}
