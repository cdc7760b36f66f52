/*
 * Shows a grid of banner tiles with a focus border and a focus background, backed by
 * KKCenterIndexAdapter, and opens a banner when its tile is clicked. Banners are read from a
 * BannerQuery at start, and placeholder tiles fill the grid if nothing is available yet. A polling
 * handler re-queries every DELAY_GET_BANNER milliseconds until m_IsGetBanner is set. That happens
 * only when a data-ready notification reaches m_Handler, which also refreshes the adapter. HTTP
 * callbacks arrive through onMsgNotify and are turned into Messages for m_Handler.
 */
package com.belnolia.LoudSpeakerKaraoke.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.adapter.KKCenterIndexAdapter;
import com.belnolia.LoudSpeakerKaraoke.customview.MKKKCenterBanner;
import com.belnolia.LoudSpeakerKaraoke.customview.MKRectangleBordView;
import com.belnolia.LoudSpeakerKaraoke.dataservice.BannerQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.listenter.MKBannerButtonListener;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.widget.MKGridView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

public class FragmentKKCenter extends FragmentBase implements MyListener,
		AdapterView.OnItemClickListener {

	// 消息定义
	protected static final int MSG_GET_BANNER = 1;
	/**
	 * Milliseconds between polling attempts, so 10000 means one query every ten seconds.
	 */
	protected static final int DELAY_GET_BANNER = 10000;

	private final String TAG = "FragmentKKCenter";

	private View rootView;

	private MKGridView m_KKCenterIndexGridView; // K客汇gridview
	private MKRectangleBordView m_KKCenterFocusBorderView; // k客汇小方框
	private MKKKCenterBanner m_KKCenterFocusBackgroundView; // k客汇焦点层背景图

	private KKCenterIndexAdapter m_Adapter; // K客汇的适配器
	/**
	 * Set to true only in the data-ready case and never cleared in this class. Once it is set, a
	 * recreated view makes a single check and stops polling.
	 */
	private boolean m_IsGetBanner; // true：表示已经获取banner
	private List<Banner> m_Banners; // banner

	private BannerQuery m_BannerQuery = null; // k客汇banner数据查询

	// 定时获取banner的handler
	private MKHandler m_GetInfoHandler = new MKHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each run re-queries and schedules the next run only while the flag is false. The
			// chain therefore ends by itself on the first message after data is ready.
			case MSG_GET_BANNER:
				if (!m_IsGetBanner) {
					m_Banners = m_BannerQuery.getBanners();
					m_GetInfoHandler.sendEmptyMessageDelayed(MSG_GET_BANNER,
							DELAY_GET_BANNER);
					MyLog.i(TAG, "reload banner in FragmentKKCenter");
				} else {
					MyLog.i(TAG, "banner load success in FragmentKKCenter");
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_kkcenter, container,
				false);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// 视图销毁时停止定时获取banner，onActivityCreated 会重新启动
		m_GetInfoHandler.removeMessages(MSG_GET_BANNER);
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		m_KKCenterIndexGridView = (MKGridView) rootView
				.findViewById(R.id.kkcenter_index_gridview);
		m_KKCenterFocusBorderView = (MKRectangleBordView) rootView
				.findViewById(R.id.kcenter_border_view);
		m_KKCenterFocusBackgroundView = (MKKKCenterBanner) rootView
				.findViewById(R.id.kcenter_focus_image);
		m_KKCenterFocusBackgroundView.setNeedLayout(true);

		m_BannerQuery = new BannerQuery(getActivity(), this, 3, 30, "");

		// Queried before initBanners so the adapter starts with whatever data is already on hand,
		// or with placeholders if the result is null.
		m_Banners = m_BannerQuery.getBanners();
		initBanners();

		m_GetInfoHandler.sendEmptyMessageDelayed(MSG_GET_BANNER,
				DELAY_GET_BANNER);// 启动10秒间隔去获取banner列表
	}

	/**
	 * 初始化加载好的Banner
	 */
	private void initBanners() {
		if (m_Banners == null) { // 如果没获取到列表，则使用默认数据
			m_Banners = new ArrayList<Banner>();
			// Eight empty Banner objects keep the grid filled. A list that is non-null but empty
			// is passed to the adapter unchanged.
			int size = 8;
			for (int i = 0; i < size; i += 1) {
				m_Banners.add(new Banner());
			}
		}
		// A new adapter is built on every call, so a recreated view is wired to its own fresh
		// views.
		m_Adapter = new KKCenterIndexAdapter(getActivity(), m_Banners);
		m_Adapter.setFocusBackground(m_KKCenterFocusBackgroundView); // 设置焦点背景
		m_Adapter.setFocusBorderView(m_KKCenterFocusBorderView); // 设置焦点小方框

		m_Adapter.setBannerGridView(m_KKCenterIndexGridView);

		// 设置adapter、焦点选择侦听器和点击侦听器
		m_KKCenterIndexGridView.setAdapter(m_Adapter);
		// The adapter serves as both the item-selected and the focus-change listener, given the
		// border and background views above. Clicks are handled by this fragment in onItemClick.
		m_KKCenterIndexGridView.setOnItemSelectedListener(m_Adapter);
		m_KKCenterIndexGridView.setOnFocusChangeListener(m_Adapter);
		m_KKCenterIndexGridView.setOnItemClickListener(this);

	}

	/*
	 * Http回调事件
	 */
	@Override
	public void onMsgNotify(int n) {
		// The top byte is the message id and the low 24 bits are a code. For example, n =
		// 0x01000000 | 500 gives msg 1 and cmd 500, and the boxed cmd becomes the message object.
		int cmd = n & 0x00ffffff;
		int msg = (n & 0xff000000) >> 24;

		Message m = null;

		try {
			m = new Message();
			m.what = msg;
			m.obj = cmd;
			m_Handler.sendMessage(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int n, Object obj, String requestUrl) {
		Message m = null;

		try {
			m = new Message();
			Bundle b = new Bundle();
			// The request url travels with the message under the key "token". Here n is used
			// directly as the message id.
			b.putString("token", requestUrl);
			m.what = n;
			m.obj = obj;
			m.setData(b);
			m_Handler.sendMessage(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_ERROR_CODE:
				String errorStr = UrlControl.GetErrorString(
						msg.obj.toString(),
						FragmentKKCenter.this.getActivity());
				if (errorStr.trim().length() > 0) {
					MKToast.makeText_2(FragmentKKCenter.this.getActivity(),
							errorStr.trim(), Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_ID_DATA_READY:
				// Setting the flag stops the polling handler at its next run. m_Adapter must
				// already exist at this point, which holds once onActivityCreated has run.
				m_IsGetBanner = true;
				m_Banners = m_BannerQuery.getBanners();
				m_Adapter.notifyChanged(m_Banners);// k客汇数据加载完成就刷新一下数据
				MyLog.i(TAG, "k客汇数据加载完成");
				break;
			// Only logs. Retrying is left to the polling handler while the flag is still false.
			case MSG_ID_ERROR_STRING:
				Log.e(TAG, msg.obj.toString());
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes the list given to the adapter, which may still hold the placeholder
		// Banners.
		Banner b = m_Adapter.getItem(position);
		MKBannerButtonListener.doBannerClickedTask(b, getActivity(), null);

	}
}
