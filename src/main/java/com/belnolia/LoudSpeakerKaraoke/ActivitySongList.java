/*
 * Shows one singer's songs page by page in a two-column list. The singer comes serialized in the
 * launching intent; onCreate fills the header and configures the list, and onStart builds a
 * SongQuery for that singer and shows currentPage. Arrow clicks and page-turn callbacks both route
 * to showPrePage or showNextPage, which move currentPage and call showData to load that page,
 * convert it to rows and refresh the page and song counts. A global focus index is set to 1 while
 * this screen is resumed and 0 once it stops.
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
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.model.SingerEntity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌手歌曲界面
 * */
public class ActivitySongList extends BaseActivity {
	
	protected static final String TAG = "ActivitySongList";
	private  MKTextView  tv_songCount , tv_singerName;
	private MKNetImageView iv_headImage;
	private List<Object> m_SongList;
	private int pageCount;
	private int totalCount;
	private SongQuery m_Query;
	/**
	 * Rows per page given to the list; initListView also passes 9 to SongQuery.
	 */
	private final int LIST_PAGE_SIZE = 9;// 自定义的控件 必须设置显示的条数
	/**
	 * Zero-based; kept across stops, so onStart reloads the same page.
	 */
	private int currentPage = 0;
	private MKSpecialList specialList;
	private SingerEntity singerEntity;
	private AreadyView areadyView;
	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song_list);
		singerEntity = (SingerEntity)getIntent().getSerializableExtra("SINGER_ENTITY");
		initViews();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to the screen rebuilds the query and reloads the data.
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
		sendBroadcast(new Intent("aready.view.refresh.action"));
	}
	
	private void showPrePage() {
		currentPage--;
		// Clamps at the first page: from page 0, currentPage becomes -1 and is reset to 0, and the
		// progress is hidden without reloading.
		if (currentPage < 0) {
			currentPage = 0;
			specialList.hideProgress();
		} else {
			Log.i(TAG, "currentPage:" + currentPage);
			showData();
		}
	}

	private void showNextPage() {
		currentPage++;
		if (currentPage >= pageCount) {
			// From the last page (pageCount 3, currentPage 2), it goes to 3 and is set back to 2;
			// with pageCount 0, max keeps it at 0 instead of -1.
			currentPage = Math.max(pageCount - 1, 0);
			specialList.hideProgress();
		} else {
			Log.i(TAG, "currentPage:" + currentPage);
			showData();
		}
	}
	
	private void initViews() {
		tv_songCount = (MKTextView) findViewById(R.id.count);
		tv_singerName = (MKTextView) findViewById(R.id.name);
		tv_singerName.setText(singerEntity.getSingerName());
		iv_headImage = (MKNetImageView) findViewById(R.id.image);
		iv_headImage.setImageFromNetUrl(singerEntity.getImageUrl(), "", null, null);

		areadyView = (AreadyView) findViewById(R.id.aready_view);	
		
		specialList = (MKSpecialList) findViewById(R.id.specialList);
		specialList.setColumnCount(2, true);
		specialList.setSizePerPage(LIST_PAGE_SIZE);
		specialList.setIconViewType(1);
		specialList.setListParam(R.dimen.px1135, R.dimen.px828);
		specialList.setTitle("歌曲名称", "操作");
		specialList.setTitleGaps(R.dimen.px50, R.dimen.px75);
		specialList.setColumnWidth(R.dimen.px888);
		specialList.gernate();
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
		
		specialList.setTurnPageListener(new MKSpecialList.TurnPageListener() { // 翻页控件监听器
			@Override
			public void turnPrePage() {
				showPrePage(); // 显示前一页的数据
			}
			@Override
			public void turnNextPage() {
				showNextPage(); // 显示后一页的数据
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// Left moves focus into the list only when it lacks focus, consuming the key;
			// otherwise the default handling runs.
			if(!specialList.isListHasFoucus()) {
				specialList.requestFocus();
				return true;
			}
		} 
		return super.onKeyDown(keyCode, event);
	}

	
	// 根据返回的数据来构建控件
	private void showData()
	{
		specialList.setQuery(m_Query);
		commonListEntities.clear();
		// The rows were just cleared, so an empty or null page returns with the list left showing
		// the previous data and counts.
		m_SongList = m_Query.getOnePage(currentPage);
		if(m_SongList == null || m_SongList.size() == 0)
		{
			specialList.hideProgress();
			return;
		}
		// The list is handed the same List object before it is filled; notifyDataChanged below
		// redraws it once all rows are added.
		specialList.setData(commonListEntities);
		for (int i = 0; i < m_SongList.size(); i++) {
			SongItem songItem = (SongItem) m_SongList.get(i);
			List<String> strings = new ArrayList<String>();
			strings.add(songItem.getM_SongName());
			CommonListEntity commonListEntity = new CommonListEntity();
			commonListEntity.setColStrings(strings);
			// Keeps the song's data index so a row can be matched back to its song.
			commonListEntity.setDataIndex(songItem.getM_DataIndex());
			commonListEntities.add(commonListEntity);
		}
		
		pageCount = m_Query.GetPageCount();
		totalCount = m_Query.GetItemCount();
		tv_songCount.setText("共"+totalCount+"首");
		specialList.setTotalPage(pageCount);
		// The list control counts from 1, so currentPage 0 is shown as page 1.
		specialList.setCurrentPage(currentPage + 1);
		specialList.notifyDataChanged(commonListEntities);
		
	}
	
	private void initListView() {
		m_Query = new SongQuery(ActivitySongList.this, null, 8, "", 9,
				singerEntity.getSingerId(), "");
		// Read here so the page bounds exist before showData runs; showData reads it again.
		pageCount = m_Query.GetPageCount();
		this.m_SongList = m_Query.getOnePage(currentPage);
		// A null first page triggers a loading message; showData then hides the progress and
		// returns.
		if(m_SongList == null)
		{
			m_Query.myControlUART(MyListener.MSG_ID_SHOW_INFO,"loading");
		}
		showData();
	}
}
