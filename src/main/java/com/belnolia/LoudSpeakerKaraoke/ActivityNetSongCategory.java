/*
 * Shows one of three network song categories, chosen by an intent extra, as a paged three-column
 * list under a header block that shows the total item count. NetSongQuery loads pages and reports
 * back through the MyListener callbacks. Each callback turns the report into a Message for
 * m_Handler, so the list is rebuilt on the main thread. currentPage, sizetotalPage and
 * commonListEntities are shared by the paging methods, showData and initQuery. initViews must run
 * before initQuery, because initQuery writes into specialList.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.dzh.AreadyView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.BlockView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.dataservice.NetSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

public class ActivityNetSongCategory extends BaseActivity implements MyListener {

	protected static final String TAG = "ActivityNetSongCategory";

	private BlockView blockView;

	private AreadyView areadyView;

	private NetSongQuery m_Query;

	private MKSpecialList specialList;

	private final int LIST_PAGE_SIZE = 9;

	private List<Object> m_SongList;

	private int sizePerPage;

	private int sizetotalPage;

	private int currentPage = 0;

	private int totalCount;

	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();

	private int categoryType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_song_category);

		// A missing extra yields -1, which reaches the default branches: initViews calls finish
		// and initQuery leaves m_Query null.
		categoryType = this.getIntent().getIntExtra("SONG_CATEGORY_TYPE", -1);

		initViews();
		initQuery(categoryType);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalVar.LIST_BTN_FOCUS_INDEX = 0;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The shared focus index is set to 1 while this screen is in front and reset to 0 in
		// onStop; the broadcast asks any receiver of that action to refresh.
		GlobalVar.LIST_BTN_FOCUS_INDEX = 1;
		sendBroadcast(new Intent("aready.view.refresh.action"));
	}

	private void initViews() {
		blockView = (BlockView) findViewById(R.id.blockView);
		areadyView = (AreadyView) this.findViewById(R.id.aready_view);

		switch (categoryType) {
		case 0:
			blockView.setPicFromLocal(R.drawable.newest);
			blockView.setTextContent("最新歌曲");
			setId(MKActivityManager.FormID_ActivitySongCategory_new);
			break;
		case 1:
			blockView.setPicFromLocal(R.drawable.recomend);
			blockView.setTextContent("为你推荐");
			setId(MKActivityManager.FormID_ActivitySongCategory_recommand);
			break;
		case 2:
			blockView.setPicFromLocal(R.drawable.hot);
			blockView.setTextContent("热门歌曲");
			setId(MKActivityManager.FormID_ActivitySongCategory_hot);
			break;

		default:
			// finish only schedules the close, so the list setup below still runs; the null check
			// in initQuery is what stops the querying.
			finish();
			break;
		}

		specialList = (MKSpecialList) findViewById(R.id.specialList);

		specialList.setColumnCount(3, true);
		specialList.setIconViewType(1);
		specialList.setListParam(R.dimen.px1135, R.dimen.px828);

		specialList.setTitle("歌曲名称", "歌手", "操作");
		specialList.setTitleGaps(R.dimen.px40, R.dimen.px35, R.dimen.px350);
		specialList.setColumnWidth(R.dimen.px500, R.dimen.px380);

		specialList.gernate();

		// Arrow clicks and page-turn events both end in showPrePage or showNextPage, so the paging
		// rules live in one place.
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
		// The index is decremented first and clamped after: from page 0 it becomes -1, is reset to
		// 0 and only the progress is hidden. A null page is not drawn here; the list waits for a
		// data-ready message.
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
		// With 3 pages, stepping from index 2 gives 3, which is clamped back to 2. While the page
		// count is still 0, Math.max keeps the index at 0 rather than -1.
		if (currentPage >= sizetotalPage) {
			currentPage = Math.max(sizetotalPage - 1, 0);
			specialList.hideProgress();
		} else {
			Log.i(TAG, "currentPage:" + currentPage);
			m_SongList = m_Query.getOnePage(currentPage);
			if (m_SongList != null) {
				showData();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Left on the D-pad first moves focus into the list and consumes the key; once the list
		// has focus, the key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (!specialList.isListHasFoucus()) {
				specialList.requestFocus();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Clears commonListEntities and passes the same list object back to specialList, then adds one
	 * entity per SongItem with name, singer, data index and song index. A null page leaves the
	 * progress up, and an empty page shows the no-data hint. The page count, the item count and
	 * the 1-based page number (index 0 shows as 1) are refreshed after the rows are built.
	 */
	private void showData() {
		specialList.setQuery(m_Query);
		commonListEntities.clear();
		specialList.hideHint();
		m_SongList = m_Query.getOnePage(currentPage);
		if (m_SongList != null) {
			specialList.hideProgress();
			if (m_SongList.size() == 0) {
				specialList.showHint("暂无数据");

			} else {

				specialList.setData(commonListEntities);

				for (int i = 0; i < m_SongList.size(); i++) {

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
				sizetotalPage = m_Query.GetPageCount();
				totalCount = m_Query.GetItemCount();
				specialList.setTotalPage(sizetotalPage);
				specialList.setCurrentPage(currentPage + 1);
				specialList.notifyDataChanged(commonListEntities);
				blockView.setTextCount(String.valueOf(totalCount));
			}
		}
	}

	private void initQuery(int categoryType) {
		// Categories 0, 1 and 2 map to query types 1, 3 and 2 in that order, each with pages of
		// LIST_PAGE_SIZE rows.
		switch (categoryType) {
		case 0:
			m_Query = new NetSongQuery(ActivityNetSongCategory.this,
					ActivityNetSongCategory.this, 1, "", LIST_PAGE_SIZE, "");

			break;
		case 1:
			m_Query = new NetSongQuery(ActivityNetSongCategory.this,
					ActivityNetSongCategory.this, 3, "", LIST_PAGE_SIZE, "");

			break;
		case 2:
			m_Query = new NetSongQuery(ActivityNetSongCategory.this,
					ActivityNetSongCategory.this, 2, "", LIST_PAGE_SIZE, "");
			break;
		default:
			break;
		}
		// Unknown category: the activity is already finishing
		if (m_Query == null) {
			return;
		}
		sizetotalPage = m_Query.GetPageCount();
		m_SongList = m_Query.getOnePage(currentPage);
		// A null first page is still loading, so the progress stays up until MSG_ID_DATA_READY
		// triggers showData.
		if (m_SongList == null) {
			specialList.showProgress();
		}
		specialList.setData(commonListEntities);
		specialList.setTotalPage(m_Query.GetPageCount());
		specialList.setCurrentPage(currentPage + 1);
	}

	@Override
	protected void onDestroy() {
		// Drops queued messages and posted retries so neither runs after destroy.
		m_Handler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread; every
	 * UI update from the query callbacks passes through here.
	 */
	private Handler m_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_ERROR_CODE:

				// msg.obj holds the boxed value from onMsgNotify, turned into text for the lookup;
				// a blank result shows no toast.
				String errorStr = UrlControl.GetErrorString(msg.obj.toString());
				if (errorStr.trim().length() > 0) {
					MKToast.makeText_2(ActivityNetSongCategory.this,
							errorStr.trim(), Toast.LENGTH_SHORT).show();
				}
				break;

			case MSG_ID_DATA_READY:

				showData();

				break;
			case MSG_ID_ERROR_STRING:
				MKToast.makeText_2(ActivityNetSongCategory.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_RELOAD:

				// After errorReload, showData is retried once after DELAY_TO_RELOAD.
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
        // For 0x02000007 the value is 7 and the type is 0x02000000 shifted right by 24, i.e. 2.
        // The shift is signed, so a high byte of 0x80 or more gives a negative type.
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

			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);

		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

}
