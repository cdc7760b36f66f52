// Stands in for the native "kkedev" service and the USB karaoke mic box it drives; no box is present unless a test plugs one in.
package com.belnolia.LoudSpeakerKaraoke.jni.engine;

import java.io.File;

/**
 * Without a box: getdevinf/getchannel fail (-1), check answers -2 (no box), pair fails with a
 * "pair" event of result 0. With a box ({@link #plugIn}): "plugin" event (result 1), getdevinf
 * fills its event parameters, pair succeeds after 2 s for wireless boxes ("pair" 1). Events reach
 * Java on MKKKEDev.updateSelf (the service has no thread of its own).
 */
public class KkeDevEngine extends NativeService {
    /** A plugged-in karaoke box. */
    public static final class Box {
        public String type = "kkebox"; // or "kkemini" (music played by the box)
        public int sampleRate = 48000, inChannels = 2, outChannels = 2, module = 1;
        public boolean wireless = true;
        public String version = "1.0.0", sn = "KKE0000001", custId = "KK01";
        /** Storage path the box shows up as when it is in U-disk mode, or null. */
        public String storagePath;
        int vol = -1, echo = -1;
    }

    static volatile Box box;
    String channel;
    long pairDoneAt = -1;

    KkeDevEngine(int h) {
        super("kkedev", h);
    }

    /** Plugs a box in and raises "plugin" on every kkedev service. */
    public static void plugIn(Box b) {
        synchronized (Services.LOCK) {
            box = b;
            KkeDevEngine s = Services.find("kkedev");
            if (s != null) s.emit("plugin", 1);
        }
    }

    public static void plugOut() {
        synchronized (Services.LOCK) {
            if (box == null) return;
            box = null;
            KkeDevEngine s = Services.find("kkedev");
            if (s != null) {
                s.pairDoneAt = -1;
                s.emit("plugout", 0);
            }
        }
    }

    public static Box box() {
        return box;
    }

    @Override
    protected void onTick() {
        if (pairDoneAt >= 0 && now() >= pairDoneAt) {
            pairDoneAt = -1;
            emit("pair", box != null && box.wireless ? 1 : 0);
        }
    }

    @Override
    protected long nextWake() {
        return pairDoneAt;
    }

    @Override
    protected int onExec(String cmd, String para) {
        Box b = box;
        switch (cmd) {
            case "init": channel = para; return 0;
            case "deinit": pairDoneAt = -1; return 0;
            case "devchanged": return 0;
            case "detect":
                return b != null && b.storagePath != null && para != null
                        && new File(para).getAbsolutePath().equals(new File(b.storagePath).getAbsolutePath()) ? 0 : -1;
            case "isuncompitabledev": return -1;
            case "udisktouac":
                if (b == null || b.storagePath == null) return -1;
                b.storagePath = null;
                return 0;
            case "check": return b == null ? -2 : 0;
            case "pair":
                if ("cancel".equals(para)) {
                    pairDoneAt = -1;
                    return 0;
                }
                if (b == null || !b.wireless) {
                    emit("pair", 0);
                    return -1;
                }
                pairDoneAt = now() + 2000;
                return 0;
            case "setvol":
                if (b == null) return -1;
                b.vol = toInt(para, b.vol);
                return 0;
            case "setecho":
                if (b == null) return -1;
                b.echo = toInt(para, b.echo);
                return 0;
            case "setsamplerate":
                if (b == null) return -1;
                int sr = toInt(para, 0);
                if (sr != 32000 && sr != 44100 && sr != 48000) return -1;
                b.sampleRate = sr;
                return 0;
            case "getdevinf": {
                if (b == null) return -1;
                String e = "getdevinf";
                setEventPara(e, "connectstatus", "1");
                setEventPara(e, "samplerate", String.valueOf(b.sampleRate));
                setEventPara(e, "32K", "1");
                setEventPara(e, "44K", "1");
                setEventPara(e, "48K", "1");
                setEventPara(e, "inchannels", String.valueOf(b.inChannels));
                setEventPara(e, "outchannels", String.valueOf(b.outChannels));
                setEventPara(e, "version", b.version);
                setEventPara(e, "sn", b.sn);
                setEventPara(e, "module", String.valueOf(b.module));
                setEventPara(e, "echoenabled", "1");
                setEventPara(e, "volenabled", "1");
                setEventPara(e, "musicfromdev", "kkemini".equals(b.type) ? "1" : "0");
                setEventPara(e, "wirelesssupport", b.wireless ? "1" : "0");
                return 0;
            }
            case "getchannel":
                if (b == null) return -1;
                setEventPara(cmd, "custid", b.custId);
                return 0;
            default:
                return -1;
        }
    }

    @Override
    protected void onReset() {
        box = null;
        pairDoneAt = -1;
    }
}
