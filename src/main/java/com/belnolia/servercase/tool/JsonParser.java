/*
 * Converts between JSON text and the maps and UdpMessage objects the KTV messages use. Most parse
 * methods follow one pattern: build a JSONObject from the text, then copy a fixed list of keys
 * into a map with getString. Any exception is printed and swallowed, so the caller gets a map
 * holding only the keys copied before the failure, or an empty map for text that is not a JSON
 * object. parseDeleteOrderSongResult and parseOrderSongListResult read nested arrays, and the
 * three to-JSON methods build text in the other direction.
 */
package com.belnolia.servercase.tool;

import com.belnolia.servercase.udp.domain.UdpMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonParser {

	/**
	 * Unlike the other parsers, this one converts integers outside the try. A missing or
	 * non-numeric msgType, tcpPort or udpPort therefore throws NumberFormatException to the caller
	 * instead of yielding a partial result.
	 */
	public static UdpMessage parseApple(String content) {
		UdpMessage msg = new UdpMessage();
		String[] attrList = {"sendIp", "udpPort", "tcpPort", "receiveIp", "msgType", "body" };
		Map<String, String> appleMap = new HashMap<String, String>();
		try {
			JSONTokener jsonParser = new JSONTokener(content);
			JSONObject joResult = new JSONObject(jsonParser);
			// getString throws on the first missing key, so no key after it in attrList reaches
			// the map.
			for (String e : attrList) {
				appleMap.put(e, joResult.getString(e));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		msg.setApple(true);
		msg.setBody(appleMap.get("body"));
		msg.setMsgType(Integer.parseInt(appleMap.get("msgType")));
		msg.setReceiveIp(appleMap.get("receiveIp"));
		msg.setSendIp(appleMap.get("sendIp"));
		msg.setTcpPort(Integer.parseInt(appleMap.get("tcpPort")));
		msg.setUdpPort(Integer.parseInt(appleMap.get("udpPort")));
		return msg;
	}

	public static Map<String, String> parseAskConnectResult(String content) {
		Map<String, String> map = new HashMap<String, String>();
		String[] attrList = {"devinfo" };
		try {
			JSONTokener jsonParser = new JSONTokener(content);
			JSONObject joResult = new JSONObject(jsonParser);
			for (String e : attrList) {
				map.put(e, joResult.getString(e));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return map;
	}

	/**
	 * For {"devinfo":"pad","userid":"7"} with no pwd, the map holds devinfo and userid only,
	 * because getString fails on pwd after those two are copied.
	 */
	public static Map<String, String> parseAskSyncResult(String content) {
		Map<String, String> map = new HashMap<String, String>();
		String[] attrList = {"devinfo", "userid", "pwd" };
		try {
			JSONTokener jsonParser = new JSONTokener(content);
			JSONObject joResult = new JSONObject(jsonParser);
			for (String e : attrList) {
				map.put(e, joResult.getString(e));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return map;
	}

	public static Map<String, String> parseChangePlayStatusResult(String content) {
		Map<String, String> map = new HashMap<String, String>();
		String[] attrList = {"status" };
		try {
			JSONTokener jsonParser = new JSONTokener(content);
			JSONObject joResult = new JSONObject(jsonParser);
			for (String e : attrList) {
				map.put(e, joResult.getString(e));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return map;
	}

	public static Map<String, String> parsePlaySongResult(String content) {
		Map<String, String> map = new HashMap<String, String>();
		String[] attrList = {"songid", "songname", "singer", "url", "random" };
		try {
			JSONTokener jsonParser = new JSONTokener(content);
			JSONObject joResult = new JSONObject(jsonParser);
			for (String e : attrList) {
				map.put(e, joResult.getString(e));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return map;
	}

	public static Map<String, String> parseChangeVolResult(String content) {
		Map<String, String> map = new HashMap<String, String>();
		String[] attrList = {"vol" };
		try {
			JSONTokener jsonParser = new JSONTokener(content);
			JSONObject joResult = new JSONObject(jsonParser);
			for (String e : attrList) {
				map.put(e, joResult.getString(e));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return map;
	}

	public static Map<String, String> parseOrderSongResult(String content) {
		Map<String, String> map = new HashMap<String, String>();
		String[] attrList = {"songid", "songname", "singer" };
		try {
			JSONTokener jsonParser = new JSONTokener(content);
			JSONObject joResult = new JSONObject(jsonParser);
			for (String e : attrList) {
				map.put(e, joResult.getString(e));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return map;
	}

	public static Map<String, String> parseTopOrderSongResult(String content) {
		Map<String, String> map = new HashMap<String, String>();
		String[] attrList = {"index", "random" };
		try {
			JSONTokener jsonParser = new JSONTokener(content);
			JSONObject joResult = new JSONObject(jsonParser);
			for (String e : attrList) {
				map.put(e, joResult.getString(e));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return map;
	}

	/**
	 * Expects a JSON array of objects, each with songid and random. On a bad element the list
	 * keeps the entries read before it, so [{"songid":"5","random":"1"},{}] yields one map.
	 */
	public static List<Map<String, String>> parseDeleteOrderSongResult(String content) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONTokener jsonParser = new JSONTokener(content);
			JSONArray jsonArray = new JSONArray(jsonParser);
			JSONObject jsonTemp;

			for (int i = 0, size = jsonArray.length(); i < size; i++) {
				jsonTemp = jsonArray.getJSONObject(i);
				Map<String, String> songInfo = new HashMap<String, String>();
				songInfo.put("songid", jsonTemp.getString("songid"));
				songInfo.put("random", jsonTemp.getString("random"));
				list.add(songInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static Map<String, String> parseGetOrderSongListResult(String content) {
		Map<String, String> map = new HashMap<String, String>();
		String[] attrList = {"page", "pagesize" };
		try {
			JSONTokener jsonParser = new JSONTokener(content);
			JSONObject joResult = new JSONObject(jsonParser);
			for (String e : attrList) {
				map.put(e, joResult.getString(e));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return map;
	}

	/**
	 * The count value decides whether data is read. {"count":0,"total":3} gives count 0, total 3
	 * and a null data entry without looking for data, while a positive count reads every element
	 * of data, however many there are.
	 */
	public static Map<String, Object> parseOrderSongListResult(String content) {
		Map<String, Object> songInfo = new HashMap<String, Object>();
		try {
			JSONTokener jsonParser = new JSONTokener(content);
			JSONObject joResult = new JSONObject(jsonParser);

			// count and total are read before data, so a failure inside data still leaves both in
			// the result.
			int count = joResult.getInt("count");
			songInfo.put("count", count);
			songInfo.put("total", joResult.getInt("total"));

			if (count > 0) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				JSONArray tmpArra = joResult.getJSONArray("data");
				for (int i = 0, size = tmpArra.length(); i < size; i++) {
					JSONObject tmpObj = tmpArra.getJSONObject(i);
					Map<String, String> songMap = new HashMap<String, String>();
					songMap.put("songid", tmpObj.getString("songid"));
					songMap.put("songname", tmpObj.getString("songname"));
					songMap.put("singer", tmpObj.getString("singer"));
					songMap.put("random", tmpObj.getString("random"));
					list.add(songMap);
				}
				songInfo.put("data", list);
			} else {
				songInfo.put("data", null);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return songInfo;
	}

	public static Map<String, String> parseOnLineResult(String content) {
		Map<String, String> map = new HashMap<String, String>();
		String[] attrList = {"devinfo", "userid" };
		try {
			JSONTokener jsonParser = new JSONTokener(content);
			JSONObject joResult = new JSONObject(jsonParser);
			for (String e : attrList) {
				map.put(e, joResult.getString(e));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return map;
	}

	public static Map<String, String> parseOrderCountResult(String content) {
		Map<String, String> map = new HashMap<String, String>();
		String[] attrList = {"count" };
		try {
			JSONTokener jsonParser = new JSONTokener(content);
			JSONObject joResult = new JSONObject(jsonParser);
			for (String e : attrList) {
				map.put(e, joResult.getString(e));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return map;
	}

	/**
	 * Reverses parseOrderSongListResult. A zero count writes an empty data array, so count 0 and
	 * total 5 give an object with count 0, total 5 and data []. A missing count fails when unboxed
	 * inside the try, so the result is {}.
	 */
	public static String pasreOrderSongListToJson(Map<String, Object> mapSonglist) {

		JSONObject jsonObj = new JSONObject();
		try {
			if ((Integer) mapSonglist.get("count") == 0) {
				jsonObj.put("count", 0);
				jsonObj.put("total", (Integer) mapSonglist.get("total"));
				JSONArray array = new JSONArray();
				jsonObj.put("data", array);
			} else {
				jsonObj.put("count", (Integer) mapSonglist.get("count"));
				jsonObj.put("total", (Integer) mapSonglist.get("total"));
				JSONArray array = new JSONArray();
				// The cast is unchecked. A data value of another type fails with
				// ClassCastException, which is caught below, and count and total are already
				// written by then.
				List<Map<String, String>> songlist = (List<Map<String, String>>) mapSonglist.get("data");
				for (Map<String, String> map : songlist) {
					JSONObject tmpObj = new JSONObject();
					tmpObj.put("songid", map.get("songid"));
					tmpObj.put("songname", map.get("songname"));
					tmpObj.put("singer", map.get("singer"));
					tmpObj.put("random", map.get("random"));
					array.put(tmpObj);
				}

				jsonObj.put("data", array);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	/**
	 * Pairs keys with values by position, so keys {a,b} and values {x,y} give a→x and b→y. Extra
	 * values are ignored. Fewer values than keys throws ArrayIndexOutOfBoundsException, which the
	 * JSONException catch does not handle.
	 */
	public static String parseToJsonObject(String[] keyList, String[] valueList) {
		JSONObject jsonObj = new JSONObject();
		int index = 0;
		for (String k : keyList) {
			try {
				jsonObj.put(k, valueList[index ++]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObj.toString();
	}

	/**
	 * Writes one JSON object per map, with every entry that map holds, and keeps the list order; a
	 * null songlist throws NullPointerException.
	 */
	public static String parseToJsonArray(List<Map<String, String>> songlist) {
		JSONArray jsonArray = new JSONArray();
		for (Map<String, String> map : songlist) {
			Iterator<String> it = map.keySet().iterator();
			JSONObject obj = new JSONObject();
			while (it.hasNext()) {
				String key = it.next();
				String value = map.get(key);
				try {
					obj.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			jsonArray.put(obj);

		}

		return jsonArray.toString();
	}
}
