/*
 * Shows a competition header (picture, end date, participant count) with a button that opens
 * ActivityMyRecord, and a paged three-column song list for the rank type from the launching
 * intent. initQuery creates a rank-info query and a song query with this activity as listener.
 * showCmpInfo copies the loaded rank's type and id into the song query through setSubRankType
 * before showSongs, so songs load only after rank info. Query callbacks come through onMsgNotify
 * as Messages, and the handler picks showCmpInfo or showSongs by token. It also schedules retries
 * and shows error toasts.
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
import com.belnolia.LoudSpeakerKaraoke.dataservice.NetSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.RankQueryInfo;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.RankItem;
import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKButton;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ActivityCmpSing extends BaseActivity implements MyListener {

	protected final String TAG = "ActivityCmpSing";

	private MKNetImageView m_CmpImageView;
	private MKTextView m_EndTimeView;
	private MKTextView m_TotalPeopleView;
	private MKButton m_JoinEvent;

	private MKSpecialList m_ListView;

	/**
	 * Zero-based page index; the list view is shown m_NowPage + 1.
	 */
	private int m_NowPage;
	/**
	 * Set by showSongs from the song query; until then showNextPage clamps the index to 0.
	 */
	private int m_TotalPage;
	private int m_RankType;

	private Handler m_Handler;
	/**
	 * The handler matches these tokens against the token in each message's data bundle to decide
	 * which view to refresh.
	 */
	private final String RANKINFO_TOKEN = "rankinfo_token";
	private final String SONG_TOKEN = "song_token";
	private final int LIST_PAGE_SIZE = 9;

	private RankItem m_RankItem;
	private RankQueryInfo m_RankInfoQuery;
	private NetSongQuery m_SongQuery;
	private List<Object> m_SongList;
	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();

	public ActivityCmpSing() {

		m_Handler = new Handler() {
			public void handleMessage(Message msg) {
				// After onDestroy nulls the queries, every message is dropped, error toasts
				// included.
				if (m_RankInfoQuery == null || m_SongQuery == null) {
					return;
				}
				// Messages from the single-int onMsgNotify have no bundle, so token is null and
				// only the error cases act on them.
				String token = msg.getData().getString("token");
				switch (msg.what) {
				case MSG_ID_DATA_READY:
					// data for the token is ready
					if (RANKINFO_TOKEN.equals(token)) {
						showCmpInfo();
					} else if (SONG_TOKEN.equals(token)) {
						showSongs();
					}
					break;
				case MSG_ID_RELOAD:
					// retry the request after 10 seconds
					if (RANKINFO_TOKEN.equals(token)) {
						// The retry reruns showCmpInfo after DELAY_TO_RELOAD, querying the rank
						// info again.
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
								showSongs();
							}
						}, DELAY_TO_RELOAD);
					}
					break;
				case MSG_ID_ERROR_CODE:
					// error code from the server
					String sRet = UrlControl.GetErrorString(msg.obj.toString());
					if(sRet.trim().length() > 0) {
						MKToast.makeText_2(ActivityCmpSing.this, sRet.trim(),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case MSG_ID_ERROR_STRING:
					MKToast.makeText_2(ActivityCmpSing.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmp_sing);
		// Defaults to 0 when the intent has no rankType extra.
		m_RankType = getIntent().getIntExtra("rankType", 0);
		setId(MKActivityManager.FormID_ActivityCmpSing);
		initViews();
		// Must follow initViews, because initQuery calls showCmpInfo, which writes into the views.
		initQuery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_ListView.hideProgress();
		hideProgress();
		// With the queries null, the handler's first check drops any message that still arrives.
		m_RankInfoQuery = null;
		m_SongQuery = null;
		m_RankItem = null;
		// All queued messages and runnables posted with postDelayed are removed.
		m_Handler.removeCallbacksAndMessages(null);
	}

	private void initQuery() {
		showProgress();
		m_RankInfoQuery = new RankQueryInfo(this, this, RANKINFO_TOKEN);
		// No rank type is passed here; showCmpInfo supplies rank type and id through
		// setSubRankType once rank info is loaded.
		m_SongQuery = new NetSongQuery(this, this, 4, "", LIST_PAGE_SIZE,
				SONG_TOKEN);
		showCmpInfo();
	}

	private void initViews() {
		m_CmpImageView = (MKNetImageView) findViewById(R.id.eventImage);
		m_EndTimeView = (MKTextView) findViewById(R.id.end_time);
		m_TotalPeopleView = (MKTextView) findViewById(R.id.total_people);
		m_JoinEvent = (MKButton) findViewById(R.id.go_compete);
		m_ListView = (MKSpecialList) findViewById(R.id.specialList);
		m_JoinEvent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens ActivityMyRecord with no extras.
				Intent intent = new Intent(ActivityCmpSing.this,
						ActivityMyRecord.class);
				startActivity(intent);
			}
		});
		m_ListView.setColumnCount(3, true);
		m_ListView.setIconViewType(1);
		m_ListView.setListParam(R.dimen.px1135,
                R.dimen.px828);
		m_ListView.setTitle("歌曲名称","歌手", "操作");
		m_ListView.setTitleGaps(R.dimen.px40, R.dimen.px35, R.dimen.px350);
		m_ListView.setColumnWidth(R.dimen.px500, R.dimen.px380);
		m_ListView.gernate();
		// The list is bound once with zero pages before any data exists; showSongs later refills
		// this same list in place.
		m_ListView.setData(commonListEntities);
		m_ListView.setTotalPage(0);
		m_ListView.setCurrentPage(0);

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
	}

	/**
	 * From page 0 the index goes to -1 and is reset to 0 without reloading; otherwise showSongs
	 * fetches the new page.
	 */
	private void showPrePage() {
		m_NowPage--;
		if (m_NowPage < 0) {
			m_ListView.hideProgress();
			m_NowPage = 0;
		} else {
			Log.i(TAG, "currentPage:" + m_NowPage);
			showSongs();
		}
	}

	/**
	 * With m_TotalPage 3 and index 2, the index reaches 3 and returns to 2; with no pages known,
	 * Math.max keeps it at 0.
	 */
	private void showNextPage() {
		m_NowPage++;
		if (m_NowPage >= m_TotalPage) {
			m_ListView.hideProgress();
			m_NowPage = Math.max(m_TotalPage - 1, 0);
		} else {
			Log.i(TAG, "currentPage:" + m_NowPage);
			showSongs();
		}
	}

	/**
	 * @Title: showCmpInfo
	 * @Description: show the competition informations
	 */
	private void showCmpInfo() {
		// No null check here: callers are initQuery right after both queries are built and the
		// handler, whose guard and onDestroy's removal of posted runnables keep this from running
		// after the queries are nulled.
		m_RankItem = m_RankInfoQuery.getRankInfo(m_RankType, false);
		if (m_RankItem != null) {
			Picasso.with(this)
					.load(m_RankItem.getM_PicUrl())
					.placeholder(R.drawable.recta_loading)
					.into(m_CmpImageView);
			// The 1000L factor makes the product a long, so 1500000000 becomes 1500000000000
			// without int overflow.
			m_EndTimeView.setText(CommonUtil.getFormatTime("yyyy年M月dd日",
					m_RankItem.getM_EndTime() * 1000L));
			m_TotalPeopleView
					.setText("参赛人数:" + m_RankItem.getM_UserTotal());
			// The song list depends on this call, so showSongs runs only once a rank item exists.
			m_SongQuery.setSubRankType(m_RankItem.getM_RankType(),m_RankItem.getM_RankId());
			showSongs();
		}
	}

	/**
	 * @Title: showSongs
	 * @Description: show the competition song list
	 */
	private void showSongs() {
		m_ListView.setQuery(m_SongQuery);
		m_ListView.hideHint();
		m_SongList = m_SongQuery.getOnePage(m_NowPage);
		// A null page shows progress and waits for MSG_ID_DATA_READY with SONG_TOKEN, which calls
		// showSongs again.
		if (m_SongList == null) {
			showProgress();
		} else {
			m_ListView.hideProgress();
			hideProgress();
			// Returns before clearing, so commonListEntities keeps the previous rows while only
			// the hint is shown.
			if(m_SongList.size() == 0) {
				m_ListView.showHint("暂无数据");
				return;
			}

			commonListEntities.clear();
			for (int i = 0; i < m_SongList.size(); i++) {
				// The cast requires SongItem entries; only the first two columns get text.
				SongItem songItem = (SongItem) m_SongList.get(i);
				List<String> strings = new ArrayList<String>();
				strings.add(songItem.getM_SongName());
				strings.add(songItem.getM_SingerName());

				CommonListEntity commonListEntity = new CommonListEntity();
				commonListEntity.setDataIndex(songItem.getM_DataIndex());
				commonListEntity.setSongIndex(songItem.getM_SongIndex());
				commonListEntity.setColStrings(strings);
				commonListEntities.add(commonListEntity);
			}
			// For example index 1 of 4 pages shows as 2 of 4.
			m_TotalPage = m_SongQuery.GetPageCount();
			m_ListView.setTotalPage(m_TotalPage);
			m_ListView.setCurrentPage(m_NowPage + 1);
			m_ListView.notifyDataChanged(commonListEntities);
		}
	}

	@Override
	public void onMsgNotify(int iMsg) {
		Log.i(TAG, String.format("onMsgNotify %d", iMsg));
		// low 24 bits carry the parameter, high 8 bits the message id
		int param = iMsg & 0x00ffffff;
		// For 0x03000007 this gives msgId 3 and param 7; since >> keeps the sign, a top byte of
		// 0x80 or more makes the id negative.
		int msgId = (iMsg & 0xff000000) >> 24;
		Message msg = null;
		try {
			msg = new Message();
			msg.what = msgId;
			// No token bundle is attached, so the handler treats this only as an error code or
			// error string.
			msg.obj = param;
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
			// Stored under "token" so handleMessage can tell the two queries apart.
			bundle.putString("token", token);
			msg.setData(bundle);
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
