/*
 * Shows a paged, two-column list of past events (name and end date), loaded through RankQuery nine
 * rows per page, and opens a detail activity for a tapped row. Loading is asynchronous: RankQuery
 * is built with this activity as its MyListener, and both onMsgNotify overloads repost what they
 * get to m_Handler, so UI work runs on the thread that created the handler. A data-ready message
 * runs showData for currentPage. A null page counts as still loading and shows progress. The
 * arrows and page turns move currentPage within 0..sizetotalPage-1 and render it again.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.dzh.BlockView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.dataservice.RankQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.RankItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

public class ActivityHistoryEventList extends BaseActivity implements MyListener {

	private RankQuery m_Query;
	private List<Object> m_RankList;
	private BlockView blockView;
	private MKSpecialList specialList;
	protected static final String TAG = "ActivityHistoryEventList";

	private final int LIST_PAGE_SIZE = 9;
	private int currentPage = 0, sizetotalPage;

	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that initialises
	 * the activity's fields. Message codes come from MyListener or BaseActivity through
	 * onMsgNotify.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_ERROR_CODE:
				// The int variant of onMsgNotify puts a boxed Integer here, so toString gives its
				// decimal form, which UrlControl then maps to text.
				String strMsg = msg.obj.toString();
				strMsg = UrlControl.GetErrorString(strMsg);
				// An empty mapped string shows no toast.
				if (strMsg.trim().length() > 0)
					MKToast.makeText_2(ActivityHistoryEventList.this, strMsg.trim(), Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_ERROR_STRING:
				MKToast.makeText_2(ActivityHistoryEventList.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_DATA_READY:
				showData();
				break;
			case MSG_ID_RELOAD:
				// Retries by calling showData again after DELAY_TO_RELOAD. If the page is still
				// null then, the progress indicator stays up.
				errorReload();
				// retry loading after 10 seconds
				m_Handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						showData();
					}
				}, DELAY_TO_RELOAD);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_event_list);
		initViews();
		initQuery();

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Resets the shared list-button focus index whenever this screen leaves view.
		GlobalVar.LIST_BTN_FOCUS_INDEX = 0;
	}

	private void initViews() {
		blockView = (BlockView) findViewById(R.id.blockView);
		blockView.setPicFromLocal(R.drawable.event);
		blockView.setTextContent("历史活动");
		specialList = (MKSpecialList) findViewById(R.id.specialList);
		specialList.setColumnCount(2, false);
		specialList.setListParam(R.dimen.px1280, R.dimen.px828);
		specialList.setSelector(R.drawable.yellow_border_view);
		specialList.setTitle("活动名称", "过期时间");

		specialList.setTitleGaps(R.dimen.px40, R.dimen.px43);
		specialList.setColumnWidth(R.dimen.px890);
		specialList.gernate();

		specialList.setOnMItemClickListener(new MKSpecialList.OnMItemClickListener() {

			@Override
            public void onMItemClicked(AdapterView<?> convertView, View view,
                    int position, CommonListEntity entity, long arg3) {
				// Rows were built from m_RankList in order, so the position indexes it directly. It is
				// null while the next page loads.
				if (m_RankList == null) {
					return;
				}
				// The cast assumes every element RankQuery returns is a RankItem, the same
				// assumption showData makes.
				RankItem rankItem = (RankItem) m_RankList.get(position);

				Intent intent = new Intent(ActivityHistoryEventList.this, ActivityHistoryEventDetail.class);
				Bundle bundle = new Bundle();
				bundle.putInt("RankType", rankItem.getM_RankType());
				bundle.putInt("RankId", rankItem.getM_RankId());
				bundle.putString("PicUrl", rankItem.getM_SmallPicUrl());
				bundle.putString("PicMd5", rankItem.getM_SmallPicMd5());
				bundle.putString("EventName", rankItem.getM_RankName());
				bundle.putInt("TotalPeople", rankItem.getM_UserTotal());

				// 得到断秒
				long nsec = rankItem.getM_EndTime();
				// The end time goes out in RankItem's own unit. Only the list display multiplies
				// it by 1000.
				bundle.putLong("EndTime", nsec);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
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

	}

	/**
	 * The lower bound clamps: on page 0, a previous request leaves currentPage at 0 and just hides
	 * the progress spinner.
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

	private void showNext() {
		currentPage++;
		// With sizetotalPage 3 and currentPage 2, the increment gives 3 >= 3, so it reverts to 2.
		// Before any count arrives, sizetotalPage is 0 and paging forward never moves.
		if (currentPage >= sizetotalPage) {
			currentPage--;
			specialList.hideProgress();
		} else {
			Log.i(TAG, "currentPage:" + currentPage);
			showData();
		}
	}

	private void showData() {
		m_RankList = m_Query.getOnePage(currentPage);

		if (m_RankList != null) {
			// The adapter is handed the same list object before refilling, and notifyDataChanged
			// refreshes it once all rows are added.
			commonListEntities.clear();
			specialList.hideProgress();
			specialList.setData(commonListEntities);
			for (int i = 0; i < m_RankList.size(); i++) {
				RankItem rankItem = (RankItem) m_RankList.get(i);
				List<String> strings = new ArrayList<String>();
				strings.add(rankItem.getM_RankName());
				// The end time is multiplied by 1000 before formatting. The 1000L keeps the
				// product in long arithmetic.
				strings.add(CommonUtil.getFormatTime("yyyy年M月dd日", rankItem.getM_EndTime() * 1000L) + "");
				CommonListEntity commonListEntity = new CommonListEntity();

				commonListEntity.setColStrings(strings);
				commonListEntities.add(commonListEntity);// 活动名称

			}
			// The page count is read again on each load because it can change once data has
			// arrived.
			sizetotalPage = m_Query.GetPageCount();
			specialList.setTotalPage(sizetotalPage);
			// The list widget counts pages from 1, while currentPage counts from 0.
			specialList.setCurrentPage(currentPage + 1);
			specialList.notifyDataChanged(commonListEntities);
		} else {
			specialList.showProgress();
		}
	}

	private void initQuery() {
		m_Query = new RankQuery(this, this, 3, LIST_PAGE_SIZE, "");
		// This count may still be 0 here. showData refreshes it when a page arrives.
		sizetotalPage = m_Query.GetPageCount();
		m_RankList = m_Query.getOnePage(currentPage);
		if (m_RankList == null) {
			// A null first page means the data is not loaded yet, so a loading notice goes through
			// the query and the spinner shows.
			m_Query.myControlUART(MyListener.MSG_ID_SHOW_INFO, "loading");
			specialList.showProgress();
		}

		specialList.setData(commonListEntities);

		specialList.setTotalPage(m_Query.GetPageCount());
		specialList.setCurrentPage(currentPage + 1);
	}

	@Override
	protected void onDestroy() {
		// Drops all queued messages and runnables, including the delayed retry.
		m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onMsgNotify(int n) {
		Log.i(TAG, String.format("onMsgNotify %d", n));
		// low 24 bits carry the value, high byte the message type
		int Msg = n & 0xFFFFFF;
		// Example: n = 0x03000010 gives nType 3 and Msg 16, posted as what=3 with a boxed 16.
		int nType = (n & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = nType;
			msg.obj = Msg;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int statusCode, Object response, String requestURL) {
		try {
			Message msg = new Message();
			// The status code doubles as the handler's message type, and the response object is
			// passed through untouched.
			msg.what = statusCode;
			msg.obj = response;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
