// Stands in for the native "recencoder" service: mixes a recording into its output file as encode jobs that run on the clock.
package com.belnolia.LoudSpeakerKaraoke.jni.engine;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * create copies the create parameters into a job and returns its id (0 when recpath is missing).
 * A job runs {@link #encodeMs} of unpaused time, then writes outfile (the recording's samples as
 * PCM WAV) and raises "stopped-&lt;id&gt;" with result 1; stop ends it early with result 0 and no
 * file. Also "play-&lt;id&gt;", "paused-&lt;id&gt;", "resumed-&lt;id&gt;". getpercent(id) gives 0..100.
 * Events reach Java on update() (MKRecEncoder.updateSelf).
 */
public class RecEncoderEngine extends NativeService {
    /** Unpaused time one job takes. */
    public static long encodeMs = 2000;

    static final class Job {
        Map<String, String> paras;
        long done, startedAt;
        boolean paused, finished;
    }

    final Map<Integer, Job> jobs = new TreeMap<>();
    int nextId = 1;
    boolean inited;

    RecEncoderEngine(int h) {
        super("recencoder", h);
    }

    long progress(Job j) {
        return j.done + (j.paused || j.finished ? 0 : now() - j.startedAt);
    }

    @Override
    protected void onTick() {
        for (Map.Entry<Integer, Job> e : jobs.entrySet()) {
            Job j = e.getValue();
            if (!j.finished && progress(j) >= encodeMs) {
                j.done = encodeMs;
                j.finished = true;
                String rec = j.paras.get("recpath"), out = j.paras.get("outfile");
                boolean ok = rec != null && out != null && !out.isEmpty() && Wav.copy(new File(rec), new File(out));
                emit("stopped-" + e.getKey(), ok ? 1 : 0);
            }
        }
    }

    @Override
    protected long nextWake() {
        long w = -1;
        for (Job j : jobs.values()) {
            if (j.finished || j.paused) continue;
            long at = now() + (encodeMs - progress(j));
            w = w < 0 ? at : Math.min(w, at);
        }
        return w;
    }

    @Override
    protected int onExec(String cmd, String para) {
        int id = toInt(para, 0);
        Job j = jobs.get(id);
        switch (cmd) {
            case "init": inited = true; return 0;
            case "deinit": inited = false; jobs.clear(); return 0;
            case "create": {
                LinkedHashMap<String, String> ps = cmdParas(cmd);
                String rec = ps.get("recpath");
                if (rec == null || !new File(rec).isFile()) return 0;
                Job n = new Job();
                n.paras = new LinkedHashMap<>(ps);
                n.startedAt = now();
                int nid = nextId++;
                jobs.put(nid, n);
                emit("play-" + nid, 0);
                return nid;
            }
            case "destroy":
                return jobs.remove(id) == null ? -1 : 0;
            case "stop":
                if (j == null || j.finished) return -1;
                j.done = progress(j);
                j.finished = true;
                emit("stopped-" + id, 0);
                return 0;
            case "pause":
                if (j == null || j.finished || j.paused) return -1;
                j.done = progress(j);
                j.paused = true;
                emit("paused-" + id, 0);
                return 0;
            case "resume":
                if (j == null || j.finished || !j.paused) return -1;
                j.paused = false;
                j.startedAt = now();
                emit("resumed-" + id, 0);
                return 0;
            case "getpercent":
                return j == null ? -1 : (int) Math.min(100, progress(j) * 100 / Math.max(1, encodeMs));
            default:
                return -1;
        }
    }

    @Override
    protected void onReset() {
        jobs.clear();
        encodeMs = 2000;
    }
}
