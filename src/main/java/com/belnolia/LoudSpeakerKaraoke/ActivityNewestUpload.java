/*
 * Shows the newest shared uploads as a paged four-column list of song name, nickname, score and
 * play count, under a header block with the total count. ShareSongQuery loads pages and reports
 * back through the MyListener callbacks, which post Messages to m_Handler, so showData rebuilds
 * the rows on the main thread. The paging methods, initQuery and showData share currentPage,
 * sizetotalPage and commonListEntities. initViews must run before initQuery. Loading progress uses
 * the activity's own showProgress and hideProgress, while the page-bound cases hide the list's
 * progress.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.dzh.BlockView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.dataservice.ShareSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.ShareSongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.model.SpecialColumnEntity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

public class ActivityNewestUpload extends BaseActivity implements MyListener {

	protected static final String TAG = "NewestUploadActivity";

	private BlockView blockView;

	private MKSpecialList specialList;

	private ShareSongQuery m_Query;

	private final int LIST_PAGE_SIZE = 9;

	private List<Object> m_SongList;

	private int sizePerPage;

	private int sizetotalPage;

	private int currentPage = 0;

	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_newest_upload);
		setId(MKActivityManager.FormID_ActivityNewestUpload);
		
		initViews();
		initQuery();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalVar.LIST_BTN_FOCUS_INDEX = 0;
	}

	private void initViews() {
		blockView = (BlockView) findViewById(R.id.blockView);
		blockView.setPicFromLocal(R.drawable.icon_new_upload);
		blockView.setTextContent("最新上传");

		specialList = (MKSpecialList) findViewById(R.id.specialList);

		specialList.setColumnCount(4, false);
		specialList.setSelector(R.drawable.yellow_border_view);
		specialList.setListParam(R.dimen.px1280, R.dimen.px828);

		specialList.setTitle("歌曲名称", "K客", "成绩", "人气");
		specialList.setTitleGaps(R.dimen.px45, R.dimen.px33, R.dimen.px303,
				R.dimen.px111);
		specialList.setColumnWidth(R.dimen.px460, R.dimen.px375, R.dimen.px172);

		// Column 1 is reserved for icons; showData adds its icon entity under the same index 1.
		specialList.setSpecialColumn(1, 2);
		specialList.gernate();

		// Arrow clicks and page turns both go through showPrePage and showNextPage.
		specialList.setOnArrowClickedListener(new MKSpecialList.OnArrowClickedListener() {

			@Override
			public void onPreClicked() {
				showPrePage();
			}

			@Override
			public void onNextClicked() {
				showNextPage();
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

	}

	private void showPrePage() {
		// From page 0 the index drops to -1, is reset to 0 and only the list's progress is hidden.
		// Otherwise, a null page is still loading, and a later data-ready message redraws the
		// list.
		currentPage--;
		if (currentPage < 0) {
			currentPage = 0;
			specialList.hideProgress();
		} else {
			Log.i(TAG, "currentPage:" + currentPage);
			m_SongList = m_Query.getOnePage(currentPage);
			if (m_SongList != null) {
				showData();
			}
		}
	}

	private void showNextPage() {
		currentPage++;
		// With 4 pages, stepping from index 3 gives 4, which is clamped back to 3. While the count
		// is still 0, Math.max keeps the index at 0.
		if (currentPage >= sizetotalPage) {
			currentPage = Math.max(sizetotalPage - 1, 0);
			specialList.hideProgress();
		} else {
			m_SongList = m_Query.getOnePage(currentPage);
			if (m_SongList != null) {
				showData();
			}
		}
	}

	private void initQuery() {

		// Query type 1 with pages of LIST_PAGE_SIZE rows; the remaining arguments are passed as
		// zero or empty.
		m_Query = new ShareSongQuery(ActivityNewestUpload.this,
				ActivityNewestUpload.this, 1, "", LIST_PAGE_SIZE, 0L, 0, 0, "");


		m_SongList = m_Query.getOnePage(currentPage);
		// A null first page is not loaded yet; the progress stays up until MSG_ID_DATA_READY calls
		// showData, which hides it.
		if (m_SongList == null) {
			showProgress();
		}

		specialList.setData(commonListEntities);
		specialList.setTotalPage(m_Query.GetPageCount());
		specialList.setCurrentPage(currentPage + 1);

	}

	/**
	 * Clears commonListEntities and passes the same list object back to specialList. It then
	 * builds one entity per ShareSongItem with four text columns, the icon column and the data,
	 * share-song, URL and song indexes. A null page keeps the progress visible, and an empty page
	 * shows the no-data hint.
	 */
	private void showData() {
		commonListEntities.clear();
		specialList.hideHint();
		m_SongList = m_Query.getOnePage(currentPage);
		if (m_SongList != null) {
			hideProgress();
			if (m_SongList.size() == 0) {
				specialList.showHint("暂无数据");
			} else {
				specialList.setData(commonListEntities);
				for (int i = 0; i < m_SongList.size(); i++) {

					ShareSongItem shareSongItem = (ShareSongItem) m_SongList
							.get(i);

					List<String> strings = new ArrayList<String>();
					strings.add(shareSongItem.getM_SongName());
					strings.add(shareSongItem.getM_NickName());
					strings.add(String.valueOf(shareSongItem.getM_Score()));
					strings.add(String
							.valueOf(shareSongItem.getM_PlayeTimes()));

					SpecialColumnEntity specialColumnEntity = new SpecialColumnEntity();
					specialColumnEntity
							.setImageType(2);

					// Icons are added in a fixed order, the MV flag first and then the competitor
					// flag; a row with neither flag gets an empty icon list.
					List<Integer> resIds = new ArrayList<Integer>();
					if (shareSongItem.getM_MvFlag() == 1) {
						resIds.add(R.drawable.common_mv_flag);
					}
					if (shareSongItem.getM_CompetitorFlag() == 1) {
						resIds.add(R.drawable.action);
					}
					specialColumnEntity.setResId(resIds);

					CommonListEntity commonListEntity = new CommonListEntity();
					commonListEntity.addSpecialColEntity(1, specialColumnEntity);
					commonListEntity.setDataIndex(shareSongItem.getM_DataIndex());
					commonListEntity.setShareSongIndex(shareSongItem
							.getM_ShareSongIndex());
					commonListEntity.setShareSongUrl(shareSongItem.getM_Url());
					commonListEntity.setSongIndex(shareSongItem.getM_SongIndex());
					commonListEntity.setColStrings(strings);

					commonListEntities.add(commonListEntity);
				}
				// The counts are refreshed on every redraw, and the page shown is 1-based, so
				// index 0 displays as 1.
				sizetotalPage = m_Query.GetPageCount();
				int totalCount = m_Query.GetItemCount();
				specialList.setTotalPage(sizetotalPage);
				specialList.setCurrentPage(currentPage + 1);
				specialList.notifyDataChanged(commonListEntities);
				blockView.setTextCount(String.valueOf(totalCount));
			}

		}

	}

	@Override
	protected void onDestroy() {
		// Removes queued messages and posted callbacks so errorReload and showData do not run after destroy.
		m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Built during activity construction, so messages from the query callbacks are handled on the
	 * main thread.
	 */
	private Handler m_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_ERROR_CODE:

				// msg.obj holds the boxed value split out by onMsgNotify; a blank lookup result
				// shows no toast.
				String errorStr = UrlControl.GetErrorString(msg.obj.toString());
				if (errorStr.trim().length() > 0) {
					MKToast.makeText_2(ActivityNewestUpload.this,
							errorStr.trim(), Toast.LENGTH_SHORT).show();
				}
				break;

			case MSG_ID_DATA_READY:

				showData();

				break;
			case MSG_ID_ERROR_STRING:
				MKToast.makeText_2(ActivityNewestUpload.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_RELOAD:

				// The reload path calls errorReload, then retries showData once after
				// DELAY_TO_RELOAD.
				errorReload();

				m_Handler.postDelayed(new Runnable() {
					public void run() {
						showData();
					}
				}, DELAY_TO_RELOAD);

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onMsgNotify(int notifyValue) {
		Log.i(TAG, String.format("onMsgNotify %d",notifyValue));
		
		// low 24 bits carry the value, the high byte the message type
		int uMsgValue = notifyValue & 0xffffff;
        int uMsgType = notifyValue & ~0xffffff;
        // For 0x03000010 the value is 16 and the type is 3. The shift is signed, so a high byte of
        // 0x80 or more yields a negative type.
        uMsgType = uMsgType >> 24;
		try {

			Message msg = new Message();
			msg.what = uMsgType;
			msg.obj = uMsgValue;
			m_Handler.sendMessage(msg);

		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int what, Object obj, String strObj) {
		try {

			// Passes the caller's what and obj straight to the handler, without the bit split.
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);

		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

}
