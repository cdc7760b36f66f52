/*
 * Shows the shared recordings of UserUtil.m_UserId in a paged four-column list, nine rows per
 * page, and lets each row be played or deleted from a popup. ShareSongQuery supplies pages, and
 * showData turns each ShareSongItem into a CommonListEntity with text columns and icon lists, then
 * refreshes the list, the page numbers and the total count. Query and delete results come in
 * through the two onMsgNotify callbacks, which post Messages to m_Handler. m_Handler reruns
 * showData when a page is ready and, after a delete, clears the query cache before reloading.
 * currentPage is shared by paging, delete and showData, and sizetotalPage is only known once a
 * non-empty page has been shown.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.dzh.BlockView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.OptionsPopupWindow;
import com.belnolia.LoudSpeakerKaraoke.dataservice.ShareSongInfoQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.ShareSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.ShareSongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.model.SpecialColumnEntity;
import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyWork extends BaseActivity implements MyListener {
	protected static final String TAG = "ActivityMyWork";
	private ShareSongQuery m_Query;
	private List<Object> m_SongList;

	private MKSpecialList m_SpecialListView;
	private BlockView m_BlockView;
	/**
	 * Tokens given to the two queries; m_Handler compares the token sent back with each message to
	 * tell a page load from a delete result.
	 */
	private final static String GET_SHARE_TOKEN = "get_share_token";
	private final static String DELETE_SHARE_TOKEN = "delete_share_token";

	private int sizePerPage;
	/**
	 * Page count reported by the query; it stays 0 until a non-empty page has been shown, so
	 * showNextPage cannot move forward before that.
	 */
	private int sizetotalPage;

	// 分页相关
	private final int LIST_PAGE_SIZE = 9;// 列表页大小
	/**
	 * Zero-based; the list widget is given currentPage + 1.
	 */
	private int currentPage = 0; // 显示在第几页
	/**
	 * Rows of the page on screen, in list order, so a click position indexes straight into it;
	 * showData clears and refills it.
	 */
	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();// 多列列表数据
	private ShareSongInfoQuery m_ShareSongInfoQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywork);
		setId(MKActivityManager.FormID_ActivityMyWork);
		m_SpecialListView = (MKSpecialList) findViewById(R.id.specialList);
		m_BlockView = (BlockView) findViewById(R.id.blockView);
		initViews();
		// initQuery builds m_Query, which showData reads, so it must run first.
		initQuery();
		showData();

	}

	/**
	 * 初始化请求信息
	 */
	private void initQuery() {
		// Pages hold LIST_PAGE_SIZE rows; results for this query come back through onMsgNotify
		// tagged with GET_SHARE_TOKEN.
		m_Query = new ShareSongQuery(this, this, 4, "", LIST_PAGE_SIZE,
				UserUtil.m_UserId, 0, 0, GET_SHARE_TOKEN);
		m_SongList = m_Query.getOnePage(currentPage);
		// A null page is treated as not loaded yet; the progress stays until a data-ready message
		// reruns showData.
		if (m_SongList == null) {
			m_SpecialListView.showProgress();
		}

	}

	private void initViews() {
		m_SpecialListView.setSelector(R.drawable.yellow_border_view);
		m_BlockView.setPicFromLocal(R.drawable.my_works_2);
		m_BlockView.setTextContent("我的作品");

		m_SpecialListView = (MKSpecialList) findViewById(R.id.specialList);
		m_SpecialListView.setColumnCount(4, false);

		m_SpecialListView.setListParam(R.dimen.px1280, R.dimen.px828);
		m_SpecialListView.setTitle("歌曲名称", "成绩", "人气", "时间");
		m_SpecialListView.setTitleGaps(R.dimen.px45, R.dimen.px26,
				R.dimen.px138, R.dimen.px150);
		m_SpecialListView.setColumnWidth(R.dimen.px617, R.dimen.px214,
				R.dimen.px214);
		// Columns 1 (score) and 3 (time) take icon lists; showData fills them under the same
		// indexes.
		m_SpecialListView.setSpecialColumn(1, 2);
		m_SpecialListView.setSpecialColumn(3, 1);

		m_SpecialListView.gernate();
		final OptionsPopupWindow optionsPopupWindow = new OptionsPopupWindow(
				this);
		optionsPopupWindow.setItemText("播放", "删除");

		m_SpecialListView
				.setOnMItemClickListener(new MKSpecialList.OnMItemClickListener() {

					@Override
					public void onMItemClicked(AdapterView<?> parent,
							View view, int position,
							CommonListEntity commonListEntity, long id) {
						// The row is taken from commonListEntities by position and held final so
						// the popup listener below acts on this row.
						final CommonListEntity commonListEntity1 = commonListEntities
								.get(position);
						optionsPopupWindow.show(view);
						// The popup's listener is replaced on every row click, so "play" or
						// "delete" applies to the row clicked last.
						optionsPopupWindow
								.setOnItemClickListener(new OptionsPopupWindow.OnItemClickListener() {

									@Override
									public void onItemClicked(
											int clickedposition) {
										switch (clickedposition) {
										case 0:
											IMKPlayerInterface
													.PlayKKSelectSong(
															MKActivityManager.FormID_ActivityMyWork,
															ActivityMyWork.this,
															commonListEntity1
																	.getShareSongUrl(),
															commonListEntity1
																	.getSongIndex(),
															commonListEntity1
																	.getShareSongIndex());
											break;
										case 1:
											// The delete query is built once and reused; its
											// results carry DELETE_SHARE_TOKEN.
											if (m_ShareSongInfoQuery == null) {
												m_ShareSongInfoQuery = new ShareSongInfoQuery(
														ActivityMyWork.this,
														ActivityMyWork.this,
														DELETE_SHARE_TOKEN);
											}
											// m_Handler hides this progress again on delete
											// success or on a reload-type failure.
											showProgress();
											m_ShareSongInfoQuery
													.m_Delete(commonListEntity1
															.getShareSongIndex());
											break;
										default:
											break;
										}
									}
								});
					}
				});

		m_SpecialListView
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

		m_SpecialListView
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

	}

	/**
	 * 点击上一页
	 */
	private void showPrePage() {
		currentPage--;
		// Already on the first page: stay there and only drop the progress.
		if (currentPage < 0) {
			currentPage = 0;
			m_SpecialListView.hideProgress();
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
		Log.i(TAG, "currentPage:" + currentPage);
		// Clamp to the last page. Example: with 3 pages and index 2, currentPage becomes 3, which
		// is ≥ 3, so it is reset to 2; with no page count known yet it resets to 0.
		if (currentPage >= sizetotalPage) {
			currentPage = Math.max(sizetotalPage - 1, 0);
			m_SpecialListView.hideProgress();
		} else {
			showData();
		}

	}

	/**
	 * 获取数据并显示
	 */
	private void showData() {
		// Cleared before the fetch, so stale rows of the previous page are not kept in the backing
		// list.
		commonListEntities.clear();
		m_SpecialListView.hideHint();
		m_SongList = m_Query.getOnePage(currentPage);
		if (m_SongList != null) {
			m_SpecialListView.hideProgress();
			if (m_SongList.size() != 0) {

				// The list gets the same list object that the loop below fills.
				m_SpecialListView.setData(commonListEntities);
				for (int j = 0; j < m_SongList.size(); j++) {
					ShareSongItem shareSongItem = (ShareSongItem) m_SongList
							.get(j);

					List<String> colStrings = new ArrayList<String>();
					colStrings.add(shareSongItem.getM_SongName());
					colStrings.add(shareSongItem.getM_Score() + "");
					colStrings.add(shareSongItem.getM_PlayeTimes() + "");
					// The stored time is in seconds; 1000L makes the product a long, since in int
					// arithmetic any value above 2,147,483 seconds would overflow.
					colStrings.add(CommonUtil.getFormatTime("M.dd",
							shareSongItem.getM_Time() * 1000L));

					SpecialColumnEntity specialColEntity1 = new SpecialColumnEntity();
					specialColEntity1.setImageType(2);

					List<Integer> resId1 = new ArrayList<Integer>();
					// Column 1 gets zero, one or two icons, each added only when its flag equals
					// 1.
					if (shareSongItem.getM_MvFlag() == 1)
						resId1.add(R.drawable.common_mv_flag);
					if (shareSongItem.getM_CompetitorFlag() == 1)
						resId1.add(R.drawable.action);

					specialColEntity1.setResId(resId1);

					SpecialColumnEntity specialColEntity3 = new SpecialColumnEntity();
					specialColEntity3.setImageType(2);

					List<Integer> resId3 = new ArrayList<Integer>();
					// Column 3 gets the crown icon only when the title flag is 1; otherwise its
					// list is empty.
					if (shareSongItem.getM_TitleFlag() == 1)
						resId3.add(R.drawable.icon_crown);

					specialColEntity3.setResId(resId3);

					CommonListEntity commonListEntity = new CommonListEntity();

					commonListEntity.addSpecialColEntity(1, specialColEntity1);
					commonListEntity.addSpecialColEntity(3, specialColEntity3);
					commonListEntity.setDataIndex(shareSongItem
							.getM_DataIndex());
					commonListEntity.setShareSongIndex(shareSongItem
							.getM_ShareSongIndex());
					commonListEntity.setShareSongUrl(shareSongItem.getM_Url());
					commonListEntity.setSongIndex(shareSongItem.getM_SongIndex());
					commonListEntity.setColStrings(colStrings);
					commonListEntities.add(commonListEntity);
				}

				// Totals are read only after a non-empty page; an empty result leaves the previous
				// sizetotalPage.
				sizetotalPage = m_Query.GetPageCount();
				int totalCount = m_Query.GetItemCount();
				m_SpecialListView.setTotalPage(sizetotalPage);
				m_SpecialListView.setCurrentPage(currentPage + 1);
				m_SpecialListView.notifyDataChanged(commonListEntities);
				m_BlockView.setTextCount(totalCount + "");

			} else {
				// Empty result: only the hint is shown; rows were already cleared above.
				m_SpecialListView.showHint("暂无作品");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pending messages and posted retries are dropped so that none is handled after the
		// screen is destroyed.
		m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onMsgNotify(int what) {
		Log.i(TAG, String.format("onMsgNotify %d", what));
		// The top 8 bits carry the message id and the low 24 bits the return value. Example:
		// 0x03000010 gives iwhat 3 and iret 16.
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
		try {
			// The token travels in the data bundle so handleMessage can route the result.
			Bundle bundle = new Bundle();
			bundle.putString("TOKEN", TokenString);

			Message msg = new Message();
			msg.setData(bundle);
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created with the activity on its thread, so callbacks arriving on other threads get their
	 * list and toast work done on this thread.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String TokenString = bundle.getString("TOKEN");

			switch (msg.what) {
			case MSG_ID_DATA_READY:
				if (GET_SHARE_TOKEN.equals(TokenString)) {
					showData();
				} else if (DELETE_SHARE_TOKEN.equals(TokenString)) {
					hideProgress();
					MKToast.makeText_2(ActivityMyWork.this, "删除成功", Toast.LENGTH_SHORT).show();
					// The cache is cleared so showData fetches the page again without the deleted
					// row. Example: with 10 works, index 1 holds one row; after the delete that
					// page would be empty, so the view steps back to index 0.
					m_Query.clearCache();
					if (commonListEntities.size() == 1 && currentPage > 0) {
						currentPage--;
					}
					showData();
				}
				
				break;
			case MSG_ID_ERROR_CODE:
				// The error code is turned into text, and a toast appears only when that text is
				// not blank.
				String strError = UrlControl.GetErrorString(msg.obj
						.toString());
				if (strError.trim().length() > 0) {
					MKToast.makeText_2(ActivityMyWork.this, strError.trim(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_ID_ERROR_STRING:
				MKToast.makeText_2(ActivityMyWork.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();

				break;
			case MSG_ID_RELOAD:
				if (GET_SHARE_TOKEN.equals(TokenString)) {
					// A failed page load calls errorReload, then retries showData after
					// DELAY_TO_RELOAD; onDestroy removes the retry if it is still pending.
					errorReload();
					m_Handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							showData();
						}
					}, DELAY_TO_RELOAD);
				} else if(DELETE_SHARE_TOKEN.equals(TokenString)) {
					// A failed delete is not retried; the progress is closed and errorNoReload is
					// called.
					hideProgress();
					errorNoReload();
				}
				break;
			default:
				break;
			}
		}
	};
}
