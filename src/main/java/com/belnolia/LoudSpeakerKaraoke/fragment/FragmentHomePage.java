/*
 * Builds the home page: a banner track with a focus border view and an ad button, all driven by an
 * IndexBanner helper. A BannerQuery is created with this fragment as its listener. Its results are
 * read once at start and again whenever a data-ready notification arrives. Notifications come in
 * through the two onMsgNotify methods, which wrap them in Messages for m_Handler, so error toasts,
 * banner rebuilding and the delayed re-request all run in handleMessage.
 */
package com.belnolia.LoudSpeakerKaraoke.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKBannerButton;
import com.belnolia.LoudSpeakerKaraoke.customview.MKIndexFocusView;
import com.belnolia.LoudSpeakerKaraoke.customview.MKIndexPage;
import com.belnolia.LoudSpeakerKaraoke.customview.MKScrollContainer;
import com.belnolia.LoudSpeakerKaraoke.dataservice.BannerQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.listenter.MKBannerButtonListener;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.IndexBanner;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.List;

/***
 * 
 * 首页
 * 
 */
public class FragmentHomePage extends FragmentBase implements MyListener {

	private final String TAG = "FragmentHomePage";

	private View rootView;

	/**
	 * Static, so every instance shares it. Each call to onActivityCreated overwrites it with the
	 * newest view.
	 */
	public static MKScrollContainer m_LlContainer;// 首页容器
	private MKBannerButton m_AdImageView;// 首页广告

	private MKIndexFocusView m_BannerBorderView;// 首页banner动态显示焦点view

	private MKIndexPage m_BannerPageView;// 滑动页面的轨道

	
	private IndexBanner bannerUtil;
	
	
	private List<Banner> m_Banners;//banner
	private List<Banner> m_Ads;// 首页广告

	private int index_banner_request_count = 0;
	private BannerQuery m_BannerQuery = null;

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home_page, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		m_LlContainer = (MKScrollContainer) rootView
				.findViewById(R.id.ll_container);

		m_BannerPageView = (MKIndexPage) rootView
				.findViewById((R.id.ll_banner_page));// 滑动页面的轨道
		// The listener checks bannerUtil for null because the helper is only created further down
		// this method. Equal indexes are ignored.
		m_BannerPageView.setListener(new MKIndexPage.IndexPageListener() {
			@Override
			public void onPageChanged(int lastIndex, int currentIndex) {
				if (lastIndex == currentIndex) {
					return;
				}
				if (null != bannerUtil) {
					bannerUtil.goToPage(lastIndex, currentIndex);
					bannerUtil.allToNormal(currentIndex);
				}
			}
		});

		m_AdImageView = (MKBannerButton) rootView
				.findViewById(R.id.ad);

		m_BannerBorderView = (MKIndexFocusView) rootView
				.findViewById(R.id.index_border_view);

		m_BannerQuery = new BannerQuery(getActivity(), this,
				1, 30, "index_banner");

		// This must come after the findViewById calls, since the helper takes those views. It must
		// also come before initBanners, which calls into it.
		bannerUtil = new IndexBanner(getActivity(), m_LlContainer,
				m_BannerBorderView, m_BannerPageView);
		//首页滚动条
		m_LlContainer.setMaxWidth(CommonUtil.getScreenSize(getActivity()).get("width"));
		initBanners();
	}

	private void initBanners() {
		// Ads are only re-read when banners came back non-null. Otherwise m_Ads keeps its earlier
		// value, which is null on the first call, and initAd runs only when that value is
		// non-null.
		m_Banners = m_BannerQuery.getBanners();
		if (m_Banners != null) {
			m_Ads = m_BannerQuery.getAds();
		}

		if (m_Ads != null) {
			bannerUtil.initAd(m_AdImageView, m_Ads);
		}

		// A null list and an empty list both fall back to the default banner.
		if (m_Banners != null && m_Banners.size() > 0) {

			MyLog.i(TAG,
					"FragmentHomePage=========从数据层拿到的banner个数为："
							+ m_Banners.size());
			bannerUtil.initBanners(m_Banners);
		} else {
			bannerUtil.initDefaultBanner();
		}

	}
	
	
	/**
	 * Returns null until onActivityCreated has built the helper.
	 */
	public MKBannerButtonListener getMkBannerButtonListener(){
		if (bannerUtil == null) {
			MyLog.e(TAG, "========bannerUtil==========为null");
			return null;
		}
		return bannerUtil.getBannerButtonListener();
	}

	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_ID_ERROR_CODE:
				String errorStr = UrlControl.GetErrorString(
						msg.obj.toString(),
						FragmentHomePage.this.getActivity());
				if (errorStr.trim().length() > 0) {
					MKToast.makeText_2(FragmentHomePage.this.getActivity(),
							errorStr.trim(), Toast.LENGTH_SHORT).show();
				}
				break;
			// This case has no break, so after logging it falls into the reload case below and
			// schedules the delayed re-request.
			case MSG_ID_ERROR_STRING:

				Log.e(TAG, msg.obj.toString());
				// 出错后也重新请求banner
			case MSG_ID_RELOAD:
				// 加个10秒定时器
				m_Handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 重新请求banner
						m_Banners = m_BannerQuery.getBanners();
					}
				}, DELAY_TO_RELOAD);
				break;
			// Rebuilds from a fresh getBanners call inside initBanners. What the delayed
			// re-request stored in m_Banners therefore only reaches the views once this case runs.
			case MSG_ID_DATA_READY:
				initBanners();
				MyLog.i(TAG, "index banners success");

				break;
			}
		}
	};

	/*
	 * Http回调事件
	 */
	@Override
	public void onMsgNotify(int n) {
		// The top 8 bits carry the message id and the low 24 bits a code. For example, n =
		// 0x02000193 gives msg 2 and cmd 403. The shift keeps the sign, so a top byte of 0x80 or
		// above yields a negative msg.
		int cmd = n & 0x00ffffff;
		int msg = (n & 0xff000000) >> 24;

		Message m = null;

		try {

			m = new Message();
			m.what = msg;
			// cmd is boxed to an Integer. The error-code case turns it back into text with
			// toString before looking up the error string.
			m.obj = cmd;
			m_Handler.sendMessage(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the one-argument form, n is already the message id and is used without unpacking.
	 */
	@Override
	public void onMsgNotify(int n, Object obj, String token) {
		Message m = null;

		try {
			m = new Message();
			m.what = n;
			m.obj = obj;

			m_Handler.sendMessage(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
