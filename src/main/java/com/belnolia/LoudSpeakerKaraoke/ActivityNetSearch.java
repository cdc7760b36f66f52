/*
 * Shows paged search results for the song name and singer passed in the Intent extras "songName"
 * and "singer", in three columns with nine rows per page. SearchSongSingerQuery supplies pages,
 * and showData builds one CommonListEntity per SongItem, then updates the list, the page numbers
 * and the result count. Query callbacks go through onMsgNotify into m_Handler, which reruns
 * showData when data is ready and shows errors as toasts. GlobalVar.LIST_BTN_FOCUS_INDEX is set to
 * 1 on create and resume and reset to 0 in onStop.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.dzh.AreadyView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.BlockView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SearchSongSingerQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络搜索页面
 */
public class ActivityNetSearch extends BaseActivity implements MyListener {
	protected static final String TAG = "ActivityNetSearch";
	private BlockView blockView;
	private AreadyView areadyView;

	private MKSpecialList specialList;

	private int sizetotalPage;

	// 分页相关
	private final int LIST_PAGE_SIZE = 9;// 列表页大小
	private int currentPage = 0; // 显示在第几页
	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();// 多列列表数据
	private SearchSongSingerQuery m_Query;
	private String m_Singer; // 歌手
	private String m_SongName; // 歌名
	private int m_TotalCount;
	private List<Object> m_SongList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_search);
		// The value holds 1 from onCreate or onResume until onStop.
		GlobalVar.LIST_BTN_FOCUS_INDEX = 1;
		Intent intent = getIntent();
		m_Singer = intent.getStringExtra("singer");
		// Both extras are read before initViews, whose title uses them; a missing extra is
		// concatenated as "null".
		m_SongName = intent.getStringExtra("songName");
		setId(MKActivityManager.FormID_ActivityNetSearch);
		initViews();
		initQuery();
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
		// Sent on every resume so receivers of this action refresh.
		sendBroadcast(new Intent("aready.view.refresh.action"));
	}

	private void initViews() {
		blockView = (BlockView) findViewById(R.id.blockView);
		blockView.setPicFromLocal(R.drawable.video);
		blockView.setTextContent("搜索\"" + m_SongName + " " + m_Singer + "\"的结果");
		areadyView = (AreadyView) findViewById(R.id.aready_view);

		specialList = (MKSpecialList) findViewById(R.id.specialList);
		specialList.setColumnCount(3, true);
		specialList.setIconViewType(1);
		specialList.setListParam(R.dimen.px1135, R.dimen.px828);
		specialList.setTitle("歌曲名称", "歌手", "操作");
		specialList.setTitleGaps(R.dimen.px40, R.dimen.px35, R.dimen.px350);
		specialList.setColumnWidth(R.dimen.px500, R.dimen.px380);
		specialList.gernate();// 生成列表，这时候完成计算界面位置
		specialList
				.setOnArrowClickedListener(new MKSpecialList.OnArrowClickedListener() {

					@Override
					public void onPreClicked() {
						showPrePage();
					}

					@Override
					public void onNextClicked() {
						showNextPage();
					}
				});

		specialList
				.setTurnPageListener(new MKSpecialList.TurnPageListener() {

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

	private void initQuery() {
		// The keyword is set before the first showData, so the first page requested belongs to
		// this search.
		m_Query = new SearchSongSingerQuery(this, this, 0, LIST_PAGE_SIZE, "");
		m_Query.setKeyword(m_SongName, m_Singer);
		showData();
	}

	/**
	 * 点击上一页
	 */
	private void showPrePage() {
		currentPage--;
		// Already on the first page: stay there and only drop the progress.
		if (currentPage < 0) {
			currentPage = 0;
			specialList.hideProgress();
		} else {
			Log.i(TAG, "currentPage:" + currentPage);
			showData();
		}
	}

	/**
	 * 点击下一页
	 */
	private void showNextPage() {
		currentPage++;
		// Clamp to the last page. Example: with 2 pages and index 1, currentPage becomes 2, which
		// is ≥ 2, so it is reset to 1; with no count known yet it resets to 0.
		if (currentPage >= sizetotalPage) {
			currentPage = Math.max(sizetotalPage - 1, 0);
			specialList.hideProgress();
		} else {
			Log.i(TAG, "currentPage:" + currentPage);
			m_SongList = m_Query.getOnePage(currentPage);
			// Renders now only if the page is already available; otherwise a data-ready message
			// calls showData later.
			if (m_SongList != null) {
				showData();
			}
		}
	}

	/**
	 * 获取数据并显示
	 */
	private void showData() {
		specialList.hideHint();
		// A null page changes nothing: the previous rows stay on screen until a data-ready message
		// reruns this method.
		m_SongList = m_Query.getOnePage(currentPage);
		if (m_SongList != null) {
			commonListEntities.clear();
			if (m_SongList.size() != 0) {
				// 赋值
				specialList.setQuery(m_Query);
				commonListEntities.clear();
				specialList.setData(commonListEntities);
				for (int j = 0; j < m_SongList.size(); j++) {
					SongItem songItem = (SongItem) m_SongList.get(j);

					List<String> colStrings = new ArrayList<String>();
					colStrings.add(songItem.getM_SongName());
					colStrings.add(songItem.getM_SingerName());

					CommonListEntity commonListEntity = new CommonListEntity();
					commonListEntity.setDataIndex(songItem.getM_DataIndex());
					commonListEntity.setColStrings(colStrings);
					commonListEntities.add(commonListEntity);
				}

				// Totals are read only after a non-empty page; an empty result keeps the previous
				// page count.
				sizetotalPage = m_Query.GetPageCount();
				m_TotalCount = m_Query.GetItemCount();

				specialList.setTotalPage(sizetotalPage);
				specialList.setCurrentPage(currentPage + 1);
				specialList.notifyDataChanged(commonListEntities);
				blockView.setTextCount(m_TotalCount + "");
			} else {
				// Empty result: show the hint and drop the progress, since no data will follow.
				specialList.showHint("暂无数据！");
				specialList.hideProgress();
			}
		}
	}

	@Override
	public void onMsgNotify(int what) {
		Log.i(TAG, String.format("onMsgNotify %d", what));
		// The top 8 bits carry the message id and the low 24 bits the value. Example: 0x02000007
		// gives what 2 and obj 7.
		int iret = what & 0x00FFFFFF;
		int iwhat = (what & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = iwhat;
			msg.obj = iret;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int what, Object obj, String TokenString) {
		// The token is ignored here, so every data-ready message reruns showData whatever its
		// source.
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the activity's thread so list updates and toasts happen there; message ids
	 * without a case, such as MSG_ID_RELOAD, fall to default and are ignored.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_DATA_READY:
				showData();
				break;
			case MSG_ID_ERROR_CODE:
				String strError = UrlControl.GetErrorString(msg.obj.toString());
				if (strError.trim().length() > 0) {
					MKToast.makeText_2(ActivityNetSearch.this,
							strError.trim(), Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_ID_ERROR_STRING:
				MKToast.makeText_2(ActivityNetSearch.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();

				break;
			default:
				break;
			}
		}
	};

}
