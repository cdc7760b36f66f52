// Stands in for the content servers' application logic: accounts, songs, works, duets, campaigns, notices, banners, medals, billing, uploads and the files they name.
package com.belnolia.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belnolia.LoudSpeakerKaraoke.module.AES;

/** All state of the stand-in server. Every public entry point is synchronized on this object. */
final class Api {
	static final String CDN = "http://cdn.example";
	/** Replies whose parsers URL-decode every string value (Json.getJSON(..., true)). */
	private static final Set<String> ENCODED = new HashSet<String>(Arrays.asList("Sharerecord.getShareSongList",
			"Sharerecord.getShareSongInfo", "User.getUserInfo", "User.getUserList", "Common.getMusUrl", "Pay.getPayInfo"));
	private static final Set<String> EMPTY_KEY_ROUTES = new HashSet<String>(Arrays.asList("User.register", "User.login",
			"User.updateLogin", "User.getUserInfoByUuid"));
	/** A song row of the catalog's SQL source (skym.sql): (id, 'name', 'initials', singer_id, 'singer', category, duration). */
	private static final Pattern SONG_ROW = Pattern.compile("\\((\\d+), '([^']*)', '[^']*', \\d+, '([^']*)', \\d+, \\d+\\)");
	private static final String[] BANNER_SCREENS = { "index", "myspace", "kkcenter", "noticeRight", "playerAds" };

	static final class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		static Reply json(int code, JSONObject o) {
			return new Reply(code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Reply text(String s) {
			return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}
	}

	static final class Fail extends Exception {
		final String code;

		Fail(String code) {
			super(code);
			this.code = code;
		}
	}

	static final class User {
		int id, coins, experience, album;
		String pwd, pwdMd5, uuid = "", nick, origen = "", age = "", tm = "", phone = "";
	}

	static final class Song {
		int index, sung;
		String name, singer;
		long added;
		boolean recommended;
		JSONArray lyric;
		final List<Integer> scores = new ArrayList<Integer>();
		int bestScore = -1, bestUser;
	}

	static final class Work {
		int index, song, user, score, mv, duet, parent, plays, flowers, votes, rankType, rankId;
		long time;
		boolean classic;
		String file;
		final Set<Integer> voters = new HashSet<Integer>();
		final Set<Integer> collectors = new LinkedHashSet<Integer>();
	}

	static final class Rank {
		int type, id, limit;
		String name, kind;
		long start, end;
		final List<Integer> songs = new ArrayList<Integer>();
		JSONArray tips;
	}

	static final class Notice {
		int id, user, type, owner, subOwner, from;
		long time;
		boolean read;
		String content;
	}

	private final JSONObject data;
	private final long t0 = now();
	private final SecureRandom random = new SecureRandom();
	private final byte[] uploadSecret = new byte[20];
	boolean paid;
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, Integer> tokens = new HashMap<String, Integer>();
	final Map<Integer, Song> songs = new LinkedHashMap<Integer, Song>();
	final Map<Integer, Work> works = new LinkedHashMap<Integer, Work>();
	final List<Rank> ranks = new ArrayList<Rank>();
	final Map<Integer, Set<Integer>> following = new HashMap<Integer, Set<Integer>>();
	final List<Notice> notices = new ArrayList<Notice>();
	final List<int[]> collectOrder = new ArrayList<int[]>(); // {user, work}, oldest first
	final Map<String, byte[]> stored = new HashMap<String, byte[]>();
	final Map<String, JSONObject> pendingUploads = new HashMap<String, JSONObject>();
	private final Map<String, byte[]> generated = new HashMap<String, byte[]>();
	private int nextUser = 20001, nextWork = 1, nextNotice = 1, nextUpload = 1;

