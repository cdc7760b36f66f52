/*
 * Shows one ranking event that is still running: its name, image, participant count and end date
 * from the launching intent, plus a paged four-column list of entries. A ShareSongQuery built once
 * in onCreate, using the event's rank id and type, supplies pages of entries. It reports back
 * through onMsgNotify, which turns each notification into a Message on m_Handler so that showData
 * runs on the main thread. The list's page-turn callbacks and its arrow buttons both move
 * currentPage and re-read that page from the query. The compete button opens a menu, built on
 * first use, that leads to the recordings screen or the main screen.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.dataservice.ShareSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.ShareSongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKButton;
import com.belnolia.LoudSpeakerKaraoke.widget.MKJoinCmp;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在进行的比赛的详情
 * 
 */
public class ActivityInProgressEventDetail extends BaseActivity implements MyListener {
	/**
	 * Page size passed to ShareSongQuery as the number of rows per page.
	 */
	private final int LIST_PAGE_SIZE = 9;
	protected static final String TAG = "ActivityInProgressEventDetail";
	// 当前页
	private int currentPage = 0;
	// 总页数
	private int sizetotalPage;
	// 视图
	private MKTextView tv_endTime;
	private MKButton tv_goCompete;
	private MKTextView tv_totalPeople;
	private MKNetImageView iv_eventImage;
	private MKTextView tv_eventName;
	private MKJoinCmp m_JoinCmpMenu;
	// MKList
	private MKSpecialList specialList;

	/**
	 * Handed once to specialList.setData in initListView; showData clears and refills this same
	 * instance and then calls notifyDataChanged, so the field must keep pointing at that list.
	 */
	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();

	private ShareSongQuery m_Query;
	private List<Object> m_SongList;

