/*
 * Shows the songs returned by a SongQuery in a two-column paged list, one page at a time. onCreate
 * sets up the list widget and then initListView creates the query and draws page 0 through
 * showData. The page-turn listener keeps currentPage between 0 and pageCount - 1 and calls
 * showData again. showData refills the shared commonListEntities list and gives the widget the
 * latest counts and page numbers. Resuming sets a global focus index to 1 and sends a refresh
 * broadcast, and stopping sets the index back to 0.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.AreadyView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SongQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.ArrayList;
import java.util.List;

public class ActivityLocal extends BaseActivity {

	protected static final String TAG = "ActivitySongList";

	private MKTextView tv_songCount;
	private MKTextView tv_typeDescribe;
	private MKNetImageView iv_headImage;
	private AreadyView areadyView;
	private MKSpecialList specialList;
	private SongQuery m_Query;
	/**
	 * 数据集合
	 */
	private List<Object> m_SongList;

	/**
	 * 自定义List里每一页存放数量
	 */
	private final int LIST_PAGE_SIZE = 9;

	/**
	 * 自定义List当前页数
	 */
	private int currentPage = 0;

	/**
	 * 页数
	 */
	private int pageCount;

	/**
	 * 总歌曲数量
	 */
	private int totalCount;

	/**
	 * Row entities for the list widget; showData clears and refills this same instance, so the
	 * widget and the activity hold one list object.
	 */
	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song_list);
		initViews();
		initListView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalVar.LIST_BTN_FOCUS_INDEX = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalVar.LIST_BTN_FOCUS_INDEX = 1;
		// Sent each time the screen returns to the foreground, so receivers of this action refresh
		// whenever the page is shown again.
		sendBroadcast(new Intent("aready.view.refresh.action"));
	}

	private void initViews() {
		tv_songCount = (MKTextView) findViewById(R.id.count);
		tv_typeDescribe = (MKTextView) findViewById(R.id.name);
		tv_typeDescribe.setText("本地歌曲");
		iv_headImage = (MKNetImageView) findViewById(R.id.image);
		iv_headImage.setImageResource(R.drawable.local);
		areadyView = (AreadyView) findViewById(R.id.aready_view);

		specialList = (MKSpecialList) findViewById(R.id.specialList);
		specialList.setColumnCount(2, true);
		specialList.setIconViewType(1);
		specialList.setListParam(R.dimen.px1135, R.dimen.px828);
		specialList.setTitle(new String[] { "歌曲名称", "操作" });
		specialList.setTitleGaps(R.dimen.px50, R.dimen.px75);
		specialList.setColumnWidth(R.dimen.px888);
		specialList.gernate();
		specialList.setTurnPageListener(new MKSpecialList.TurnPageListener() {

			@Override
			public void turnPrePage() {
				// Going back from page 0 gives -1, which is clamped to 0; then only the progress
				// indicator is hidden and nothing is reloaded.
				currentPage--;
				if (currentPage < 0) {
					currentPage = 0;
					specialList.hideProgress();
				} else {
					Log.i(TAG, "currentPage:" + currentPage);
					showData();
				}
			}

			@Override
			public void turnNextPage() {
				currentPage++;
				// Past the last page currentPage is pulled back to pageCount - 1, and Math.max
				// keeps it at 0 when pageCount is 0. Example: pageCount 3 on page 2, next gives 3,
				// which is reset to 2.
				if (currentPage >= pageCount) {
					currentPage = Math.max(pageCount - 1, 0);
					specialList.hideProgress();
				} else {
					Log.i(TAG, "currentPage:" + currentPage);
					showData();
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A left key press while the list lacks focus moves focus into the list and consumes the
		// event; otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (!specialList.isListHasFoucus()) {
				specialList.requestFocus();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示数据
	 */
	private void showData() {
		m_SongList = m_Query.getOnePage(currentPage);
		if (m_SongList.size() == 0) {
			specialList.showHint("暂无数据");
		} else {
			specialList.hideHint();
			specialList.setQuery(m_Query);
			commonListEntities.clear();
			if (m_SongList == null || m_SongList.size() == 0) {
				specialList.hideProgress();
			} else {
				specialList.setData(commonListEntities);
				// Each SongItem becomes one row with the song name as its only column text, plus
				// its data index.
				for (int i = 0; i < m_SongList.size(); i++) {
					SongItem songItem = (SongItem) m_SongList.get(i);
					List<String> strings = new ArrayList<String>();
					strings.add(songItem.getM_SongName());
					CommonListEntity commonListEntity = new CommonListEntity();
					commonListEntity.setColStrings(strings);
					commonListEntity.setDataIndex(songItem.getM_DataIndex());
					commonListEntities.add(commonListEntity);
				}
				// Counts are read again after every load, so turnNextPage checks against the
				// latest page count.
				pageCount = m_Query.GetPageCount();
				totalCount = m_Query.GetItemCount();
				tv_songCount.setText("共" + totalCount + "首");
				specialList.setTotalPage(pageCount);
				// The widget's page number is 1-based, while currentPage is 0-based.
				specialList.setCurrentPage(currentPage + 1);
				specialList.notifyDataChanged(commonListEntities);
			}
		}
	}

	/**
	 * 初始化ListView数据
	 */
	private void initListView() {
		m_Query = new SongQuery(this, null, 7, "", 9, 0, "");
		// pageCount is set before the first draw so that page turns have a bound from the start.
		pageCount = m_Query.GetPageCount();
		showData();
	}

}
