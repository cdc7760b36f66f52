/*
 * Loads banner and ad lists for one screen type, first from a response cached in shared
 * preferences and then from the network. The constructor parses the cached JSON. The first
 * getBanners or getAds call then starts one background refresh, whose run posts the request,
 * parses the reply and saves it for the next launch. m_Inited tracks this: 2 means cached data is
 * loaded, 3 means a refresh has started, and 1 means fresh data was parsed. parseJson refills both
 * lists under the object lock, and the getters copy them under the same lock.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;

import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.util.mUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerQuery extends MKNetListQuery {
	private String TAG = "BannerQuery";
	public static final int BANNER_TYPE_MAIN = 1;
	public static final int BANNER_TYPE_MYSPACE = 2;
	public static final int BANNER_TYPE_KKCENTER = 3;
	public static final int BANNER_TYPE_NOTICE = 4;
	public static final int BANNER_TYPE_PLAYER_AD = 10;

	private int m_BannerType = 0;
	private List<Banner> m_BannerList = null;
	private List<Banner> m_AdsList = null;
	private int m_CachePage = 3;
	private Context m_Context;

	public BannerQuery(Context context, MyListener listener, int bannerType,
			int pageSize, String token) {
		// parseQueryType is static because it runs inside the super call, before the instance
		// exists.
		super(context, listener, parseQueryType(bannerType), 0, "", pageSize,
				token);

		MyLog.i(TAG, "BannerQuery");
		m_Context = context;
		m_BannerType = bannerType;
		m_BannerList = new ArrayList<Banner>();
		m_AdsList = new ArrayList<Banner>();
		// When nothing has been saved yet the default is returned, parseJson returns 0, and
		// m_Inited is left as the base class set it.
		String webContent = mUtil.m_SpLoad(m_Context, "BannerQuery"
				+ m_BannerType, "");
		if (parseJson(webContent) == 1) {
			m_Inited = 2;
		}
	}

	public List<Banner> getBanners() {
		List<Banner> list = null;
		if (m_BannerList != null
				&& (m_Inited == 1 || m_Inited == 2 || m_Inited == 3)) {
			synchronized (this) {
				// Copied so that callers can iterate while a refresh clears and refills
				// m_BannerList.
				list = new ArrayList<Banner>(m_BannerList);
			}
			if (m_Inited == 2) {
				m_Inited = 3;
				new Thread(new myThread(0, 30)).start();
			}
		} else {
			// Reached only when m_Inited is outside 1 to 3, since the list is never null after
			// construction. In that case null is returned and a fetch starts.
			if (m_Inited != 3) {
				m_Inited = 3;
				new Thread(new myThread(0, 30)).start();
			}
		}
		return list;
	}
	
	public List<Banner> getAds() {
		List<Banner> adsList = null;
		MyLog.i(TAG, "getAds ");
		if (m_AdsList != null
				&& (m_Inited == 1 || m_Inited == 2 || m_Inited == 3)) {
			synchronized (this) {
				adsList = new ArrayList<Banner>(m_AdsList);
			}
			if (m_Inited == 2) {
				m_Inited = 3;
				new Thread(new myThread(0, 30)).start();
			}
		} else {
			if (m_Inited != 3) {
				m_Inited = 3;
				new Thread(new myThread(0, 30)).start();
			}
		}
		MyLog.i(TAG, "getAds 2");
		return adsList;
	}

	public class myThread implements Runnable {
		public myThread(int from, int count) {
			// Set on the calling thread, before the new thread starts.
			m_NetQuerying = 1;
		}

		@Override
		public void run() {
			int res;
			String key[] = { "userid", "uid", "channel" };
			String value[] = { mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(),
					MKConfig.getStringValue("ChannelNum") };
			HttpPostRequest postMobile = new HttpPostRequest();

			res = postMobile.requestHttp(m_Url, key, value);
			String webContent = postMobile.getWebContext();
			if (res != 1 || webContent == null
					|| webContent.trim().length() <= 0) {
				// After a failed request m_Inited stays at 3, so later getter calls start no new
				// fetch.
				myControlUART(MyListener.MSG_ID_RELOAD, "res = " + res);
			} else {
				try {
					if (parseJson(webContent) == 1) {
						// Saved only after a successful parse, so the next constructor never
						// reloads a response that failed here.
						mUtil.m_SpSave(m_Context, "BannerQuery" + m_BannerType,
								webContent);
						m_Inited = 1;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					myControlUART(MyListener.MSG_ID_ERROR_STRING, e.toString());
				}
			}
			m_NetQuerying = 0;
		}
	}

	private synchronized int parseJson(String webContent) {
		int ret = 0;
		String jsonKey[] = { "status", "errorCode", "adsCount", "bannerCount" };
		if (webContent != null && webContent.trim().length() > 0) {
			Json json = new Json();
			String array[] = json.getJSON(webContent, jsonKey);
			if (array[0].equals("0")) {
				if (array[1].trim().length() > 0) {
					MyLog.e(TAG, array[1]);
					myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1].trim());
				} else {
					MyLog.e(TAG, "array[0].equals(0) error");
					myControlUART(MyListener.MSG_ID_ERROR_CODE, "array[0] = " + array[0]);
				}
			} else {
				// A non-numeric count throws NumberFormatException out of this method. run catches
				// it, but the constructor does not.
				int adsCount = Integer.valueOf(array[2].trim());
				int bannerCount = Integer.valueOf(array[3].trim());
				try {
					JSONObject jsonObject = new JSONObject(webContent);
					JSONArray jsonArray = jsonObject.getJSONArray("ads");
					JSONObject o;
					JSONArray params;
					int i;
					// Cleared before refilling, so a JSONException partway through leaves the
					// lists partly filled and returns 0.
					m_AdsList.clear();
					// Reads at most adsCount entries. With adsCount 2 and five entries in "ads",
					// only the first two are kept.
					for (i = 0; i < jsonArray.length() && i < adsCount; i++) {
						o = jsonArray.getJSONObject(i);
						Banner b = new Banner();
						b.setAction(o.getInt("action"));

						params = o.getJSONArray("params");
						List<Object> p = new ArrayList<Object>();
						for (int j = 0; j < params.length(); j++) {
							p.add(params.get(j));
						}
						b.setActionPara(p);
						b.setImgUrl(o.getString("imgUrl"));
						b.setImgMd5(o.getString("imgMd5"));
						b.setImgId(o.getInt("imgId"));
						b.setM_Tip(o.getString("tip"));
						b.setM_TipTop(o.getString("toptip"));

						m_AdsList.add(b);
					}

					m_BannerList.clear();
					jsonArray = jsonObject.getJSONArray("banners");
					for (i = 0; i < jsonArray.length() && i < bannerCount; i++) {
						o = jsonArray.getJSONObject(i);
						Banner b = new Banner();
						b.setAction(o.getInt("action"));

						params = o.getJSONArray("params");
						List<Object> p = new ArrayList<Object>();
						for (int j = 0; j < params.length(); j++) {
							p.add(params.get(j));
						}
						b.setActionPara(p);
						b.setImgUrl(o.getString("imgUrl"));
						b.setImgMd5(o.getString("imgMd5"));
						b.setImgId(o.getInt("imgId"));
						b.setM_Tip(o.getString("tip"));
						b.setM_TipTop(o.getString("toptip"));
						// Only banners carry the ismv flag; ads leave it unset.
						b.setM_IsMv(o.getBoolean("ismv"));

						m_BannerList.add(b);
					}
					ret = 1;
					// Sent on every successful parse, including the parse of the cached response
					// during construction.
					myControlUART(MyListener.MSG_ID_DATA_READY, m_BannerType);
				} catch (JSONException e) {
					e.printStackTrace();
					myControlUART(MyListener.MSG_ID_ERROR_STRING, e.toString());
				}
			}
		}
		return ret;
	}

	private static int parseQueryType(int para) {
		// Unknown types fall back to 21. For example, BANNER_TYPE_NOTICE (4) maps to 94.
		int type = 21;
		switch (para) {
		case BANNER_TYPE_MAIN:
			type = 91;
			break;
		case BANNER_TYPE_MYSPACE:
			type = 92;
			break;
		case BANNER_TYPE_KKCENTER:
			type = 93;
			break;
		case BANNER_TYPE_NOTICE:
			type = 94;
			break;
		case BANNER_TYPE_PLAYER_AD:
			type = 95;
			break;
		}
		return type;
	}

}
