// Stands in for the native "net" service: connection/login state, file upload/download tasks over java.net, synchronous HTTP POST.
package com.belnolia.LoudSpeakerKaraoke.jni.engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * upload/download return a task id (&gt; 0) and run on a worker thread: a download reads url
 * (http, https or file) into filepath and checks md5 when given; an upload POSTs filepath's bytes to
 * url. The end is reported as event "upload" or "download" (result 1 ok, 0 failed) with event
 * parameters id, url, percent, errorcode; events reach Java on update() (MKNetService.updateSelf).
 * Nothing is attempted while setnetconn is "offline".
 */
public class NetEngine extends NativeService {
    static final class Task {
        final boolean upload;
        final Map<String, String> paras;
        volatile int percent;
        volatile boolean cancelled, done;
        String error = "0";

        Task(boolean upload, Map<String, String> paras) {
            this.upload = upload;
            this.paras = paras;
        }
    }

    String conn = "offline", userId, uuid, token;
    final Map<Integer, Task> tasks = new TreeMap<>();
    int nextId = 1;

    NetEngine(int h) {
        super("net", h);
    }

    @Override
    protected int onExec(String cmd, String para) {
        int id = toInt(para, 0);
        Task t = tasks.get(id);
        switch (cmd) {
            case "init": return 0;
            case "deinit":
                for (Task x : tasks.values()) x.cancelled = true;
                tasks.clear();
                return 0;
            case "setnetconn":
                if (!"online".equals(para) && !"offline".equals(para)) return -1;
                conn = para;
                return 0;
            case "getnetconn": setEventPara(cmd, "conn", conn); return 0;
            case "login":
                userId = cmdPara(cmd, "userid");
                uuid = cmdPara(cmd, "uuid");
                token = cmdPara(cmd, "token");
                return "online".equals(conn) && userId != null ? 0 : -1;
            case "upload":
            case "download":
                return start(cmd.equals("upload"), new LinkedHashMap<>(cmdParas(cmd)));
            case "cancelupload":
            case "canceldownload":
                if (t == null || t.upload != cmd.equals("cancelupload")) return -1;
                t.cancelled = true;
                tasks.remove(id);
                return 0;
            case "getpercent": return t == null ? -1 : t.percent;
            case "queryupload":
            case "querydownload":
                if (t == null || t.upload != cmd.equals("queryupload")) return -1;
                setEventPara(cmd, "name", t.paras.get("name"));
                setEventPara(cmd, "percent", String.valueOf(t.percent));
                return 0;
            case "httpsyncpost": return httpSyncPost(cmdParas(cmd));
            default: return -1;
        }
    }

    int start(boolean upload, Map<String, String> ps) {
        if (!"online".equals(conn) || ps.get("url") == null || ps.get("filepath") == null) return -1;
        final Task t = new Task(upload, ps);
        final int id = nextId++;
        tasks.put(id, t);
        Thread th = new Thread(() -> {
            boolean ok;
            try {
                ok = upload ? doUpload(t) : doDownload(t);
            } catch (Exception e) {
                t.error = e.getClass().getSimpleName();
                ok = false;
            }
            synchronized (Services.LOCK) {
                t.done = true;
                if (t.cancelled) return;
                String ev = upload ? "upload" : "download";
                setEventPara(ev, "id", String.valueOf(id));
                setEventPara(ev, "url", t.paras.get("url"));
                setEventPara(ev, "percent", String.valueOf(ok ? 100 : t.percent));
                setEventPara(ev, "errorcode", ok ? "0" : t.error);
                emit(ev, ok ? 1 : 0);
                schedule();
            }
        }, "net-task-" + id);
        th.setDaemon(true);
        th.start();
        return id;
    }

    static boolean doDownload(Task t) throws Exception {
        URLConnection c = new URL(t.paras.get("url")).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        long len = c.getContentLengthLong(), got = 0;
        File out = new File(t.paras.get("filepath"));
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try (InputStream in = c.getInputStream(); OutputStream o = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                if (t.cancelled) return false;
                o.write(buf, 0, n);
                md5.update(buf, 0, n);
                got += n;
                if (len > 0) t.percent = (int) (got * 100 / len);
            }
        }
        String want = t.paras.get("md5");
        if (want != null && !want.isEmpty() && !want.equalsIgnoreCase(hex(md5.digest()))) {
            t.error = "md5";
            out.delete();
            return false;
        }
        return true;
    }

    static boolean doUpload(Task t) throws Exception {
        File in = new File(t.paras.get("filepath"));
        HttpURLConnection c = (HttpURLConnection) new URL(t.paras.get("url")).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setFixedLengthStreamingMode(in.length());
        long sent = 0;
        try (InputStream is = new FileInputStream(in); OutputStream o = c.getOutputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                if (t.cancelled) return false;
                o.write(buf, 0, n);
                sent += n;
                t.percent = (int) (sent * 100 / Math.max(1, in.length()));
            }
        }
        int code = c.getResponseCode();
        t.error = String.valueOf(code);
        return code == 200;
    }

    int httpSyncPost(Map<String, String> ps) {
        String url = ps.get("&url");
        if (!"online".equals(conn) || url == null) return -1;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : ps.entrySet()) {
                if (e.getKey().equals("&url")) continue;
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            setEventPara("httpsyncpost", "content", out.toString("UTF-8"));
            return c.getResponseCode() == 200 ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    @Override
    protected void onReset() {
        for (Task t : tasks.values()) t.cancelled = true;
        tasks.clear();
        conn = "offline";
        userId = uuid = token = null;
    }
}