	Api(JSONObject data) throws JSONException, IOException {
		this.data = data;
		random.nextBytes(uploadSecret);
		Matcher row = SONG_ROW.matcher(new String(Files.readAllBytes(Paths.get(data.getString("catalog"))), StandardCharsets.UTF_8));
		while (row.find()) {
			Song s = new Song();
			s.index = Integer.parseInt(row.group(1));
			s.name = row.group(2);
			s.singer = row.group(3);
			songs.put(s.index, s);
		}
		JSONArray a = data.getJSONArray("songs");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Song s = songs.get(o.getInt("songIndex"));
			s.added = day(o.optInt("added"));
			s.recommended = o.optBoolean("recommended");
			s.lyric = o.optJSONArray("lyric");
			songs.put(s.index, s);
		}
		a = data.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.id = o.getInt("userId");
			u.pwd = o.getString("pwd");
			u.pwdMd5 = md5(u.pwd.getBytes(StandardCharsets.UTF_8));
			u.nick = o.getString("nickName");
			u.origen = o.optString("origen");
			u.age = o.optString("age");
			u.coins = o.optInt("coins");
			u.experience = o.optInt("experience");
			u.album = o.optInt("album");
			users.put(u.id, u);
			nextUser = Math.max(nextUser, u.id + 1);
		}
		a = data.getJSONArray("follows");
		for (int i = 0; i < a.length(); i++)
			follows(a.getJSONArray(i).getInt(0)).add(a.getJSONArray(i).getInt(1));
		a = data.getJSONArray("ranks");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Rank r = new Rank();
			r.type = o.getInt("rankType");
			r.id = o.getInt("rankId");
			r.kind = o.getString("kind");
			r.name = o.getString("rankName");
			r.start = day(o.getInt("start"));
			r.end = day(o.getInt("end"));
			r.limit = o.optInt("limit");
			JSONArray songList = o.optJSONArray("songs");
			for (int j = 0; songList != null && j < songList.length(); j++)
				r.songs.add(songList.getInt(j));
			r.tips = o.getJSONArray("tips");
			ranks.add(r);
		}
		a = data.getJSONArray("works");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Work w = new Work();
			w.index = o.getInt("shareSongIndex");
			w.song = o.getInt("songIndex");
			w.user = o.getInt("userId");
			w.score = o.getInt("score");
			w.time = day(-o.optInt("daysAgo"));
			w.flowers = o.optInt("flowers");
			w.plays = o.optInt("plays");
			w.votes = o.optInt("votes");
			w.mv = o.optInt("mv");
			w.duet = o.optInt("duet");
			w.parent = o.optInt("parent");
			w.classic = o.optBoolean("classic");
			w.rankType = o.optInt("rankType");
			w.rankId = o.optInt("rankId");
			w.file = "rec/" + w.index + ".mp3";
			works.put(w.index, w);
			nextWork = Math.max(nextWork, w.index + 1);
			addScore(songs.get(w.song), w.user, w.score);
		}
		a = data.getJSONArray("collections");
		for (int i = 0; i < a.length(); i++) {
			works.get(a.getJSONArray(i).getInt(1)).collectors.add(a.getJSONArray(i).getInt(0));
			collectOrder.add(new int[] { a.getJSONArray(i).getInt(0), a.getJSONArray(i).getInt(1) });
		}
		a = data.getJSONArray("notices");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Notice n = notice(o.getInt("userId"), o.getInt("notifyType"), o.optInt("owner"), 0, o.optString("content"));
			n.time = day(-o.optInt("daysAgo"));
			n.from = o.optInt("fromUserId");
		}
	}

	// ------------------------------------------------------------------ entry points

	/** One API call: m/a from the query, the form fields and any uploaded files. */
	synchronized Reply call(String m, String a, Map<String, String> form, Map<String, byte[]> files) {
		String route = m + "." + a;
		String key = EMPTY_KEY_ROUTES.contains(route) ? "" : nullToEmpty(form.get("uid"));
		JSONObject out;
		try {
			switch (route) {
			case "User.getUuid":
				return Reply.text(hex(16));
			case "Common.getErrorString":
				return Reply.text(errorString(nullToEmpty(form.get("code")).trim()));
			case "Common.appLimit":
				return Reply.json(200, appLimit());
			case "Common.getMusUrl":
				return Reply.json(200, (JSONObject) encode(musUrl(form.get("songId"))));
			case "Feedback.feed":
				return Reply.json(200, feedback(form, files));
			case "Layout.getIndexBanner":
				return Reply.json(200, banners("index"));
			case "Layout.getMySpaceBanner":
				return Reply.json(200, banners("myspace"));
			case "Layout.getKKCenterBanner":
				return Reply.json(200, banners("kkcenter"));
			case "Layout.getNoticeRight":
				return Reply.json(200, banners("noticeRight"));
			case "Layout.getPlayerAds":
				return Reply.json(200, banners("playerAds"));
			default:
			}
			JSONObject in = inner(form.get("webContent"), key);
			Integer viewerId = key.isEmpty() ? null : tokens.get(key);
			int viewer = viewerId == null ? 0 : viewerId;
			switch (route) {
			case "User.register": out = register(in); break;
			case "User.login": out = login(in); break;
			case "User.updateLogin": out = updateLogin(in); break;
			case "User.getUserInfoByUuid": out = byUuid(in); break;
			case "User.getUserInfo": out = userInfo(in, viewer); break;
			case "User.getUserList": out = userList(in, viewer); break;
			case "User.optPhone": out = optPhone(in, viewer); break;
			case "Song.getSongList": out = songList(in); break;
			case "Song.searchSongNameSinger": out = search(in); break;
			case "Song.getSongInfo": out = songInfo(in); break;
			case "Song.sing": out = sing(in, viewer); break;
			case "Sharerecord.getShareSongList": out = workList(in, viewer); break;
			case "Sharerecord.getShareSongInfo": out = workInfo(in, viewer); break;
			case "Sharerecord.operateSharesong": out = operate(in, viewer); break;
			case "Cmp.getCmpList": out = rankList(in); break;
			case "Cmp.getCmpInformation": out = rankInfo(in); break;
			case "Notice.getNoticeList": out = noticeList(in, viewer); break;
			case "HonorCoin.getCoinDescribe": out = page(list(data.getJSONArray("coinDescribe")), in); break;
			case "HonorCoin.getHonorDescribe": out = honorDescribe(in); break;
			case "Pay.getPayInfo": out = payInfo(viewer); break;
			default: throw new Fail("1007");
			}
		} catch (Fail f) {
			out = fail(f.code);
		} catch (Exception e) {
			e.printStackTrace();
			out = fail("1000");
		}
		if (ENCODED.contains(route))
			out = (JSONObject) encode(out);
		if (route.equals("Pay.getPayInfo"))
			return Reply.text(encrypt(out.toString(), key));
		return Reply.json(200, out);
	}

	synchronized Reply appUpdate() {
		JSONObject u = data.optJSONObject("appUpdate");
		return Reply.json(200, obj("permit", u.optString("permit", "0"), "url", u.optString("url")));
	}

	/** getDbInfo, getBgInfo and getMidiInfo of www.karaoke-app.example / www.midi-service.example. */
	synchronized Reply common(String a) throws JSONException {
		if (a.equals("getDbInfo")) {
			String v = data.getJSONObject("dbInfo").getString("version");
			return Reply.json(200, obj("version", v, "url", CDN + "/files/db/skym.db", "md5", md5(file("/files/db/skym.db"))));
		}
		if (a.equals("getMidiInfo")) {
			String v = data.getJSONObject("midiInfo").getString("version");
			return Reply.json(200, obj("version", v, "url", CDN + "/files/midi/KeyMidi.txt", "md5", md5(file("/files/midi/KeyMidi.txt"))));
		}
		if (a.equals("getBgInfo")) {
			JSONObject bg = data.getJSONObject("bgInfo");
			JSONArray items = new JSONArray();
			for (int i = 1; i <= bg.getInt("count"); i++)
				items.put(obj("url", CDN + "/files/bg/" + i + ".jpg", "md5", md5(file("/files/bg/" + i + ".jpg"))));
			return Reply.json(200, obj("status", "1", "errorCode", "", "isdel", bg.getInt("isdel"), "items", items));
		}
		return Reply.json(200, fail("1007"));
	}

	/** Qiniu&getUploadToken (Volley form: userId, uid = token, webContent = AES(params, token)). */
	synchronized Reply uploadToken(Map<String, String> form) {
		try {
			String token = nullToEmpty(form.get("uid"));
			JSONObject in = inner(form.get("webContent"), token);
			Integer user = tokens.get(token);
			if (token.isEmpty() || user == null || !String.valueOf(user).equals(in.optString("userId")))
				throw new Fail("1001");
			if (!songs.containsKey(num(in, "songId", 0)))
				throw new Fail("1004");
			String key = "rec/" + user + "-" + nextUpload++ + ".mp3";
			in.put("userId", String.valueOf(user));
			pendingUploads.put(key, in);
			String policy = b64(obj("scope", "karaoke-rec:" + key, "deadline", now() + 3600).toString().getBytes(StandardCharsets.UTF_8));
			return Reply.json(200, obj("status", "1", "errorCode", "", "msg", "", "key", key, "token", "stub-ak:" + sign(policy) + ":" + policy));
		} catch (Fail f) {
			return Reply.json(200, obj("status", "0", "errorCode", f.code, "msg", message(f.code), "key", "", "token", ""));
		} catch (Exception e) {
			e.printStackTrace();
			return Reply.json(200, obj("status", "0", "errorCode", "1000", "msg", message("1000"), "key", "", "token", ""));
		}
	}

	/** Qiniu form upload (multipart token, key, file). A stored recording becomes a work. */
	synchronized Reply qiniuUpload(Map<String, String> form, Map<String, byte[]> files) {
		// Unlike Qiniu's form upload, which checks a token's leading access key against the
		// account that owns it, this stub never looks at the part before the first colon. It only
		// checks the HMAC against a secret drawn fresh for each Api instance, so a token is
		// accepted only by the instance that issued it.
		String token = nullToEmpty(form.get("token")), key = nullToEmpty(form.get("key"));
		byte[] file = files.get("file");
		String[] t = token.split(":");
		JSONObject policy = null;
		try {
			if (t.length == 3 && sign(t[2]).equals(t[1]))
				policy = new JSONObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
		} catch (Exception e) {
			policy = null;
		}
		if (policy == null || policy.optLong("deadline") < now() || !policy.optString("scope").equals("karaoke-rec:" + key))
			return Reply.json(401, obj("error", "bad token"));
		JSONObject params = pendingUploads.remove(key);
		// Qiniu answers 614 when the key already holds a file. This stub answers 614 whenever no
		// token for the key is pending, which includes a key whose one upload has already gone
		// through and a key that was never issued.
		if (params == null)
			return Reply.json(614, obj("error", "file exists"));
		if (file == null)
			return Reply.json(400, obj("error", "no file"));
		stored.put(key, file);
		addWork(params, key);
		// Qiniu's reply hash is its own SHA-1-based etag in URL-safe Base64, while this stub
		// returns the lower-case hex MD5 of the uploaded bytes.
		return Reply.json(200, obj("hash", md5(file), "key", key));
	}

	synchronized void setPaid(boolean p) {
		paid = p;
	}

	// ------------------------------------------------------------------ users

	private JSONObject register(JSONObject in) throws Fail {
		String uuid = in.optString("uuid");
		for (User u : users.values())
			if (!uuid.isEmpty() && uuid.equals(u.uuid))
				return ok("uid", u.id, "pwd", u.pwd);
		JSONObject nu = data.optJSONObject("newUser");
		User u = new User();
		u.id = nextUser++;
		u.pwd = hex(6);
		u.pwdMd5 = md5(u.pwd.getBytes(StandardCharsets.UTF_8));
		u.uuid = uuid;
		u.nick = nu.optString("nickName") + u.id;
		u.coins = nu.optInt("coins");
		u.album = nu.optInt("album");
		users.put(u.id, u);
		notice(u.id, 1, 0, 0, nu.optString("welcome"));
		return ok("uid", u.id, "pwd", u.pwd);
	}

	private JSONObject login(JSONObject in) throws Fail {
		User u = users.get(num(in, "uid", 0));
		if (u == null || !u.pwdMd5.equalsIgnoreCase(in.optString("pwd")))
			throw new Fail("1003");
		if (u.uuid.isEmpty())
			u.uuid = in.optString("uuid");
		String token = hex(8);
		tokens.put(token, u.id);
		return ok("token", token);
	}

	private JSONObject updateLogin(JSONObject in) throws Fail {
		user(num(in, "userid", 0));
		return ok();
	}

	private JSONObject byUuid(JSONObject in) throws Fail {
		for (User u : users.values())
			if (!u.uuid.isEmpty() && u.uuid.equals(in.optString("uuid")))
				return ok("uid", u.id, "pwd", u.pwd);
		throw new Fail("1003");
	}

	private JSONObject userInfo(JSONObject in, int viewer) throws Fail, JSONException {
		int type = num(in, "type", 1);
		int id = num(in, "paraUserId", viewer);
		User u = user(id);
		if (type == 1) {
			JSONObject o = userJson(u, viewer);
			JSONObject r = ok();
			for (Iterator<String> k = o.keys(); k.hasNext();) {
				String name = k.next();
				r.put(name, o.get(name));
			}
			return r.put("metals", metals(u));
		}
		if (type == 2) {
			JSONArray items = new JSONArray();
			for (int i = 1; i <= u.album; i++) {
				String path = "/files/pic/album/" + u.id + "/" + i + ".png";
				items.put(obj("url", CDN + path, "md5", md5(file(path))));
			}
			return ok("userid", String.valueOf(u.id), "count", items.length(), "items", items);
		}
		if (type == 21 || type == 22) {
			need(viewer);
			if (id == viewer)
				throw new Fail("1008");
			if (type == 21 && follows(viewer).add(id))
				notice(id, 9, 0, 0, users.get(viewer).nick + " 关注了你").from = viewer;
			if (type == 22)
				follows(viewer).remove(id);
			return ok("total", fans(id).size());
		}
		throw new Fail("1002");
	}

	private JSONObject userList(JSONObject in, int viewer) throws Fail, JSONException {
		int type = num(in, "type", 1);
		int id = num(in, "paraUserId", viewer);
		user(id);
		List<Integer> ids;
		if (type == 1)
			ids = new ArrayList<Integer>(follows(id));
		else if (type == 2 || type == 3)
			ids = fans(id);
		else
			throw new Fail("1002");
		if (type == 3)
			ids.sort(Comparator.comparingInt((Integer f) -> -fans(f).size()).thenComparingInt(f -> f));
		String first = in.optString("firstWord");
		List<Object> items = new ArrayList<Object>();
		for (int f : ids)
			if (users.containsKey(f) && users.get(f).nick.startsWith(first))
				items.add(userJson(users.get(f), viewer));
		return page(items, in);
	}

	private JSONObject optPhone(JSONObject in, int viewer) throws Fail {
		User u = user(need(viewer));
		if (num(in, "type", 1) == 1) {
			String phone = in.optString("phone").trim();
			if (!phone.matches("\\+?[0-9]{5,20}"))
				throw new Fail("1002");
			u.phone = phone;
		}
		return ok("phone", u.phone);
	}

	private JSONObject userJson(User u, int viewer) {
		int shared = 0, duets = 0, flowers = 0, fresh = 0;
		for (Work w : works.values())
			if (w.user == u.id) {
				shared++;
				flowers += w.flowers;
				duets += w.duet == 1 ? 1 : 0;
				fresh += w.time > now() - 86400 ? 1 : 0;
			}
		boolean followed = viewer != 0 && follows(viewer).contains(u.id);
		String photo = "/files/pic/user/" + u.id + ".png";
		return obj("userId", u.id, "nickName", u.nick, "shareSongCount", shared, "toBeDuetCount", duets,
				"fangleFlag", fresh > 0 ? 1 : 0, "photoUrl", CDN + photo, "photoMd5", md5(file(photo)),
				"coins", u.coins, "flowers", flowers, "fans", fans(u.id).size(), "follows", follows(u.id).size(),
				"experience", u.experience, "level", Math.min(99, 1 + u.experience / 100), "followed", followed ? 1 : 0,
				"interFollowed", followed && follows(u.id).contains(viewer) ? 1 : 0, "origen", u.origen, "age", u.age,
				"tm", u.tm);
	}

	/** Medal status 1..4 (none, bronze, silver, gold) from the user's own counts. */
	private JSONArray metals(User u) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray defs = data.getJSONArray("medals");
		for (int i = 0; i < defs.length(); i++) {
			JSONObject d = defs.getJSONObject(i);
			JSONObject uj = userJson(u, 0);
			String counts = d.getString("counts");
			int n = counts.equals("works") ? uj.getInt("shareSongCount") : counts.equals("flowers") ? uj.getInt("flowers") : uj.getInt("fans");
			JSONArray levels = d.getJSONArray("levels");
			int status = 1;
			while (status - 1 < levels.length() && n >= levels.getInt(status - 1))
				status++;
			String big = "/files/pic/medal/" + d.getInt("metalId") + "-" + status + ".png";
			String small = "/files/pic/medal/" + d.getInt("metalId") + "-" + status + "-s.png";
			JSONArray tips = new JSONArray().put(obj("content", d.getString("describe") + "：" + n, "color", 0xFFD700));
			if (status - 1 < levels.length())
				tips.put(obj("content", "升级还需 " + (levels.getInt(status - 1) - n), "color", 0xFFFFFF));
			out.put(obj("metalId", d.getInt("metalId"), "metalType", d.getInt("metalType"), "metalStatus", status,
					"time", status > 1 ? t0 : 0, "imgUrl", CDN + big, "imgMd5", md5(file(big)), "smallImageUrl", CDN + small,
					"smallImageMd5", md5(file(small)), "tips", tips));
		}
		return out;
	}

	private JSONObject honorDescribe(JSONObject in) throws JSONException {
		String[] grade = { "铜", "银", "金" };
		List<Object> items = new ArrayList<Object>();
		JSONArray defs = data.getJSONArray("medals");
		for (int i = 0; i < defs.length(); i++) {
			JSONObject d = defs.getJSONObject(i);
			JSONArray honors = new JSONArray();
			JSONArray levels = d.getJSONArray("levels");
			for (int l = 0; l < levels.length(); l++) {
				String pic = "/files/pic/medal/" + d.getInt("metalId") + "-" + (l + 2) + ".png";
				honors.put(obj("honorIndex", l + 1, "honorTip", d.getString("describe") + "达到" + levels.getInt(l),
						"honorName", grade[Math.min(l, 2)] + "牌" + d.getString("name"), "picUrl", CDN + pic, "picMd5", md5(file(pic))));
			}
			items.add(obj("metalIndex", d.getInt("metalId"), "metalDescribe", d.getString("describe"), "metalName",
					d.getString("name"), "honors", honors));
		}
		return page(items, in);
	}

	// ------------------------------------------------------------------ songs

	private JSONObject songList(JSONObject in) throws Fail {
		int type = num(in, "type", 1);
		List<Song> list = new ArrayList<Song>();
		if (type == 4) {
			Rank r = rank(num(in, "rankType", 0), num(in, "rankId", 0));
			for (Song s : songs.values())
				if (r.limit != 1 || r.songs.contains(s.index))
					list.add(s);
		} else {
			for (Song s : songs.values())
				if (type != 3 || s.recommended)
					list.add(s);
		}
		if (type == 1)
			list.sort(Comparator.comparingLong((Song s) -> -s.added));
		if (type == 2) // hot: times sung plus works shared
			list.sort(Comparator.comparingInt((Song s) -> {
				int n = s.sung;
				for (Work w : works.values())
					n += w.song == s.index ? 1 : 0;
				return -n;
			}));
		if (type < 1 || type > 4)
			throw new Fail("1002");
		String first = in.optString("firstWord");
		List<Object> items = new ArrayList<Object>();
		for (Song s : list)
			if (s.name.startsWith(first))
				items.add(obj("songIndex", s.index, "songName", s.name, "singerName", s.singer));
		return page(items, in);
	}

	private JSONObject search(JSONObject in) throws JSONException {
		String name = in.optString("songName").trim().toLowerCase(), singer = in.optString("singer").trim().toLowerCase();
		List<Object> items = new ArrayList<Object>();
		for (Song s : songs.values())
			if (s.name.toLowerCase().contains(name) && s.singer.toLowerCase().contains(singer))
				items.add(obj("songIndex", s.index, "songName", s.name, "singerName", s.singer));
		JSONObject p = page(items, in);
		JSONArray page = p.getJSONArray("items");
		p.remove("items");
		return p.put("index", p.getInt("from") + p.getInt("count")).put("items", page);
	}

	private JSONObject songInfo(JSONObject in) throws Fail {
		Song s = song(num(in, "songIndex", 0));
		User best = users.get(s.bestUser);
		return ok("score", Math.max(0, s.bestScore), "userid", best == null ? 0 : best.id, "userName", best == null ? "" : best.nick);
	}

	/** Records a sung score; data = the share of earlier scores of this song that it beats, in percent. */
	private JSONObject sing(JSONObject in, int viewer) throws Fail {
		Song s = song(num(in, "songIndex", 0));
		int score = num(in, "score", 0), beaten = 0;
		for (int old : s.scores)
			beaten += old < score ? 1 : 0;
		int percent = s.scores.isEmpty() ? 100 : beaten * 100 / s.scores.size();
		addScore(s, viewer, score);
		s.sung++;
		if (viewer != 0)
			users.get(viewer).experience += 2;
		return ok("data", String.valueOf(percent));
	}

	private JSONObject musUrl(String songId) throws Fail {
		Song s = song(parse(songId, 0));
		return ok("musurl", CDN + musPath(s.index));
	}

	static String musPath(int index) {
		return String.format("/song1/mus/%02d/%05d.MUS", index / 1000, index);
	}

	// ------------------------------------------------------------------ works

	private JSONObject workList(JSONObject in, int viewer) throws Fail {
		int type = num(in, "type", 1);
		int para = num(in, "paraUserId", 0);
		if (para == 0)
			para = viewer;
		List<Work> list = new ArrayList<Work>();
		Rank rank = null;
		if (type == 2)
			rank = rank(num(in, "rankType", 0), num(in, "rankId", 0));
		if (type == 7) {
			need(viewer);
			for (int i = collectOrder.size() - 1; i >= 0; i--) {
				Work w = works.get(collectOrder.get(i)[1]);
				if (collectOrder.get(i)[0] == viewer && w != null && w.collectors.contains(viewer) && !list.contains(w))
					list.add(w);
			}
		} else if (type == 2) {
			list = entries(rank);
		} else {
			for (Work w : works.values())
				if (type == 1 || (type == 3 && w.classic) || (type == 4 && w.user == para) || (type == 5 && w.duet == 1)
						|| (type == 6 && w.duet == 1 && w.user == para) || (type == 8 && w.user != viewer))
					list.add(w);
			if (type < 1 || type > 8)
				throw new Fail("1002");
			if (type == 3)
				list.sort(Comparator.comparingInt((Work w) -> -w.flowers));
			else if (type == 8)
				list.sort(Comparator.comparingInt((Work w) -> -w.plays));
			else
				list.sort(Comparator.comparingLong((Work w) -> -w.time));
		}
		List<Object> items = new ArrayList<Object>();
		for (Work w : list)
			items.add(workJson(w, viewer));
		return page(items, in);
	}

	private JSONObject workInfo(JSONObject in, int viewer) throws Fail, JSONException {
		Work w;
		if (num(in, "type", 1) == 2) {
			if (works.isEmpty())
				throw new Fail("1005");
			w = new ArrayList<Work>(works.values()).get(random.nextInt(works.size()));
		} else {
			w = work(num(in, "shareSongIndex", 0));
		}
		JSONObject o = workJson(w, viewer), r = ok();
		for (Iterator<String> k = o.keys(); k.hasNext();) {
			String name = k.next();
			r.put(name, o.get(name));
		}
		return r;
	}

	private JSONObject operate(JSONObject in, int viewer) throws Fail {
		User me = user(need(viewer));
		Work w = work(num(in, "shareSongIndex", 0));
		String song = songs.containsKey(w.song) ? songs.get(w.song).name : "";
		switch (num(in, "type", 0)) {
		case 1:
			if (me.coins < 1)
				throw new Fail("2001");
			me.coins--;
			w.flowers++;
			notice(w.user, 2, w.index, w.song, me.nick + " 给你的《" + song + "》送了一朵鲜花").from = viewer;
			return ok("total", w.flowers);
		case 2:
			Rank r = w.rankType == 0 ? null : findRank(w.rankType, w.rankId);
			if (r == null || !r.kind.equals("campaign") || !ongoing(r))
				throw new Fail("2003");
			if (!w.voters.add(viewer))
				throw new Fail("2002");
			w.votes++;
			notice(w.user, 10, w.index, w.song, me.nick + " 给你的参赛作品《" + song + "》投了一票").from = viewer;
			return ok("total", w.votes);
		case 3:
			collectOrder.add(new int[] { viewer, w.index });
			if (w.collectors.add(viewer)) {
				notice(w.user, 8, w.index, w.song, me.nick + " 收藏了你的《" + song + "》").from = viewer;
			}
			return ok("total", w.collectors.size());
		case 4:
			w.plays++;
			return ok("total", w.plays);
		case 10:
			if (w.user != viewer)
				throw new Fail("1008");
			works.remove(w.index);
			int left = 0;
			for (Work x : works.values())
				left += x.user == viewer ? 1 : 0;
			return ok("total", left);
		case 11:
			w.collectors.remove(viewer);
			return ok("total", w.collectors.size());
		default:
			throw new Fail("1002");
		}
	}

	private JSONObject workJson(Work w, int viewer) {
		Song s = songs.get(w.song);
		User u = users.get(w.user);
		Rank r = w.rankType == 0 ? null : findRank(w.rankType, w.rankId);
		int place = r == null ? 0 : entries(r).indexOf(w) + 1;
		int chorus = 0;
		for (Work x : works.values())
			chorus += x.duet == 2 && x.parent == w.index ? 1 : 0;
		String pic = "/files/pic/user/" + w.user + ".png";
		return obj("shareSongIndex", w.index, "songIndex", w.song, "songName", s == null ? "" : s.name, "userId", w.user,
				"nickName", u == null ? "" : u.nick, "score", w.score, "playTimes", w.plays, "flower", w.flowers, "mvFlag", w.mv,
				"competitorFlag", r == null ? 0 : 1, "duetFlag", w.duet, "time", w.time, "titleFlag", place == 1 ? 1 : 0,
				"vote", w.votes, "alterFlag", place, "picUrl", CDN + pic, "picMd5", md5(file(pic)), "url", CDN + "/files/" + w.file,
				"competitorName", r == null ? "" : r.name, "favors", w.collectors.size(), "favored",
				w.collectors.contains(viewer) ? 1 : 0, "tobeDuetIndex", w.duet == 2 ? w.parent : 0, "chours", chorus,
				"tim", fans(w.user).size());
	}

	/** A recording stored by the Qiniu upload becomes a work of the user who asked for its token. */
	private void addWork(JSONObject p, String key) {
		Work w = new Work();
		w.index = nextWork++;
		w.song = num(p, "songId", 0);
		w.user = num(p, "userId", 0);
		w.score = num(p, "score", 0);
		w.time = now();
		w.mv = num(p, "isMtv", 0) == 1 || num(p, "isCamera", 0) == 1 ? 1 : 0;
		w.file = key;
		if (num(p, "isStartDuet", 0) == 1) {
			w.duet = 1;
		} else if (num(p, "isDuet", 0) == 1 && works.containsKey(num(p, "parent", 0))) {
			w.duet = 2;
			w.parent = num(p, "parent", 0);
			Work parent = works.get(w.parent);
			User u = users.get(w.user);
			notice(parent.user, 7, w.index, w.song, (u == null ? "" : u.nick) + " 和你合唱了《" + songs.get(w.song).name + "》").from = w.user;
		}
		Rank r = findRank(num(p, "cmpType", 0), num(p, "cmpId", 0));
		if (num(p, "isCanSai", 0) == 1 && r != null && r.kind.equals("campaign") && ongoing(r)
				&& (r.limit != 1 || r.songs.contains(w.song))) {
			w.rankType = r.type;
			w.rankId = r.id;
		}
		works.put(w.index, w);
		addScore(songs.get(w.song), w.user, w.score);
		User u = users.get(w.user);
		if (u != null) {
			u.coins++;
			u.experience += 10;
		}
	}

	// ------------------------------------------------------------------ campaigns and charts

	private JSONObject rankList(JSONObject in) throws Fail {
		int type = num(in, "type", 1);
		if (type < 1 || type > 3)
			throw new Fail("1002");
		List<Object> items = new ArrayList<Object>();
		for (Rank r : ranks)
			if ((type == 1 && r.kind.equals("chart") && ongoing(r))
					|| (type == 2 && r.kind.equals("campaign") && ongoing(r))
					|| (type == 3 && r.kind.equals("campaign") && r.end <= now()))
				items.add(rankJson(r));
		return page(items, in);
	}

	private JSONObject rankInfo(JSONObject in) throws Fail, JSONException {
		JSONObject o = rankJson(rank(num(in, "rankType", 0), 0)), r = ok();
		for (Iterator<String> k = o.keys(); k.hasNext();) {
			String name = k.next();
			r.put(name, o.get(name));
		}
		return r;
	}

	private JSONObject rankJson(Rank r) {
		List<Work> entries = entries(r);
		Set<Integer> people = new HashSet<Integer>();
		for (Work w : entries)
			people.add(w.user);
		StringBuilder list = new StringBuilder();
		for (int s : r.songs)
			list.append(list.length() > 0 ? "," : "").append(s);
		String pic = "/files/pic/rank/" + r.id + ".png", small = "/files/pic/rank/" + r.id + "-s.png";
		return obj("rankType", r.type, "rankId", r.id, "rankName", r.name, "songTotal", entries.size(), "userTotal",
				people.size(), "startTime", r.start, "endTime", r.end, "picUrl", CDN + pic, "picMd5", md5(file(pic)),
				"smallImgUrl", CDN + small, "smallImgMd5", md5(file(small)), "limit", r.limit, "songs",
				r.limit == 1 ? list.toString() : "", "tips", r.tips);
	}

	/** Campaign entries by votes, flowers, score; chart entries are the works of its songs by score. */
	private List<Work> entries(Rank r) {
		List<Work> list = new ArrayList<Work>();
		boolean chart = r.kind.equals("chart");
		for (Work w : works.values())
			if (chart ? (r.limit != 1 || r.songs.contains(w.song)) : (w.rankType == r.type && w.rankId == r.id))
				list.add(w);
		Comparator<Work> byScore = Comparator.comparingInt((Work w) -> -w.score);
		Comparator<Work> byVotes = Comparator.comparingInt((Work w) -> -w.votes);
		list.sort(chart ? byScore.thenComparingInt(w -> w.index)
				: byVotes.thenComparingInt(w -> -w.flowers).thenComparing(byScore).thenComparingInt(w -> w.index));
		return list;
	}

	private boolean ongoing(Rank r) {
		return r.start <= now() && now() < r.end;
	}

	// ------------------------------------------------------------------ notices, banners, billing

	private JSONObject noticeList(JSONObject in, int viewer) throws Fail, JSONException {
		need(viewer);
		if (num(in, "type", 1) == 2) {
			notices.removeIf(n -> n.user == viewer);
			return ok("total", 0);
		}
		List<Notice> mine = new ArrayList<Notice>();
		int unread = 0;
		for (Notice n : notices)
			if (n.user == viewer) {
				mine.add(n);
				unread += n.read ? 0 : 1;
			}
		mine.sort(Comparator.comparingLong((Notice n) -> -n.time).thenComparingInt(n -> -n.id));
		List<Object> items = new ArrayList<Object>();
		for (Notice n : mine)
			items.add(obj("notifyType", n.type, "notifyId", n.id, "time", n.time, "readed", n.read ? 1 : 0, "owner", n.owner,
					"subOwner", n.subOwner, "fromUserId", n.from, "content", n.content));
		JSONObject p = page(items, in);
		int from = p.getInt("from");
		for (int i = from; i < from + p.getInt("count"); i++)
			mine.get(i).read = true;
		JSONArray page = p.getJSONArray("items");
		p.remove("items");
		return p.put("newCount", unread).put("items", page);
	}

	private Notice notice(int user, int type, int owner, int subOwner, String content) {
		Notice n = new Notice();
		n.id = nextNotice++;
		n.user = user;
		n.type = type;
		n.owner = owner;
		n.subOwner = subOwner;
		n.content = content;
		n.time = now();
		notices.add(n);
		return n;
	}

	private JSONObject banners(String screen) throws JSONException {
		JSONObject spec = data.getJSONObject("banners").getJSONObject(screen);
		int base = 100 * (Arrays.asList(BANNER_SCREENS).indexOf(screen) + 1);
		JSONArray ads = banners(spec.getJSONArray("ads"), base + 50, false);
		JSONArray banners = banners(spec.getJSONArray("banners"), base, true);
		return ok("adsCount", ads.length(), "bannerCount", banners.length(), "ads", ads, "banners", banners);
	}

	private JSONArray banners(JSONArray spec, int firstId, boolean withMv) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < spec.length(); i++) {
			JSONObject b = spec.getJSONObject(i);
			int action = b.getInt("action");
			JSONArray params = b.optJSONArray("params");
			if (action == 5 || action == 205) {
				Work w = works.get(b.optInt("work"));
				if (w == null)
					continue;
				params = new JSONArray().put(w.index).put(w.song).put(CDN + "/files/" + w.file);
			} else if (action == 401) {
				Rank r = findRank(b.optInt("rankType"), 0);
				if (r == null)
					continue;
				JSONObject rj = rankJson(r);
				params = new JSONArray().put(r.type).put(r.id).put(rj.getInt("userTotal")).put(rj.getString("picUrl")).put((int) r.end);
			}
			int id = firstId + i + 1;
			String pic = "/files/pic/banner/" + id + ".png";
			JSONObject o = obj("action", action, "params", params == null ? new JSONArray() : params, "imgUrl", CDN + pic,
					"imgMd5", md5(file(pic)), "imgId", id, "tip", b.optString("tip"), "toptip", b.optString("toptip"));
			out.put(withMv ? o.put("ismv", b.optBoolean("ismv")) : o);
		}
		return out;
	}

	private JSONObject appLimit() throws JSONException {
		JSONObject l = data.getJSONObject("appLimit").getJSONObject(paid ? "paid" : "unpaid");
		return ok("update", l.getInt("update"), "limit", l.getInt("limit"), "time", l.getInt("time"), "playad", l.getInt("playad"));
	}

	private JSONObject payInfo(int viewer) throws Fail, JSONException {
		need(viewer);
		if (paid)
			throw new Fail("3001");
		JSONObject p = data.getJSONObject("pay");
		return ok("cashAmt", p.getString("cashAmt"), "appendAttr", p.getString("appendAttr"), "chargingDuration",
				p.getInt("chargingDuration"), "partnerId", p.getString("partnerId"), "token", "order-" + viewer + "-" + hex(6),
				"productName", p.getString("productName"), "chargingName", p.getString("chargingName"));
	}

	private JSONObject feedback(Map<String, String> form, Map<String, byte[]> files) {
		if (files.isEmpty())
			return fail("1002");
		for (byte[] f : files.values())
			stored.put("feedback/" + nullToEmpty(form.get("userid")) + "-" + nextUpload++ + ".wav", f);
		return ok();
	}

	private String errorString(String code) throws JSONException {
		String msg = data.getJSONObject("errors").optString(code, "未知错误 " + code);
		return code + "#" + urlEncode(msg);
	}

	String message(String code) {
		return data.optJSONObject("errors").optString(code, "未知错误 " + code);
	}

	// ------------------------------------------------------------------ files named by the replies

	/** Bytes of a file this server names in its replies, or null. */
	synchronized byte[] file(String path) {
		if (path.startsWith("/files/") && stored.containsKey(path.substring(7)))
			return stored.get(path.substring(7));
		byte[] b = generated.get(path);
		if (b == null) {
			b = make(path);
			if (b != null)
				generated.put(path, b);
		}
		return b;
	}

	private byte[] make(String path) {
		if (path.matches("/files/(pic|bg)/.+\\.(png|jpg)") || path.matches("/songhall_app/Public/Images/Singer/\\d+\\.jpg"))
			return png(path);
		if (path.matches("/files/rec/\\d+\\.mp3") && works.containsKey(parse(path.substring(11, path.length() - 4), 0)))
			return mp3();
		if (path.equals("/files/db/skym.db"))
			return named("dbInfo");
		if (path.equals("/files/midi/KeyMidi.txt"))
			return named("midiInfo");
		if (path.matches("/files/apk/[\\w.-]+\\.apk"))
			return ("APK stand-in " + path + "\n").getBytes(StandardCharsets.UTF_8);
		if (path.matches("/files/page/[\\w-]+\\.html"))
			return "<html><body><h1>K歌</h1><p>stand-in page</p></body></html>".getBytes(StandardCharsets.UTF_8);
		if (path.matches("/song1/mus(_hifi)?/\\d{2}/\\d{5}\\.MUS")) {
			Song s = songs.get(parse(path.substring(path.lastIndexOf('/') + 1, path.length() - 4), -1));
			return s == null ? null : ("MUS stand-in " + s.index + " " + s.name + " " + s.singer + "\n").getBytes(StandardCharsets.UTF_8);
		}
		if (path.matches("/song/lyric/\\d+\\.txt")) {
			Song s = songs.get(parse(path.substring(12, path.length() - 4), -1));
			if (s == null)
				return null;
			StringBuilder b = new StringBuilder(s.name + "\n" + s.singer + "\n");
			JSONArray l = s.lyric != null ? s.lyric : new JSONArray().put(new JSONArray().put(0).put(s.name)).put(new JSONArray().put(3000).put(s.singer));
			for (int i = 0; i < l.length(); i++)
				b.append(l.optJSONArray(i).optInt(0)).append(',').append(l.optJSONArray(i).optString(1)).append('\n');
			return b.toString().getBytes(StandardCharsets.UTF_8);
		}
		return null;
	}

	/** The file that the data's dbInfo or midiInfo names. */
	private byte[] named(String info) {
		try {
			return Files.readAllBytes(Paths.get(data.getJSONObject(info).getString("file")));
		} catch (IOException | JSONException e) {
			return null;
		}
	}

	/** A 16x16 PNG of one colour taken from the path, so each picture differs. */
	static byte[] png(String seed) {
		try {
			int c = seed.hashCode();
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < 16; y++) {
				raw.write(0);
				for (int x = 0; x < 16; x++) {
					raw.write(c >> 16);
					raw.write(c >> 8);
					raw.write(c);
				}
			}
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			DeflaterOutputStream d = new DeflaterOutputStream(z);
			d.write(raw.toByteArray());
			d.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			chunk(out, "IHDR", new byte[] { 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0 });
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws java.io.IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] { (byte) (body.length >> 24), (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length });
		out.write(t);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		long v = crc.getValue();
		out.write(new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v });
	}

	/** About one second of silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz). */
	static byte[] mp3() {
		byte[] out = new byte[38 * 417];
		for (int f = 0; f < 38; f++) {
			out[f * 417] = (byte) 0xFF;
			out[f * 417 + 1] = (byte) 0xFB;
			out[f * 417 + 2] = (byte) 0x90;
			out[f * 417 + 3] = (byte) 0x64;
		}
		return out;
	}

	// ------------------------------------------------------------------ helpers

	private JSONObject inner(String webContent, String key) throws Fail {
		if (webContent == null || webContent.isEmpty())
			return new JSONObject();
		String plain;
		try {
			plain = AES.decrypt(webContent, key);
		} catch (Throwable t) { // outside Robolectric AES's failure log hits android.util.Log's native method
			plain = null;
		}
		try {
			return new JSONObject(URLDecoder.decode(plain, "UTF-8"));
		} catch (Exception e) {
			throw new Fail("1002");
		}
	}

	private String encrypt(String plain, String key) {
		try {
			String c = AES.encrypt(plain, key);
			return c == null ? "" : c;
		} catch (Throwable t) {
			return "";
		}
	}

	/** The list page asked for by the inner "from" and "count"; count always equals items.length. */
	private JSONObject page(List<Object> all, JSONObject in) {
		int from = Math.max(0, num(in, "from", 0));
		int count = num(in, "count", all.size());
		JSONArray items = new JSONArray();
		for (int i = from; i < all.size() && i < from + Math.max(0, count); i++)
			items.put(all.get(i));
		return ok("total", all.size(), "from", from, "count", items.length(), "items", items);
	}

	private static List<Object> list(JSONArray a) {
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.opt(i));
		return l;
	}

	private Rank rank(int type, int id) throws Fail {
		Rank r = findRank(type, id);
		if (r == null)
			throw new Fail("1006");
		return r;
	}

	/** By type and id; id 0 matches the first rank of that type. */
	private Rank findRank(int type, int id) {
		for (Rank r : ranks)
			if (r.type == type && (id == 0 || r.id == id))
				return r;
		return null;
	}

	private User user(int id) throws Fail {
		User u = users.get(id);
		if (u == null)
			throw new Fail("1003");
		return u;
	}

	private Song song(int index) throws Fail {
		Song s = songs.get(index);
		if (s == null)
			throw new Fail("1004");
		return s;
	}

	private Work work(int index) throws Fail {
		Work w = works.get(index);
		if (w == null)
			throw new Fail("1005");
		return w;
	}

	private static int need(int viewer) throws Fail {
		if (viewer == 0)
			throw new Fail("1001");
		return viewer;
	}

	private Set<Integer> follows(int user) {
		Set<Integer> s = following.get(user);
		if (s == null)
			following.put(user, s = new LinkedHashSet<Integer>());
		return s;
	}

	private List<Integer> fans(int user) {
		List<Integer> l = new ArrayList<Integer>();
		for (Map.Entry<Integer, Set<Integer>> e : following.entrySet())
			if (e.getValue().contains(user))
				l.add(e.getKey());
		return l;
	}

	private void addScore(Song s, int user, int score) {
		if (s == null)
			return;
		s.scores.add(score);
		if (score > s.bestScore && user != 0) {
			s.bestScore = score;
			s.bestUser = user;
		}
	}

	private long day(int days) {
		return t0 + days * 86400L;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static JSONObject ok(Object... kv) {
		Object[] all = new Object[kv.length + 4];
		all[0] = "status";
		all[1] = "1";
		all[2] = "errorCode";
		all[3] = "";
		System.arraycopy(kv, 0, all, 4, kv.length);
		return obj(all);
	}

	private static JSONObject fail(String code) {
		return obj("status", "0", "errorCode", code);
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** URL-encodes every string value, at any depth, for the parsers that URL-decode them. */
	private static Object encode(Object v) {
		try {
			if (v instanceof String)
				return urlEncode((String) v);
			if (v instanceof JSONArray) {
				JSONArray a = (JSONArray) v, out = new JSONArray();
				for (int i = 0; i < a.length(); i++)
					out.put(encode(a.get(i)));
				return out;
			}
			if (v instanceof JSONObject) {
				JSONObject o = (JSONObject) v, out = new JSONObject();
				for (Iterator<String> k = o.keys(); k.hasNext();) {
					String name = k.next();
					out.put(name, encode(o.get(name)));
				}
				return out;
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return v;
	}

	static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int num(JSONObject in, String key, int def) {
		return parse(in.optString(key), def);
	}

	private static int parse(String s, int def) {
		try {
			return Integer.parseInt(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return toHex(b);
	}

	static String md5(byte[] b) {
		try {
			return b == null ? "" : toHex(MessageDigest.getInstance("MD5").digest(b));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x & 0xff));
		return s.toString();
	}

	private String sign(String policy) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(uploadSecret, "HmacSHA1"));
		return b64(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
	}

	private static String b64(byte[] b) {
		return Base64.getUrlEncoder().encodeToString(b);
	}
}
