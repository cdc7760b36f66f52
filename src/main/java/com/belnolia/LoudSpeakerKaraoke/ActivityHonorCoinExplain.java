/*
 * Shows an explanation screen whose left list offers two entries, a medal explanation panel and a
 * coin explanation panel, and whose right side pages medal descriptions two at a time. Two query
 * objects (coins and medals), plus a pay query created on demand, report back through onMsgNotify,
 * which turns each callback into a message for m_Handler, tagged with the token the query was
 * built with. The handler uses that token to redraw the matching section when data is ready, or to
 * retry after DELAY_TO_RELOAD. Tapping the QR code panel either starts an external cash-pay
 * activity or shows a QR code for buying coins.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.adapter.HonorCoinExplainLeftAdapter;
import com.belnolia.LoudSpeakerKaraoke.adapter.HonorCoinHonorDescribeAdapter;
import com.belnolia.LoudSpeakerKaraoke.customview.MKCoinDescribeItem;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKPageIndicator;
import com.belnolia.LoudSpeakerKaraoke.dataservice.CoinIntroduceQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.HonorIntroduceQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.PayQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.CoinIntroduceItem;
import com.belnolia.LoudSpeakerKaraoke.domain.DamaiPayItem;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKQRCode;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKListView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityHonorCoinExplain extends BaseActivity implements MyListener, View.OnFocusChangeListener,
		View.OnKeyListener {
	private static final String TAG = "ActivityHonorCoinExplain";
	/**
	 * Each query is built with one of these tokens, and onMsgNotify puts it in the message Bundle
	 * so the handler can tell which query answered.
	 */
	private static final String MEDAL_TOKEN = "medal_token";
	private static final String COIN_TOKEN = "coin_token";//金币数据获取token
	private static final String PAY_TOKEN = "pay_token";
	
	private MKListView m_LeftListView;// 左边listview控件
	private MKListView m_HonorDescribeListView;// 右边listview控件
	private HonorCoinExplainLeftAdapter m_LeftAdapter;// 左边listview适配器
	private HonorCoinHonorDescribeAdapter m_RightAdapter;// 右边listview适配器

	private MKTextView m_HonorCountTextView;
	private MKPageIndicator m_Indicator;

	/**
	 * Zero-based page number; the indicator shows it plus one.
	 */
	private int m_NowPage;// 当前页
	/**
	 * Stays 0 until a medal page has loaded; 0 means the count is unknown, so goToPage and
	 * getInvalidPage then apply no upper bound.
	 */
	private int m_HonorPageCount;// page总数
	private HonorIntroduceQuery m_HonorQuery;// 勋章数据查询类
	private CoinIntroduceQuery m_CoinQuery;// 金币数据查询类
	private String m_Cache;

	private List<Object> m_HonorItems;
	private List<Object> m_CoinItems;
	/**
	 * Passed to HonorIntroduceQuery as the medal page size.
	 */
	private int m_PageSize = 2;// 勋章每页2条数据

	private LinearLayout m_ShowCoinView;
	private MKQRCode m_QRCode;
	private LinearLayout m_QRCodeView;
	/**
	 * Request code for the cash-pay activity.
	 */
	private static final int REQUEST_PAY_CASH_CODE = 6;
	private PayQuery m_PayQuery; // 打开大麦支付

	/**
	 * Built with no Looper argument, so it uses the thread that creates the activity; onMsgNotify
	 * posts query callbacks here so views are touched only on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = null;
			String token = "";
			switch (msg.what) {
			// msg.obj is expected to be non-null here, because toString is called on it.
			case MSG_ID_ERROR_STRING:// 连接错误
				Log.e(TAG, msg.obj.toString());
				break;

			case MSG_ID_ERROR_CODE:// 服务端返回错误
				// A toast appears only when the server error text is not blank.
				String error = UrlControl.GetErrorString(msg.obj.toString());
				if (error.trim().length() > 0) {
					MKToast.makeText_2(ActivityHonorCoinExplain.this, error.trim(), Toast.LENGTH_SHORT).show();
				}
				break;

			// Retries the query named by the token after DELAY_TO_RELOAD instead of at once.
			case MSG_ID_RELOAD:// 重新查询
				bundle = msg.getData();
				token = bundle.getString("token");
				if(COIN_TOKEN.equals(token)){
					m_Handler.postDelayed(new Runnable() {
						public void run() {
							initCoinData();
						}
					}, DELAY_TO_RELOAD);
				}
				else if (MEDAL_TOKEN.equals(token)) {
					// For medals, errorReload runs at once and only the page request is delayed.
					errorReload();
					m_Handler.postDelayed(new Runnable() {
						public void run() {
							m_HonorItems = m_HonorQuery.getOnePage(m_NowPage);
						}
					}, DELAY_TO_RELOAD);
				}else if(PAY_TOKEN.equals(token)){
					m_Handler.postDelayed(new Runnable() {
						public void run() {
							// The retry passes true to getPayInfo, while the data-ready path
							// passes false.
							openDamaiPay(true);
						}
					}, DELAY_TO_RELOAD);
				}
				break;

			// Repeats the call that earlier got null from its query, now that the query reports
			// data.
			case MSG_ID_DATA_READY:// 数据加载完成
				bundle = msg.getData();
				token = bundle.getString("token");
				if(COIN_TOKEN.equals(token)){
					MyLog.i(TAG, "收到消息===金币列表数据加载完成");
					initCoinData();
				}else if (MEDAL_TOKEN.equals(token)) {
					MyLog.i(TAG, "收到消息===勋章列表数据加载完成,当前页：" + m_NowPage);
					goToPage(m_NowPage);
				}else if(PAY_TOKEN.equals(token)){
					openDamaiPay(false);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honor_coin_exlain);
		m_LeftListView = (MKListView) findViewById(R.id.honor_coin_left_listview);// 左边控件
		m_HonorDescribeListView = (MKListView) findViewById(R.id.honor_icon_honorgridview);// 右边勋章说明控件
		m_HonorCountTextView = (MKTextView) findViewById(R.id.honor_coin_count);// 勋章个数
		m_Indicator = (MKPageIndicator) findViewById(R.id.indicator);// ←→
		m_ShowCoinView = (LinearLayout) findViewById(R.id.coin_explain);// 金币说明页面

		// The helper gets the window's decor view.
		m_QRCode = new MKQRCode(this, getWindow().getDecorView());
		m_QRCodeView = (LinearLayout) this.findViewById(R.id.honor_coin_qr_code);
		m_QRCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断大麦支付
				String channelNum = MKConfig.getStringValue("ChannelNum");
				// Only this channel value takes the cash-pay path; every other value shows the
				// coin-buying QR code for the current user id.
				if("KK25".equals(channelNum)){
					openDamaiPay(true);
					MKToast.makeText_2(ActivityHonorCoinExplain.this, "正在获取订单信息...",
							Toast.LENGTH_SHORT).show();
				}else{
					m_QRCode.openQRCode(
							m_QRCode.getCoinBuyUrl("" + UserUtil.m_UserId),
							"\"扫一扫\" 购买金币");
				}
			}
		});

		m_Cache = null;
		m_Indicator.setOnArrowClickedListener(new MKPageIndicator.OnArrowClickedListener() {
			public void onPreClicked() {
				// Steps first, then clamps: on page 0 this gives -1, which becomes 0, so the same
				// page is shown again.
				m_NowPage = getInvalidPage(--m_NowPage);
				goToPage(m_NowPage);
			}

			public void onNextClicked() {
				m_NowPage = getInvalidPage(++m_NowPage);
				goToPage(m_NowPage);
			}
		});

		// The coins use a page size of 30. These first getOnePage(0) calls start the loading, and
		// a null result means the data is not there yet.
		m_CoinQuery = new CoinIntroduceQuery(this, this, 1, "", 30, COIN_TOKEN);
		m_CoinItems = m_CoinQuery.getOnePage(0);

		m_HonorQuery = new HonorIntroduceQuery(this, this, 1, "", m_PageSize, MEDAL_TOKEN);
		m_HonorItems = m_HonorQuery.getOnePage(0);
		// initHonorData must come after both queries exist, because goToPage reads m_HonorQuery.
		initLeftData();
		initCoinData();// 金币数据
		initHonorData();// 勋章数据
	}
	
	private void initCoinData() {
		// A null result leaves the panel unchanged; the coin data-ready message calls this method
		// again later.
		m_CoinItems = m_CoinQuery.getOnePage(0);
		if(m_CoinItems != null){
			int childCount = m_ShowCoinView.getChildCount();
			// 先移除已有的金币说明项
			for (int i = childCount - 1; i >= 0; i--){
				View view = m_ShowCoinView.getChildAt(i);
				if (view instanceof MKCoinDescribeItem){
					m_ShowCoinView.removeView(view);
				}
			}
			
			for (Object object : m_CoinItems) {
				// Every coin item must be a CoinIntroduceItem, or the cast throws
				// ClassCastException.
				CoinIntroduceItem item = (CoinIntroduceItem)object;
				MKCoinDescribeItem describeItem = new MKCoinDescribeItem(ActivityHonorCoinExplain.this);
				describeItem.initData(item);
				m_ShowCoinView.addView(describeItem);
			}
		}
	}

	private void initHonorData() {
		// The adapter starts with an empty list and gets each loaded page through notifyData.
		m_HonorItems = new ArrayList<Object>();
		m_RightAdapter = new HonorCoinHonorDescribeAdapter(this, m_HonorItems, R.layout.honor_describe_item, m_Cache);
		m_HonorDescribeListView.setAdapter(m_RightAdapter);

		m_HonorDescribeListView.setOnFocusChangeListener(this);
		m_HonorDescribeListView.setOnKeyListener(this);

		goToPage(m_NowPage);

	}

	private void goToPage(int page) {
		// Accepts a page inside 0..count-1 (count 3 allows 0, 1 and 2), or any page while the
		// count is still 0.
		if (0 == m_HonorPageCount || (page >= 0 && page < m_HonorPageCount)) {
			m_HonorItems = m_HonorQuery.getOnePage(m_NowPage);
			if (m_HonorItems != null) {
				// A loaded page hides the spinner, updates the adapter, and refreshes the page
				// count, indicator and total; a null page shows the spinner until the medal
				// data-ready message calls goToPage again.
				hideProgress();
				m_RightAdapter.notifyData(m_HonorItems);
				MyLog.i(TAG, "goToPage：" + m_NowPage);
				m_HonorPageCount = m_HonorQuery.GetPageCount();
				m_NowPage = page;
				// Page 0 shows as 1.
				m_Indicator.setCurrentPage(m_NowPage + 1);
				m_Indicator.setTotalPage(m_HonorPageCount);
				m_HonorCountTextView.setText(m_HonorQuery.GetItemCount() + "");
				MyLog.i(TAG, "goToPage end, page = " + m_NowPage);
			} else {
				MyLog.i(TAG, "(m_HonorItems==null)");
				showProgress();
			}
		}
	}

	
	/**
	 * Clamps a page number: below 0 becomes 0, and with a known count of 3, page 3 becomes 2.
	 */
	private int getInvalidPage(int page) {
		if (page < 0) {
			page = 0;
		}

		if (0 != m_HonorPageCount && page >= m_HonorPageCount) {
			page = m_HonorPageCount - 1;
		}
		MyLog.i(TAG, "当前页：" + page);
		return page;
	}

	/**
	 * Each left entry maps a title to the panel view it stands for; the adapter receives both the
	 * focus and the selection events of the left list.
	 */
	private void initLeftData() {
		String lefttitle = "lefttitle";
		String rightres = "rightres";
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(lefttitle, "勋章说明");
		map.put(rightres, findViewById(R.id.honor_explain));
		data.add(map);
		map = new HashMap<String, Object>();
		map.put(lefttitle, "金币说明");
		map.put(rightres, findViewById(R.id.coin_explain));
		data.add(map);

		m_LeftAdapter = new HonorCoinExplainLeftAdapter(this, data, R.layout.honor_coin_left_item);
		m_LeftListView.setAdapter(m_LeftAdapter);
		m_LeftListView.setOnFocusChangeListener(m_LeftAdapter);
		m_LeftListView.setOnItemSelectedListener(m_LeftAdapter);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The right list shows a yellow border selector only while it has focus and a transparent
		// one otherwise; gaining focus also restores the left list's selector for its last focused
		// row.
		if (hasFocus) {
			m_HonorDescribeListView.setSelector(R.drawable.yellow_border_view);
			m_LeftAdapter.SetListViewSelectorStyle(m_LeftAdapter.m_LastFocusPostion);
		} else {
			m_HonorDescribeListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		int option = event.getAction();
		if (option == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Down on the last row loads the next page unless this is already the last page;
				// the key is used up either way, so focus stays in the list, while on other rows
				// false lets the list move the selection itself.
				int selectPosition = m_HonorDescribeListView.getSelectedItemPosition();
				if (selectPosition == m_RightAdapter.getCount() - 1) {
					if (m_NowPage != m_HonorQuery.GetPageCount() - 1) {
						m_NowPage = getInvalidPage(++m_NowPage);
						m_HonorItems = m_HonorQuery.getOnePage(m_NowPage);
						if (m_HonorItems != null) {
							goToPage(m_NowPage);
						}
					}
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Left and Back both return focus to the left list, so Back is used up here and
				// does not close the screen.
				m_LeftListView.requestFocus();
				m_LeftAdapter.SetListViewSelectorStyle(m_LeftAdapter.m_LastFocusPostion);
				return true;

			case KeyEvent.KEYCODE_BACK:
				m_LeftListView.requestFocus();
				m_LeftAdapter.SetListViewSelectorStyle(m_LeftAdapter.m_LastFocusPostion);
				return true;

			case KeyEvent.KEYCODE_DPAD_UP:
				// Mirrors the Down case: Up on row 0 goes to the previous page unless on page 0.
				selectPosition = m_HonorDescribeListView.getSelectedItemPosition();
				if (selectPosition == 0) {
					if (m_NowPage != 0) {
						m_NowPage = getInvalidPage(--m_NowPage);
						m_HonorItems = m_HonorQuery.getOnePage(m_NowPage);
						if (m_HonorItems != null) {
							goToPage(m_NowPage);
						}
					}
					return true;
				}
				break;
			}
		}
		return false;
	}

	/**
	 * 打开大麦
	 */
	private void openDamaiPay(boolean isIgnor) {
		if(m_PayQuery == null){
			m_PayQuery = new PayQuery(this, this, PAY_TOKEN);
		}
		
		DamaiPayItem item = m_PayQuery.getPayInfo(isIgnor);
		if(item != null){
			MyLog.d(TAG, "----->cashAmt:"+item.getCashAmt());
			Intent intent = new Intent();
            intent.setAction("com.hiveview.pay.cashpay");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("cashAmt", item.getCashAmt());
            intent.putExtra("productName", item.getProductName());
            intent.putExtra("chargingName", item.getChargingName());
            intent.putExtra("chargingDuration", item.getChargingDuration());
            intent.putExtra("partnerId", item.getPartnerId());
            intent.putExtra("token", item.getToken());
            // The app's own package name is sent with the pay request.
            intent.putExtra("packageName", "com.belnolia.LoudSpeakerKaraoke");
            intent.putExtra("appendAttr", item.getAppendAttr());
            startActivityForResult(intent, REQUEST_PAY_CASH_CODE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Removes any queued reload messages and delayed reloads before the screen goes away.
		m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onMsgNotify(int wparam) {
		MyLog.i(TAG, String.format("onMsgNotify %d", wparam));
		int day = wparam & 0xFFFFFF;
		int id = (wparam & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = id;
			msg.obj = day;
			this.m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int what, Object obj, String token) {
		MyLog.i(TAG, "onMsgNotify,  what = " + what + ", obj = " + obj);
		try {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("token", token);
			msg.setData(data);
			msg.what = what;
			msg.obj = obj;
			this.m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		String payResult = data.getStringExtra("payCashResult");
		Json json = new Json();
		String[] parseResult = json.getJSON(payResult, new String[]{"code","message"});
		MKToast.makeText_2(ActivityHonorCoinExplain.this, parseResult[1],Toast.LENGTH_SHORT).show();
	}
}