	/**
	 * Read from the launching bundle in initViews and used by initListView to build the query, so
	 * initViews must run first.
	 */
	private int rankId;
	private int rankType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_progress_event_detail);
		setId(MKActivityManager.FormID_ActivityInProgressEventDetail);
		// initViews must come before initListView: it sets rankId and rankType and creates
		// specialList, and initListView uses all three.
		initViews();
		initListView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalVar.LIST_BTN_FOCUS_INDEX = 0;
	}

	private void initViews() {
		// The launching intent must carry a Bundle extra named "bundle"; if it is absent, the
		// getInt call below throws a NullPointerException.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		rankId = bundle.getInt("RankId");
		rankType = bundle.getInt("RankType");
		int totalPeople = bundle.getInt("TotalPeople");
		long endTime = bundle.getLong("EndTime");
		String eventName = bundle.getString("EventName");
		String picUrl = bundle.getString("PicUrl");
		bundle.getString("PicMd5");
		tv_endTime = (MKTextView) findViewById(R.id.end_time);
		tv_goCompete = (MKButton) findViewById(R.id.go_compete);
		tv_totalPeople = (MKTextView) findViewById(R.id.total_people);
		iv_eventImage = (MKNetImageView) findViewById(R.id.eventImage);
		tv_eventName = (MKTextView) findViewById(R.id.event_name);
		tv_totalPeople.setText(totalPeople + "人已参加");
		Picasso.with(this).load(picUrl).placeholder(R.drawable.recta_loading).into(iv_eventImage);
		tv_eventName.setText(eventName);
		// EndTime is multiplied by 1000, so the bundle value is taken as seconds and the formatter
		// receives milliseconds.
		tv_endTime.setText(CommonUtil.getFormatTime("yyyy年M月dd日", endTime * 1000));
		tv_goCompete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu and its listener are built on the first click and reused; every click
				// then calls createMenu and opens the menu again.
				if (m_JoinCmpMenu == null) {
					m_JoinCmpMenu = new MKJoinCmp();
					m_JoinCmpMenu
							.setOnJoinCmpMenuClickedListener(new MKJoinCmp.OnJoinCmpMenuClicked() {
								@Override
								public void onClicked(int nToken) {
									Intent intent = null;
									// Token 1 opens the recordings screen and token 2 the main
									// screen; any other token leaves intent null, so nothing
									// starts.
									switch (nToken) {
									case 1:
										intent = new Intent(ActivityInProgressEventDetail.this,
												ActivityMyRecord.class);
										break;
									case 2:
										intent = new Intent(ActivityInProgressEventDetail.this,
												ActivityMain.class);
										break;
									default:
										break;
									}
									if (intent != null) {
										startActivity(intent);
									}
								}
							});
				}
				m_JoinCmpMenu.createMenu(ActivityInProgressEventDetail.this);
				m_JoinCmpMenu.onMenuOpened();
			}
		});

		specialList = (MKSpecialList) findViewById(R.id.specialList);

		specialList.setColumnCount(4, false);
		specialList.setListParam(R.dimen.px1280, R.dimen.px828);

		specialList.setTitle("歌曲名称", "K客", "成绩", "票数");
		specialList.setTitleGaps(R.dimen.px45, R.dimen.px30, R.dimen.px312, R.dimen.px113);
		specialList.setColumnWidth(R.dimen.px460, R.dimen.px375, R.dimen.px172);

		specialList.gernate();

		specialList.setSelector(R.drawable.dark_gray_border_view);

		specialList.setOnItemFocusChangeListener(new MKSpecialList.OnItemFocusChangeListener() {
			@Override
			public void onMItemFocusChanged(View v, boolean hasFocus, int lastPostion) {
				MyLog.d(TAG, "------>onMItemFocusChanged, hasFocus:" + hasFocus);
				// The selector is yellow while a row has focus and dark gray otherwise.
				if (hasFocus) {
					specialList.setSelector(R.drawable.yellow_border_view);
				} else {
					specialList.setSelector(R.drawable.dark_gray_border_view);
				}
			}
		});

		specialList.setTurnPageListener(new MKSpecialList.TurnPageListener() {
			@Override
			public void turnPrePage() {
				showPrePage();
			}

			@Override
			public void turnNextPage() {
				showNextPage();
			}
		});

		specialList
				.setOnArrowClickedListener(new com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList.OnArrowClickedListener() {

					@Override
					public void onPreClicked() {
						showPrePage();
					}

					@Override
					public void onNextClicked() {
						showNextPage();
					}
				});
	}

	private void showPrePage() {
		// Stepping back from page 0 gives -1, which is clamped to 0 and only hides the progress
		// indicator without reloading.
		currentPage--;
		if (currentPage < 0) {
			currentPage = 0;
			specialList.hideProgress();
		} else {
			showData();
		}
	}

	private void showNextPage() {
		// Example: with sizetotalPage 3 and currentPage 2, the step gives 3, which is clamped back
		// to 2 and nothing reloads; with sizetotalPage 0 it clamps to max(-1, 0) = 0.
		currentPage++;
		Log.i(TAG, "currentPage:" + currentPage);
		if (currentPage >= sizetotalPage) {
			currentPage = Math.max(sizetotalPage - 1, 0);
			specialList.hideProgress();
		} else {
			showData();
		}
	}

	private void showData() {
		specialList.hideHint();
		// When the query returns null, neither the list nor the progress indicators change;
		// showData runs again on MSG_ID_DATA_READY or after an error reload.
		m_SongList = m_Query.getOnePage(currentPage);
		if (m_SongList != null) {
			commonListEntities.clear();
			specialList.hideProgress();
			hideProgress();
			if (m_SongList.size() != 0) {
				for (int i = 0; i < m_SongList.size(); i++) {
					ShareSongItem shareSongItem = (ShareSongItem) m_SongList.get(i);
					// Cell strings follow the title order set in initViews: song name, nickname,
					// score, votes.
					List<String> strings = new ArrayList<String>();
					strings.add(shareSongItem.getM_SongName());
					strings.add(shareSongItem.getM_NickName());
					strings.add(shareSongItem.getM_Score() + "");
					strings.add(shareSongItem.getM_Vote() + "");
					CommonListEntity commonListEntity = new CommonListEntity();
					commonListEntity.setDataIndex(shareSongItem.getM_DataIndex());
					commonListEntity.setShareSongIndex(shareSongItem.getM_ShareSongIndex());
					commonListEntity.setShareSongUrl(shareSongItem.getM_Url());
					commonListEntity.setSongIndex(shareSongItem.getM_SongIndex());
					commonListEntity.setColStrings(strings);
					commonListEntities.add(commonListEntity);
				}
				// The page count is re-read after each loaded page, so showNextPage clamps against
				// the latest total; the list is given a one-based page number.
				sizetotalPage = m_Query.GetPageCount();
				specialList.setTotalPage(sizetotalPage);
				specialList.setCurrentPage(currentPage + 1);
				specialList.notifyDataChanged(false);
			} else {
				specialList.showHint("暂无数据");
			}
		}
	}

	/**
	 * 网络加载
	 */
	private void initListView() {
		// Requests the entries of this event (rankType, rankId) with LIST_PAGE_SIZE rows per page;
		// the two this arguments make the activity both the context and the MyListener for
		// callbacks.
		m_Query = new ShareSongQuery(this, this, 2, "", LIST_PAGE_SIZE, 0L, rankType, rankId, "");
		sizetotalPage = m_Query.GetPageCount();
		m_SongList = m_Query.getOnePage(currentPage);
		// With no page returned yet, only the progress indicator is shown; rows appear later when
		// showData handles MSG_ID_DATA_READY.
		if (m_SongList == null) {
			showProgress();
		}
		specialList.setData(commonListEntities);
		specialList.setTotalPage(m_Query.GetPageCount());
		specialList.setCurrentPage(currentPage + 1);
	}

	// Error重新加载
	private static final int MSG_ERROR_RELOAD = 31;

	@Override
	protected void onDestroy() {
		// Drops queued messages and posted runnables so none is handled after the activity is gone.
		m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** 消息处理定义 **/
	private Handler m_Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_ID_ERROR_CODE:
				// For an error code, the numeric value in msg.obj is converted to text by
				// UrlControl; a blank result shows no toast.
				String err = UrlControl.GetErrorString(msg.obj.toString());
				if (err.trim().length() > 0) {
					MKToast.makeText_2(ActivityInProgressEventDetail.this, err.trim(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_ID_DATA_READY:
				showData();
				break;
			case MSG_ERROR_RELOAD:
				errorReload();
				// After errorReload, the current page is read again once DELAY_TO_RELOAD has
				// passed; onDestroy removes this runnable if it is still pending.
				m_Handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showData();
					}
				}, DELAY_TO_RELOAD);
				break;
			case MSG_ID_ERROR_STRING:
				MKToast.makeText_2(ActivityInProgressEventDetail.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onMsgNotify(int nMsg) {
		Log.i(TAG, String.format("onMsgNotify %d", nMsg));
		// The top byte becomes the message id and the low 24 bits the payload. Example: 0x1F000004
		// gives what 31 (MSG_ERROR_RELOAD) and obj 4. Because >> keeps the sign, a top byte of
		// 0x80 or above produces a negative id.
		int info = nMsg & 0x00FFFFFF;
		int obj = (nMsg & 0xFF000000) >> 24;
		try {
			Message message = new Message();
			message.what = obj;
			message.obj = info;
			m_Handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int key, Object param, String strParam) {
		// Here the key is used directly as the message id and param as the payload; strParam is
		// not used by this screen.
		try {
			Message message = new Message();
			message.what = key;
			message.obj = param;
			m_Handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
