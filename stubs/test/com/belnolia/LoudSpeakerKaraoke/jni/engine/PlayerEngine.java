// Stands in for the native "player" service: song/recording playback on the clock, recording to WAV, latency test, voice recording, background media.
package com.belnolia.LoudSpeakerKaraoke.jni.engine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Playback: play reads the play command's parameters (filepath, recpath, recon, savepath,
 * playmode); a song lasts the length of its WAV file, else the catalog duration of the song number
 * its file name starts with, else {@link #songLengthMs}. Position follows
 * the clock while playing; at the end the player stops by itself ("stop" event, result 1) and, with
 * recon on, writes recpath as an 8 kHz mono WAV of the sung length. A stop command ends early
 * (result 0). An http(s) song with a savepath is saved there when it plays to the end ("savefile"
 * 1, else 0). The microphone is a stand-in: {@link #micLevel} percent of a tone for
 * {@link #micSpeechMs} (all of a song), which is also the score. Events: play, pause, resume, stop,
 * error, savefile, testlatency, voicerecordmute.
 */
public class PlayerEngine extends NativeService {
    /**
     * Models playback only as a clock: play stores the play command's parameters and a start time,
     * pos derives the position as basePos plus elapsed time capped at total, and onTick ends the
     * song once that reaches total, writing tone WAV files instead of decoding or capturing audio.
     * Scores, latency results and voice-recording mutes all come from the static knobs, which
     * onReset puts back to their defaults.
     */
    static final int STOPPED = 0, PLAYING = 1, PAUSED = 2;
    static final String[] PICTURES = {".jpg", ".jpeg", ".png", ".bmp"};
    static final String[] VIDEOS = {".mp4", ".avi", ".mkv", ".ts", ".mpg", ".mpeg", ".3gp"};

    /** Length of a song whose file is not a WAV (ms). */
    public static long songLengthMs = 180000;
    /** Microphone stand-in: level percent (0 = nobody sings) and how long a voice recording hears speech. */
    public static int micLevel = 0;
    public static long micSpeechMs = 0;
    /** Round-trip delay measured by testlatency when sound can come back (mic or karaoke box). */
    public static int loopbackLatencyMs = 260;

    String resPath, audioIF = "default", playerType = "mus", vocal = "off", bgvType = "picture";
    final Map<String, String> vols = new HashMap<>();
    final Map<String, String> mic = new HashMap<>();
    int state = STOPPED, score, viewVisible;
    String file = "", recPath = "", savePath = "", mode = "song";
    String effect;
    boolean recOn, stream, bgvPlaying;
    long total, basePos, baseTime, latencyDoneAt = -1;
    final Map<Integer, long[]> voice = new TreeMap<>(); // id -> {start, muteAt, fired, rate, channels}
    final Map<Integer, String> voiceFile = new HashMap<>();
    int nextVoiceId = 1;

    PlayerEngine(int h) {
        super("player", h);
    }

    /** Test knobs back to their defaults. */
    public static void resetKnobs() {
        songLengthMs = 180000;
        micLevel = 0;
        micSpeechMs = 0;
        loopbackLatencyMs = 260;
    }

    long pos() {
        if (state == PLAYING) return Math.min(total, basePos + (now() - baseTime));
        return state == PAUSED ? basePos : 0;
    }

    static long lengthOf(String path) {
        if (path == null || path.isEmpty()) return 0;
        long ms = Wav.durationMs(new File(path));
        if (ms >= 0) return ms;
        if (!isStream(path) && !new File(path).isFile()) return 0;
        ms = catalogLength(path);
        return ms > 0 ? ms : songLengthMs;
    }

    /** Catalog duration of the song whose number starts the file name (cache files are &lt;number&gt;.MUS), or -1. */
    static long catalogLength(String path) {
        String n = path.substring(path.lastIndexOf('/') + 1);
        int i = 0;
        while (i < n.length() && i < 9 && Character.isDigit(n.charAt(i))) i++;
        LocalDbEngine db = Services.find("localdb");
        if (i == 0 || db == null) return -1;
        LocalDbEngine.Song s = db.songById.get(Integer.parseInt(n.substring(0, i)));
        return s == null ? -1 : s.duration;
    }

    static boolean isStream(String p) {
        String l = p.toLowerCase(Locale.ROOT);
        return l.startsWith("http://") || l.startsWith("https://");
    }

    @Override
    protected void onTick() {
        if (state == PLAYING && pos() >= total) finish(true);
        for (Map.Entry<Integer, long[]> e : voice.entrySet()) {
            long[] v = e.getValue();
            if (v[2] == 0 && now() >= v[1]) {
                v[2] = 1;
                emit("voicerecordmute", e.getKey());
            }
        }
        if (latencyDoneAt >= 0 && now() >= latencyDoneAt) {
            latencyDoneAt = -1;
            boolean heard = micLevel > 0 || KkeDevEngine.box != null;
            if (heard) setEventPara("testlatency", "latency", String.valueOf(loopbackLatencyMs));
            emit("testlatency", heard ? loopbackLatencyMs : 0);
        }
    }

    @Override
    protected long nextWake() {
        long w = -1;
        if (state == PLAYING) w = baseTime + (total - basePos);
        for (long[] v : voice.values()) if (v[2] == 0) w = w < 0 ? v[1] : Math.min(w, v[1]);
        if (latencyDoneAt >= 0) w = w < 0 ? latencyDoneAt : Math.min(w, latencyDoneAt);
        return w;
    }

    @Override
    protected int onExec(String cmd, String para) {
        switch (cmd) {
            case "init": resPath = para; return 0;
            case "deinit": if (state != STOPPED) finish(false); return 0;
            case "initaudio": audioIF = para == null ? "default" : para; return "TMBOX".equals(para) ? 2 : 0;
            case "deinitaudio": return 0;
            case "initview": case "deinitview": case "setviewupdate": case "updateview":
            case "initbgvview": case "deinitbgvview": case "updatebgvview":
            case "setstaff": case "setlyric": case "enableeffectmusic": case "setspsoundeffect":
                return 0;
            case "setviewvisible": viewVisible = toInt(para, 0); return 0;
            case "setmic": mic.putAll(cmdParas(cmd)); return 0;
            case "setvol": vols.putAll(cmdParas(cmd)); return 0;
            case "setvocal":
                if (!"on".equals(para) && !"off".equals(para) && !"auto".equals(para)) return -1;
                vocal = para;
                return 0;
            case "play": return play();
            case "pause":
                if (state != PLAYING) return -1;
                basePos = pos();
                state = PAUSED;
                emit("pause", 0);
                return 0;
            case "resume":
                if (state != PAUSED) return -1;
                baseTime = now();
                state = PLAYING;
                emit("resume", 0);
                return 0;
            case "stop":
                latencyDoneAt = -1;
                if (state != STOPPED) finish(false);
                return 0;
            case "getstate":
                setEventPara(cmd, "state", state == PLAYING ? "playing" : state == PAUSED ? "paused" : "stopped");
                return 0;
            case "getplaytime": return (int) pos();
            case "gettotaltime": return (int) (state == STOPPED ? lengthOf(cmdPara("play", "filepath")) : total);
            case "getscore": return state == STOPPED ? score : currentScore();
            case "getbufferingflag": return 0;
            case "getlyric": return -1;
            case "seektime":
                if (state == STOPPED) return -1;
                basePos = Math.max(0, Math.min(total, toInt(para, 0)));
                baseTime = now();
                return 0;
            case "autoseek":
                if (state == STOPPED) return -1;
                if (pos() < 10000) {
                    basePos = Math.min(total, 10000);
                    baseTime = now();
                }
                return 0;
            case "testlatency": {
                if (para == null || !new File(para).isFile()) {
                    emit("testlatency", 0);
                    return -1;
                }
                long ms = Wav.durationMs(new File(para));
                latencyDoneAt = now() + (ms > 0 ? ms : 3000);
                return 0;
            }
            case "changeaudioif": audioIF = para == null ? audioIF : para; return 0;
            case "getplayertype": return "video".equals(playerType) ? 1 : "mus".equals(playerType) ? 4 : 0;
            case "setplayertype":
                if (!"video".equals(para) && !"mus".equals(para)) return -1;
                playerType = para;
                return 0;
            case "setbgvtype":
                if (!"video".equals(para) && !"picture".equals(para)) return -1;
                bgvType = para;
                return 0;
            case "playbgv":
                bgvPlaying = hasMedia(para, "video".equals(bgvType) ? VIDEOS : PICTURES);
                return bgvPlaying ? 0 : -1;
            case "stopbgv": bgvPlaying = false; return 0;
            case "getbgvstate": return bgvPlaying ? 1 : 0;
            case "playeffectmusic":
                if (para == null) return -1;
                try {
                    Files.readAllBytes(new File(para).toPath());
                } catch (IOException e) {
                    return -1;
                }
                effect = para;
                return 0;
            case "voicerecord": return voiceRecord();
            case "stopvoicerecord": return stopVoiceRecord(toInt(para, 0));
            default: return -1;
        }
    }

    int currentScore() {
        return "off".equals(cmdPara("play", "scoreon")) ? 0 : Math.max(0, Math.min(100, micLevel));
    }

    int play() {
        if (state != STOPPED) finish(false);
        String p = "play";
        file = cmdPara(p, "filepath") == null ? "" : cmdPara(p, "filepath");
        recPath = cmdPara(p, "recpath") == null ? "" : cmdPara(p, "recpath");
        savePath = cmdPara(p, "savepath") == null ? "" : cmdPara(p, "savepath");
        mode = cmdPara(p, "playmode") == null ? "song" : cmdPara(p, "playmode");
        recOn = "on".equals(cmdPara(p, "recon"));
        stream = isStream(file);
        if (file.isEmpty() || (!stream && !new File(file).isFile())) {
            emit("error", -1);
            return -1;
        }
        total = lengthOf(file);
        if ("rec".equals(mode)) total = Math.max(total, Math.max(0, Wav.durationMs(new File(recPath))));
        score = 0;
        basePos = 0;
        baseTime = now();
        state = PLAYING;
        emit("play", 0);
        return 0;
    }

    void finish(boolean natural) {
        long played = pos();
        if (state == PLAYING || state == PAUSED) score = currentScore();
        if (recOn && "song".equals(mode) && !recPath.isEmpty()) {
            Wav.write(new File(recPath), 8000, 1, 8, played, micLevel);
        }
        if (stream && !savePath.isEmpty()) {
            boolean saved = natural && Wav.write(new File(savePath), 8000, 1, 8, total, 0);
            emit("savefile", saved ? 1 : 0);
        }
        state = STOPPED;
        setEventPara("stop", "score", String.valueOf(score));
        emit("stop", natural ? 1 : 0);
    }

    static boolean hasMedia(String path, String[] exts) {
        if (path == null || path.isEmpty()) return false;
        File f = new File(path);
        File[] fs = f.isDirectory() ? f.listFiles() : new File[] {f};
        if (fs == null) return false;
        for (File x : fs) {
            String n = x.getName().toLowerCase(Locale.ROOT);
            if (!x.isFile()) continue;
            for (String e : exts) if (n.endsWith(e)) return true;
        }
        return false;
    }

    int voiceRecord() {
        LinkedHashMap<String, String> ps = cmdParas("voicerecord");
        String out = ps.get("recfile");
        int rate = toInt(ps.get("filesamplerate"), 16000), ch = toInt(ps.get("channels"), 1);
        if (out == null || out.isEmpty() || rate <= 0 || ch <= 0) return 0;
        int id = nextVoiceId++;
        long start = now();
        voice.put(id, new long[] {start, start + micSpeechMs + Math.max(0, toInt(ps.get("mutetime"), 2000)), 0, rate, ch});
        voiceFile.put(id, out);
        return id;
    }

    int stopVoiceRecord(int id) {
        long[] v = voice.remove(id);
        String out = voiceFile.remove(id);
        if (v == null) return -1;
        long len = now() - v[0];
        return Wav.write(new File(out), (int) v[3], (int) v[4], 16, len, micLevel, Math.min(len, micSpeechMs)) ? 0 : -1;
    }

    /** Effect sound last played with playeffectmusic (for tests). */
    public String effect() {
        synchronized (Services.LOCK) {
            return effect;
        }
    }

    /** Volumes last set with setvol (for tests). */
    public String vol(String type) {
        synchronized (Services.LOCK) {
            return vols.get(type);
        }
    }

    @Override
    protected void onReset() {
        state = STOPPED;
        latencyDoneAt = -1;
        voice.clear();
        voiceFile.clear();
        bgvPlaying = false;
        effect = null;
        resetKnobs();
    }
}
