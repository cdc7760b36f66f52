/*
 * Shows a competition's header (picture, end date, name) and a paged four-column list of shared
 * songs for the rank type and rank id taken from the launching intent. initQuery builds a
 * rank-info query and a song query, each with this activity as listener and its own token.
 * showCmpInfo draws the header and, once rank info exists, calls showData to fill the list. Query
 * callbacks reach onMsgNotify, which posts a Message to m_Handler; the handler uses the token to
 * rerun showCmpInfo or showData, or to schedule a retry. Paging moves m_NowPage within the page
 * count recorded by the last showData.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.dataservice.RankQueryInfo;
import com.belnolia.LoudSpeakerKaraoke.dataservice.ShareSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.RankItem;
import com.belnolia.LoudSpeakerKaraoke.domain.ShareSongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ActivityCmpShareSongList extends BaseActivity implements MyListener {
	protected final String TAG = "ActivityCmpShareSongList";

	private MKNetImageView m_CmpImageView;
	private MKTextView m_EndTimeView;
	private MKTextView m_EventNameView;

	private MKSpecialList m_ListView;

	private Handler m_Handler;
	/**
	 * Each query is created with one of these tokens, and the handler compares the token in a
	 * message's data bundle against them to choose which view to refresh.
	 */
	private final String RANKINFO_TOKEN = "rankinfo_token";
	private final String SONG_TOKEN = "song_token";
	/**
	 * Rows per page passed to ShareSongQuery; the list view is configured in initViews to show one
	 * page at a time.
	 */
	private final int LIST_PAGE_SIZE = 9;

	private RankItem m_RankItem;
	private RankQueryInfo m_RankInfoQuery;
	private ShareSongQuery m_SongQuery;
	private List<Object> m_SongList;
	/**
	 * One list reused for the view: showData clears and refills it in place, then hands it to
	 * m_ListView through setData and notifyDataChanged.
	 */
	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();

	/**
	 * Zero-based page index; the list view is shown m_NowPage + 1.
	 */
	private int m_NowPage;
	/**
	 * Stays 0 until showData first gets a non-empty page, so before that showNextPage clamps
	 * straight back to page 0.
	 */
	private int m_TotalPage;
	private int m_RankId;
	private int m_RankType;

	public ActivityCmpShareSongList() {

		m_Handler = new Handler() {
			public void handleMessage(Message msg) {
				// Messages from the single-int onMsgNotify carry no bundle, so getData returns an
				// empty one and token is null; such messages act only in the two error cases.
				String token = msg.getData().getString("token");
				switch (msg.what) {
				case MSG_ID_DATA_READY:
					// data for the token is ready
					if (RANKINFO_TOKEN.equals(token)) {
						showCmpInfo();
					} else if (SONG_TOKEN.equals(token)) {
						showData();
					}
					break;
				case MSG_ID_RELOAD:
					// retry the request after 10 seconds
					if (RANKINFO_TOKEN.equals(token)) {
						// The retry calls showCmpInfo again after DELAY_TO_RELOAD, which asks the
						// query for the rank info once more.
						errorReload();
						m_Handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								showCmpInfo();
							}
						}, DELAY_TO_RELOAD);
					} else if (SONG_TOKEN.equals(token)) {
						errorReload();
						m_Handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								showData();
							}
						}, DELAY_TO_RELOAD);
					}
					break;
				case MSG_ID_ERROR_CODE:
					// error code from the server
					String sRet = UrlControl.GetErrorString(msg.obj.toString());
					if(sRet.trim().length() > 0) {
						MKToast.makeText_2(ActivityCmpShareSongList.this, sRet.trim(),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case MSG_ID_ERROR_STRING:
					MKToast.makeText_2(ActivityCmpShareSongList.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmp_sharesonglist);
		// Both extras default to 0 when the intent does not carry them.
		m_RankType = getIntent().getIntExtra("rankType", 0);
		m_RankId = getIntent().getIntExtra("rankId", 0);
		setId(MKActivityManager.FormID_ActivityCmpSharesongList);
		// Views must be found before initQuery, because initQuery calls showCmpInfo, which may
		// write into them at once.
		initViews();
		initQuery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the queries makes showCmpInfo and showData return at their first check, so
		// delayed retry runnables that still fire do nothing; removeMessages clears only
		// MSG_ID_RELOAD messages.
		m_ListView.hideProgress();
		hideProgress();
		m_RankInfoQuery = null;
		m_SongQuery = null;
		m_RankItem = null;
		m_Handler.removeMessages(MSG_ID_RELOAD);
	}

	private void initQuery() {
		showProgress();
		m_RankInfoQuery = new RankQueryInfo(this, this, RANKINFO_TOKEN);
		// The song query receives the page size and the rank type and id read from the intent.
		m_SongQuery = new ShareSongQuery(this, this, 2, "", LIST_PAGE_SIZE, 0L,
				m_RankType, m_RankId, SONG_TOKEN);
		// When getRankInfo returns null nothing is drawn; a later MSG_ID_DATA_READY with
		// RANKINFO_TOKEN calls this method again.
		showCmpInfo();
	}

	/**
	 * @Title: showCmpInfo
	 * @Description: show the competition informations
	 */
	private void showCmpInfo() {
		if (m_RankInfoQuery == null) return;
		m_RankItem = m_RankInfoQuery.getRankInfo(m_RankType, false);
		if (m_RankItem != null) {
			Picasso.with(this)
					.load(m_RankItem.getM_PicUrl())
					.placeholder(R.drawable.recta_loading)
					.into(m_CmpImageView);
			// Multiplying by 1000L does the product in long, so a value such as 1500000000 becomes
			// 1500000000000 without int overflow.
			m_EndTimeView.setText(CommonUtil.getFormatTime("yyyy年M月dd日",
					m_RankItem.getM_EndTime() * 1000L));
			m_EventNameView.setText(m_RankItem.getM_RankName());
			// The song list is requested only after rank info has been drawn.
			showData();
		}

	}

	/**
	 * @Title: showData
	 * @Description: show the competition song list
	 */
	private void showData() {
		if (m_SongQuery == null) return;
		m_ListView.hideHint();
		// A null page leaves the current rows and progress in place; the later MSG_ID_DATA_READY
		// for SONG_TOKEN calls this method again with the same m_NowPage.
		m_SongList = m_SongQuery.getOnePage(m_NowPage);
		if (m_SongList != null) {
			// The list is cleared even for an empty page; in that case only the hint is shown and
			// the view is not notified.
			commonListEntities.clear();
			hideProgress();
			if (m_SongList.size() == 0) {
				m_ListView.showHint("暂无数据");
				return;
			}

			m_ListView.setData(commonListEntities);
			for (int i = 0; i < m_SongList.size(); i++) {
				// The cast requires the page to hold ShareSongItem objects; the four strings
				// follow the column titles set in initViews: song, nickname, score, votes.
				ShareSongItem shareSongItem = (ShareSongItem) m_SongList.get(i);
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
			// The page count is reread on every refresh; for example page index 0 of 3 pages shows
			// as 1 of 3.
			m_TotalPage = m_SongQuery.GetPageCount();
			m_ListView.setTotalPage(m_TotalPage);
			m_ListView.setCurrentPage(m_NowPage + 1);
			m_ListView.notifyDataChanged(commonListEntities);
		}
	}

	private void initViews() {
		m_CmpImageView = (MKNetImageView) findViewById(R.id.eventImage);
		m_EndTimeView = (MKTextView) findViewById(R.id.end_time);
		m_EventNameView = (MKTextView) findViewById(R.id.event_name);
		m_ListView = (MKSpecialList) findViewById(R.id.specialList);
		m_ListView.setColumnCount(4, false);
		m_ListView.setListParam(R.dimen.px1280,
                R.dimen.px828);

		m_ListView.setTitle("歌曲名称","K客", "成绩", "票数");
		m_ListView.setTitleGaps(R.dimen.px45, R.dimen.px30, R.dimen.px312,
				R.dimen.px113);
		m_ListView.setColumnWidth(R.dimen.px460, R.dimen.px375, R.dimen.px172);
		m_ListView.gernate();
		m_ListView.setSelector(R.drawable.yellow_border_view);
		// Swaps the selector border between yellow and dark gray as list items gain or lose focus.
		m_ListView
				.setOnItemFocusChangeListener(new MKSpecialList.OnItemFocusChangeListener() {

					@Override
					public void onMItemFocusChanged(View v, boolean hasFocus,
							int lastPosition) {
						if (hasFocus) {
							m_ListView
									.setSelector(R.drawable.yellow_border_view);
						} else {
							m_ListView
							.setSelector(R.drawable.dark_gray_border_view);
						}
					}
				});
		m_ListView.setTurnPageListener(new MKSpecialList.TurnPageListener() {

			@Override
			public void turnPrePage() {
				showPrePage();
			}

			@Override
			public void turnNextPage() {
				showNextPage();
			}
		});

		m_ListView.setOnArrowClickedListener(new MKSpecialList.OnArrowClickedListener() {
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

	/**
	 * From page 0 the index drops to -1 and is reset to 0 with nothing reloaded. Otherwise the
	 * page is fetched here and, if present, fetched again inside showData; if null, the index
	 * stays moved until the data-ready message redraws it.
	 */
	private void showPrePage() {
		m_NowPage--;
		if (m_NowPage < 0) {
			m_ListView.hideProgress();
			m_NowPage = 0;
		} else {
			m_SongList = m_SongQuery.getOnePage(m_NowPage);
			if (m_SongList != null) {
				showData();
			}
		}
	}

	/**
	 * With m_TotalPage 3 and index 2, the index becomes 3, fails the bound and returns to 2; with
	 * m_TotalPage 0, Math.max keeps it at 0.
	 */
	private void showNextPage() {
		m_NowPage++;
		Log.i(TAG, "currentPage:" + m_NowPage);
		if (m_NowPage >= m_TotalPage) {
			m_ListView.hideProgress();
			m_NowPage = Math.max(m_TotalPage - 1, 0);
		} else {
			m_SongList = m_SongQuery.getOnePage(m_NowPage);
			if (m_SongList != null) {
				showData();
			}
		}
	}

	@Override
	public void onMsgNotify(int iMsg) {
		Log.i(TAG, String.format("onMsgNotify %d", iMsg));
		// low 24 bits carry the parameter, high 8 bits the message id
		int param = iMsg & 0x00ffffff;
		// For 0x02000005 this gives msgId 2 and param 5; because >> keeps the sign, a top byte of
		// 0x80 or more yields a negative id such as -128.
		int msgId = (iMsg & 0xff000000) >> 24;
		Message msg = null;
		try {
			msg = new Message();
			msg.what = msgId;
			msg.obj = param;
			// Any exception while building or sending the message is printed and the notification
			// is dropped.
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int iMsg, Object object, String token) {
		Message msg = null;
		try {
			msg = new Message();
			msg.what = iMsg;
			msg.obj = object;
			Bundle bundle = new Bundle();
			// The token travels in the data bundle under the key "token", which handleMessage
			// reads back.
			bundle.putString("token", token);
			msg.setData(bundle);
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
