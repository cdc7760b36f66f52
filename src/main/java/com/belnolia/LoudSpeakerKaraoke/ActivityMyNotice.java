/*
 * Lists the user's notices in pages next to a list of banners, and from a notice plays a shared
 * song, shows a QR code or opens the sender's works. Three queries share this activity as listener
 * and are told apart by token strings: NOTICE replies refresh MyNoticeAdapter, BANNER replies
 * refresh NoticeRightAdapter, and SHARESONG replies rerun playShareRecord. The three-argument
 * onMsgNotify puts the token in the message's Bundle so m_Handler can route MSG_ID_DATA_READY and
 * MSG_ID_RELOAD. Both adapters get this activity through setOnNoticeChangedListener, and their
 * callbacks update the page indicator, the empty-state views and the notice actions.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.adapter.MyNoticeAdapter;
import com.belnolia.LoudSpeakerKaraoke.adapter.NoticeRightAdapter;
import com.belnolia.LoudSpeakerKaraoke.customview.MKDrawableButton;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKPageIndicator;
import com.belnolia.LoudSpeakerKaraoke.dataservice.BannerQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.NotifyQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.ShareSongInfoQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.domain.NotifyItem;
import com.belnolia.LoudSpeakerKaraoke.domain.ShareSongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MKBannerButtonListener;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKQRCode;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKListView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

public class ActivityMyNotice extends BaseActivity implements MyListener,
		MyNoticeAdapter.OnNoticeChanged,View.OnClickListener {
	private static final String TAG = "ActivityMyNotice";
	private MKDrawableButton m_ClearButton;
	private MKListView m_NoticeListView;
	private MyNoticeAdapter m_Adapter;
	private NotifyQuery m_Query;
	/**
	 * These are the tokens passed to each query and read back from the message Bundle in
	 * m_Handler.
	 */
	private static final String NOTICE = "notice_token";
	private static final String BANNER = "banner_token";
	private static final String SHARESONG = "sharesong_token";
	private MKPageIndicator m_Indicator;
	private MKTextView m_NoticeCountTextView;
	private MKTextView m_NoNoticeTextView;
	private BannerQuery m_BannerQuery;
	private MKListView m_AdListView;
	private NoticeRightAdapter m_NoticeRightAdapter;
	private MKTextView m_RightTipTextView;
	private MKQRCode m_QRCode;
	private View m_RootView;
	private ShareSongInfoQuery m_ShareSongInfoQuery;
	private ShareSongItem m_ShareSongItem;
	/**
	 * Owner id of the notice being played, kept so that a data-ready or reload message can call
	 * playShareRecord for the same song.
	 */
	private int m_ShareSongIndex;

	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages from onMsgNotify(int) carry no Bundle, so token is null for them and no
			// token branch below matches.
			String token = msg.getData().getString("TOKEN");
			switch (msg.what) {
			case MSG_ID_ERROR_CODE:
				String errorStr = UrlControl.GetErrorString(msg.obj.toString());
				if (errorStr.trim().length() > 0)
					MKToast.makeText_2(ActivityMyNotice.this, errorStr.trim(),
							Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_ERROR_STRING:
				Log.e(TAG, msg.obj.toString());
				break;
			case MSG_ID_DATA_READY:
				// Only the notice load hides the progress shown by initAdapter.
				if (NOTICE.equals(token)) {
					hideProgress();
					m_Adapter.notifyChanged();
					MyLog.i(TAG, "notice========通知列表数据加载完成");
				} else if (BANNER.equals(token)) {
					m_NoticeRightAdapter.notifyChanged();
					MyLog.i(TAG, "notice========banner列表数据加载完成");
				}else if(SHARESONG.equals(token)){
					playShareRecord();
				}
				break;
			case MSG_ID_RELOAD:
				// Notice and banner failures call their adapter's notifyChanged again after the
				// delay; only the notice branch also calls errorReload.
				if (NOTICE.equals(token)) {
					errorReload();
					m_Handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							m_Adapter.notifyChanged();
						}
					}, DELAY_TO_RELOAD);
				} else if (BANNER.equals(token)) {
					m_Handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							m_NoticeRightAdapter.notifyChanged();
						}
					}, DELAY_TO_RELOAD);
				}else if(SHARESONG.equals(token)){
					// A share-song failure calls playShareRecord again after 10 s.
					m_Handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							playShareRecord();
						}
					}, DELAY_TO_RELOAD);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		m_NoticeCountTextView = (MKTextView) findViewById(R.id.myspace_notice_count);
		m_ClearButton = (MKDrawableButton) findViewById(R.id.myspace_notice_clear);
		m_NoticeListView = (MKListView) findViewById(R.id.myspace_notice_list);
		m_NoNoticeTextView = (MKTextView) findViewById(R.id.nonotice);
		m_AdListView =(MKListView) findViewById(R.id.ad_listview);
		m_RightTipTextView=(MKTextView) findViewById(R.id.noad);
		m_Indicator = (MKPageIndicator) findViewById(R.id.indicator);
		// The arrows move one page back or forward from the adapter's m_NowPage; nothing here
		// checks the bounds.
		m_Indicator.setOnArrowClickedListener(new MKPageIndicator.OnArrowClickedListener() {

			@Override
			public void onPreClicked() {
				if (m_Adapter != null) {
					m_Adapter.goToPage(m_Adapter.m_NowPage - 1);
				}
			}

			@Override
			public void onNextClicked() {
				if (m_Adapter != null) {
					m_Adapter.goToPage(m_Adapter.m_NowPage + 1);
				}
			}
		});

		m_Query = new NotifyQuery(ActivityMyNotice.this, ActivityMyNotice.this,
				1, "", 5, NOTICE);
		m_BannerQuery = new BannerQuery(ActivityMyNotice.this,
				ActivityMyNotice.this, 4, 3, BANNER);
		m_ShareSongInfoQuery=new ShareSongInfoQuery(ActivityMyNotice.this,this,SHARESONG);
		m_ClearButton.setOnClickListener(ActivityMyNotice.this);
		m_RootView = this.getWindow().getDecorView();
		// The QR helper is attached to the window's decor view and is used by lookNotice for song
		// and home-page codes.
		m_QRCode = new MKQRCode(this, m_RootView);
		initAdapter();
		m_ClearButton.requestFocus();
	}

	private void initAdapter() {
		// Progress stays up until a data-ready message arrives with the NOTICE token.
		showProgress();
		m_Adapter = new MyNoticeAdapter(ActivityMyNotice.this, m_Query,
				m_NoticeListView, m_NoticeCountTextView);
		m_NoticeListView.setAdapter(m_Adapter);
		// The notice list's selection, focus, key and click events all go to the adapter itself.
		m_NoticeListView.setOnItemSelectedListener(m_Adapter);
		m_NoticeListView.setOnFocusChangeListener(m_Adapter);
		m_NoticeListView.setOnKeyListener(m_Adapter);
		m_NoticeListView.setOnItemClickListener(m_Adapter);
		m_Adapter.setOnNoticeChangedListener(this);

		m_NoticeRightAdapter=new NoticeRightAdapter(ActivityMyNotice.this,m_BannerQuery,m_AdListView);
		m_NoticeRightAdapter.setOnNoticeChangedListener(this);
		m_AdListView.setAdapter(m_NoticeRightAdapter);
		m_AdListView.setOnItemClickListener(m_NoticeRightAdapter);
		m_AdListView.setOnFocusChangeListener(m_NoticeRightAdapter);
	}
	
	@Override
	public void bannerClicked(final Banner banner) {
		MKBannerButtonListener.doBannerClickedTask(banner, this, null);
	}
	
	@Override
	public void lookNotice(NotifyItem notice) {
		String qrCodeUrl;
		// The notice type picks the action: 2, 7, 8 and 10 play the shared song named by the owner
		// id; 3 and 5 show a QR code for that song; 4 and 6 show one for the home page; 9 opens
		// the sender's works; 1, 11 and any other type do nothing.
		switch (notice.getM_NotifyType()) {
		case 2:
		case 7:
		case 8:
		case 10:
			//播放歌曲
			m_ShareSongItem=null;
			m_ShareSongIndex=notice.getM_Owner();
			playShareRecord();
			break;
		case 3:
		case 5:
			//歌曲详情
			int songIndex = notice.getM_Owner();
			qrCodeUrl = m_QRCode.getShareSongUrl(UserUtil.m_UserId + "",
					songIndex + "");
			m_QRCode.openQRCode(qrCodeUrl, "“扫一扫” 查看评论");
			break;
		case 4:
		case 6:
			//留言
			qrCodeUrl = m_QRCode.getHomeUrl(UserUtil.m_UserId + "");
			m_QRCode.openQRCode(qrCodeUrl, "“扫一扫” 查看留言");
			break;
		case 9:
			//访问
			int fromUserId = notice.getM_FromUserId();
			Intent intent=new Intent(this,ActivityWorks.class);
			// The extra is put as a long, the type ActivityMyData reads for the same key with
			// getLongExtra.
			intent.putExtra("userId", (long) fromUserId);
			this.startActivity(intent);
			break;
		case 1:
		case 11:
		default:
			break;
		}
	}
	
	private void playShareRecord(){
		// When the query returns null nothing plays; a later SHARESONG data-ready or reload
		// message calls this method again.
		m_ShareSongItem = m_ShareSongInfoQuery.m_GetShareSongInfo(m_ShareSongIndex);
		if(m_ShareSongItem!=null){
			IMKPlayerInterface.PlayKKSelectSong(
					MKActivityManager.FormID_ActivityMyNotice,
					ActivityMyNotice.this,
					m_ShareSongItem.getM_Url(),
					m_ShareSongItem.getM_SongIndex(),
					m_ShareSongIndex);
		}
	}

	@Override
	public void loadingData(String token) {
		// Progress is shown only when the token is exactly "notice".
		if ("notice".equals(token)) {
			showProgress();
		}
	}

	@Override
	public void goToPage(int nowPage, int totalPage) {
		// Any page report shows the list again after noNotice may have hidden it.
		m_NoNoticeTextView.setVisibility(View.GONE);
		m_NoticeListView.setVisibility(View.VISIBLE);
		// nowPage is zero-based while the indicator counts from one, so nowPage 0 with totalPage 3
		// shows page 1 of 3.
		m_Indicator.setCurrentPage(nowPage + 1);
		m_Indicator.setTotalPage(totalPage);
	}

	@Override
	public void noNotice(String token) {
		// An empty notice list hides the list and indicator and sets the count to 0; an empty
		// banner list shows the right-side tip instead.
		if ("notice".equals(token)) {
			m_NoticeListView.setVisibility(View.GONE);
			m_Indicator.setVisibility(View.GONE);
			m_NoNoticeTextView.setVisibility(View.VISIBLE);
			m_NoticeCountTextView.setText("0");
		} else if ("banner".equals(token)) {
			m_AdListView.setVisibility(View.GONE);
			m_RightTipTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myspace_notice_clear:
			// Clearing goes through the query, and no view is changed directly here.
			m_Query.m_ClearAll();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Queued reload runnables would otherwise call notifyChanged or playShareRecord after the
		// activity is gone.
		m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onMsgNotify(int n) {
		MyLog.i(TAG, String.format("onMsgNotify %d", n));

		// Same split as the token form: for example, n = 0x01000002 gives CommandID 1 and
		// errorCode 2, with no token attached.
		int errorCode = (0x00ffffff & n);
		int CommandID = (0xff000000 & n) >> 24;

		try {
			Message msg = new Message();
			msg.what = CommandID;
			msg.obj = errorCode;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int what, Object obj, String token) {
		MyLog.i(TAG, "onMsgNotify,  what = " + what + ", obj = " + obj);
		try {
			// The token travels in the Bundle because what and obj already hold the message id and
			// payload.
			Bundle bundle = new Bundle();
			bundle.putString("TOKEN", token);
			Message msg = new Message();
			msg.setData(bundle);
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
