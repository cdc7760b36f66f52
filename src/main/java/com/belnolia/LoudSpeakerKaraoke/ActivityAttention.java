/*
 * Shows, in a paged grid, the users that a given user follows, loaded a page at a time through
 * UserQuery. Each loaded page of UserItem objects is copied into AttentionedPeopleEntity objects
 * that feed the grid, the count text and the page indicator. Query results come back through the
 * MyListener callbacks, which repost them to m_Handler; its data-ready case reruns showData. Both
 * the indicator arrows and the grid's page-turn callbacks go through showPre and showNext, which
 * move currentPage and then reload.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.dzh.BlockView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.FixedGridView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKPageIndicator;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UserQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.UserItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.AttentionedPeopleEntity;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

public class ActivityAttention extends BaseActivity implements MyListener {
	private final String TAG = "ActivityAttention";
	
	private List<Object> m_UserList;
	private UserQuery m_Query;

	private BlockView blockView;
	private MKPageIndicator indicator;
	private FixedGridView fixedGridView;
	
	private long m_UserId;
	
	/**
	 * currentPage is zero-based and shown as currentPage + 1; sizetotalPage stays 0 until showData
	 * reads GetPageCount.
	 */
	private int currentPage, sizetotalPage;
	private int totalCount;
	private List<AttentionedPeopleEntity> attentionedPeopleEntities = new ArrayList<AttentionedPeopleEntity>();

	/**
	 * On the first page the decrement gives -1, which is reset to 0 with no reload. From page 2 it
	 * drops to 1 and the page is shown again.
	 */
	private void showPre() {
		currentPage--;
		if (currentPage < 0){
			currentPage = 0;
		}else{
			m_UserList = m_Query.getOnePage(currentPage);
			if (m_UserList != null) {
				showData();
			}
		}
	}

	/**
	 * Example: with 3 pages and currentPage 2, the increment gives 3, which is clamped back to 2
	 * without a reload.
	 */
	private void showNext() {
		currentPage++;
		// Until a page has loaded, sizetotalPage is 0, so this keeps currentPage at 0.
		if (currentPage >= sizetotalPage) {
			currentPage = Math.max(sizetotalPage - 1, 0);
		} else {
			m_UserList = m_Query.getOnePage(currentPage);
			if (m_UserList != null) {
				showData();
			}
		}
	}

	/**
	 * Passed to UserQuery as the number of items per page.
	 */
	private final int LIST_PAGE_SIZE = 12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		// When the intent carries no userId, the list is the signed-in user's, and the title check
		// in initViews picks the own-list string.
		m_UserId = getIntent().getLongExtra("userId", UserUtil.m_UserId);
		// initViews must run first, because initQuery calls showData, which uses the grid, the
		// block view and the indicator.
		initViews();
		initQuery();
		initAdapter();
	}

	private void initViews() {
		indicator = (MKPageIndicator) findViewById(R.id.indicator);
		indicator.setOnArrowClickedListener(new MKPageIndicator.OnArrowClickedListener() {
			
			@Override
			public void onPreClicked() {
				showPre();
				
			}
			
			@Override
			public void onNextClicked() {
				showNext();
				
			}
		});
		blockView = (BlockView) findViewById(R.id.blockView);
		if (m_UserId == UserUtil.m_UserId) {
			blockView.setTextContent(getResources().getString(R.string.my_attention));
		}else {
			blockView.setTextContent(getResources().getString(R.string.his_notice));
		}

		blockView.setPicFromLocal(R.drawable.myspace_attention);
		fixedGridView = (FixedGridView) findViewById(R.id.fixedGridView);
	}
	/**
	初始化适配器
	 */
	private void initAdapter() {
		fixedGridView.genarate(3);
		fixedGridView.setOnMItemClickListener(new FixedGridView.OnMItemClickListener() {

			@Override
			public void onMItemClicked(View view, int location) {
				// location indexes the entities list, which showData fills in the same order as
				// the page's items. The tapped user's id goes to ActivityWorks.
				AttentionedPeopleEntity attentionedPeopleEntityItem = attentionedPeopleEntities
						.get(location);

				Intent intent = new Intent(ActivityAttention.this,ActivityWorks.class);
				intent.putExtra("userId", attentionedPeopleEntityItem.getUserId());
				startActivity(intent);
			}
		});

		fixedGridView.setOnTurnPageListener(new FixedGridView.OnTurnPageListener() {

			@Override
			public void turnPrePage() {
				showPre();
			}

			@Override
			public void turnNextPage() {
				showNext();
			}
		});
	}

	/**
	 * 初始化网络请求
	 */
	private void initQuery() {
		m_Query = new UserQuery(this, this, 1,
									"", LIST_PAGE_SIZE, m_UserId, "");
		// If the first page is not ready yet, this only shows progress, and the grid is filled
		// when the data-ready message arrives.
		showData();
	}

	/**
	 * 填充数据显示在界面中
	 */
	private void showData() {
		// A null page means it is still loading, and message 10 calls this method again. The shown
		// page's entities stay until then, so a click still reaches the item it shows.
		m_UserList = m_Query.getOnePage(currentPage);
		
		if (m_UserList == null) {
			showProgress();
		} else {
			hideProgress();
			
			// An empty page hides progress but leaves the grid, the counts and the indicator as
			// they were.
			if (m_UserList.size() == 0) {
				return;
			}
			// The list is cleared only once a non-empty page is in hand, so it always matches the
			// page currently shown.
			attentionedPeopleEntities.clear();
			for (int i = 0; i < m_UserList.size(); i++) {
				UserItem userItem = (UserItem) m_UserList.get(i);
				AttentionedPeopleEntity attentionedPeopleEntity = new AttentionedPeopleEntity();
				attentionedPeopleEntity.setUserId(userItem.getM_UserId());
				attentionedPeopleEntity.setNickName(userItem.getM_UserName());
				attentionedPeopleEntity.setSongCount(userItem.getM_ShareSongCount() + "");
				attentionedPeopleEntity.setUrl(userItem.getM_PhotoUrl());
				attentionedPeopleEntity.setFlag(userItem.getM_FangleFlag());
				attentionedPeopleEntities.add(attentionedPeopleEntity);
			}
			
			// The page and item counts are read after a page has loaded, so showNext's bound uses
			// the query's latest count.
			sizetotalPage = m_Query.GetPageCount();
			totalCount = m_Query.GetItemCount();

			fixedGridView.fillDataAttention(attentionedPeopleEntities);
			blockView.setText(totalCount + "人");
			indicator.setCurrentPage(currentPage + 1);
			indicator.setTotalPage(sizetotalPage);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops queued messages and the delayed reload so nothing runs during or after teardown.
		m_Handler.removeCallbacksAndMessages(null);
		
		super.onDestroy();
	}

	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_ERROR_CODE: {
				// msg.obj is mapped to text by UrlControl, and a blank result shows no toast.
				String errorStr = UrlControl.GetErrorString(msg.obj.toString());
				if (errorStr.trim().length() > 0) {
					MKToast.makeText_2(ActivityAttention.this, errorStr.trim(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case MSG_ID_ERROR_STRING: {
				String strMsg = msg.obj.toString();
				MKToast.makeText_2(ActivityAttention.this, strMsg, Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_ID_DATA_READY:// 更新UI
				showData();
				break;
				
			// errorReload runs first, then showData retries after DELAY_TO_RELOAD. onDestroy
			// removes that pending runnable.
			case MSG_ID_RELOAD:
				errorReload();
				m_Handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showData();
					}
				}, DELAY_TO_RELOAD);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onMsgNotify(int msg) {
		Log.i(TAG, String.format("onMsgNotify %d", msg));
		// low 24 bits carry the object, the high byte carries the message type
		int arg1 = msg & 0xffffff;
		// Example: 0x0A000005 gives arg1 5 and arg2 10, so the handler receives what 10 with obj 5
		// boxed as an Integer.
		int arg2 = (msg & ~0xffffff) >> 24;
		try {
			Message message = new Message();
			message.what = arg2;
			message.obj = arg1;
			m_Handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onMsgNotify(int what, Object obj, String url) {
		try {
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			m_Handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
