/*
 * Shows one song category, chosen by the SONG_CATEGORY_TYPE extra, as a paged list of 9 songs with
 * a header giving its icon, title and song count. initQuery maps the category to a SongQuery type
 * and reads page and item counts. showData then turns the current page of SongItem objects into
 * CommonListEntity rows. The activity is the query's MyListener: onMsgNotify hands notifications
 * to m_Handler, which shows error toasts or reruns showData when data is ready.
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
import com.belnolia.LoudSpeakerKaraoke.dataservice.SongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;
import com.belnolia.utils.MKLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲分类Activity
 */

public class ActivitySongCategory extends BaseActivity implements MyListener {
	/**
	 * @Fields categoryType : 歌曲分类类型
	 * */
	private int categoryType = -1;
	/**
	 * @Fields specialList : 特殊歌曲列表
	 * */
	private MKSpecialList specialList;

	/**
	 * @Fields m_Query : 数据查询引擎
	 * */
	private SongQuery m_Query;

	/**
	 * @Fields m_SongList : 查询结果集合
	 * */
	private List<Object> m_SongList;

	/**
	 * @Fields currentPage : 当前列表页索引
	 * */
	private int currentPage = 0;
	/**
	 * @Fields LIST_PAGE_SIZE : 当前列表页长度 *
	 */
	private final int LIST_PAGE_SIZE = 9;

	/**
	 * @Fields sizetotalPage ：当前一共多少页
	 */
	private int sizetotalPage;

	/**
	 * @Fields sizePerPage ：每一页显示多少条数据
	 */
	private int sizePerPage;

	/**
	 * @Fields blockView ：分类的头部标题
	 */
	private BlockView blockView;

	/**
	 * @Fields areadyView：队列头部标题
	 */
	private AreadyView areadyView;

	protected static final String TAG = "ActivitySongCategory";

