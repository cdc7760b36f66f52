// Stands in for the service registry of the native libJNIServiceLib (create/destroy by handle and the C entry points behind JNIServiceLib's natives).
package com.belnolia.LoudSpeakerKaraoke.jni.engine;

import com.belnolia.LoudSpeakerKaraoke.jni.JNIServiceLib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Handles start at 1 and are never reused; 0 is never a valid handle. Every call on an unknown
 * handle returns -1 (or null). Java callbacks are invoked outside the lock.
 */
public final class Services {
    /**
     * Keeps every service in one static handle map guarded by LOCK; exec runs a pending tick
     * before the command, and queued events go to JNIServiceLib.eventCallback only after the lock
     * is released, at once when the service's thread flag is on, otherwise on update, sync or
     * fireEvent.
     */
    public static final Object LOCK = new Object();
    private static final Map<Integer, NativeService> byHandle = new TreeMap<>();
    private static int nextHandle = 1;
    static String pathPrefix;

    private Services() {
    }

    public static int onload(String prefix) {
        synchronized (LOCK) {
            pathPrefix = prefix;
            return 0;
        }
    }

    public static int create(String name) {
        if (name == null) return 0;
        synchronized (LOCK) {
            int h = nextHandle++;
            NativeService s;
            switch (name) {
                case "config": s = new ConfigEngine(h); break;
                case "localdb": s = new LocalDbEngine(h); break;
                case "player": s = new PlayerEngine(h); break;
                case "recencoder": s = new RecEncoderEngine(h); break;
                case "kkedev": s = new KkeDevEngine(h); break;
                case "system": s = new SystemEngine(h); break;
                case "net": s = new NetEngine(h); break;
                default: s = new NativeService(name, h); break;
            }
            byHandle.put(h, s);
            return h;
        }
    }

    public static int destroy(int h) {
        synchronized (LOCK) {
            NativeService s = byHandle.remove(h);
            if (s == null) return -1;
            s.reset();
            return 0;
        }
    }

    /** The live service of that name created last, or null (for tests). */
    @SuppressWarnings("unchecked")
    public static <T extends NativeService> T find(String name) {
        synchronized (LOCK) {
            NativeService found = null;
            for (NativeService s : byHandle.values()) if (s.name.equals(name)) found = s;
            return (T) found;
        }
    }

    static NativeService get(int h) {
        return byHandle.get(h);
    }

    /** With the service's worker thread on, the events the command raised reach their callbacks before it returns. */
    public static int exec(int h, String cmd, String para) {
        NativeService s;
        int r;
        List<Object[]> evs = new ArrayList<>();
        synchronized (LOCK) {
            s = get(h);
            if (s == null || cmd == null) return -1;
            s.onTick();
            r = s.onExec(cmd, para);
            s.log("exec " + cmd + " " + para + " -> " + r);
            if (s.thread) evs = s.takeDeliverable(null);
            s.schedule();
        }
        deliver(s, evs);
        return r;
    }

    /** Like exec, but events raised by the command reach their callbacks before it returns, worker thread or not. */
    public static int sync(int h, String cmd, String para) {
        int r = exec(h, cmd, para);
        flush(h, null);
        return r;
    }

    public static int update(int h, int elapsed) {
        NativeService s;
        synchronized (LOCK) {
            s = get(h);
            if (s == null) return -1;
            s.onTick();
        }
        flush(h, null);
        boolean user;
        synchronized (LOCK) {
            user = s.userUpdate;
            s.schedule();
        }
        if (user) JNIServiceLib.userUpdate(h, elapsed);
        return 0;
    }

    private static int flush(int h, String onlyName) {
        NativeService s;
        List<Object[]> evs;
        synchronized (LOCK) {
            s = get(h);
            if (s == null) return -1;
            evs = s.takeDeliverable(onlyName);
        }
        return deliver(s, evs);
    }

    static int deliver(NativeService s, List<Object[]> evs) {
        int r = -1;
        for (Object[] e : evs) r = JNIServiceLib.eventCallback(s.handle, (Integer) e[1], (String) e[0]);
        return r;
    }

