/*
 * Static facade that drives a native karaoke player through one shared JNIService handle. Each
 * method turns a call into command strings: parameters are first staged with setCmdPara under a
 * command name, then exec of that command runs and returns an int status. Results come back either
 * as that int or through getEventParaValue. The class also keeps a few static flags that gate
 * later calls. initAudio must run before play is allowed, init pushes default play and volume
 * settings, and setmic parameters are shared by every audio-format method.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import com.belnolia.LoudSpeakerKaraoke.JavaAudioLib;
import com.belnolia.LoudSpeakerKaraoke.jni.JNIService;
import com.belnolia.LoudSpeakerKaraoke.jni.JNIServiceCallback;
import com.belnolia.utils.MKLog;

public class MKPlayer
{
    private static String m_name = "player";
    /**
     * The single handle every command in this class goes through, so all methods share its staged
     * parameters and event values.
     */
    private static JNIService m_hdle = new JNIService(m_name);
    /**
     * Starts true, is set true by play and false by stop, so isEndedStop is false only after an
     * explicit stop() not followed by another play().
     */
    private static boolean m_EndedStop = true;
    /**
     * Only initAudio sets this, and it does so whatever status the native initaudio command
     * returns. Until then play refuses to run and returns -1.
     */
    private static boolean m_AuthPass = false;
    /**
     * Set when initaudio returns 2. It makes getAudioIF report the embedded interface and enables
     * the startTMAudio/stopTMAudio paths.
     */
    public static boolean m_isEmbeddedAudio = false;
    /**
     * Lets playEffectMusic send enableeffectmusic only on its first call. No method here clears
     * it.
     */
    private static boolean m_effectMusicEnabled = false;
    public static String m_cmdInit = "init";
    public static String m_cmdDeInit = "deinit";
    public static String m_cmdInitAudio = "initaudio";
    public static String m_cmdDeInitAudio = "deinitaudio";
    public static String m_cmdInitView = "initview";
    public static String m_cmdDeInitView = "deinitview";
    public static String m_cmdSetViewUpdate = "setviewupdate";
    public static String m_cmdSetViewVisible = "setviewvisible";
    public static String m_cmdViewUpdate = "updateview";
    public static String m_cmdPlay = "play";
    public static String m_cmdPause = "pause";
    public static String m_cmdResume = "resume";
    public static String m_cmdStop = "stop";
    public static String m_cmdVoiceRecord = "voicerecord";
    public static String m_cmdStopVoiceRecord = "stopvoicerecord";
    public static String m_cmdSetVol = "setvol";
    public static String m_cmdSetVocal = "setvocal";
    public static String m_cmdSeekTime = "seektime";
    public static String m_cmdAutoSeek = "autoseek";
    public static String m_cmdSetStaff = "setstaff";
    public static String m_cmdSetLyric = "setlyric";
    public static String m_cmdSetMIC = "setmic";
    public static String m_cmdGetState = "getstate";
    public static String m_cmdGetScore = "getscore";
    public static String m_cmdGetLyric = "getlyric";
    public static String m_cmdGetBufferingFlag = "getbufferingflag";
    public static String m_cmdGetPlayTime = "getplaytime";
    public static String m_cmdGetTotalTime = "gettotaltime";
    public static String m_cmdTestLatency = "testlatency";
    public static String m_cmdChangeAudioIF = "changeaudioif";
    public static String m_cmdGetPlayerType = "getplayertype";
    public static String m_cmdSetPlayerType = "setplayertype";
    public static String m_cmdPlayBgv = "playbgv";
    public static String m_cmdStopBgv = "stopbgv";
    public static String m_cmdSetBgvType = "setbgvtype";
    public static String m_cmdInitBgvView = "initbgvview";
    public static String m_cmdDeInitBgvView = "deinitbgvview";
    public static String m_cmdBgvViewUpdate = "updatebgvview";
    public static String m_cmdGetBgvState = "getbgvstate";
    public static String m_cmdEnableEffectMusic = "enableeffectmusic";
    public static String m_cmdPlayEffectMusic = "playeffectmusic";
    public static String m_cmdSetSPSoundEffect = "setspsoundeffect";

	public static String m_paraState = "state";
    public static String m_paraLatency = "latency";
	public static String m_paraInLatency = "inlatency";
	public static String m_paraOutLatency = "outlatency";
	public static String m_paraInChannels = "inchannel";
	public static String m_paraOutChannels = "outchannel";
	public static String m_paraInRate = "inrate";
	public static String m_paraOutRate = "outrate";
	public static String m_paraShow = "show";
	public static String m_paraEnabled = "enabled";
    public static String m_paraPlayMode = "playmode";
    public static String m_paraPlayRec = "playrec";
    public static String m_paraStopScore = "score";
    public static String m_paraLyricAlign = "align";
    public static String m_paraRecFmt = "recfmt";
    public static String m_paraRecEncFmt = "recencfmt";
	public static String m_paraEmbedded = "embedded";
	
	public static String m_statePlaying = "playing";
	public static String m_stateStopped = "stopped";
	public static String m_stateStopping = "stopping";
	public static String m_statePaused = "paused";
	public static String m_statePausing = "pausing";

	public static String m_audioIFStandard = "default";
	public static String m_audioIFKKEBox = "kkebox";
	public static String m_audioIFKKEMini = "kkemini";
	public static String m_audioIFEmbedded = "embedded";

	public static String m_playModeSong = "song";
	public static String m_playModeRec = "rec";

	/**
	 * VIEW_ALL equals VIEW_LYRIC plus VIEW_STAFF (1 + 2). setViewVisible passes these values
	 * through as decimal strings.
	 */
	public static int VIEW_NONE = 0;
	public static int VIEW_LYRIC = 1;
	public static int VIEW_STAFF = 2;
	public static int VIEW_ALL = 3;

	/**
	 * Runs the init command first, then sends the JavaAudioLib channel and rate fields through
	 * setmic. After that it stages play defaults, sets every volume channel, and finally enables
	 * the handle's thread and separate view updates. Only the init status is returned, so failures
	 * of the later calls are not reported.
	 */
	public static int init(String respath)
	{
		int r = m_hdle.exec(m_cmdInit, respath);
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraInChannels, String.valueOf(JavaAudioLib.m_InChannels));
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraOutChannels, String.valueOf(JavaAudioLib.m_OutChannels));
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraInRate, String.valueOf(JavaAudioLib.m_InSampleRate));
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraOutRate, String.valueOf(JavaAudioLib.m_OutSampleRate));
		m_hdle.exec(m_cmdSetMIC, null);
		// These values are only staged under the play command. They take effect when play()
		// executes it, and getPlayPara/getPlayMode read them back from the same store.
		setPlayPara("filesize", "0");
		setPlayPara("hwaudio", "0");
		setPlayPara("hwvideo", "1");
		setPlayPara("scorelevel", "normal");
        setPlayPara("cidkey", "12345678");
		setPlayPara("privatekey", "in");
		setPlayPara("okfproductid", "1");
		setPlayPara("mussubtype", "midi");	
		setPlayPara("mixmode", "0");
        setPlayPara(m_paraRecFmt, "adpcm");
        setPlayPara(m_paraRecEncFmt, "adpcm");
        setPlayPara(m_paraPlayMode, m_playModeSong);
		setVol("total", 100);
		setVol("accom", 100);
		setVol("voice", 100);
		setVol("midi", 100);
		setVol("rhythm", 100);
		setVol("tone", 0);	
		setVol("tempo", 1000);
		setVol("rec", 100);
		setVol("reverb", 30);
		setVol("mic1", 100);
		setVol("mic2", 100);
		setVol("wmic1", 100);
		setVol("wmic2", 100);
		setThread(1);
		setSeperateUpdate(true);
		return r;
	}

	/**
	 * Turns the handle's thread off before sending deinit, the reverse of the order init uses.
	 */
	public static int deinit()
	{
		setThread(0);
		return m_hdle.exec(m_cmdDeInit, null);
	}

	public static int initAudio(String audioif)
	{
        // The default rate is changed before any initAudioRecord/initAudioTrack call below, so
        // those calls use 48000 for this customer.
        if (MKConfig.getStringValue("Customer").equals("DAMAITV")) {
            JavaAudioLib.m_DefaultSampleRate = 48000;
        }

        // On this branch no Java record or track is opened before the native command, and the
        // interface name is replaced regardless of what the caller passed.
        if(MKKKEDev.isAliYunOs()){
            audioif = "TMBOX";
        }else if (LETVJavaAudio.isLETVJavaAudio()) {
			if (MKKKEDev.isLETVDev()) {

				JavaAudioLib.initAudioRecord(2, 32000);
			}
			JavaAudioLib.initAudioTrack(2, 32000);
		} else {
			// On these devices recording is not opened, and only the stereo output track is.
			if(!MKKKEDev.isDamaiDev())
				JavaAudioLib.initAudioRecord(1, JavaAudioLib.m_DefaultSampleRate);
            JavaAudioLib.initAudioTrack(2, JavaAudioLib.m_DefaultSampleRate);
        }

		// The JavaAudioLib channel and rate fields are read only after the record/track calls
		// above, and are forwarded as initaudio parameters.
		m_hdle.setCmdPara(m_cmdInitAudio, m_paraInChannels, String.valueOf(JavaAudioLib.m_InChannels));
		m_hdle.setCmdPara(m_cmdInitAudio, m_paraOutChannels, String.valueOf(JavaAudioLib.m_OutChannels));
		m_hdle.setCmdPara(m_cmdInitAudio, m_paraInRate, String.valueOf(JavaAudioLib.m_InSampleRate));
		m_hdle.setCmdPara(m_cmdInitAudio, m_paraOutRate, String.valueOf(JavaAudioLib.m_OutSampleRate));
		int r = m_hdle.exec(m_cmdInitAudio, audioif);
		m_AuthPass = true;

		if (r == 2) // 2 means embedded audio
		{
			m_isEmbeddedAudio = true;
			MKLog.w(null, "is embedded audio: " + audioif);
			// On this device an embedded result returns early: the main page sound is set to 0 and
			// the Java record/track opened below is skipped.
			if (MKKKEDev.isAliYunOs()) {
                MKConfig.setValue("mainpagesound",0);
                return  r;
            }
		}
        // Reached on this device only when the result was not 2. In that case the Java record and
        // track are opened after the native command.
        if (MKKKEDev.isAliYunOs()) {
            JavaAudioLib.initAudioRecord(1, JavaAudioLib.m_DefaultSampleRate);
            JavaAudioLib.initAudioTrack(2, JavaAudioLib.m_DefaultSampleRate);
        }

		return r;
	}

	/**
	 * The device audio is stopped before the native deinitaudio, then the Java output track is
	 * closed, then the recorder.
	 */
	public static int deinitAudio()
	{
		MKLog.w("MKPlayer","deinitAudio 1");
		if(MKKKEDev.isAliYunOs()){
				MKKKEDev.stopTMAudio();
		}
		int r = m_hdle.exec(m_cmdDeInitAudio, null);
		MKLog.w("MKPlayer","deinitAudio 2");
		JavaAudioLib.deinitAudioTrack();
		JavaAudioLib.deinitAudioRecord();
		MKLog.w("MKPlayer","deinitAudio 3");
		return r;
	}

	public static void startTMAudio(){
		if(MKKKEDev.isAliYunOs() && m_isEmbeddedAudio){
			MKKKEDev.startTMAudio();
		}
	}

	/**
	 * Acts only when isAliYunOs() is true and the audio is embedded. When the start counter is
	 * exactly 1, the calling thread blocks for 500 ms before stopping. An interruption is only
	 * printed, and the stop still proceeds.
	 */
	public static void stopTMAudio(){
		if(MKKKEDev.isAliYunOs() && m_isEmbeddedAudio) {
			if(MKKKEDev.getTMAudioStartCounter()==1) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			MKKKEDev.stopTMAudio();
		}
	}

	/**
	 * True only when all three hold: isAliYunOs() is true, the audio is embedded, and the device
	 * start counter is above zero.
	 */
	public static boolean isTMAudioStarted(){
		return MKKKEDev.isAliYunOs() && m_isEmbeddedAudio && MKKKEDev.getTMAudioStartCounter()>0;
	}

	public static int initView(String type)
	{
		return m_hdle.exec(m_cmdInitView, type);
	}

	public static int deinitView(String type)
	{
		return m_hdle.exec(m_cmdDeInitView, type);
	}

    public static int initBgvView(String type)
    {
        return m_hdle.exec(m_cmdInitBgvView, type);
    }

    public static int deinitBgvView(String type)
    {
        return m_hdle.exec(m_cmdDeInitBgvView, type);
    }

	public static int setSeperateUpdate(boolean seperate)
	{
		// The flag reaches the native side as "1" or "0".
		return (seperate) ? m_hdle.exec(m_cmdSetViewUpdate, "1") : m_hdle.exec(m_cmdSetViewUpdate, "0");
	}

	public static int setViewVisible(int view)
	{
		return m_hdle.exec(m_cmdSetViewVisible, String.valueOf(view));
	}

	/**
	 * Stages a value under the play command, so it affects the next play(). The returned status is
	 * setCmdPara's, not a playback result.
	 */
	public static int setPlayPara(String name, String value)
	{
		return m_hdle.setCmdPara(m_cmdPlay, name, value);
	}

	public static String getPlayPara(String name)
	{
		return m_hdle.getCmdParaValue(m_cmdPlay, name);
	}

	public static boolean isAuthPassed()
	{
		return m_AuthPass;
	}

	/**
	 * Returns -1 without calling native code until initAudio has run. Otherwise it marks the
	 * session as not explicitly stopped and returns the play command's status.
	 */
	public static int play()
	{		
		int r = -1;
		
		if (m_AuthPass)
		{		
			m_EndedStop = true;
			r = m_hdle.exec(m_cmdPlay, null);
		}
		else
		{
			MKLog.debug("============ AUTH FAIL, CAN NOT PLAY ===========");
		}

		return r;
	}

	public static int resume()
	{
		return m_hdle.exec(m_cmdResume, null);
	}

	public static int pause()
	{
		return m_hdle.exec(m_cmdPause, null);
	}

	public static int stop()
	{
		m_EndedStop = false;
		return m_hdle.exec(m_cmdStop, null);
	}

	/**
	 * All recording settings are staged under voicerecord before it executes. The threshold is
	 * always sent as 2000, whatever the caller passes.
	 */
	public static int voiceRecord(String outfile, int devsamplerate, int filesamplerate, int channels, int mutetime)
	{
		m_hdle.setCmdPara(m_cmdVoiceRecord, "devsamplerate", String.valueOf(devsamplerate));
		m_hdle.setCmdPara(m_cmdVoiceRecord, "filesamplerate", String.valueOf(filesamplerate));
		m_hdle.setCmdPara(m_cmdVoiceRecord, "channels", String.valueOf(channels));
		m_hdle.setCmdPara(m_cmdVoiceRecord, "mutetime", String.valueOf(mutetime));
		m_hdle.setCmdPara(m_cmdVoiceRecord, "threshold", "2000");
		m_hdle.setCmdPara(m_cmdVoiceRecord, "recfile", outfile);

		return m_hdle.exec(m_cmdVoiceRecord, null);
	}

	public static int stopVoiceRecord(int id)
	{
		return m_hdle.exec(m_cmdStopVoiceRecord, String.valueOf(id));
	}

	public static int playEffectMusic(String wavfile)
	{
        if (!m_effectMusicEnabled) {
            m_hdle.exec(m_cmdEnableEffectMusic, "1");
            m_effectMusicEnabled = true;
        }
        return m_hdle.exec(m_cmdPlayEffectMusic, wavfile);
	}

    /**
     * Starts the background video only when getbgvstate returns 0. For any other state it returns
     * 0 without sending playbgv.
     */
    public static int playBgv(String path)
    {
        if (m_hdle.exec(m_cmdGetBgvState, null) == 0) {
            return m_hdle.exec(m_cmdPlayBgv, path);
        }
        return 0;
    }

    public static int stopBgv()
    {
        return m_hdle.exec(m_cmdStopBgv, null);
    }

    /**
     * The bgv view is initialised with the same type only when setbgvtype returns 0. The returned
     * status is always setbgvtype's.
     */
    public static int setBgvType(String type)
    {
        int r = m_hdle.exec(m_cmdSetBgvType, type);
        if (r == 0) {
            m_hdle.exec(m_cmdInitBgvView, type);
        }
        return r;
    }

    /**
     * Only stages the mode; it is used when playBgv next executes playbgv.
     */
    public static void setBgvPlayMode(String mode)
    {
        m_hdle.setCmdPara(m_cmdPlayBgv, "mode", mode);
    }

    /**
     * Queries the native state on each call, with 1 meaning playing.
     */
    public static boolean isBgvPlaying()
    {
        return m_hdle.exec(m_cmdGetBgvState, null) == 1;
    }

	public static boolean isEndedStop()
	{
		return m_EndedStop;
	}

	public static int autoSeek()
	{
		MKLog.w("player", "autoSeek");
		return m_hdle.exec(m_cmdAutoSeek, null);
	}

	public static int seekTime(int time)
	{
		String stime = String.valueOf(time);
		MKLog.w("player", "seek time = " + stime);
		return m_hdle.exec(m_cmdSeekTime, stime);
	}

	public static int setSPSoundEffect(boolean enabled)
	{
		if (enabled) {
            MKLog.w("player", "setSPSoundEffect ON");
			return m_hdle.exec(m_cmdSetSPSoundEffect, "on");
        } else {
            MKLog.w("player", "setSPSoundEffect OFF");
			return m_hdle.exec(m_cmdSetSPSoundEffect, "off");
        }
	}

	/**
	 * On devices where isLETVDev() or isHIDDev() is true, mic1/mic2 levels are also sent to
	 * MKKKEDev.setVol and echo to setEcho. Every type, echo included, is still staged and sent
	 * through the native setvol command below.
	 */
	public static int setVol(String type, int value)
	{
		MKLog.w(null, "setVol type = " + type);
		MKLog.w(null, "setVol value = " + String.valueOf(value));

		if (MKKKEDev.isLETVDev() || MKKKEDev.isHIDDev()) {
			if (type.equals("mic1") || type.equals("mic2")) {
				MKKKEDev.setVol(value);
			} else if (type.equals("echo")) {
                MKKKEDev.setEcho(value);
            }
        }

		// LETV devices play accompaniment and voice at 70% of the requested volume
		if (MKKKEDev.isLETVDev() && (type.equals("accom") || type.equals("voice"))) {
			// Integer division truncates: a requested 85 becomes 85 * 70 / 100 = 5950 / 100 = 59.
			int val = value * 70 / 100;
			m_hdle.setCmdPara(m_cmdSetVol, type, String.valueOf(val));
		} else {
			m_hdle.setCmdPara(m_cmdSetVol, type, String.valueOf(value));
		}
        return m_hdle.exec(m_cmdSetVol, null);
    }

	public static int setVocal(String vocal)
	{
		return m_hdle.exec(m_cmdSetVocal, vocal);
	}

	/**
	 * setStaff and enableStaff stage different parameters (show, enabled) under the same setstaff
	 * command, and each re-executes it.
	 */
	public static int setStaff(String show)
	{
		m_hdle.setCmdPara(m_cmdSetStaff, m_paraShow, show);
		return m_hdle.exec(m_cmdSetStaff, null);
	}

	public static int setLyric(String show)
	{
		m_hdle.setCmdPara(m_cmdSetLyric, m_paraShow, show);
		return m_hdle.exec(m_cmdSetLyric, null);
	}

    /**
     * Align, show and enabled are all staged under setlyric. Each of the three lyric methods sets
     * one of them and re-executes the command.
     */
    public static int setLyricAlign(String align)
    {
        m_hdle.setCmdPara(m_cmdSetLyric, m_paraLyricAlign, align);
        return m_hdle.exec(m_cmdSetLyric, null);
    }

	public static int enableStaff(boolean enabled)
	{
		String s;
		if (enabled)
			s = "on";
		else
			s = "off";

		m_hdle.setCmdPara(m_cmdSetStaff, m_paraEnabled, s);
		return m_hdle.exec(m_cmdSetStaff, null);
	}

	public static int enableLyric(boolean enabled)
	{
		String s;
		if (enabled)
			s = "on";
		else
			s = "off";

		m_hdle.setCmdPara(m_cmdSetLyric, m_paraEnabled, s);
		return m_hdle.exec(m_cmdSetLyric, null);
	}

	/**
	 * The background-video view is refreshed first and its status is ignored. The returned value
	 * is the main view update's status.
	 */
	public static int renderView()
	{
        m_hdle.exec(m_cmdBgvViewUpdate, null);
		return m_hdle.exec(m_cmdViewUpdate, null);
	}

	public static int updateSelf(int duration)
	{
		return m_hdle.update(duration);
	}

	/**
	 * Returns the empty string when getstate does not return 0. Otherwise it returns the state
	 * parameter of the getstate event, which callers compare with the m_state* strings.
	 */
	public static String getPlayState()
	{
        String state = "";

        if(m_hdle.exec(m_cmdGetState, null)==0) {
            state = m_hdle.getEventParaValue(m_cmdGetState, m_paraState);
        }
        return state;
	}

	public static int getTotalTime()
	{		
		return m_hdle.exec(m_cmdGetTotalTime, null);
	}

	public static int getPlayTime()
	{		
		return m_hdle.exec(m_cmdGetPlayTime, null);
	}

	/**
	 * The row is passed as the command argument. On any status other than -1, lrcinf (which must
	 * then be non-null) gets the text, start and end times from the getlyric event, and the method
	 * returns 0. The times are -1 when a parameter is missing.
	 */
	public static int getLyric(int paraRow, MKLyricInfo lrcinf)
	{
		int r = -1;
		r = m_hdle.exec(m_cmdGetLyric, String.valueOf(paraRow));
		if (r != -1)
		{
			lrcinf.m_lineStr = getEventParaValue(m_cmdGetLyric, "string");
			lrcinf.m_startTime = getEventParaIntValue(m_cmdGetLyric, "starttime");
			lrcinf.m_endTime = getEventParaIntValue(m_cmdGetLyric, "endtime");
			r = 0;
		}
		
		return r;
	}
	
	public static int getScore()
	{
		int r = -1;
		r = m_hdle.exec(m_cmdGetScore, null);
		return r;
	}

	/**
	 * Reads the score parameter left on the stop event, or -1 if absent. It is meaningful only
	 * after a stop has produced that event.
	 */
	public static int getStoppedScore()
	{
		return getEventParaIntValue(m_cmdStop, m_paraStopScore);
	}

	public static int getBufferingFlag()
	{
		int r = -1;
		r = m_hdle.exec(m_cmdGetBufferingFlag, null);
		return r;
	}

	public static String getPlayMode()
	{
		return m_hdle.getCmdParaValue(m_cmdPlay, m_paraPlayMode);
	}

	/**
	 * The command's own status is ignored. The result comes from the latency event parameter, and
	 * is -1 when that is missing or not an integer.
	 */
	public static int testLatency(String tmpfile)
	{
		int latency = -1;
		m_hdle.exec(m_cmdTestLatency, tmpfile);
		String slat = m_hdle.getEventParaValue(m_cmdTestLatency, m_paraLatency);

		if (slat != null)
		{
			try
			{
				latency = Integer.parseInt(slat);
			}
			catch (Exception e){}
		}	

		return latency;
	}

	/**
	 * Picks the setmic format by interface name. The standard interface reuses the JavaAudioLib
	 * fields, and embedded sets only the embedded flag. Any other name uses the device channels
	 * and a rate chosen below. The playRec value is staged before changeaudioif executes.
	 */
	public static int changeAudioIF(String audioif, int playRec)
	{
		if (audioif.equals(m_audioIFStandard)) {
			setAudioPara(JavaAudioLib.m_InChannels, JavaAudioLib.m_OutChannels, JavaAudioLib.m_InSampleRate, JavaAudioLib.m_OutSampleRate, -1);
		} else if (audioif.equals(m_audioIFEmbedded)) {
			setEmbeddedAudioPara();
		} else {
			int mic = MKKKEDev.getInChannels();
			int spk = MKKKEDev.getOutChannels();
			// The rate is 48000 if is48KSampleRate() returns 1, else 44100 if is44KSampleRate()
			// returns 1, else 32000. The LETVJavaAudio check below overrides this to 32000.
			int sr = (MKKKEDev.is48KSampleRate() == 1) ? 48000 : ((MKKKEDev.is44KSampleRate() == 1) ? 44100 : 32000);

            if (LETVJavaAudio.isLETVJavaAudio())
				sr = 32000;

			MKLog.debug("KKEDEV InChannels:  " + String.valueOf(mic));
			MKLog.debug("KKEDEV OutChannels:  " + String.valueOf(spk));
			MKLog.debug("KKEDEV SampleRate:  " + String.valueOf(sr));

			// The kkebox interface always gets stereo output at 48000, while other device
			// interfaces use the device's speaker channels at the input rate. With mic = 2 and sr
			// = 44100, kkebox becomes (2, 2, 44100, 48000) and the others (2, spk, 44100, 44100).
			if (audioif.equals(m_audioIFKKEBox))
				setAudioPara(mic, 2, sr, 48000, -1);
			else
				setAudioPara(mic, spk, sr, sr, -1);

            MKKKEDev.setSampleRate(sr);
		}

		m_hdle.setCmdPara(m_cmdChangeAudioIF, m_paraPlayRec, String.valueOf(playRec));
		return m_hdle.exec(m_cmdChangeAudioIF, audioif);
	}
	
	public static String getAudioIF()
	{
		// The embedded flag set by initAudio takes priority over the device's reported type.
		return (m_isEmbeddedAudio) ? m_audioIFEmbedded : MKKKEDev.getAudioType();
  	}

	public static int getPlayerType()
	{
		return m_hdle.exec(m_cmdGetPlayerType, null);
	}

	public static int setPlayerType(String playertype)
	{
		return m_hdle.exec(m_cmdSetPlayerType, playertype);
	}

	/**
	 * Each call queries the native player type again, with 1 meaning MV and 4 (in isMusPlayer)
	 * meaning Mus.
	 */
	public static boolean isMVPlayer()
	{
		return (getPlayerType() == 1);
	}

	public static boolean isMusPlayer()
	{
		return (getPlayerType() == 4);
	}

	/**
	 * A latency of -1 sends -1 for both parts. Below 200 everything goes to output, so 150 gives
	 * in 0 and out 150. From 200 up, input is capped at 200, so 350 gives in 200 and out 150. The
	 * embedded flag is reset to "0" here, so this undoes setEmbeddedAudioPara.
	 */
	public static int setAudioPara(int inchls, int outchls, int inrate, int outrate, int latency)
	{
		int inlatency = 0;
		int outlatency = latency;

		if (latency != -1)
		{
			if (latency < 200)
			{
				inlatency = 0;
				outlatency = latency;
			}
			else
			{
				inlatency = 200;
				outlatency = latency - inlatency;
			}
		}
		else
		{
			inlatency = -1;
			outlatency = -1;
		}

		m_hdle.setCmdPara(m_cmdSetMIC, m_paraInChannels, String.valueOf(inchls));
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraOutChannels, String.valueOf(outchls));
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraInRate, String.valueOf(inrate));
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraOutRate, String.valueOf(outrate));
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraInLatency, String.valueOf(inlatency));
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraOutLatency, String.valueOf(outlatency));
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraEmbedded, "0");
		return m_hdle.exec(m_cmdSetMIC, null);
	}

	public static int setEmbeddedAudioPara()
	{
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraEmbedded, "1");
		return m_hdle.exec(m_cmdSetMIC, null);
	}
	
	/**
	 * This runs setmic with embedded set to "1" before reading the value, so merely reading
	 * switches the setmic configuration to embedded until setAudioPara writes "0" again.
	 */
	public static String getEmbeddedAudioPara(String name)
	{
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraEmbedded, "1");
		m_hdle.exec(m_cmdSetMIC, null);
		return m_hdle.getCmdParaValue(m_cmdSetMIC, name);
	}

	/**
	 * Returns 0 when no latency has been recorded. Unlike testLatency, a non-numeric value is not
	 * caught, and Integer.parseInt's NumberFormatException reaches the caller.
	 */
	public static int getLatency()
	{
		String slat = m_hdle.getEventParaValue(m_cmdTestLatency, m_paraLatency);
		return (slat == null) ? 0 : Integer.parseInt(slat);
	}

	/**
	 * Passes -1 for channels and rates, so only the latency split from setAudioPara changes what
	 * is requested.
	 */
	public static int setLatency(int latency)
	{
		return setAudioPara(-1, -1, -1, -1, latency);
	}

	public static String getEventParaValue(String event, String para)
	{
		return m_hdle.getEventParaValue(event, para);
	}

	/**
	 * Returns -1 when the parameter is absent. A present but non-numeric value throws
	 * NumberFormatException from Integer.parseInt.
	 */
	public static int getEventParaIntValue(String event, String para)
	{
		int value = -1;
		String s = m_hdle.getEventParaValue(event, para);
		if (s != null)
		{
			value = Integer.parseInt(s);
		}
		return value;
	}

	public static int setEventCallback(String event, JNIServiceCallback cb)
	{
		return m_hdle.setEventCallback(event, cb);
	}

	public static int setThread(int enabled)
	{
		return m_hdle.setThread(enabled);
	}
}
