// Stands in for the native "localdb" service: song catalog (SQLite skym.db/skymBig.db), ordered-song queue, history, recordings, cached songs, storage devices, local-song import.
package com.belnolia.LoudSpeakerKaraoke.jni.engine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The catalog is read from SQLite (tables dbinfo, singer, song; see skym.sql) at load. Lists keep
 * their state in songlist.txt beside the database. query(type) computes a result and makes it the
 * current page of that type; reqpage(type,start,count) recomputes and keeps the slice; getreqrec
 * reads field subtype of row index of that page (param 0: value returned, 1: text in event
 * parameter getreqrec.value). Local songs are found under &lt;device&gt;/LocalSong; the list files
 * SONGLIST.BIN/SONGNAME.BIN/SONGINDEX.BIN/SONGLIST.CHK are UTF-8 text with tab-separated fields.
 */
public class LocalDbEngine extends NativeService {
    // list types (MKDbListQuery)
    static final int T_SINGERS = 1, T_SINGERSONGS = 2, T_PINYIN = 6, T_CLASSIC = 9, T_RECS = 11, T_UPLOADING = 19,
            T_QUEUE = 30, T_HISTORY = 32, T_LOCAL = 33, T_SEARCH = 34, T_DEVS = 40;
    // field codes (MKQuery)
    static final int F_NAME = 1, F_INDEX = 2, F_PROGED = 4, F_RANDOM = 5, F_RECINDEX = 6, F_SCORE = 7, F_TIME = 8,
            F_DURATION = 9, F_PATH = 10, F_HI_SCORE = 11, F_HI_USERID = 12, F_HI_USERNAME = 13, F_ORDER_USERID = 14,
            F_MV = 15, F_CAMERA = 16, F_UPLOAD = 17, F_DUETFROM = 18, F_ORDER_USERNAME = 19, F_SINGER_INDEX = 20,
            F_SINGER_NAME = 21, F_SINGER_TOTAL = 22, F_SINGER_IMG = 23, F_SEARCH_TYPE = 30, F_DEV_UPDATED = 40,
            F_DEV_PATH = 41, F_DEV_TOTAL = 42, F_REC_ACCOM = 50, F_REC_VOCAL = 51, F_REC_ECHO = 52, F_REC_REVERB = 53,
            F_REC_TONE = 54, F_STARTDUET = 55;
    // SongService list and command codes
    static final int L_PROG = 1, L_REC = 2, L_VIDEO = 3, L_HISTORY = 4, L_MY = 5;
    static final int C_ADD = 1, C_DELETE = 2, C_TOP = 3, C_UPLOAD = 4, C_SET_MAX = 5, C_DELETE_ALL = 6,
            C_GETCOUNT = 10, C_ADD_TOP = 11;
    static final int HISTORY_MAX = 100;
    static final int LOCAL_ID_BASE = 800000;
    static final String[] MEDIA = {".mp3", ".wav", ".wma", ".aac", ".m4a", ".flac", ".ogg", ".mus", ".mp4",
            ".mkv", ".avi", ".mpg", ".mpeg", ".vob", ".ts", ".dat"};

    static final class Song {
        int id, singerId, category, duration;
        String name, initials, singer, path = "";
        boolean local;
    }

    static final class Singer {
        int id, kind, songs;
        String name, initials, imgmd5 = "";
    }

    static final class Entry {
        int songIndex, random;
        String name = "", singer = "", user = "";
    }

    static final class Rec {
        int recIndex, songIndex, score, time, duration, accom, vocal, echo, reverb, tone, percent, startDuet, duetFrom, camera, upload;
        String name = "", singer = "", user = "", accomPath = "", path = "";
    }

    static final class Dev {
        String path;
        int updated, total;
    }

    // catalog
    final List<Song> songs = new ArrayList<>();
    final Map<Integer, Song> songById = new HashMap<>();
    final List<Singer> singers = new ArrayList<>();
    final Map<Integer, Singer> singerById = new HashMap<>();
    String dbDir, dbFile;
    boolean loaded;
    // lists
    final List<Entry> queue = new ArrayList<>();
    final List<Entry> history = new ArrayList<>();
    final List<Entry> mySongs = new ArrayList<>();
    final List<Rec> recs = new ArrayList<>(); // newest first
    int mySongMax = Integer.MAX_VALUE, nextRandom = 1, lastRecSubtype = 1;
    Rec lastAdded;
    // devices
    final List<Dev> devs = new ArrayList<>();
    String curDev;
    // per list type: query parameters {subtype, firstword, param} and current page
    final Map<Integer, Object[]> queries = new HashMap<>();
    final Map<Integer, List<Map<Integer, Object>>> pages = new HashMap<>();

