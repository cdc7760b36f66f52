/*
 * Shows the user's recorded songs as a paged four-column table, where each row can be played,
 * uploaded, used to start a duet or deleted. onStart calls initQuery, which builds a fresh
 * RecordSongQuery, clamps currentPage and hands off to showData. showData turns the current page
 * of RecordSongItem objects into table rows; when the page is empty it shows the empty view and
 * fills up to three head views from a ShareSongQuery. Both queries report back through the
 * MyListener callbacks, which repost onto m_Handler so that toasts and refreshes run on the main
 * thread. currentPage and sizetotalPage are shared by the arrow, page-turn and query code.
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

import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.NoDataHeadView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.OptionsPopupWindow;
import com.belnolia.LoudSpeakerKaraoke.dataservice.RecordSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.ShareSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.RecordSongItem;
import com.belnolia.LoudSpeakerKaraoke.domain.ShareSongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyRecord extends BaseActivity implements MyListener {
	
	protected static final String TAG = "MyRecordActivity";
	private MKTextView tv_recordVoice;// 录音
	private MKTextView tv_recordVedio;// 视频
	private MKTextView tv_vedioCount;// 视频数目
	private MKTextView tv_voiceCount;// 录音数目

	private MKSpecialList specialList;
	
	/**
	 * The focused and normal sizes and colours are read from resources in onCreate and swapped by
	 * the two tab focus listeners.
	 */
	private int textSizeFocused;
	private int textSizeNormal;
	
	private int textColorFocused;
	private int textColorNormal;
	
	private final int LIST_PAGE_SIZE = 9;//每一页显示的item数目
	/**
	 * Zero-based index of the page on screen; the table is told currentPage + 1. It survives
	 * onStart calls, so returning to the screen reopens the same page when that page still exists.
	 */
	private int currentPage = 0;
	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();
	private int clickedPosition = -1;

	private View emptyView; //无数据页面
	private List<NoDataHeadView> noDataHeadViews = new ArrayList<NoDataHeadView>();
	
	private static final String USER_OTHER_SHARESONG = "user_other_sharesong_token";


	/**
	 * Items of the current page, cast to RecordSongItem when rows are built; a null from
	 * getOnePage means the page is not available yet.
	 */
	private List<Object> m_recordSongList;
	/**
	 * First page of other users' shared songs; playShareSong indexes it by head-view position, so
	 * entry i belongs to head view i.
	 */
	private List<Object> m_ShareSongItems;

	private ShareSongQuery m_ShareSongQuery;

	private RecordSongQuery  m_Query;
	/**
	 * Page count of the latest query, refreshed in initQuery and showData and used to stop
	 * next-page navigation at the last page.
	 */
	private int sizetotalPage;
	private int sizePerPage;
	
	
    @Override
	protected void onStop(){
		super.onStop();
	}

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_record);
        
        // These are read before initViews because the tab setup applies textSizeNormal and the
        // focus listeners use all four values.
        textSizeFocused = (int) getResources().getDimension(R.dimen.px50);
    	textSizeNormal = (int) getResources().getDimension(R.dimen.px40);
    	
    	textColorFocused = getResources().getColor(R.color.main_yellow);
    	textColorNormal = getResources().getColor(R.color.white);

		initViews();
    }
    
    /**
	 * 设置需要的参数
	 * @param bundle
	 * @param clickedPosition
	 */
	private void setUploadPara(Bundle bundle, int clickedPosition) {
		// Copies the record's metadata and mix settings for the given row from m_Query into the
		// bundle, passing the row index to m_Query unchanged; callers may then overwrite keys such
		// as parent.
		bundle.putString("songName", m_Query.GetSongName(clickedPosition));
		bundle.putString("singerName", m_Query.GetSingerName(clickedPosition));
		bundle.putInt("songIndex", m_Query.GetSongIndex(clickedPosition));
		bundle.putString("filePath", m_Query.GetRecordMusPath(clickedPosition));
		bundle.putString("recPath", m_Query.GetRecordFilePath(clickedPosition));
		bundle.putString("outFile", m_Query.GetRecordMp3Path(clickedPosition));
		bundle.putInt("isMTV", m_Query.GetMvFlag(clickedPosition));
		bundle.putInt("isCamera", m_Query.GetCameraFlag(clickedPosition));
		bundle.putInt("score", m_Query.GetScore(clickedPosition));
		bundle.putInt("parent", m_Query.GetDuetFrom(clickedPosition));// 合唱来源原始作品ID
		bundle.putInt("accomVol", m_Query.GetAccomVol(clickedPosition));
		bundle.putInt("vocalVol", m_Query.GetVocalVol(clickedPosition));
		bundle.putInt("echo", m_Query.GetEcho(clickedPosition));
		bundle.putInt("reverb", m_Query.GetReverb(clickedPosition));
		bundle.putInt("tone", m_Query.GetTone(clickedPosition));
	}
    
    private void initViews() {
    	// The empty view starts hidden and is shown only by showData for an empty page or by the
    	// video tab.
    	emptyView = findViewById(R.id.emptyView);
		noDataHeadViews.clear();
		// These three head views appear only on the empty page; their order here fixes which
		// shared song each one plays.
		noDataHeadViews.add((NoDataHeadView) findViewById(R.id.headView1));
		noDataHeadViews.add((NoDataHeadView) findViewById(R.id.headView2));
		noDataHeadViews.add((NoDataHeadView) findViewById(R.id.headView3));
		emptyView.setVisibility(View.GONE);
		
		for(int i = 0, total = noDataHeadViews.size(); i < total; i++){
			if(null != noDataHeadViews.get(i)){
				// Copies the loop index so each listener keeps its own value; head view i plays
				// shared song i.
				final int index = i;
				noDataHeadViews.get(i).getContentView().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MyLog.i(TAG, "index=" + index);
						playShareSong(index);
					}
				});
			}
		}
    	
    	// One popup is shared by every row; its four entries map to cases 0 to 3 in the item
    	// listener below.
    	final OptionsPopupWindow optionsPopupWindow = new OptionsPopupWindow(this);
		optionsPopupWindow.setItemText("播放", "上传", "发起合唱", "删除");

		tv_voiceCount = (MKTextView) findViewById(R.id.voiceCount);

		tv_recordVoice = (MKTextView) findViewById(R.id.textView01);
		tv_recordVedio = (MKTextView) findViewById(R.id.textView02);
		
		tv_recordVoice.setFocusable(true);
		tv_recordVoice.setTextSize(textSizeNormal);
		
		tv_recordVoice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				 if (hasFocus) {
					 	((MKTextView)v).setTextSize(textSizeFocused);
					 	((MKTextView)v).setTextColor(textColorFocused);
		         }else {
		        	 ((MKTextView)v).setTextSize(textSizeNormal);
		        	 ((MKTextView)v).setTextColor(textColorNormal);
		         }
			}
		});
	
		tv_recordVedio = (MKTextView) findViewById(R.id.textView02);
		tv_recordVedio.setFocusable(true);
		tv_recordVedio.setTextSize(textSizeNormal);
		
		
		tv_recordVedio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				 if (hasFocus) {
					 	((MKTextView)v).setTextSize(textSizeFocused);
					 	((MKTextView)v).setTextColor(textColorFocused);
		         }else {
		        	 ((MKTextView)v).setTextSize(textSizeNormal);
		        	 ((MKTextView)v).setTextColor(textColorNormal);
		         }
			}
		});
		
		// Reloads the recording list from a fresh query; currentPage is not reset here.
		tv_recordVoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initQuery(0);// 录音歌曲
			}
		});

		// The video tab runs no query; it only swaps the list for the empty view.
		tv_recordVedio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				emptyView.setVisibility(View.VISIBLE);
				specialList.setVisibility(View.GONE);
			}
		});

		specialList = (MKSpecialList) findViewById(R.id.specialList);
		// Four columns matching the four titles; showData adds four strings per row in this title
		// order: name, duration, score, time.
		specialList.setColumnCount(4, false);
		specialList.setSelector(R.drawable.yellow_border_view);
		specialList.setListParam(R.dimen.px1280, R.dimen.px828);
		specialList.setTitle("歌手名称", "时长", "成绩", "时间");
		specialList.setTitleGaps(R.dimen.px40, R.dimen.px30,
				R.dimen.px161, R.dimen.px128);
		specialList.setColumnWidth(R.dimen.px470, R.dimen.px225, R.dimen.px197);
		specialList.gernate();
		specialList.setOnArrowClickedListener(new MKSpecialList.OnArrowClickedListener() {
			
			@Override
			public void onPreClicked() {
				// Steps back one page; at page 0 it stays put and only hides the progress
				// indicator, since nothing reloads.
				currentPage--;
				if(currentPage < 0){
					currentPage = 0;
					specialList.hideProgress();
				}
				else {
					showData();
				}
			}
			
			@Override
			public void onNextClicked() {
				// Example: with sizetotalPage 3 and currentPage 2, the step to 3 is clamped back
				// to 2 and nothing reloads; with zero pages it clamps to 0.
				currentPage++;
				Log.i(TAG, "currentPage:" + currentPage);
				if(currentPage >= sizetotalPage){
					currentPage = Math.max(sizetotalPage - 1, 0);
					specialList.hideProgress();
				}
				else {
					showData();
				}
			}
		});		
		
		specialList.setOnMItemClickListener(new MKSpecialList.OnMItemClickListener() {

			@Override
			public void onMItemClicked(AdapterView<?> parent, View view,
					final int position, CommonListEntity entity, long id) {
   			 	optionsPopupWindow.show(view);
				
   			 	// The listener is replaced on every row click, so the popup action always uses the
   			 	// position of the latest clicked row.
   			 	optionsPopupWindow.setOnItemClickListener(new OptionsPopupWindow.OnItemClickListener() {

					@Override
					public void onItemClicked(int clickedposition) {
						Bundle uploadPara = new Bundle();
						switch (clickedposition) {
						case 0:// 播放
							IMKPlayerInterface.PlayMyRecSong(MKActivityManager.FormID_ActivityMyRecord,ActivityMyRecord.this, m_Query.GetSongIndex(position),m_Query.GetRecIndex(position),m_Query.GetAccomVol(position),m_Query.GetVocalVol(position),m_Query.GetEcho(position),m_Query.GetReverb(position),m_Query.GetTone(position), m_Query.GetRecordMusPath(position),m_Query.GetRecordFilePath(position), m_Query.GetDuetFrom(position));
							break;
						case 1:// 上传
							Intent intent = new Intent(ActivityMyRecord.this, ActivityJoinEvent.class);
							setUploadPara(uploadPara, position);
							// A duet source of -1 marks a solo record: duetFrom 42 gives isDuet 1
							// and parent 42, while -1 gives isDuet 0 and parent -1.
							int duetFrom = m_Query.GetDuetFrom(position);
							int isDuet = 0;
							if(duetFrom != -1){
								isDuet = 1;
							}
							uploadPara.putInt("isDuet", isDuet);//0表示非合唱
							uploadPara.putInt("isStartDuet", 0);//是否发起合唱 
							uploadPara.putInt("parent", duetFrom); //合唱来源
							uploadPara.putString("nickName", m_Query.GetSingerName(position));
							intent.putExtra("uploadpara", uploadPara);
							startActivity(intent);
							break;
						case 2:// 发起合唱
							Intent intent2 = new Intent(ActivityMyRecord.this, ActivityJoinEvent.class);
							setUploadPara(uploadPara, position);
							// Starting a duet keeps the parent value that setUploadPara copied and
							// sets both isDuet and isStartDuet to 1.
							uploadPara.putInt("isDuet", 1);//0表示非合唱
							uploadPara.putInt("isStartDuet", 1);//是否发起合唱
							intent2.putExtra("uploadpara", uploadPara);
							startActivity(intent2);
							break;
						case 3:// 删除
							// After deleting, initQuery(0) rebuilds the recording query, and
							// currentPage is clamped if the last page vanished.
							m_Query.m_DeleteRecordSong(position);
							MKToast.makeText_2(ActivityMyRecord.this,"删除成功", Toast.LENGTH_SHORT).show();
							initQuery(0);
							break;
						}
					}
				});
			}
		});
		
		// Uses the same clamping as the arrow listener, for the list's page-turn callbacks.
		specialList.setTurnPageListener(new MKSpecialList.TurnPageListener() {
			
			@Override
			public void turnPrePage() {
				currentPage--;
				if(currentPage < 0){
					currentPage = 0; 
					specialList.hideProgress();
				}
				else {
					showData();
				}
			}
			
			@Override
			public void turnNextPage() {
				currentPage++;
				Log.i(TAG, "currentPage:" + currentPage);
				if(currentPage >= sizetotalPage){
					currentPage = Math.max(sizetotalPage - 1, 0);
					specialList.hideProgress();
				}
				else {
					showData();
				}
			}
		});
    }
	
	/**
	 * 显示特定的假数据
	 */
	private void showDeadData(){
		commonListEntities.clear();
		for(int i = 0; i < LIST_PAGE_SIZE; i++){
			List<String> strings = new ArrayList<String>();
			strings.add("天堂" + i);
			strings.add("3'25");
			strings.add("" + i);
			strings.add("8-17");
			CommonListEntity commonListEntity = new CommonListEntity();
			commonListEntity.setColStrings(strings);
			commonListEntities.add(commonListEntity);
		}
		specialList.setData(commonListEntities);
	}
	
	private void showData(){
		commonListEntities.clear();

		// getOnePage returns null while the page is not available; the early return leaves the
		// progress indicator showing.
		m_recordSongList = m_Query.getOnePage(currentPage);	

		if (m_recordSongList == null)
			return;

		specialList.hideProgress();

		int  total  = m_recordSongList.size();
		if (total == 0){
			// 显示空数据页面
			emptyView.setVisibility(View.VISIBLE);
			// 隐藏列表
			specialList.setVisibility(View.GONE);
			// The share query is built only the first time an empty page is seen in this activity
			// instance, so later empty pages reuse the head views already filled.
			if (m_ShareSongQuery == null){
				m_ShareSongQuery = new ShareSongQuery(this, this, 8, "", 3, 0L, 0, 0,USER_OTHER_SHARESONG );
				showOtherShareSongData();
			}
			return;
		}

		emptyView.setVisibility(View.GONE);
		specialList.setVisibility(View.VISIBLE);
		// Each row gets the song name, duration, score and time. Duration is divided by 1000, so
		// 205000 becomes 205 seconds; time is multiplied by 1000 before it is formatted as
		// month-day hour:minute.
		for(int i = 0; i < total; i++){
			RecordSongItem songItem = (RecordSongItem)m_recordSongList.get(i);
			List<String> strings = new ArrayList<String>();
			strings.add(songItem.getM_SongName());

			// 转为 “00:00”的形式
			String tmp = CommonUtil.secondToFormat((int) ((songItem.getM_Duration()) / 1000L));
			
			// 时长
			strings.add(tmp);

			// 成绩
			strings.add(String.valueOf(songItem.getM_Score()));
			
			
			// 时间
			strings.add(CommonUtil.getFormatTime("MM-dd HH:mm",songItem.getM_Time()*1000L));
			
			CommonListEntity commonListEntity = new CommonListEntity();
			commonListEntity.setColStrings(strings);
			commonListEntities.add(commonListEntity);
		}
		
		// The page count is reread after building rows so that the arrow listeners clamp against
		// the current total.
		sizetotalPage = m_Query.GetPageCount();
		specialList.setTotalPage(sizetotalPage);
		specialList.setCurrentPage(currentPage + 1);

		specialList.notifyDataChanged(commonListEntities);

		// The count label shows the query's total item count, not just the size of this page.
		tv_voiceCount.setText(new StringBuilder(String.valueOf(m_Query
							.GetItemCount())).toString());

	}
	
	private void showOtherShareSongData(){
		// Only page 0 of the shared songs is used; it may be null until the data-ready message
		// calls this method again.
		m_ShareSongItems = m_ShareSongQuery.getOnePage(0);

		if (m_ShareSongItems != null) {
			int viewLenght = noDataHeadViews.size();
			int dataLength = m_ShareSongItems.size();
			// Fills min(3, item count) head views; with two items, the third keeps its previous
			// content.
			for (int i = 0; i < viewLenght && i < dataLength; i++) {
				NoDataHeadView view = noDataHeadViews.get(i);
				ShareSongItem item = (ShareSongItem) m_ShareSongItems.get(i);
				view.setName(item.getM_SongName());
				view.loadHead(item.getM_PicUrl());
			}
		}
	}

	/**
	 * Plays shared song number index for a head-view click; clicks before the data arrives or past
	 * the item count are ignored.
	 */
	private void playShareSong(int index){
		// 分享歌曲数据可能尚未加载
		if (m_ShareSongItems != null && index < m_ShareSongItems.size()) {
			ShareSongItem item = (ShareSongItem) m_ShareSongItems.get(index);
			if (item != null) {
				IMKPlayerInterface.PlayKKSelectSong(MKActivityManager.FormID_ActivityMyRecord, this, item.getM_Url(), item.getM_SongIndex(), item.getM_ShareSongIndex());
			}
		}
	}
	
	/**
	 * Builds a new RecordSongQuery for the chosen tab, passing 1 for recordings and 2 for videos,
	 * then refreshes the table.
	 */
	private void initQuery(int categoryType) {//0:录音歌曲 1：录视频
		switch (categoryType) {
		case 0:// 录音歌曲
			m_Query = new RecordSongQuery(this, this, 1,
					9, "");
			break;
		case 1:// 录视频
				m_Query = new RecordSongQuery(this, this, 2,
					9, "");
			break;
		}
		// Each call builds a new query, so a delete or a return to the screen always reads fresh
		// data. currentPage is kept unless it is past the new page count.
		sizetotalPage = m_Query.GetPageCount();
		// Example: deleting the last item on page 3 leaves two pages, so currentPage moves from 2
		// to 1; with zero pages it is left alone.
		if (sizetotalPage > 0 && currentPage >= sizetotalPage) {
			currentPage = sizetotalPage - 1;
		}


		m_recordSongList = m_Query.getOnePage(currentPage);	
		if (m_recordSongList == null ){
			
			// When the page is not ready, a loading notice is sent through the query's control
			// call.
			m_Query.myControlUART(MyListener.MSG_ID_SHOW_INFO, "loading");
		}
			

		// The table is primed with the current row list and page numbers before showData rebuilds
		// the rows.
		specialList.setData(commonListEntities);
		specialList.setTotalPage(m_Query.GetPageCount());
		specialList.setCurrentPage(currentPage + 1);
		showData();
	}
	
	/**
	 * Created on the main thread, so every MyListener callback reposted here runs on the UI
	 * thread; the what field selects the action.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle  bd = msg.getData();
			String strToken = bd.getString("TOKEN");
			switch (msg.what) {
			case MSG_ID_ERROR_STRING:
				MKToast.makeText_2(ActivityMyRecord.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_ERROR_CODE:
			{

				// The error code in obj is mapped to text; a blank result shows no toast.
				String errinfo = UrlControl.GetErrorString(msg.obj.toString());
				if (errinfo.trim().length() > 0) {
					MKToast.makeText_2(ActivityMyRecord.this,
							errinfo.trim(), Toast.LENGTH_SHORT).show();
				}
			}
			break;
			case MSG_ID_DATA_READY:
			{
				// Data-ready refreshes only the shared-song head views; the recording list is
				// redrawn through initQuery or paging.
				showOtherShareSongData();
			}
			break;
			case MSG_ID_SHOW_INFO:{

				// Any show-info message shows the same bad-network string; the message payload is
				// not used.
				MKToast.makeText_2(ActivityMyRecord.this, getResources().getString(R.string.net_bad), Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_ID_RELOAD: 
			{
				// After errorReload, the head views are refilled ten seconds later; onDestroy
				// clears this pending runnable.
				errorReload();
				m_Handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showOtherShareSongData();
					}
				}, 10000L);
			}
			break; 
			}

		}

	};
	
    @Override
    protected void onDestroy() {
    	// Drops any queued messages and posted runnables so they do not run after the activity is gone.
    	m_Handler.removeCallbacksAndMessages(null);
    	super.onDestroy();
    }

	@Override
	public void onMsgNotify(int msg) {
		Log.i(TAG, String.format("onMsgNotify %d", msg));
		// Unpacks one int: the low 24 bits become obj and the top 8 bits become what. Example:
		// 0x03000005 gives what 3 and obj 5.
		int data = msg & 0xFFFFFF;
		int extra = (msg & 0xFF000000)>>24;
		
		try {
			Message msg2 = new Message();
			msg2.what = extra;
			msg2.obj = data;
			m_Handler.sendMessage(msg2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onMsgNotify(int controlMsg, Object obj,String strToken) {

		// The token is not passed on; only the message id and payload reach the handler.
		try {
			Message msg = new Message();
			msg.what = controlMsg;
			msg.obj = obj;
			m_Handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    @Override
    protected void onStart() {
    	super.onStart();
		// Runs on every start, so coming back from the player or upload screens reloads the list
		// from a new query.
		initQuery(0);// 录音歌曲

    }
}
