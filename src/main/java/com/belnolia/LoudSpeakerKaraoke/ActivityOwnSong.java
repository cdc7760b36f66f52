/*
 * Shows the songs already queued, nine per page, in a three-column MKSpecialList. When the current
 * page is empty it hides the list and shows an empty view whose three NoDataHeadView slots hold
 * the first page of a ShareSongQuery; tapping a slot plays that entry. onResume rebuilds the
 * SongQuery and calls showData. Page turns and the "own.song.refresh.action" broadcast call
 * showData again. Query callbacks come in through onMsgNotify and are forwarded to m_Handler,
 * which updates the share-song slots or shows toasts.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.dzh.BlockView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.NoDataHeadView;
import com.belnolia.LoudSpeakerKaraoke.dataservice.ShareSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.ShareSongItem;
import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

public class ActivityOwnSong extends BaseActivity implements MyListener {
	protected static final String TAG = "ActivityOwnSong";
	private static final String USER_OTHER_SHARESONG = "user_other_sharesong_token";
	/**
	 * Zero-based page index into the SongQuery; the list widget is given currentPage + 1.
	 */
	private int currentPage = 0;
	/**
	 * Read from the query in initQuery and showData; turnNextPage clamps currentPage against it.
	 */
	private int pageCount;
	private int LIST_PAGE_SIZE = 9;
	private SongQuery m_Query;
	private List<Object> m_SongList;
	/**
	 * Reused for every page: showData clears it and refills it, and the list widget is handed this
	 * same instance.
	 */
	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();
	private int totalCount;
	private View emptyView;
	private MKSpecialList specialList;
	private BlockView blockView;
	
	// 适合别人点歌
	private ShareSongQuery m_ShareSongQuery;
	private List<Object> m_ShareSongItems;
	/**
	 * Slot i shows and plays entry i of m_ShareSongItems.
	 */
	private List<NoDataHeadView> noDataHeadViews = new ArrayList<NoDataHeadView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_own_song);
		setId(MKActivityManager.FormID_ActivityOwnSong);
		// Set to 1 while this screen is created and reset to 0 in onStop.
		GlobalVar.LIST_BTN_FOCUS_INDEX = 1;
		initViews();
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(brocastReceiver,new IntentFilter("own.song.refresh.action"));//注册监听
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new query is built on every resume, but currentPage is kept, so the page last viewed
		// is reloaded.
		initQuery();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalVar.LIST_BTN_FOCUS_INDEX = 0;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(brocastReceiver);// 取消监听
		// Drops any message or posted retry still waiting in the queue.
		m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	BroadcastReceiver brocastReceiver = new BroadcastReceiver() {
		// 收到点歌广播时
		@Override
		public void onReceive(Context context, Intent intent) {
			// 刷新一次查询数据
			m_Query.m_Refresh();
			// Reloads the current page after the refresh; if that page is now empty, the
			// share-song panel is shown instead.
			showData();
		}
	};

	private void initViews() {
		emptyView = findViewById(R.id.emptyView);
		noDataHeadViews.clear();
		noDataHeadViews.add((NoDataHeadView) findViewById(R.id.headView1));
		noDataHeadViews.add((NoDataHeadView) findViewById(R.id.headView2));
		noDataHeadViews.add((NoDataHeadView) findViewById(R.id.headView3));
		emptyView.setVisibility(View.GONE);
		for (int i = 0, total = noDataHeadViews.size(); i < total; i++) {
			if(noDataHeadViews.get(i)!=null){
				// A final copy per iteration, so each slot's listener plays its own index; null
				// slots get no listener.
				final int index = i;
				noDataHeadViews.get(i).getContentView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyLog.i(TAG, "index=" + index);
						playShareSong(index);
					}
				});
			}
		}
		emptyView.setVisibility(View.GONE);
		blockView = (BlockView) findViewById(R.id.blockView);
		blockView.setPicFromLocal(R.drawable.appointment_songs);
		blockView.setTextContent("\u5df2\u70b9\u6b4c\u66f2");
		specialList = (MKSpecialList) findViewById(R.id.specialList);
		specialList.setColumnCount(3, true);
		specialList.setIconViewType(0);
		specialList.setListParam(R.dimen.px1280, R.dimen.px828);
		specialList.setTitle("\u6b4c\u66f2\u540d\u79f0", "\u6b4c\u624b",
				"\u64cd\u4f5c");
		specialList.setTitleGaps(R.dimen.px50, R.dimen.px23, R.dimen.px460);
		specialList.setColumnWidth(R.dimen.px500, R.dimen.px450);
		specialList.gernate();
		specialList.setTurnPageListener(new MKSpecialList.TurnPageListener() {

			@Override
			public void turnPrePage() {
				// Example: on page 0 this gives -1, which is put back to 0, and only the progress
				// indicator is hidden, with no reload.
				currentPage -= 1;
				if (currentPage < 0) {
					currentPage = 0;
					specialList.hideProgress();
				} else {
					showData();
				}

			}

			@Override
			public void turnNextPage() {
				// Example: with pageCount 3 and currentPage 2 this gives 3, which is reset to 2.
				// With pageCount 0, max(-1, 0) keeps the index at 0.
				currentPage += 1;
				if (currentPage >= pageCount) {
					currentPage = Math.max(pageCount - 1, 0);
					specialList.hideProgress();
				} else {
					showData();
				}
			}
		});
	}

	/**
	 * Loads currentPage from m_Query. A null or empty page switches to the share-song panel;
	 * otherwise each SongItem becomes a row of song name and singer, and the page count, total and
	 * current page are pushed to the list and block views.
	 */
	public void showData() {
		specialList.setQuery(m_Query);
		commonListEntities.clear();
		m_SongList = m_Query.getOnePage(currentPage);
		if (m_SongList == null || m_SongList.size() == 0) {
			m_Query.myControlUART(MyListener.MSG_ID_SHOW_INFO, "loading");
			// Empty or missing page: the song list is hidden and the empty view is shown.
			emptyView.setVisibility(View.VISIBLE);
			specialList.setVisibility(View.GONE);
			// Created on the first empty page only and kept for later calls.
			if(m_ShareSongQuery==null){
				m_ShareSongQuery = new ShareSongQuery(this, this, 8, "", 3, 0, 0, 0, USER_OTHER_SHARESONG);
			}
			// The share query may not have data yet; MSG_ID_DATA_READY in m_Handler calls this
			// again to fill the slots.
			showOtherShareSongData();
		} else {
			emptyView.setVisibility(View.GONE);
			specialList.setVisibility(View.VISIBLE);
			// Set before the loop fills the list; notifyDataChanged below then refreshes the rows.
			specialList.setData(commonListEntities);
			for (int i = 0; i < m_SongList.size(); i++) {
				SongItem songItem = (SongItem) m_SongList.get(i);
				List<String> strings = new ArrayList<String>();
				strings.add(songItem.getM_SongName());
				strings.add(songItem.getM_SingerName());
				CommonListEntity commonListEntity = new CommonListEntity();
				commonListEntity.setDataIndex(songItem.getM_DataIndex());
				commonListEntity.setColStrings(strings);
				commonListEntities.add(commonListEntity);
			}
			// Counts are read after getOnePage, so they reflect the page just loaded.
			pageCount = m_Query.GetPageCount();
			totalCount = m_Query.GetItemCount();
			Log.i(TAG, "---totalCount:" + totalCount);
			blockView.setTextCount(totalCount + "");
			specialList.setTotalPage(pageCount);
			specialList.setCurrentPage(currentPage + 1);
			specialList.notifyDataChanged(commonListEntities);
			
		}

	}

    private void showOtherShareSongData(){
        // Only the first share-song page is used. It fills min(slots, items) head views; with 2
        // items, slots 0 and 1 are set and slot 2 keeps its previous content.
        m_ShareSongItems = m_ShareSongQuery.getOnePage(0);
        if (m_ShareSongItems != null) {
    		int viewLenght=noDataHeadViews.size();
    		int dataLength=m_ShareSongItems.size();
    		for (int i=0;i<viewLenght&&i<dataLength;i++) {
    			NoDataHeadView noDataHeadView=noDataHeadViews.get(i);
    			ShareSongItem shareSongItem = (ShareSongItem) m_ShareSongItems.get(i);
    			noDataHeadView.setName(shareSongItem.getM_SongName());
    			noDataHeadView.loadHead(shareSongItem.getM_PicUrl());
			}
        }
    }

    private void playShareSong(int index) {
        // Ignores taps before data arrives or on a slot beyond the loaded items.
        if (m_ShareSongItems != null && index < m_ShareSongItems.size()) {
        	ShareSongItem SongItem = (ShareSongItem) m_ShareSongItems.get(index);
            if (SongItem != null) {
                IMKPlayerInterface.PlayKKSelectSong(MKActivityManager.FormID_ActivityMyRecord,
                		this, SongItem.getM_Url(), SongItem.getM_SongIndex(), SongItem.getM_ShareSongIndex());
            }
        }
    }
    	
	/*
	 * 初始化数据
	 */
	private void initQuery() {
		// Page size LIST_PAGE_SIZE (9) is passed to the query.
		m_Query = new SongQuery(this, null, 1, "", LIST_PAGE_SIZE, 0, "");
		pageCount = m_Query.GetPageCount();
		showData();
	}

	@Override
	public void onMsgNotify(int value) {
		Log.i(TAG, String.format("onMsgNotify %d", value));
		// Unpacks the int: the top 8 bits become msg.what and the low 24 bits become msg.obj. For
		// example, 0x02000005 gives what 2 and obj 5. Because >> keeps the sign, a value with its
		// top bit set gives a negative what.
		int showValue = value & 0xFFFFFF;
		int showType = (value & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = showType;
			msg.obj = showValue;
			// Posts to m_Handler so the views are updated on the handler's thread, not the
			// caller's.
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int what, Object obj, String filter) {
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			msg.getData().getString("TOKEN");
			switch (msg.what) {
			case MSG_ID_ERROR_CODE:
				// Error codes are mapped to text by UrlControl, and a toast is shown only when
				// that text is not blank.
				String errStr = UrlControl.GetErrorString(msg.obj.toString());
				if (errStr.trim().length() > 0) {
					MKToast.makeText_2(ActivityOwnSong.this, errStr.trim(), Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_ID_ERROR_STRING:
				MKToast.makeText_2(ActivityOwnSong.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_DATA_READY:
				showOtherShareSongData();
				break;
			case MSG_ID_SHOW_INFO:
				MKToast.makeText_2(ActivityOwnSong.this, getResources().getString(R.string.net_bad), Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_RELOAD: {
				errorReload();
				// After errorReload, the share-song slots are filled again once DELAY_TO_RELOAD
				// has passed.
				m_Handler.postDelayed(new Runnable() {
					public void run() {
				    	showOtherShareSongData();
					}
				}, DELAY_TO_RELOAD);
				break;
			}
			}
		}
	};
}
