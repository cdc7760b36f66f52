/*
 * Shows recommended shared songs in a paged grid, loaded through a ShareSongQuery whose getOnePage
 * returns null until a page is available. Arrow clicks on the page indicator and page turns on the
 * grid both go to showPre and showNext. Those methods move currentPage and then show that page, or
 * show progress if it has not loaded. Query callbacks become Messages for m_Handler, which either
 * shows the data or schedules a delayed retry, without looking at tokens. Tapping a grid cell
 * plays that recommendation's share song.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.dzh.BlockView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.FixedGridView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKPageIndicator;
import com.belnolia.LoudSpeakerKaraoke.dataservice.ShareSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.ShareSongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.ClassicRecommendEntity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

public class ActivityClassicRecommend extends BaseActivity implements MyListener {

	private final String TAG = "ActivityClassicRecommend";
	private MKPageIndicator indicator;
	private BlockView blockView;
	private FixedGridView fixedGridView;
	/**
	 * Cells of the current page, rebuilt by showData and indexed by grid position on click.
	 */
	private List<ClassicRecommendEntity> classicRecommendEntities;
	private ShareSongQuery m_Query;
	private List<Object> m_SongList;

	private final int LIST_PAGE_SIZE = 12;
	private int currentPage = 0;
	/**
	 * Stays 0 until the first non-empty page is shown, which keeps showNext at page 0 before then.
	 */
	private int sizetotalPage;
	private int totalCount;

	public ActivityClassicRecommend() {
		classicRecommendEntities = new ArrayList<ClassicRecommendEntity>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classic_recommend);
		initViews();
		initQuery();
		initFixedGridView();
	}

	private void initViews() {
		indicator = (MKPageIndicator) findViewById(R.id.indicator);
		blockView = (BlockView) findViewById(R.id.blockView);
		blockView.setTextContent(getResources().getString(
				R.string.classic_recommend));
		blockView.setPicFromLocal(R.drawable.classic_recommend);

		fixedGridView = (FixedGridView) findViewById(R.id.fixedGridView);

		indicator
				.setOnArrowClickedListener(new MKPageIndicator.OnArrowClickedListener() {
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

	private void initFixedGridView() {
		fixedGridView.genarate(2);
		fixedGridView
				.setOnMItemClickListener(new FixedGridView.OnMItemClickListener() {
					@Override
					public void onMItemClicked(View view, int position) {
						final ClassicRecommendEntity classicRecommendEntity = classicRecommendEntities
								.get(position);
						IMKPlayerInterface.PlayKKSelectSong(
								MKActivityManager.FormID_ActivityClassicRecommend,
								ActivityClassicRecommend.this,
								classicRecommendEntity.getShareSongUrl(),
								classicRecommendEntity.getSongIndex(),
								classicRecommendEntity.getShareSongIndex());
					}
				});

		fixedGridView
				.setOnTurnPageListener(new FixedGridView.OnTurnPageListener() {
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
	 * Going back from page 0 is clamped to 0 and nothing is reloaded. Otherwise showData runs even
	 * if the page is still loading: it does nothing for a null page, and the progress shown here
	 * is cleared when DATA_READY later calls showData.
	 */
	private void showPre() {
		currentPage--;
		if (currentPage < 0) {
			currentPage = 0;
		} else {
			m_SongList = m_Query.getOnePage(currentPage);
			if (m_SongList == null) {
				showProgress();
			}
			showData();
		}
	}

	/**
	 * Stops at the last known page. With sizetotalPage 3 and currentPage 2, the step to 3 is
	 * clamped back to 2. Before any page has loaded, sizetotalPage is 0 and max(-1, 0) keeps the
	 * index at 0.
	 */
	private void showNext() {
		currentPage++;
		Log.i(TAG, "currentPage:" + currentPage);
		if (currentPage >= sizetotalPage) {
			currentPage = Math.max(sizetotalPage - 1, 0);
			hideProgress();
		} else {
			m_SongList = m_Query.getOnePage(currentPage);
			if (m_SongList == null) {
				showProgress();
			} else {
				showData();
			}
		}
	}

	private void initQuery() {
		// User id 0L and an empty token are passed; this activity's handler never reads tokens.
		m_Query = new ShareSongQuery(this, this,
				3,
				"", LIST_PAGE_SIZE, 0L,
				0, 0, "");
		m_SongList = m_Query.getOnePage(currentPage);
		if (m_SongList == null) {
			showProgress();
		}
	}

	/**
	 * Null or empty pages leave the previous cells and counts on screen; only a non-empty page
	 * replaces them.
	 */
	private void showData() {
		m_SongList = m_Query.getOnePage(currentPage);
		if (m_SongList != null) {
			hideProgress();
			if (m_SongList.size() != 0) {
				classicRecommendEntities.clear();
				for (int i = 0; i < m_SongList.size(); i++) {
					ShareSongItem shareSongItem = (ShareSongItem) m_SongList
							.get(i);
					ClassicRecommendEntity classicRecommendEntity = new ClassicRecommendEntity();
					classicRecommendEntity
							.setNickName(shareSongItem.getM_NickName());
					// Appending "" turns a null song name into the text "null" rather than passing
					// null on.
					classicRecommendEntity.setSongName(shareSongItem
							.getM_SongName() + "");
					classicRecommendEntity.setUrl(shareSongItem.getM_PicUrl());
					classicRecommendEntity.setFlag(shareSongItem.getM_MvFlag());
					classicRecommendEntity.setShareSongIndex(shareSongItem
							.getM_ShareSongIndex());
					classicRecommendEntity.setShareSongUrl(shareSongItem
							.getM_Url());
					classicRecommendEntity.setDataIndex(shareSongItem
							.getM_DataIndex());
					classicRecommendEntity.setSongIndex(shareSongItem
							.getM_SongIndex());
					classicRecommendEntities.add(classicRecommendEntity);
				}
				fixedGridView.fillDataRecommend(classicRecommendEntities);
				sizetotalPage = m_Query.GetPageCount();
				totalCount = m_Query.GetItemCount();
				blockView.setTextCount(totalCount + "");
				// The indicator counts pages from 1.
				indicator.setCurrentPage(currentPage + 1);
				indicator.setTotalPage(sizetotalPage);
			}
		}
	}

	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_ID_ERROR_CODE:
				String errStrInfo = UrlControl.GetErrorString(msg.obj
						.toString());
				if (errStrInfo.trim().length() > 0)
					MKToast.makeText_2(ActivityClassicRecommend.this,
							errStrInfo.trim(), Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_ERROR_STRING:
				MKToast.makeText_2(ActivityClassicRecommend.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_RELOAD:
				// On a failed load, errorReload runs and showData is retried after
				// DELAY_TO_RELOAD.
				errorReload();
				m_Handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showData();
					}
				}, DELAY_TO_RELOAD);
				break;
			case MSG_ID_DATA_READY:
				showData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels pending messages and any scheduled retry, so showData cannot run after the
		// activity is destroyed.
		m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onMsgNotify(int notifyValue) {
		Log.i(TAG, String.format("onMsgNotify %d", notifyValue));
		// The low 24 bits carry the info and the top byte the message type.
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
			// The token is dropped because m_Handler routes by message type alone.
			Message msg = new Message();
			msg.what = payLoad;
			msg.obj = data;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