	/**
	 * @Fields commonListEntities :列表的属性集合
	 */
	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_song_category);
		// -1 when the extra is absent, which matches no case in initViews or initQuery.
		categoryType = getIntent().getIntExtra("SONG_CATEGORY_TYPE",
				-1);
		initViews();
		// initViews runs first since initQuery writes the total to blockView and the page count to
		// specialList.
		initQuery(categoryType);
		MKLog.debug(TAG + "onCreate");
	}

	@Override
	protected void onDestroy() {
		MKLog.debug(TAG + "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Held at 1 while this screen is resumed and set back to 0 in onStop; the broadcast goes
		// out on every resume, including returns from other screens.
		GlobalVar.LIST_BTN_FOCUS_INDEX = 1;
		sendBroadcast(new Intent("aready.view.refresh.action"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		MKLog.debug(TAG + "onStop");
		GlobalVar.LIST_BTN_FOCUS_INDEX = 0;
	}

	private void initViews() {
		blockView = (BlockView) findViewById(R.id.blockView);
		areadyView = (AreadyView) findViewById(R.id.aready_view);

		// Categories 3 to 8 each set the header icon, title and form id; any other value leaves
		// the header unset.
		switch (categoryType) {
		case 3:
			blockView.setPicFromLocal(R.drawable.history);
			blockView.setTextContent("点歌历史");
			setId(MKActivityManager.FormID_ActivitySongCategory_history);
			break;
		case 4:
			blockView.setPicFromLocal(R.drawable.child);
			blockView.setTextContent("儿童");
			setId(MKActivityManager.FormID_ActivitySongCategory_child);
			break;
		case 5:
			blockView.setPicFromLocal(R.drawable.opera);
			blockView.setTextContent("京剧");
			setId(MKActivityManager.FormID_ActivitySongCategory_opera);
			break;
		case 6:
			blockView.setPicFromLocal(R.drawable.red);
			blockView.setTextContent("红歌");
			setId(MKActivityManager.FormID_ActivitySongCategory_revolution);
			break;
		case 7:
			blockView.setPicFromLocal(R.drawable.folk);
			blockView.setTextContent("民歌");
			setId(MKActivityManager.FormID_ActivitySongCategory_folk);
			break;
		case 8:
			blockView.setPicFromLocal(R.drawable.local);
			blockView.setTextContent("本地歌曲");
			setId(MKActivityManager.FormID_ActivitySongCategory_local);
			break;
		default:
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
		currentPage--;
		// Before the first page the index is clamped to 0 and the list's progress is hidden
		// instead of reloading.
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
		// E.g. with 4 pages, page 3 becomes 4 and is pulled back to max(3, 0) = 3 with progress
		// hidden.
		if (currentPage >= sizetotalPage) {
			currentPage = Math.max(sizetotalPage - 1, 0);
			specialList.hideProgress();
		} else {
			Log.i(TAG, "currentPage:" + currentPage);

			m_SongList = m_Query.getOnePage(currentPage);

			// A null page draws nothing here; a later MSG_ID_DATA_READY runs showData for the
			// already advanced currentPage.
			if (m_SongList != null) {
				showData();
			}

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		Message m = Message.obtain();
		Bundle b = new Bundle();
		MKLog.debug("Activity dispatchKeyEvent keyCode = "
				+ keyEvent.getKeyCode());
		boolean ret = false;

		// Back is handled on key down by finishing the activity and consuming the event; every
		// other key goes through normal dispatch.
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
				&& keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			MKLog.debug("dispatchKeyEvent keyback");
			this.finish();
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(keyEvent);
		}

		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// D-pad left is consumed to pull focus into the list when it lacks focus; otherwise the
		// key falls through to default handling.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (!specialList.isListHasFoucus()) {
				specialList.requestFocus();
				return ret;
			}
		}

		ret = super.onKeyDown(keyCode, event);

		return ret;
	}

	private void showData() {
		m_SongList = m_Query.getOnePage(currentPage);
		// An empty page shows the 暂无数据！ hint. A null page still hands the query to the list and
		// clears its rows, then only hides progress, leaving the list empty until data arrives.
		if (m_SongList != null && m_SongList.size() == 0) {
			specialList.showHint("暂无数据！");
		} else {
			specialList.setQuery(m_Query);
			commonListEntities.clear();
			// The same list object is cleared, passed here, refilled below and passed again to
			// notifyDataChanged.
			specialList.setData(commonListEntities);
			if (m_SongList != null && m_SongList.size() != 0) {
				for (int i = 0; i < m_SongList.size(); i++) {
					SongItem item = (SongItem) m_SongList.get(i);

					List<String> strings = new ArrayList<String>();
					strings.add(item.getM_SongName());
					strings.add(item.getM_SingerName());

					CommonListEntity commonListEntity = new CommonListEntity();
					// Each row keeps the song's data index next to the song and singer names shown
					// in the two text columns; page numbers shown are 1-based.
					commonListEntity.setDataIndex(item.getM_DataIndex());
					commonListEntity.setColStrings(strings);
					commonListEntities.add(commonListEntity);
				}
				specialList.setCurrentPage(currentPage + 1);
				specialList.notifyDataChanged(commonListEntities);
			} else {
				specialList.hideProgress();
			}
		}

	}

	private void initQuery(int p) {
		// Category to query type: 4 → 3, 5 → 4, 6 → 5, 7 → 6. Categories 3 and 8 first build a
		// type-3 query and fetch its page 0, discard the result, then keep a type-2 or type-7
		// query; both queries get this activity as listener.
		switch (p) {
		case 3:
			m_Query = new SongQuery(ActivitySongCategory.this, this, 3, "",
					LIST_PAGE_SIZE, 0, "");
			m_Query.getOnePage(0);
			m_Query = new SongQuery(ActivitySongCategory.this, this, 2, "",
					LIST_PAGE_SIZE, 0, "");
			break;
		case 4:
			m_Query = new SongQuery(ActivitySongCategory.this, this, 3, "",
					LIST_PAGE_SIZE, 0, "");
			break;
		case 5:
			m_Query = new SongQuery(ActivitySongCategory.this, this, 4, "",
					LIST_PAGE_SIZE, 0, "");
			break;
		case 6:
			m_Query = new SongQuery(ActivitySongCategory.this, this, 5, "",
					LIST_PAGE_SIZE, 0, "");
			break;
		case 7:
			m_Query = new SongQuery(ActivitySongCategory.this, this, 6, "",
					LIST_PAGE_SIZE, 0, "");
			break;
		case 8:
			m_Query = new SongQuery(ActivitySongCategory.this, this, 3, "",
					LIST_PAGE_SIZE, 0, "");
			m_Query.getOnePage(0);
			m_Query = new SongQuery(ActivitySongCategory.this, this, 7, "",
					LIST_PAGE_SIZE, 0, "");
			break;
		default:
			break;

		}

		// Counts come from the query kept last; the item total becomes the header's count text.
		sizetotalPage = m_Query.GetPageCount();
		int totalCount = m_Query.GetItemCount();
		specialList.setTotalPage(sizetotalPage);

		blockView.setTextCount(totalCount + "");

		showData();
	}

	@Override
	public void onMsgNotify(int nCommand) {
		Log.i(TAG, String.format("onMsgNotify %d", nCommand));
		// The low 24 bits become the message object and the top byte the message id; e.g.
		// 0x03000005 gives what 3 and obj 5. The shift is arithmetic, so a top byte of 0x80 or
		// more yields a negative id (0x80 → -128).
		int nMsg = nCommand & 0x00ffffff;
		int nHiBit = nCommand & 0xff000000;
		nHiBit >>= 24;
		try {
			Message msg = new Message();
			msg.what = nHiBit;
			msg.obj = nMsg;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 消息处理
	private Handler m_Handler = new Handler() {
		// The handler is created with the activity, so messages run on its UI thread, where
		// showData and the toasts touch views.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_ERROR_CODE:
				String strMsg = UrlControl.GetErrorString(msg.obj.toString());
				// Error codes are turned into text by UrlControl.GetErrorString and shown only
				// when non-blank after trimming.
				if (strMsg.trim().length() > 0) {
					MKToast.makeText_2(ActivitySongCategory.this, strMsg.trim(), Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_ID_ERROR_STRING:
				MKToast.makeText_2(ActivitySongCategory.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_DATA_READY:
				// Data becoming ready reloads whatever page currentPage points at.
				showData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onMsgNotify(int what, Object obj, String token) {
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
