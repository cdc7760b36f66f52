// Stands in for the native "system" service: resource path, GL/screen setup state, background picture, file copy/remove.
package com.belnolia.LoudSpeakerKaraoke.jni.engine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** There is no GL here: initGL/setscreen only record sizes; showscreenbg needs an existing picture file. */
public class SystemEngine extends NativeService {
    /**
     * Keeps GL and background-picture state only in flags and fields and draws nothing, while
     * xcopy and xremove really copy and delete files recursively.
     */
    String resPath, bgPic;
    boolean gl;

    SystemEngine(int h) {
        super("system", h);
    }

    @Override
    protected int onExec(String cmd, String para) {
        switch (cmd) {
            case "init":
                resPath = cmdPara(cmd, "respath");
                return resPath != null && new File(resPath).isDirectory() ? 0 : -1;
            case "deinit": resPath = null; bgPic = null; return 0;
            case "initGL": gl = true; return 0;
            case "deinitGL": gl = false; return 0;
            case "clearscreen": return gl ? 0 : -1;
            case "setscreen": case "autofreetex": return 0;
            case "showscreenbg":
                if (para == null || !new File(para).isFile()) return -1;
                bgPic = para;
                return 0;
            case "hidescreenbg": bgPic = null; return 0;
            case "renderscreenbg": return gl && bgPic != null ? 0 : -1;
            case "xcopy": return copy(new File(str(cmdPara(cmd, "src"))), new File(str(cmdPara(cmd, "dst")))) ? 0 : -1;
            case "xremove": return para != null && remove(new File(para)) ? 0 : -1;
            default: return -1;
        }
    }

    static String str(String s) {
        return s == null ? "" : s;
    }

    static boolean copy(File src, File dst) {
        try {
            if (src.isDirectory()) {
                dst.mkdirs();
                File[] fs = src.listFiles();
                if (fs != null) for (File f : fs) if (!copy(f, new File(dst, f.getName()))) return false;
                return true;
            }
            if (!src.isFile()) return false;
            if (dst.getParentFile() != null) dst.getParentFile().mkdirs();
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static boolean remove(File f) {
        if (!f.exists()) return false;
        File[] fs = f.isDirectory() ? f.listFiles() : null;
        if (fs != null) for (File c : fs) remove(c);
        return f.delete();
    }

    @Override
    protected void onReset() {
        resPath = null;
        bgPic = null;
        gl = false;
    }
}
