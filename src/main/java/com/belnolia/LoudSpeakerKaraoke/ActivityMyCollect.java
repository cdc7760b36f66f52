/*
 * Lists the current user's collected shared songs from a ShareSongQuery in a four-column paged
 * list, and lets each row be played or deleted from a popup. The queries report back through the
 * two onMsgNotify callbacks, which wrap the action, payload and token into a Message for
 * m_Handler. The handler redraws on data-ready, shows toasts on errors and retries after a delay
 * on reload. The token separates the list load from a delete; a successful delete clears the query
 * cache and returns to page 0. currentPage and sizetotalPage are shared by the page-turn, arrow
 * and handler paths.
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
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyCollect extends BaseActivity implements MyListener{

	protected static final String TAG = "ActivityMyCollect";
	/**
	 * Tokens passed to the queries and returned in the message bundle, so the handler can tell
	 * which request finished.
	 */
	private static final String GET_SHARE_LIST_TOKEN = "get_sharesong_list_token";
	private static final String DELETE_SHARE_TOKEN = "delete_share_token";
	private BlockView blockView;
	private MKSpecialList specialList;
	private ShareSongQuery m_Query;
	/**
	 * Created on the first delete and reused for later deletes.
	 */
	private ShareSongInfoQuery m_ShareSongInfoQuery;

	/**
	 * 自定义List里每一页存放数量
	 */
	private final int LIST_PAGE_SIZE = 9;

	/**
	 * 自定义List当前页数
	 */
	private int currentPage = 0;

	/**
	 * 自定义List总页数
	 */
	private int sizetotalPage;

	/**
	 * 收藏数据集合
	 */

	private List<Object> m_SongList;

	/**
	 * Shared with the widget through setData; showData clears and refills this same list.
	 */
	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newest_upload);
		setId(MKActivityManager.FormID_ActivityMyCollect);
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
		blockView.setPicFromLocal(R.drawable.icon_my_collect);
		blockView.setTextContent("我的收藏");
		specialList = (MKSpecialList) findViewById(R.id.specialList);
		specialList.setSelector(R.drawable.yellow_border_view);
		specialList.setColumnCount(4, false);
		specialList.setListParam(R.dimen.px1280, R.dimen.px828);
		specialList.setTitle(new String[] { "歌曲名称", "昵称", "成绩", "人气" });
		specialList.setTitleGaps(R.dimen.px45, R.dimen.px33, R.dimen.px301, R.dimen.px109);
		specialList.setColumnWidth(R.dimen.px460, R.dimen.px375, R.dimen.px172);
		// Column index 1 is the same index that showData uses in addSpecialColEntity for the flag
		// icons.
		specialList.setSpecialColumn(1, 2);
		specialList.gernate();
		// Page turns and arrow clicks both go through showPre and showNext, so they share the same
		// bounds checks.
		specialList.setTurnPageListener(new MKSpecialList.TurnPageListener() {

			@Override
			public void turnPrePage() {
				showPre();
			}

			@Override
			public void turnNextPage() {
				showNext();
			}
		});
		specialList.setOnArrowClickedListener(new MKSpecialList.OnArrowClickedListener() {

			@Override
			public void onPreClicked() {
				showPre();
			}

			@Override
			public void onNextClicked() {
				showNext();
			}
		});
		// One popup serves every row; its item listener is replaced on each row click, so the
		// chosen action applies to the row clicked last.
		final OptionsPopupWindow optionsPopupWindow = new OptionsPopupWindow(this);
		optionsPopupWindow.setItemText("播放", "删除");
		specialList.setOnMItemClickListener(new MKSpecialList.OnMItemClickListener() {

			@Override
			public void onMItemClicked(AdapterView<?> parent, final View view, int position, final CommonListEntity entity,
					long id) {
				// Looked up by position in commonListEntities, which is the list the widget was
				// given.
				final CommonListEntity commonListEntity = commonListEntities.get(position);
				optionsPopupWindow.show(view);
				optionsPopupWindow.setOnItemClickListener(new OptionsPopupWindow.OnItemClickListener() {

					@Override
					public void onItemClicked(int clickedposition) {
						switch (clickedposition) {
						case 0:
							// The play option (index 0) passes the row's share URL, song index and
							// share index to the player, tagged with this screen's form ID.
							IMKPlayerInterface.PlayKKSelectSong(MKActivityManager.FormID_ActivityMyCollect, ActivityMyCollect.this, commonListEntity.getShareSongUrl(), commonListEntity.getSongIndex(), commonListEntity.getShareSongIndex());
							break;
						case 1:
							if (m_ShareSongInfoQuery == null) {
								m_ShareSongInfoQuery = new ShareSongInfoQuery(ActivityMyCollect.this, ActivityMyCollect.this, DELETE_SHARE_TOKEN);
							}
							// The progress indicator stays up until the handler gets the
							// data-ready message with DELETE_SHARE_TOKEN.
							showProgress();
							m_ShareSongInfoQuery.m_DeleteCollect(commonListEntity.getShareSongIndex());
							break;
						}

					}
				});
			}
		});

		
	}

	/**
	 * 显示上一页
	 */
	private void showPre() {
		currentPage--;
		if (currentPage < 0) {
			currentPage = 0;
			specialList.hideProgress();
		} else {
			Log.i(TAG, "currentPage:" + currentPage);
			showData();
		}
	}

	/**
	 * 显示下一页
	 */
	private void showNext() {
		currentPage++;
		Log.i(TAG, "currentPage:" + currentPage);
		// Example: with 3 pages and on page 2, the increment gives 3, which is reset to 2, and
		// only the progress is hidden.
		if (currentPage >= sizetotalPage) {
			currentPage = Math.max(sizetotalPage - 1, 0);
			specialList.hideProgress();
		} else {
			showData();
		}
	}

	/**
	 * 初始化Query
	 */
	private void initQuery() {
		// The query takes this activity, which implements MyListener, together with
		// GET_SHARE_LIST_TOKEN, so load results come back through onMsgNotify.
		m_Query = new ShareSongQuery(this, this, 7, "", 9, UserUtil.m_UserId, 0, 0, GET_SHARE_LIST_TOKEN);
		m_SongList = m_Query.getOnePage(currentPage);
		// A null page means the data is not loaded yet; a loading notice and a spinner are shown,
		// and the page is drawn when the data-ready message arrives.
		if (m_SongList == null) {
			m_Query.myControlUART(MyListener.MSG_ID_SHOW_INFO, "loading");
			specialList.showProgress();
		}
		// The widget is bound to the shared list and given its page numbers before any data
		// exists.
		specialList.setData(commonListEntities);
		specialList.setTotalPage(m_Query.GetPageCount());
		specialList.setCurrentPage(currentPage + 1);
		if (m_SongList != null) {
			showData();
		}
	}

	/**
	 * 展示数据
	 */
	private void showData() {
		m_SongList = m_Query.getOnePage(currentPage);
		specialList.hideHint();
		// Null means the page is still loading, so only the spinner is shown; the data-ready
		// message calls showData again.
		if (m_SongList == null) {
			specialList.showProgress();
		} else {
			commonListEntities.clear();
			specialList.hideProgress();
			// An empty page shows the no-favorites hint, and commonListEntities is left empty.
			if (m_SongList.size() == 0) {
				specialList.showHint("暂无收藏");
			} else {
				specialList.setData(commonListEntities);
				for (int i = 0; i < m_SongList.size(); i++) {
					ShareSongItem shareSongItem = (ShareSongItem) m_SongList.get(i);
					List<String> strings = new ArrayList<String>();
					strings.add(shareSongItem.getM_SongName());
					strings.add(shareSongItem.getM_NickName());
					strings.add(shareSongItem.getM_Score() + "");
					strings.add(shareSongItem.getM_PlayeTimes() + "");
					SpecialColumnEntity specialColumnEntity = new SpecialColumnEntity();
					specialColumnEntity.setImageType(2);
					List<Integer> resIds = new ArrayList<Integer>();
					// The MV icon and then the action icon are added when the item's flags equal
					// 1; if neither flag is set, the icon list stays empty.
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
					commonListEntity.setShareSongIndex(shareSongItem.getM_ShareSongIndex());
					commonListEntity.setShareSongUrl(shareSongItem.getM_Url());
					commonListEntity.setColStrings(strings);
					commonListEntities.add(commonListEntity);
				}
				sizetotalPage = m_Query.GetPageCount();
				int totalCount = m_Query.GetItemCount();
				specialList.setTotalPage(sizetotalPage);
				specialList.setCurrentPage(currentPage + 1);
				specialList.notifyDataChanged(commonListEntities);
				// Shows the total number of collected songs in the header block.
				blockView.setTextCount(totalCount+"");
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		// Removes pending messages and the delayed reload runnable, so they cannot run after
		// destroy.
		m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private Handler m_Handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			// The token exists only for messages from the three-argument onMsgNotify; the
			// one-argument form attaches no bundle, so getData gives an empty bundle and the token
			// is null.
			String token = msg.getData().getString("token");
			switch (msg.what){
			
            case MSG_ID_ERROR_CODE:
            	// obj carries an error code; the looked-up text is shown only if it is not blank.
            	String errMsg = UrlControl.GetErrorString(msg.obj.toString());
                if(errMsg.trim().length() > 0) {
                    MKToast.makeText_2(ActivityMyCollect.this, errMsg.trim(), Toast.LENGTH_SHORT).show();
                }
            	break;
            case MSG_ID_ERROR_STRING:
            	MKToast.makeText_2(ActivityMyCollect.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            	break;
			case MSG_ID_DATA_READY:
				if (GET_SHARE_LIST_TOKEN.equals(token)) {
					showData();
				} else if (DELETE_SHARE_TOKEN.equals(token)) {
					hideProgress();
					MKToast.makeText_2(ActivityMyCollect.this, "删除成功", Toast.LENGTH_SHORT).show();
					// The cache is cleared and the list reloads from page 0, so the removed row
					// and the new counts show.
					m_Query.clearCache();
					currentPage = 0;
					showData();
				}
				break;
			case MSG_ID_RELOAD:
				if (GET_SHARE_LIST_TOKEN.equals(token)) {
					// On a reload for the list token, errorReload runs and showData is tried again
					// after DELAY_TO_RELOAD.
					errorReload();
					m_Handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							showData();
						}
					}, DELAY_TO_RELOAD);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onMsgNotify(int req) {
        Log.i(TAG, String.format("onMsgNotify %d", req));
        // The top 8 bits hold the action and the low 24 bits hold the payload. Example: req
        // 0x02000010 gives action 2 and prop 16, and prop goes into msg.obj as an Integer.
        int prop = req & 0x00ffffff;
        int action = (req & 0xff000000) >> 24;
		try {
            Message msg = new Message();
            msg.what = action;
            msg.obj = prop;
            // Hands the message to m_Handler, whose handleMessage does all the UI work.
            m_Handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
	}
	
	@Override
	public void onMsgNotify(int action, Object obj, String token) {
		try {
            Message msg = new Message();
            msg.what = action;
            msg.obj = obj;
            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            msg.setData(bundle);
            m_Handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

}
