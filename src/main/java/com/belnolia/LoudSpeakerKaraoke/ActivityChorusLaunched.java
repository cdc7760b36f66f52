/*
 * Shows one user's launched chorus songs as a paged three-column list (song name, chorus count,
 * popularity), fed by a ShareSongQuery whose getOnePage returns a page, or null while the page is
 * not available. Query results and errors come in through the two MyListener callbacks. Those
 * callbacks repackage them as Messages for m_Handler, so list updates run in handleMessage.
 * m_Handler tells list loads from delete results by the token string stored in the message bundle.
 * When the shown user is the signed-in user, tapping a row opens a play/delete popup; for anyone
 * else it plays the song directly.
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
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

public class ActivityChorusLaunched extends BaseActivity implements MyListener {
	/**
	 * Tokens given to the list query and the delete query; m_Handler compares against them to
	 * route DATA_READY and RELOAD messages.
	 */
	private static final String DELETE_SHARE_TOKEN = "delete_share_token";
	private static final String GET_SHARESONG_LIST_TOKEN = "get_sharesong_list_token";
	protected static final String TAG = "ActivityChorusLaunched";
	/** 我发起的合唱的名字和总数的布局 */
	private BlockView blockView;
	/** 列表控件 */
	private MKSpecialList specialList;
	/** 当前页数 */
	private int currentPage = 0;
	/** 单页显示条数 */
	private int LIST_PAGE_SIZE = 9;
	/** 总页数 */
	private int pageCount;

	private ShareSongQuery m_Query;
	private List<Object> m_SongList;
	private long m_UserId;

	/** 列表条目实体 */
	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();

	private ShareSongInfoQuery m_ShareSongInfoQuery;
	/** 总条目数 */
	private int totalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_own_song);
		setId(MKActivityManager.FormID_ActivityChorusLaunched);
		// Without the extra this falls back to the signed-in user's id, so the activity shows the
		// user's own choruses; comparing m_UserId with UserUtil.m_UserId later decides the title
		// and the click behaviour.
		m_UserId = getIntent().getLongExtra("userId", UserUtil.m_UserId);
		// initViews must run first because initQuery may call specialList.showProgress.
		initViews();
		initQuery();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Resets the shared list focus index to 0 whenever the activity stops.
		GlobalVar.LIST_BTN_FOCUS_INDEX = 0;
	}

	private void initViews() {
		blockView = (BlockView) findViewById(R.id.blockView);
		blockView.setPicFromLocal(R.drawable.icon_hechang);
		if (m_UserId == UserUtil.m_UserId) {
			blockView.setTextContent("我发起的合唱");
		} else {
			blockView.setTextContent("TA发起的合唱");
		}

		specialList = (MKSpecialList) findViewById(R.id.specialList);
		specialList.setSelector(R.drawable.yellow_border_view);
		specialList.setColumnCount(3, false);
		specialList.setIconViewType(0);
		specialList.setListParam(R.dimen.px1280, R.dimen.px828);
		specialList.setTitle("歌曲名称", "接唱数", "人气");
		specialList.setTitleGaps(R.dimen.px50, R.dimen.px26, R.dimen.px180);
		specialList.setColumnWidth(R.dimen.px700, R.dimen.px280,
				R.dimen.px280);
		specialList.gernate();

		final OptionsPopupWindow optionsPopupWindow = new OptionsPopupWindow(
				this);
		optionsPopupWindow.setItemText("播放", "删除");

		specialList
				.setOnMItemClickListener(new MKSpecialList.OnMItemClickListener() {
					@Override
					public void onMItemClicked(AdapterView<?> parent,
							View view, int position, CommonListEntity obj,
							long id) {
						// Held as final so the popup callback below acts on the row that was
						// tapped.
						final CommonListEntity commonListEntity = commonListEntities
								.get(position);
						if (m_UserId == UserUtil.m_UserId) {
							optionsPopupWindow.show(view);
							// The popup listener is replaced on every row click, so a choice
							// always applies to the most recently tapped row.
							optionsPopupWindow
									.setOnItemClickListener(new OptionsPopupWindow.OnItemClickListener() {

										@Override
										public void onItemClicked(
												int clickedposition) {
											switch (clickedposition) {
											case 0: // 播放
												IMKPlayerInterface
														.PlayKKSelectSong(
																MKActivityManager.FormID_ActivityChorusLaunched,
																ActivityChorusLaunched.this,
																commonListEntity
																		.getShareSongUrl(),
																commonListEntity
																		.getSongIndex(),
																commonListEntity
																		.getShareSongIndex());
												break;
											case 1: // 删除
												// The delete query is created on first use and then
												// reused; its results come back tagged with
												// DELETE_SHARE_TOKEN.
												if (m_ShareSongInfoQuery == null) {
													m_ShareSongInfoQuery = new ShareSongInfoQuery(
															ActivityChorusLaunched.this,
															ActivityChorusLaunched.this,
															DELETE_SHARE_TOKEN);
												}
												m_ShareSongInfoQuery
														.m_Delete(commonListEntity
																.getShareSongIndex());
												// The progress indicator stays until m_Handler
												// receives DATA_READY or RELOAD carrying the delete
												// token.
												showProgress();
												break;
											}

										}
									});

						} else {
							// Other users' choruses offer no delete option, so a tap plays the
							// song at once, passing its name, share url and the singer's nickname.
							IMKPlayerInterface.PlayMyTogetherSong(getId(),
									ActivityChorusLaunched.this,
									commonListEntity.getSongIndex(),
									commonListEntity.getSongName(),
									commonListEntity.getShareSongIndex(),
									commonListEntity.getShareSongUrl(),
									commonListEntity.getUserName());
						}

					}
				});

		specialList.setTurnPageListener(new MKSpecialList.TurnPageListener() {

			@Override
			public void turnPrePage() {
				// Going back from page 0 gives -1, which is clamped back to 0 and only hides the
				// list progress; nothing is reloaded.
				currentPage--;
				if (currentPage < 0) {
					currentPage = 0;
					specialList.hideProgress();
				} else {
					showData();
					Log.i(TAG, "currentPage:" + currentPage);
				}
			}

			@Override
			public void turnNextPage() {
				// showData asks the query for the new index; if getOnePage returns null, the rows
				// on screen stay as they are.
				currentPage++;
				showData();
				Log.i(TAG, "currentPage:" + currentPage);
			}

		});

		specialList.setOnArrowClickedListener(new MKSpecialList.OnArrowClickedListener() {

			@Override
			public void onPreClicked() {
				// Same paging rule as turnPrePage, applied to the arrow buttons.
				currentPage--;
				if (currentPage < 0) {
					currentPage = 0;
					specialList.hideProgress();
				} else {
					showData();
					Log.i(TAG, "currentPage:" + currentPage);
				}
			}

			@Override
			public void onNextClicked() {
				currentPage++;
				showData();
				Log.i(TAG, "currentPage:" + currentPage);
			}
		});

	}

	/**
	 * Rebuilds the visible rows from the query's current page. A null page changes nothing, and
	 * showData runs again when DATA_READY arrives. An empty page shows the empty-list hint instead
	 * of rows.
	 */
	private void showData() {
		specialList.hideHint();
		m_SongList = m_Query.getOnePage(currentPage);
		if (m_SongList != null) {
			commonListEntities.clear();
			specialList.hideProgress();
			if (m_SongList.size() != 0) {
				// The same list object is handed to the widget before it is filled;
				// notifyDataChanged after the loop makes the widget show the new rows.
				specialList.setData(commonListEntities);
				for (int i = 0; i < m_SongList.size(); i++) {
					ShareSongItem shareSongItem = (ShareSongItem) m_SongList
							.get(i);

					List<String> list = new ArrayList<String>();

					// Column order must match the titles set in initViews: name, chorus count,
					// play count.
					list.add(shareSongItem.getM_SongName());
					list.add(shareSongItem.getM_Chours() + "");
					list.add(shareSongItem.getM_PlayeTimes() + "");

					CommonListEntity commonListEntity = new CommonListEntity();
					commonListEntity.setColStrings(list);
					commonListEntity.setDataIndex(shareSongItem
							.getM_DataIndex());

					commonListEntity.setShareSongIndex(shareSongItem
							.getM_ShareSongIndex());
					commonListEntity
							.setShareSongUrl(shareSongItem.getM_Url());
					commonListEntity
							.setSongIndex(shareSongItem.getM_SongIndex());

					commonListEntity
							.setSongName(shareSongItem.getM_SongName());
					commonListEntity.setUserName(shareSongItem.getM_NickName());

					commonListEntities.add(commonListEntity);
				}
				// Totals are read only once a non-empty page is in hand.
				pageCount = m_Query.GetPageCount();
				totalCount = m_Query.GetItemCount();
				blockView.setTextCount(totalCount + "");
				specialList.setTotalPage(pageCount);
				// The widget counts pages from 1, so index 0 is shown as page 1.
				specialList.setCurrentPage(currentPage + 1);
				specialList.notifyDataChanged(commonListEntities);
			} else {
				specialList.showHint("暂无作品");
			}
		}
	}

	private void initQuery() {
		m_Query = new ShareSongQuery(this, this,
				6,
				"", LIST_PAGE_SIZE, m_UserId,
				0, 0, GET_SHARESONG_LIST_TOKEN);

		pageCount = m_Query.GetPageCount();
		m_SongList = m_Query.getOnePage(currentPage);
		// A null page means it still has to be fetched, so the list shows progress until
		// DATA_READY leads to showData.
		if (m_SongList == null) {
			specialList.showProgress();
			m_Query.myControlUART(MyListener.MSG_ID_SHOW_INFO,
					"loading");
		}
	}

	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Messages from the one-argument onMsgNotify carry no bundle, so the token is null and
			// neither the reload branch nor the data-ready branch matches them.
			String token = msg.getData().getString("token");
			switch (msg.what) {
			case MSG_ID_ERROR_CODE:
				String errStrInfo = UrlControl.GetErrorString(msg.obj
						.toString());
				if (errStrInfo.trim().length() > 0)
					MKToast.makeText_2(ActivityChorusLaunched.this,
							errStrInfo.trim(), Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_ERROR_STRING:
				MKToast.makeText_2(ActivityChorusLaunched.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_RELOAD:
				// A failed list load retries showData after DELAY_TO_RELOAD; a failed delete only
				// ends the progress indicator.
				if (GET_SHARESONG_LIST_TOKEN.equals(token)) {
					errorReload();
					m_Handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showData();
						}
					}, DELAY_TO_RELOAD);
				} else if (DELETE_SHARE_TOKEN.equals(token)) {
					hideProgress();
					errorNoReload();
				}

				break;
			case MSG_ID_DATA_READY:
				if (GET_SHARESONG_LIST_TOKEN.equals(token)) {
					showData();
				} else if (DELETE_SHARE_TOKEN.equals(token)) {
					hideProgress();
					MKToast.makeText_2(ActivityChorusLaunched.this, "删除成功",
							Toast.LENGTH_SHORT).show();
					// The cache is cleared before showData so the current page is requested again
					// instead of being read from what was held.
					m_Query.clearCache();
					showData();
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops pending messages and the delayed reload runnable, so showData cannot run after the
		// activity is destroyed.
		m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onMsgNotify(int notifyValue) {
		Log.i(TAG, String.format("onMsgNotify %d", notifyValue));
		// The low 24 bits carry the info and the top byte the message type; for example,
		// 0x03000010 gives type 3 and info 16.
		int msgInfo = (notifyValue & 0X00FFFFFF);

		int msgType = (notifyValue & 0XFF000000) >> 24;

		try {
			Message msg = new Message();
			msg.what = msgType;
			msg.obj = msgInfo;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int payLoad, Object data, String token) {
		try {
			// The token goes into the bundle so handleMessage can tell list loads from delete
			// results.
			Bundle bundle = new Bundle();
			bundle.putString("token", token);

			Message msg = new Message();
			msg.what = payLoad;
			msg.obj = data;
			msg.setData(bundle);
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