    LocalDbEngine(int h) {
        super("localdb", h);
    }

    @Override
    protected int onExec(String cmd, String para) {
        switch (cmd) {
            case "init":
            case "deinit": return 0;
            case "load": return load(para);
            case "unload": saveLists(); unload(); return 0;
            case "getversion": // asked of the loaded file, as an open handle sees it: a DB copied over it counts at once
                if (!loaded) return -1;
                try (SQLiteDatabase sql = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READONLY)) {
                    setEventPara(cmd, "value", version(sql));
                }
                return 0;
            case "query": return query(intPara(cmd, "type", 0), intPara(cmd, "subtype", 0), str(cmdPara(cmd, "firstword")), intPara(cmd, "param", 0));
            case "reqpage": return reqPage(intPara(cmd, "type", 0), intPara(cmd, "start", 0), intPara(cmd, "count", 0));
            case "getreqrec": return getReqRec(intPara(cmd, "type", 0), intPara(cmd, "subtype", 0), intPara(cmd, "index", -1), intPara(cmd, "param", 0));
            case "getsonginf": return getSongInf(intPara(cmd, "type", 0), intPara(cmd, "songindex", -1), intPara(cmd, "param", 0));
            case "getfilepath": return getFilePath();
            case "update": return update(intPara(cmd, "type", 0), intPara(cmd, "cmd", 0), intPara(cmd, "songindex", -1), intPara(cmd, "random", 0),
                    str(cmdPara(cmd, "songname")), str(cmdPara(cmd, "singername")));
            case "updaterec": return updateRec();
            case "updateDev": return updateDev(intPara(cmd, "cmd", 0), str(cmdPara(cmd, "devPath")));
            case "detectlocalsong": return detectLocalSong(str(cmdPara(cmd, "detectdir")), intPara(cmd, "intelligent", 0) != 0);
            case "updatelocalsong": return updateLocalSong();
            default: return -1;
        }
    }

    static String str(String s) {
        return s == null ? "" : s;
    }

    static String dir(String d) {
        return d.endsWith("/") ? d.substring(0, d.length() - 1) : d;
    }

    // ---------------------------------------------------------------- catalog

    static String version(SQLiteDatabase sql) {
        try (Cursor c = sql.rawQuery("SELECT value FROM dbinfo WHERE name='version'", null)) {
            return c.moveToFirst() ? c.getString(0) : "0";
        }
    }

    int load(String para) {
        unload();
        if (para == null || para.isEmpty()) return -1;
        File p = new File(para);
        File db;
        if (p.isFile()) {
            db = p;
        } else {
            db = new File(p, "skymBig.db");
            if (!db.isFile()) db = new File(p, "skym.db");
        }
        if (!db.isFile()) return -1;
        SQLiteDatabase sql = null;
        try {
            sql = SQLiteDatabase.openDatabase(db.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            version(sql); // a catalog without its version does not load
            try (Cursor c = sql.rawQuery("SELECT id,name,initials,kind,imgmd5 FROM singer ORDER BY id", null)) {
                while (c.moveToNext()) {
                    Singer s = new Singer();
                    s.id = c.getInt(0);
                    s.name = c.getString(1);
                    s.initials = c.getString(2);
                    s.kind = c.getInt(3);
                    s.imgmd5 = str(c.getString(4));
                    singers.add(s);
                    singerById.put(s.id, s);
                }
            }
            try (Cursor c = sql.rawQuery("SELECT id,name,initials,singer_id,singer,category,duration,local,path FROM song ORDER BY id", null)) {
                while (c.moveToNext()) {
                    Song s = new Song();
                    s.id = c.getInt(0);
                    s.name = c.getString(1);
                    s.initials = c.getString(2);
                    s.singerId = c.getInt(3);
                    s.singer = str(c.getString(4));
                    s.category = c.getInt(5);
                    s.duration = c.getInt(6);
                    s.local = c.getInt(7) != 0;
                    s.path = str(c.getString(8));
                    songs.add(s);
                    songById.put(s.id, s);
                    Singer sg = singerById.get(s.singerId);
                    if (sg != null) sg.songs++;
                }
            }
        } catch (RuntimeException e) {
            unload();
            return -1;
        } finally {
            if (sql != null) sql.close();
        }
        dbFile = db.getAbsolutePath();
        dbDir = db.getParentFile().getAbsolutePath();
        loaded = true;
        loadLists();
        return 0;
    }

    void unload() {
        songs.clear();
        songById.clear();
        singers.clear();
        singerById.clear();
        queue.clear();
        history.clear();
        mySongs.clear();
        recs.clear();
        queries.clear();
        pages.clear();
        lastAdded = null;
        loaded = false;
        dbDir = null;
        dbFile = null;
    }

    static boolean matches(String initials, String name, String fw) {
        if (fw == null || fw.isEmpty()) return true;
        return initials.toUpperCase(Locale.ROOT).startsWith(fw.toUpperCase(Locale.ROOT)) || name.contains(fw);
    }

    // ---------------------------------------------------------------- rows

    Map<Integer, Object> songRow(Song s) {
        Map<Integer, Object> r = new HashMap<>();
        r.put(F_NAME, s.name);
        r.put(F_INDEX, s.id);
        r.put(F_PROGED, queued(s.id) ? 1 : 0);
        r.put(F_DURATION, s.duration);
        r.put(F_PATH, songPath(s.id, 0));
        r.put(F_MV, s.id >= 1000000 ? 1 : 0);
        r.put(F_SINGER_INDEX, s.singerId);
        r.put(F_SINGER_NAME, s.singer);
        r.put(F_SEARCH_TYPE, 1);
        return r;
    }

    Map<Integer, Object> entryRow(Entry e) {
        Song s = songById.get(e.songIndex);
        Map<Integer, Object> r = s != null ? songRow(s) : new HashMap<Integer, Object>();
        r.put(F_INDEX, e.songIndex);
        r.put(F_NAME, e.name.isEmpty() && s != null ? s.name : e.name);
        r.put(F_SINGER_NAME, e.singer.isEmpty() && s != null ? s.singer : e.singer);
        r.put(F_PROGED, queued(e.songIndex) ? 1 : 0);
        r.put(F_RANDOM, e.random);
        r.put(F_ORDER_USERID, e.user);
        r.put(F_ORDER_USERNAME, e.user);
        return r;
    }

    static Map<Integer, Object> singerRow(Singer s) {
        Map<Integer, Object> r = new HashMap<>();
        r.put(F_SINGER_INDEX, s.id);
        r.put(F_SINGER_NAME, s.name);
        r.put(F_SINGER_TOTAL, s.songs);
        r.put(F_SINGER_IMG, s.imgmd5);
        r.put(F_SEARCH_TYPE, 2);
        return r;
    }

    Map<Integer, Object> recRow(Rec c) {
        Map<Integer, Object> r = new HashMap<>();
        r.put(F_NAME, c.name);
        r.put(F_INDEX, c.songIndex);
        r.put(F_RECINDEX, c.recIndex);
        r.put(F_SCORE, c.score);
        r.put(F_TIME, c.time);
        r.put(F_DURATION, c.duration);
        r.put(F_PATH, c.path);
        r.put(F_ORDER_USERID, c.user);
        r.put(F_ORDER_USERNAME, c.user);
        r.put(F_MV, c.songIndex >= 1000000 ? 1 : 0);
        r.put(F_CAMERA, c.camera);
        r.put(F_UPLOAD, c.upload);
        r.put(F_DUETFROM, c.duetFrom);
        r.put(F_SINGER_NAME, c.singer);
        r.put(F_REC_ACCOM, c.accom);
        r.put(F_REC_VOCAL, c.vocal);
        r.put(F_REC_ECHO, c.echo);
        r.put(F_REC_REVERB, c.reverb);
        r.put(F_REC_TONE, c.tone);
        r.put(F_STARTDUET, c.startDuet);
        return r;
    }

    static Map<Integer, Object> devRow(Dev d) {
        Map<Integer, Object> r = new HashMap<>();
        r.put(F_DEV_UPDATED, d.updated);
        r.put(F_DEV_PATH, d.path);
        r.put(F_DEV_TOTAL, d.total);
        return r;
    }

    boolean queued(int songIndex) {
        for (Entry e : queue) if (e.songIndex == songIndex) return true;
        return false;
    }

    static boolean isVideoRec(Rec c) {
        return c.songIndex >= 1000000 || c.camera != 0;
    }

    List<Rec> recList(int subtype) {
        List<Rec> out = new ArrayList<>();
        for (Rec c : recs) if ((subtype == 2) == isVideoRec(c)) out.add(c);
        return out;
    }

    // ---------------------------------------------------------------- queries

    List<Map<Integer, Object>> compute(int type, int subtype, String fw, int param) {
        List<Map<Integer, Object>> out = new ArrayList<>();
        switch (type) {
            case T_SINGERS:
                int kind = subtype >= 7 && subtype <= 9 ? subtype - 6 : 0;
                for (Singer s : singers) if ((kind == 0 || s.kind == kind) && matches(s.initials, s.name, fw)) out.add(singerRow(s));
                break;
            case T_SINGERSONGS:
                for (Song s : songs) if (s.singerId == param && matches(s.initials, s.name, fw)) out.add(songRow(s));
                break;
            case T_PINYIN:
                for (Song s : songs) if (matches(s.initials, s.name, fw)) out.add(songRow(s));
                break;
            case T_CLASSIC:
                for (Song s : songs) if ((subtype == 0 || s.category == subtype) && matches(s.initials, s.name, fw)) out.add(songRow(s));
                break;
            case T_RECS:
                lastRecSubtype = subtype == 2 ? 2 : 1;
                for (Rec c : recList(lastRecSubtype)) out.add(recRow(c));
                break;
            case T_UPLOADING:
                for (Rec c : recs) if (c.upload > 0 && c.upload < 100) out.add(recRow(c));
                break;
            case T_QUEUE:
                for (Entry e : queue) out.add(entryRow(e));
                break;
            case T_HISTORY:
                for (Entry e : history) out.add(entryRow(e));
                break;
            case T_LOCAL:
                for (Song s : songs) if (s.local && matches(s.initials, s.name, fw)) out.add(songRow(s));
                break;
            case T_SEARCH:
                if (fw != null && !fw.isEmpty()) {
                    for (Singer s : singers) if (matches(s.initials, s.name, fw)) out.add(singerRow(s));
                }
                for (Song s : songs) if (matches(s.initials, s.name, fw)) out.add(songRow(s));
                break;
            case T_DEVS:
                for (Dev d : devs) out.add(devRow(d));
                break;
            default:
                break;
        }
        return out;
    }

    int query(int type, int subtype, String fw, int param) {
        if (!loaded && type != T_DEVS) return 0;
        queries.put(type, new Object[] {subtype, fw, param});
        List<Map<Integer, Object>> res = compute(type, subtype, fw, param);
        pages.put(type, res);
        return res.size();
    }

    int reqPage(int type, int start, int count) {
        if (!loaded && type != T_DEVS) return 0;
        Object[] q = queries.get(type);
        if (q == null) q = new Object[] {0, "", 0};
        List<Map<Integer, Object>> res = compute(type, (Integer) q[0], (String) q[1], (Integer) q[2]);
        int from = Math.max(0, Math.min(start, res.size()));
        int to = Math.max(from, Math.min(res.size(), from + Math.max(0, count)));
        pages.put(type, new ArrayList<>(res.subList(from, to)));
        return to - from;
    }

    int getReqRec(int type, int field, int index, int asString) {
        List<Map<Integer, Object>> page = pages.get(type);
        if (page == null || index < 0 || index >= page.size()) return -1;
        return answer("getreqrec", page.get(index).get(field), asString);
    }

    int answer(String cmd, Object v, int asString) {
        if (asString == 1) {
            setEventPara(cmd, "value", v == null ? "" : String.valueOf(v));
            return 0;
        }
        if (v instanceof Integer) return (Integer) v;
        return v == null ? 0 : toInt(String.valueOf(v), 0);
    }

    int getSongInf(int field, int songIndex, int asString) {
        Song s = songById.get(songIndex);
        if (!loaded || s == null) return -1;
        return answer("getsonginf", songRow(s).get(field), asString);
    }

    // ---------------------------------------------------------------- paths

    String songPath(int songIndex, int duet) {
        Song s = songById.get(songIndex);
        if (s != null && s.local && !s.path.isEmpty()) return s.path;
        if (curDev == null) return "";
        new File(curDev, "Song").mkdirs();
        return curDev + "/Song/" + songIndex + (duet != 0 ? "_duet" : "") + (songIndex >= 1000000 ? ".mp4" : ".MUS");
    }

    int getFilePath() {
        String c = "getfilepath";
        int type = intPara(c, "type", 0), p1 = intPara(c, "para1", 0), p2 = intPara(c, "para2", 0);
        String path;
        switch (type) {
            case 1:
                path = songPath(p1, p2);
                break;
            case 2:
                path = addRec(p1, intPara(c, "para3", 0), intPara(c, "para4", 0), str(cmdPara(c, "spara1")),
                        str(cmdPara(c, "spara2")), str(cmdPara(c, "spara3")), str(cmdPara(c, "spara4")));
                break;
            case 3:
            case 4: {
                List<Rec> l = recList(lastRecSubtype);
                if (p1 < 0 || p1 >= l.size()) return -1;
                path = type == 3 ? l.get(p1).path : mixPath(l.get(p1));
                break;
            }
            case 5:
                path = curDev == null ? "" : curDev + "/BgPic";
                break;
            default:
                return -1;
        }
        if (path == null || path.isEmpty()) return -1;
        setEventPara(c, "path", path);
        return 0;
    }

    static String mixPath(Rec c) {
        String p = c.path;
        return (p.endsWith(".wav") ? p.substring(0, p.length() - 4) : p) + "_mix.wav";
    }

    String addRec(int songIndex, int camera, int duetFrom, String name, String singer, String user, String accomPath) {
        if (!loaded || curDev == null) return null;
        Rec c = new Rec();
        for (Rec o : recs) c.recIndex = Math.max(c.recIndex, o.recIndex);
        c.recIndex++;
        c.songIndex = songIndex;
        c.camera = camera;
        c.duetFrom = duetFrom;
        Song s = songById.get(songIndex);
        c.name = name.isEmpty() && s != null ? s.name : name;
        c.singer = singer.isEmpty() && s != null ? s.singer : singer;
        c.user = user;
        c.accomPath = accomPath;
        c.time = (int) (System.currentTimeMillis() / 1000);
        new File(curDev, "Rec").mkdirs();
        c.path = curDev + "/Rec/" + songIndex + "_" + c.recIndex + ".wav";
        recs.add(0, c);
        lastAdded = c;
        saveLists();
        return c.path;
    }

    int updateRec() {
        String u = "updaterec";
        int songIndex = intPara(u, "songindex", -1), recIndex = intPara(u, "recindex", -1);
        Rec c = null;
        if (songIndex == -1 && recIndex == -1) {
            c = lastAdded;
        } else {
            for (Rec o : recs) if (o.recIndex == recIndex && (songIndex == -1 || o.songIndex == songIndex)) c = o;
        }
        if (c == null || !recs.contains(c)) return 1;
        int v;
        if ((v = intPara(u, "score", -1)) != -1) c.score = v;
        if ((v = intPara(u, "time", -1)) != -1) c.time = v;
        if ((v = intPara(u, "duration", -1)) != -1) c.duration = v;
        if ((v = intPara(u, "accomvol", -1)) != -1) c.accom = v;
        if ((v = intPara(u, "vocalvol", -1)) != -1) c.vocal = v;
        if ((v = intPara(u, "echo", -1)) != -1) c.echo = v;
        if ((v = intPara(u, "reverb", -1)) != -1) c.reverb = v;
        if ((v = intPara(u, "tone", -1)) != -1) c.tone = v;
        if ((v = intPara(u, "percent", -1)) != -1) c.percent = v;
        if ((v = intPara(u, "startduet", -1)) != -1) c.startDuet = v;
        saveLists();
        return 0;
    }

    // ---------------------------------------------------------------- list commands

    int update(int type, int cmd, int songIndex, int random, String name, String singer) {
        if (!loaded) return -1;
        int r;
        switch (type) {
            case L_PROG: r = queueCmd(cmd, songIndex, random, name, singer); break;
            case L_HISTORY: r = entryCmd(history, cmd, songIndex, name, singer); break;
            case L_MY: r = myCmd(cmd, songIndex, random); break;
            case L_REC:
            case L_VIDEO: r = recCmd(type == L_VIDEO ? 2 : 1, cmd, songIndex); break;
            default: return -1;
        }
        saveLists();
        return r;
    }

    Entry newEntry(int songIndex, String name, String singer) {
        Entry e = new Entry();
        Song s = songById.get(songIndex);
        e.songIndex = songIndex;
        e.name = name.isEmpty() && s != null ? s.name : name;
        e.singer = singer.isEmpty() && s != null ? s.singer : singer;
        e.random = nextRandom++;
        return e;
    }

    int find(List<Entry> l, int songIndex, int random) {
        for (int i = 0; i < l.size(); i++) if (l.get(i).songIndex == songIndex && l.get(i).random == random) return i;
        if (random == 0) {
            for (int i = 0; i < l.size(); i++) if (l.get(i).songIndex == songIndex) return i;
        }
        return -1;
    }

    int queueCmd(int cmd, int songIndex, int random, String name, String singer) {
        switch (cmd) {
            case C_ADD:
            case C_ADD_TOP:
                if (songIndex < 0) return -1;
                queue.add(cmd == C_ADD ? queue.size() : 0, newEntry(songIndex, name, singer));
                return queue.size();
            case C_DELETE: {
                int i = find(queue, songIndex, random);
                if (i < 0) return 1;
                queue.remove(i);
                return 0;
            }
            case C_TOP: {
                int i = find(queue, songIndex, random);
                if (i < 0) return 1;
                queue.add(0, queue.remove(i));
                return 0;
            }
            case C_DELETE_ALL: queue.clear(); return 0;
            case C_GETCOUNT: return queue.size();
            default: return -1;
        }
    }

    int entryCmd(List<Entry> l, int cmd, int songIndex, String name, String singer) {
        switch (cmd) {
            case C_ADD: {
                if (songIndex < 0) return -1;
                for (int i = l.size() - 1; i >= 0; i--) if (l.get(i).songIndex == songIndex) l.remove(i);
                l.add(0, newEntry(songIndex, name, singer));
                while (l.size() > HISTORY_MAX) l.remove(l.size() - 1);
                return l.size();
            }
            case C_DELETE: {
                int i = find(l, songIndex, 0);
                if (i < 0) return 1;
                l.remove(i);
                return 0;
            }
            case C_DELETE_ALL: l.clear(); return 0;
            case C_GETCOUNT: return l.size();
            default: return -1;
        }
    }

    /** Cached (downloaded) songs, oldest first; past the maximum the oldest cache file is deleted. */
    int myCmd(int cmd, int songIndex, int duet) {
        switch (cmd) {
            case C_ADD: {
                if (songIndex < 0) return -1;
                for (int i = mySongs.size() - 1; i >= 0; i--) {
                    if (mySongs.get(i).songIndex == songIndex && mySongs.get(i).random == duet) mySongs.remove(i);
                }
                Entry e = newEntry(songIndex, "", "");
                e.random = duet;
                mySongs.add(e);
                trimMySongs();
                return mySongs.size();
            }
            case C_SET_MAX:
                if (songIndex <= 0) return -1;
                mySongMax = songIndex;
                trimMySongs();
                return 0;
            case C_DELETE_ALL: mySongs.clear(); return 0;
            case C_GETCOUNT: return mySongs.size();
            default: return -1;
        }
    }

    void trimMySongs() {
        while (mySongs.size() > mySongMax) {
            Entry e = mySongs.remove(0);
            Song s = songById.get(e.songIndex);
            String p = songPath(e.songIndex, e.random);
            if ((s == null || !s.local) && !p.isEmpty()) new File(p).delete();
        }
    }

    int recCmd(int subtype, int cmd, int index) {
        List<Rec> l = recList(subtype);
        switch (cmd) {
            case C_DELETE: {
                if (index < 0) return -1;
                if (index >= l.size()) return 1;
                Rec c = l.get(index);
                recs.remove(c);
                new File(c.path).delete();
                new File(mixPath(c)).delete();
                if (c == lastAdded) lastAdded = null;
                return 0;
            }
            case C_UPLOAD: {
                if (index < 0 || index >= l.size()) return 1;
                l.get(index).upload = 100;
                return 0;
            }
            case C_DELETE_ALL:
                for (Rec c : l) {
                    recs.remove(c);
                    new File(c.path).delete();
                    new File(mixPath(c)).delete();
                }
                lastAdded = null;
                return 0;
            case C_GETCOUNT: return l.size();
            default: return -1;
        }
    }

    // ---------------------------------------------------------------- devices and local songs

    Dev dev(String path) {
        for (Dev d : devs) if (d.path.equals(path)) return d;
        return null;
    }

    int updateDev(int cmd, String path) {
        path = dir(path);
        switch (cmd) {
            case 1: devs.clear(); return 0;
            case 2: {
                if (path.isEmpty()) return -1;
                Dev d = dev(path);
                if (d == null) {
                    d = new Dev();
                    d.path = path;
                    devs.add(d);
                }
                refreshDev(d);
                return 0;
            }
            case 3: {
                Dev d = dev(path);
                if (d == null) return 1;
                devs.remove(d);
                if (path.equals(curDev)) curDev = null;
                return 0;
            }
            case 4:
                if (path.isEmpty()) return -1;
                curDev = path;
                return 0;
            default:
                return -1;
        }
    }

    /** 2: the device's song lists exist (imported), 1: it holds local songs not imported, 0: none. */
    static void refreshDev(Dev d) {
        List<String[]> listed = readTable(new File(d.path, "SONGLIST.BIN"));
        if (!listed.isEmpty()) {
            d.updated = 2;
            d.total = listed.size();
        } else {
            d.total = scanMedia(new File(d.path, "LocalSong"), new ArrayList<File>());
            d.updated = d.total > 0 ? 1 : 0;
        }
    }

    static int scanMedia(File dir, List<File> out) {
        File[] fs = dir.listFiles();
        if (fs == null) return out.size();
        java.util.Arrays.sort(fs);
        for (File f : fs) {
            if (f.isDirectory()) {
                scanMedia(f, out);
            } else {
                String n = f.getName().toLowerCase(Locale.ROOT);
                for (String ext : MEDIA) {
                    if (n.endsWith(ext)) {
                        out.add(f);
                        break;
                    }
                }
            }
        }
        return out.size();
    }

    /** Writes the device's SONGLIST/SONGNAME/SONGINDEX lists for the media under LocalSong; returns the song count. */
    int detectLocalSong(String detectDir, boolean intelligent) {
        String base = dir(detectDir);
        if (base.isEmpty() || !new File(base).isDirectory()) return -1;
        List<File> files = new ArrayList<>();
        scanMedia(new File(base, "LocalSong"), files);
        StringBuilder list = new StringBuilder(), names = new StringBuilder(), index = new StringBuilder();
        int n = 0;
        for (File f : files) {
            n++;
            String rel = f.getAbsolutePath().substring(new File(base).getAbsolutePath().length() + 1);
            String[] ns = splitName(f.getName(), intelligent);
            list.append(n).append('\t').append(clean(rel)).append('\n');
            names.append(n).append('\t').append(clean(ns[0])).append('\t').append(clean(ns[1])).append('\n');
            index.append(n).append('\t').append(Pinyin.initials(ns[0])).append('\n');
        }
        if (!writeText(new File(base, "SONGLIST.BIN"), list.toString()) || !writeText(new File(base, "SONGNAME.BIN"), names.toString())
                || !writeText(new File(base, "SONGINDEX.BIN"), index.toString())) return -1;
        Dev d = dev(base);
        if (d != null) refreshDev(d);
        return n;
    }

    /** "name-singer" or "name_singer"; with intelligent on, "singer-name" is recognised by the catalog's singers. */
    String[] splitName(String file, boolean intelligent) {
        String b = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
        int cut = b.indexOf('-') >= 0 ? b.indexOf('-') : b.indexOf('_');
        if (cut < 0) return new String[] {b.trim(), ""};
        String a = b.substring(0, cut).trim(), c = b.substring(cut + 1).trim();
        if (intelligent && singerByName(c) == null && singerByName(a) != null) return new String[] {c, a};
        return new String[] {a, c};
    }

    Singer singerByName(String name) {
        for (Singer s : singers) if (s.name.equals(name)) return s;
        return null;
    }

    /** Builds dstdbdir/dbfile = srcdbdir/dbfile plus the local songs listed on every srcdirN. */
    int updateLocalSong() {
        String u = "updatelocalsong";
        String src = dir(str(cmdPara(u, "srcdbdir"))), dst = dir(str(cmdPara(u, "dstdbdir")));
        String dbName = cmdPara(u, "dbfile") == null ? "skym.db" : cmdPara(u, "dbfile");
        int cnt = intPara(u, "srccnt", 0);
        File in = new File(src, dbName), out = new File(dst, dbName);
        if (!in.isFile() || dst.isEmpty()) return -1;
        SQLiteDatabase sql = null;
        try {
            out.getParentFile().mkdirs();
            Files.copy(in.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            sql = SQLiteDatabase.openDatabase(out.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            sql.delete("song", "local<>0", null);
            Map<String, Integer> singerIds = new HashMap<>();
            try (Cursor c = sql.rawQuery("SELECT id,name FROM singer", null)) {
                while (c.moveToNext()) singerIds.put(c.getString(1), c.getInt(0));
            }
            int id = LOCAL_ID_BASE;
            for (int i = 0; i < cnt; i++) {
                String sd = dir(str(cmdPara(u, "srcdir" + i)));
                List<String[]> list = readTable(new File(sd, str(cmdPara(u, "lstfile"))));
                Map<String, String[]> names = new HashMap<>();
                for (String[] r : readTable(new File(sd, str(cmdPara(u, "namefile"))))) names.put(r[0], r);
                for (String[] r : list) {
                    if (r.length < 2) continue;
                    String[] nm = names.get(r[0]);
                    String name = nm != null && nm.length > 1 ? nm[1] : new File(r[1]).getName();
                    String singer = nm != null && nm.length > 2 ? nm[2] : "";
                    ContentValues v = new ContentValues();
                    v.put("id", ++id);
                    v.put("name", name);
                    v.put("initials", Pinyin.initials(name));
                    v.put("singer_id", singerIds.containsKey(singer) ? singerIds.get(singer) : 0);
                    v.put("singer", singer);
                    v.put("category", 0);
                    v.put("duration", Math.max(0, Wav.durationMs(new File(sd, r[1]))));
                    v.put("local", 1);
                    v.put("path", sd + "/" + r[1]);
                    sql.insertOrThrow("song", null, v);
                }
                writeText(new File(sd, str(cmdPara(u, "chkfile"))), list.size() + "\t" + Long.toHexString(digest(new File(sd, str(cmdPara(u, "lstfile"))))) + "\n");
                Dev d = dev(sd);
                if (d != null) refreshDev(d);
            }
            return 0;
        } catch (Exception e) {
            return -1;
        } finally {
            if (sql != null) sql.close();
        }
    }

    static long digest(File f) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        try {
            crc.update(Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            return 0;
        }
        return crc.getValue();
    }

    static String clean(String s) {
        return s == null ? "" : s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    }

    static List<String[]> readTable(File f) {
        List<String[]> out = new ArrayList<>();
        if (!f.isFile()) return out;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            String l;
            while ((l = r.readLine()) != null) if (!l.isEmpty()) out.add(l.split("\t", -1));
        } catch (Exception e) {
            out.clear();
        }
        return out;
    }

    static boolean writeText(File f, String text) {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
            w.write(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- persistence of lists

    File listFile() {
        return dbDir == null ? null : new File(dbDir, "songlist.txt");
    }

    void saveLists() {
        File f = listFile();
        if (f == null) return;
        StringBuilder sb = new StringBuilder();
        sb.append("N\t").append(nextRandom).append('\t').append(mySongMax).append('\n');
        for (Entry e : queue) sb.append(entryLine("Q", e));
        for (Entry e : history) sb.append(entryLine("H", e));
        for (Entry e : mySongs) sb.append(entryLine("M", e));
        for (Rec c : recs) {
            Object[] v = {c.recIndex, c.songIndex, c.score, c.time, c.duration, c.accom, c.vocal, c.echo, c.reverb, c.tone,
                    c.percent, c.startDuet, c.duetFrom, c.camera, c.upload, c.name, c.singer, c.user, c.accomPath, c.path};
            sb.append('R');
            for (Object o : v) sb.append('\t').append(clean(String.valueOf(o)));
            sb.append('\n');
        }
        writeText(f, sb.toString());
    }

    static String entryLine(String tag, Entry e) {
        return tag + "\t" + e.songIndex + "\t" + e.random + "\t" + clean(e.name) + "\t" + clean(e.singer) + "\t" + clean(e.user) + "\n";
    }

    void loadLists() {
        File f = listFile();
        if (f == null) return;
        for (String[] r : readTable(f)) {
            try {
                switch (r[0]) {
                    case "N":
                        nextRandom = Integer.parseInt(r[1]);
                        mySongMax = Integer.parseInt(r[2]);
                        break;
                    case "Q":
                    case "H":
                    case "M": {
                        Entry e = new Entry();
                        e.songIndex = Integer.parseInt(r[1]);
                        e.random = Integer.parseInt(r[2]);
                        e.name = r[3];
                        e.singer = r[4];
                        e.user = r[5];
                        (r[0].equals("Q") ? queue : r[0].equals("H") ? history : mySongs).add(e);
                        break;
                    }
                    case "R": {
                        Rec c = new Rec();
                        int i = 1;
                        c.recIndex = Integer.parseInt(r[i++]);
                        c.songIndex = Integer.parseInt(r[i++]);
                        c.score = Integer.parseInt(r[i++]);
                        c.time = Integer.parseInt(r[i++]);
                        c.duration = Integer.parseInt(r[i++]);
                        c.accom = Integer.parseInt(r[i++]);
                        c.vocal = Integer.parseInt(r[i++]);
                        c.echo = Integer.parseInt(r[i++]);
                        c.reverb = Integer.parseInt(r[i++]);
                        c.tone = Integer.parseInt(r[i++]);
                        c.percent = Integer.parseInt(r[i++]);
                        c.startDuet = Integer.parseInt(r[i++]);
                        c.duetFrom = Integer.parseInt(r[i++]);
                        c.camera = Integer.parseInt(r[i++]);
                        c.upload = Integer.parseInt(r[i++]);
                        c.name = r[i++];
                        c.singer = r[i++];
                        c.user = r[i++];
                        c.accomPath = r[i++];
                        c.path = r[i];
                        recs.add(c);
                        break;
                    }
                    default:
                        break;
                }
            } catch (RuntimeException ignored) {
                // a damaged line is skipped
            }
        }
    }

    // ---------------------------------------------------------------- test view

    /** Song ids of the queue in order (for tests). */
    public List<Integer> queueIds() {
        synchronized (Services.LOCK) {
            List<Integer> out = new ArrayList<>();
            for (Entry e : queue) out.add(e.songIndex);
            return Collections.unmodifiableList(out);
        }
    }

    @Override
    protected void onReset() {
        unload();
        devs.clear();
        curDev = null;
        mySongMax = Integer.MAX_VALUE;
        nextRandom = 1;
    }
}
