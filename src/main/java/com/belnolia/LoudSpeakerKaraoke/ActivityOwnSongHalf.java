/*
 * Shows the queued songs in a right-aligned, fixed-size window with a transparent background: a
 * two-column MKSpecialList, nine per page, and the total count in a text view. The SongQuery is
 * built once in onCreate. Page turns and the "own.song.refresh.action" broadcast reload through
 * showData. A static reference to the live instance lets finishActivity close the window from
 * elsewhere.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SongQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.ArrayList;
import java.util.List;

public class ActivityOwnSongHalf extends BaseActivity {
	protected static final String TAG = "ActivityOwnSongHalf";
	private int currentPage = 0;
	private int pageCount;
	private int LIST_PAGE_SIZE = 9;
	private SongQuery m_Query;
	private List<Object> m_SongList;
	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();
	private int totalCount;
	private MKSpecialList specialList;
	/**
	 * Set at the end of onCreate and cleared in onDestroy, so finishActivity does nothing when no
	 * instance is alive.
	 */
	private static Activity m_This=null;
	private MKTextView tv_songCount;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_own_song_half);
		Window dialogWindow = getWindow();
		// The window width and height come from dimension resources, and it is anchored to the
		// right with the mydialog animation.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		lp.width = (int) getResources().getDimension(R.dimen.px806);
		dialogWindow.setGravity(Gravity.RIGHT);
		lp.height = (int) getResources().getDimension(R.dimen.px1056);
		lp.windowAnimations = R.style.mydialog;
		dialogWindow.setAttributes(lp);
		getWindow().getDecorView().setBackgroundResource(R.color.transparent);
		initViews();
		initQuery();
		registerReceiver(brocastReceiver,new IntentFilter("own.song.refresh.action"));//注册监听
		m_This = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both onStart and onStop set the focus index to 0.
		GlobalVar.LIST_BTN_FOCUS_INDEX = 0;
	}
	@Override
	protected void onStop() {
		super.onStop();
		GlobalVar.LIST_BTN_FOCUS_INDEX = 0;
	}

	private void initViews() {
		tv_songCount=(MKTextView) findViewById(R.id.songCount);
		specialList = (MKSpecialList) findViewById(R.id.specialList);
		specialList.setColumnCount(2, true);
		specialList.setIconViewType(0);
		specialList.setListParam(R.dimen.px730, R.dimen.px828);
		specialList.setTitle("\u5df2\u70b9\u6b4c\u66f2", " ");
		specialList.setTitleGaps(R.dimen.px30, R.dimen.px210);
		specialList.setColumnWidth(R.dimen.px300);
		specialList.gernate();
		specialList.setTurnPageListener(new MKSpecialList.TurnPageListener() {

			@Override
			public void turnPrePage() {
				// Below page 0 the index is put back to 0 and only the progress indicator is
				// hidden.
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
				currentPage += 1;
				// Past the last page the index is clamped to pageCount - 1, or to 0 when there are
				// no pages.
				if (currentPage >= pageCount) {
					currentPage = Math.max(pageCount - 1, 0);
					specialList.hideProgress();
				} else {
					showData();
				}
			}
		});
	}

	public void showData() {
		specialList.setQuery(m_Query);
		commonListEntities.clear();
		m_SongList = m_Query.getOnePage(currentPage);
		// Only a null page counts as not loaded. An empty list falls through and gives zero rows,
		// with the counts taken from the query.
		if (m_SongList == null) {
			m_Query.myControlUART(MyListener.MSG_ID_SHOW_INFO, "loading");
		} else {
			// The cleared list is handed over first and filled in place, then notifyDataChanged
			// redraws the rows.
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
			pageCount = m_Query.GetPageCount();
			totalCount = m_Query.GetItemCount();
			Log.i(TAG, "---totalCount:" + totalCount);
			specialList.setTotalPage(pageCount);
			// The total item count across all pages, not just this page.
			tv_songCount.setText(totalCount+"");
			specialList.setCurrentPage(currentPage + 1);
			specialList.notifyDataChanged(commonListEntities);
		}
	}
	
	BroadcastReceiver brocastReceiver = new BroadcastReceiver() {
        //收到点歌广播时
		@Override
		public void onReceive(Context context, Intent intent) {
	        //刷新一次查询数据
	        m_Query.m_Refresh();
	        showData();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(brocastReceiver);//取消监听
		m_This=null;
	}
	
	/*
	 * 初始化数据
	 */
	public void initQuery(){
		// Called only from onCreate, so unlike ActivityOwnSong the query is not rebuilt on resume.
		m_Query = new SongQuery(this, null, 1, "", LIST_PAGE_SIZE, 0, "");
		pageCount = m_Query.GetPageCount();
		showData();
	}

	public static void finishActivity(){
		if(m_This!=null){
			m_This.finish();
		}
	}
}
