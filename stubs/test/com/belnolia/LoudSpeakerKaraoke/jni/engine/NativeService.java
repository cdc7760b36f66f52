// Stands in for one service object of the native libJNIServiceLib: its command/event parameter tables, event queue and worker thread.
package com.belnolia.LoudSpeakerKaraoke.jni.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of every stand-in service. All state is guarded by {@link Services#LOCK}. Commands run
 * synchronously in exec; results that the Java fronts read back are left as event parameters named
 * after the command. Events raised by a service wait in a queue: with the worker thread on
 * (setThread 1) they are handed to the Java callbacks before the command that raised them returns,
 * or from the main looper when raised on the clock; otherwise on the next update() call. Time is
 * SystemClock.uptimeMillis (Robolectric's clock under a paused looper).
 */
public class NativeService {
    public final String name;
    public final int handle;
    final Map<String, LinkedHashMap<String, String>> cmdParas = new HashMap<>();
    final Map<String, LinkedHashMap<String, String>> eventParas = new HashMap<>();
    final Set<String> callbacks = new HashSet<>();
    final List<Object[]> pending = new ArrayList<>(); // {event name, result}
    boolean thread, userUpdate, print;
    private long scheduledAt = -1;
    private Handler handler;
    private final Runnable worker = this::workerRun;

    protected NativeService(String name, int handle) {
        this.name = name;
        this.handle = handle;
    }

    /** Runs one command; the default service knows none. */
    protected int onExec(String cmd, String para) {
        return -1;
    }

    /** Brings time-driven state up to now; may raise events. */
    protected void onTick() {
    }

    /** Uptime at which onTick has work to do next, or -1. */
    protected long nextWake() {
        return -1;
    }

    /** Drops the service's own state (called between tests). */
    protected void onReset() {
    }

    public static long now() {
        return SystemClock.uptimeMillis();
    }

    // ---- parameter tables ----

    static LinkedHashMap<String, String> table(Map<String, LinkedHashMap<String, String>> m, String key, boolean create) {
        LinkedHashMap<String, String> t = m.get(key);
        if (t == null && create) {
            t = new LinkedHashMap<>();
            m.put(key, t);
        }
        return t;
    }

    static String valueAt(LinkedHashMap<String, String> t, int pos) {
        if (t == null || pos < 0 || pos >= t.size()) return null;
        Iterator<String> it = t.values().iterator();
        for (int i = 0; i < pos; i++) it.next();
        return it.next();
    }

    public String cmdPara(String cmd, String para) {
        LinkedHashMap<String, String> t = cmdParas.get(cmd);
        return t == null ? null : t.get(para);
    }

    public LinkedHashMap<String, String> cmdParas(String cmd) {
        LinkedHashMap<String, String> t = cmdParas.get(cmd);
        return t == null ? new LinkedHashMap<String, String>() : t;
    }

    int intPara(String cmd, String para, int def) {
        return toInt(cmdPara(cmd, para), def);
    }

    public void setEventPara(String event, String para, String value) {
        table(eventParas, event, true).put(para, value);
    }

    public String eventPara(String event, String para) {
        LinkedHashMap<String, String> t = eventParas.get(event);
        return t == null ? null : t.get(para);
    }

    static int toInt(String s, int def) {
        if (s == null) return def;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---- events ----

    /** Queues an event; only the latest undelivered one of a name without callback is kept. */
    protected void emit(String event, int result) {
        if (!callbacks.contains(event)) {
            for (Iterator<Object[]> it = pending.iterator(); it.hasNext(); ) {
                if (it.next()[0].equals(event)) it.remove();
            }
        }
        pending.add(new Object[] {event, result});
    }

    List<Object[]> takeDeliverable(String onlyName) {
        List<Object[]> out = new ArrayList<>();
        for (Iterator<Object[]> it = pending.iterator(); it.hasNext(); ) {
            Object[] e = it.next();
            if ((onlyName == null && callbacks.contains(e[0])) || e[0].equals(onlyName)) {
                out.add(e);
                it.remove();
            }
        }
        return out;
    }

    int queryEvent(String event) {
        for (int i = pending.size() - 1; i >= 0; i--) {
            if (pending.get(i)[0].equals(event)) return (Integer) pending.get(i)[1];
        }
        return -1;
    }

    /** With the worker thread on, arranges a main-looper run for queued events and due work. */
    void schedule() {
        if (!thread) return;
        boolean deliverable = false; // events without a callback wait for queryEvent/update
        for (Object[] e : pending) deliverable |= callbacks.contains(e[0]);
        long wake = deliverable ? now() : nextWake();
        if (wake < 0 || (scheduledAt >= 0 && scheduledAt <= wake)) return;
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.removeCallbacks(worker);
        handler.postAtTime(worker, Math.max(wake, now()));
        scheduledAt = wake;
    }

    void unschedule() {
        if (handler != null) handler.removeCallbacks(worker);
        scheduledAt = -1;
    }

    private void workerRun() {
        List<Object[]> evs;
        synchronized (Services.LOCK) {
            scheduledAt = -1;
            onTick();
            evs = takeDeliverable(null);
        }
        Services.deliver(this, evs);
        synchronized (Services.LOCK) {
            schedule();
        }
    }

    void reset() {
        unschedule();
        handler = null;
        pending.clear();
        eventParas.clear();
        onReset();
    }

    void log(String what) {
        if (print) Log.d("JNIServiceLib", name + "(" + handle + ") " + what);
    }
}