    public static int setUserUpdate(int h) {
        synchronized (LOCK) {
            NativeService s = get(h);
            if (s == null) return -1;
            s.userUpdate = true;
            return 0;
        }
    }

    public static int setEventCallback(int h, String event) {
        synchronized (LOCK) {
            NativeService s = get(h);
            if (s == null || event == null) return -1;
            s.callbacks.add(event);
            s.schedule();
            return 0;
        }
    }

    public static int queryEvent(int h, String event) {
        synchronized (LOCK) {
            NativeService s = get(h);
            return s == null ? -1 : s.queryEvent(event);
        }
    }

    public static int pushEvent(int h, String event, int result) {
        synchronized (LOCK) {
            NativeService s = get(h);
            if (s == null || event == null) return -1;
            s.emit(event, result);
            s.schedule();
            return 0;
        }
    }

    /** Hands queued events of that name to Java now; with none queued, fires it with result 0. */
    public static int fireEvent(int h, String event) {
        synchronized (LOCK) {
            NativeService s = get(h);
            if (s == null || event == null) return -1;
            if (!hasPending(s, event)) s.emit(event, 0);
        }
        return flush(h, event);
    }

    private static boolean hasPending(NativeService s, String event) {
        for (Object[] e : s.pending) if (e[0].equals(event)) return true;
        return false;
    }

    public static int clearEvents(int h) {
        synchronized (LOCK) {
            NativeService s = get(h);
            if (s == null) return -1;
            s.pending.clear();
            return 0;
        }
    }

    public static int setPrint(int h) {
        synchronized (LOCK) {
            NativeService s = get(h);
            if (s == null) return -1;
            s.print = !s.print;
            return 0;
        }
    }

    public static int setThread(int h, int onoff) {
        synchronized (LOCK) {
            NativeService s = get(h);
            if (s == null) return -1;
            s.thread = onoff != 0;
            if (s.thread) s.schedule();
            else s.unschedule();
            return 0;
        }
    }

    // ---- parameter tables: which == true for command parameters, false for event parameters ----

    private static Map<String, LinkedHashMap<String, String>> tables(NativeService s, boolean cmd) {
        return cmd ? s.cmdParas : s.eventParas;
    }

    public static int setPara(int h, boolean cmd, String key, String para, String value) {
        synchronized (LOCK) {
            NativeService s = get(h);
            if (s == null || key == null || para == null) return -1;
            NativeService.table(tables(s, cmd), key, true).put(para, value);
            return 0;
        }
    }

    public static String getPara(int h, boolean cmd, String key, String para) {
        synchronized (LOCK) {
            NativeService s = get(h);
            if (s == null || key == null || para == null) return null;
            LinkedHashMap<String, String> t = NativeService.table(tables(s, cmd), key, false);
            return t == null ? null : t.get(para);
        }
    }

    public static String getParaAt(int h, boolean cmd, String key, int pos) {
        synchronized (LOCK) {
            NativeService s = get(h);
            if (s == null || key == null) return null;
            return NativeService.valueAt(NativeService.table(tables(s, cmd), key, false), pos);
        }
    }

    public static int getParaCount(int h, boolean cmd, String key) {
        synchronized (LOCK) {
            NativeService s = get(h);
            if (s == null || key == null) return -1;
            LinkedHashMap<String, String> t = NativeService.table(tables(s, cmd), key, false);
            return t == null ? 0 : t.size();
        }
    }

    public static int removePara(int h, boolean cmd, String key, String para) {
        synchronized (LOCK) {
            NativeService s = get(h);
            if (s == null || key == null) return -1;
            LinkedHashMap<String, String> t = NativeService.table(tables(s, cmd), key, false);
            if (t == null || !t.containsKey(para)) return -1;
            t.remove(para);
            return 0;
        }
    }

    public static int clearPara(int h, boolean cmd, String key) {
        synchronized (LOCK) {
            NativeService s = get(h);
            if (s == null || key == null) return -1;
            tables(s, cmd).remove(key);
            return 0;
        }
    }

    /** Drops queued events and each service's own state; handles and registrations stay valid. */
    public static void resetAll() {
        synchronized (LOCK) {
            for (NativeService s : new ArrayList<>(byHandle.values())) s.reset();
        }
    }
}
