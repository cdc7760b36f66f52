/*
 * Shows karaoke rankings: a RankQuery tagged "RANK" fills the left indicator with rank names, and
 * choosing one builds a ShareSongQuery tagged "SONG" whose pages of songs fill a four-column
 * MKSpecialList. Both queries report back through onMsgNotify, which posts to m_Handler, so
 * getRankData and showData run on the thread that created the activity. The token on each message
 * says which query is ready. currentPage and sizetotalPage are shared by the arrow, turn-page and
 * data paths. showData must run at least once after a query is built before paging forward can
 * move.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.MKLeftIndicator;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.dataservice.RankQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.ShareSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.RankItem;
import com.belnolia.LoudSpeakerKaraoke.domain.ShareSongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.model.SpecialColumnEntity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

public class ActivityRankList extends BaseActivity implements MyListener {
    protected static final String TAG = "ActivityRankList";
    private MKLeftIndicator m_LeftIndicator;
    private List<Object> m_RankList;
    private List<Object> m_SongList;
    private RankQuery m_RankQuery;
    private ShareSongQuery m_Query;
    private MKSpecialList specialList;
    private final int LIST_PAGE_SIZE = 9; 
    /**
     * Zero-based page index; the list widget displays it as currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * This same list instance is handed to specialList in initViews and refilled in place by
     * showData.
     */
    private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();
    /**
     * Kept in the same order as the names given to m_LeftIndicator, so an indicator position
     * indexes it directly in initQuery.
     */
    private List<RankItem> rankItems = new ArrayList<RankItem>();
    private int sizePerPage;
    /**
     * Only set in showData, so it stays 0 until the first song page arrives and showNextPage
     * cannot leave page 0 before that.
     */
    private int sizetotalPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_rank_list);
		setId(MKActivityManager.FormID_ActivityRankList);
		initViews();
		initRankQuery();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the app-wide list-button focus index each time this screen stops.
		GlobalVar.LIST_BTN_FOCUS_INDEX = 0;
	}
    /**
     * 初始化控件
     */
    private void initViews(){
    	m_LeftIndicator = (MKLeftIndicator)findViewById(R.id.leftIndicator);
    	// Each indicator change starts a new song query for the chosen rank.
    	m_LeftIndicator.setOnMItemChanged(new MKLeftIndicator.OnMItemChanged() {
			
			@Override
			public void itemChanged(int position) {
				initQuery(position);
			}
		});
    	
    	specialList = (MKSpecialList) findViewById(R.id.specialList);
		specialList.setColumnCount(4,false);
		specialList.setListParam(R.dimen.px1280,R.dimen.px828);
		specialList.setSelector(R.drawable.yellow_border_view);
		specialList.setTitle("歌曲名称", "K客", "成绩", "人气");
		//设置表头间隙
		specialList.setTitleGaps(R.dimen.px45,R.dimen.px30,R.dimen.px310,R.dimen.px115);
		//设置列宽
		specialList.setColumnWidth(R.dimen.px460, R.dimen.px375, R.dimen.px172);
		//设置特殊列
		specialList.setSpecialColumn(1, 2);
		
		specialList.gernate();

		// Binds the shared entity list while it is still empty; showData later fills this same
		// list.
		specialList.setData(commonListEntities);
		
		specialList.setOnItemFocusChangeListener(new MKSpecialList.OnItemFocusChangeListener() {
				
			@Override
			public void onMItemFocusChanged(View v,boolean hasFocus,int lastPostion) {
				// The yellow border marks the focused list and the dark gray one marks it when
				// focus leaves.
				if (hasFocus) {
					specialList.setSelector(R.drawable.yellow_border_view);
				}else {
					specialList.setSelector(R.drawable.dark_gray_border_view);
				}
			}
		});
		// Arrow clicks and the widget's own turn-page requests go through the same two paging
		// methods, so the page bounds are kept in one place.
		specialList.setOnArrowClickedListener(new MKSpecialList.OnArrowClickedListener() {
			
			@Override
			public void onPreClicked() {showPrePage();}
			
		@Override
		public void onNextClicked() {showNextPage();}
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
    
    private void showPrePage(){
		// Below page 0 the index is clamped and only the progress indicator is hidden; nothing is
		// reloaded.
		currentPage--;
		if (currentPage < 0) {
			currentPage = 0;
			specialList.hideProgress();
		}else {
			Log.i(TAG, "currentPage:"+currentPage);
			showData();
		}
	}
	
	private void showNextPage(){
		currentPage++;
		Log.i(TAG, "currentPage:"+currentPage);
		// With 3 pages and currentPage 2, the step gives 3, which is reset to 2; while
		// sizetotalPage is still 0 it resets to 0.
		if(currentPage >=sizetotalPage){
			currentPage = Math.max(sizetotalPage - 1, 0);
			specialList.hideProgress();
		}else {
			showData();
		}
	}
    
    /**
     * 初始化
     */
    private void initRankQuery(){
    	// Page 0 of the rank list is requested under token "RANK"; getRankData fills the indicator
    	// when that token's data-ready message arrives, so progress shows meanwhile.
    	m_RankQuery = new RankQuery(this, this, 1, LIST_PAGE_SIZE, "RANK");
    	m_RankList = m_RankQuery.getOnePage(0);
    	specialList.showProgress();
    }
    
    private void initQuery(int index){
    	// A new rank always starts from its first page.
    	currentPage = 0;
    	// index comes from the indicator and relies on rankItems sharing its order.
    	RankItem rankItem = rankItems.get(index);
    	Log.i(TAG, "rankItem.getM_RankType():"+rankItem.getM_RankType()+"  rankItem.getM_RankId():"+rankItem.getM_RankId());
        m_Query = new ShareSongQuery(this, this, 2, "", LIST_PAGE_SIZE, 0L, rankItem.getM_RankType(), rankItem.getM_RankId(), "SONG");
        m_SongList = m_Query.getOnePage(currentPage);
        // A null page is treated as not yet loaded; progress stays up until a "SONG" data-ready
        // message calls showData.
        if(m_SongList == null){
        	specialList.showProgress();
        }
        specialList.setTotalPage(m_Query.GetPageCount()); //获取总页数
        // The widget counts pages from 1, so page 0 is shown as 1.
        specialList.setCurrentPage(currentPage + 1);
    }
    
    /**
     * 填充榜单名称
     */
    private void getRankData(){
    	// Page 0 is read again here instead of reusing the value from initRankQuery; null means
    	// still loading and leaves the indicator unchanged.
    	m_RankList = m_RankQuery.getOnePage(0);
        if(m_RankList == null){
        	return;
        }
        rankItems.clear();
        String[] params = new String[m_RankList.size()];
        // rankItems and the name array are built in one pass, so their indices stay paired.
        for(int i=0;i<m_RankList.size();i++){  
        	rankItems.add((RankItem)m_RankList.get(i));
        	params[i] = rankItems.get(i).getM_RankName();
        }
        m_LeftIndicator.setTipString(params);
    }
    
    /**
     * 显示排行榜数据
     */
    private void showData(){
    	// Cleared first, so the entity list holds only rows from the page being read.
    	commonListEntities.clear();
    	specialList.hideHint();
    	m_SongList = m_Query.getOnePage(currentPage);
    	if(m_SongList == null){
        	specialList.showProgress();
        	return;
        } else {
        	specialList.hideProgress();
        	// An empty page shows a no-data hint instead of rows.
        	if(m_SongList.size() == 0){
        		specialList.showHint("抱歉，暂无数据");
        		return;
        	}
        }
    	specialList.hideHint();
    	specialList.setData(commonListEntities);
    	//填充数据
    	for(int i=0;i<m_SongList.size();i++){
    		ShareSongItem shareSongItem = (ShareSongItem) m_SongList.get(i);
    		
    		// Column texts follow the title order: song name, nickname, score and play count.
    		List<String> strings = new ArrayList<String>();
    		strings.add(shareSongItem.getM_SongName());
    		strings.add(shareSongItem.getM_NickName());
    		strings.add(shareSongItem.getM_Score()+"");
    		strings.add(shareSongItem.getM_PlayeTimes()+"");
    		
    		SpecialColumnEntity specialColumnEntity = new SpecialColumnEntity();
    		specialColumnEntity.setImageType(2);
    		// Column 1 gets up to two icons, the MV icon first and then the competitor icon, each
    		// only when its flag equals 1.
    		List<Integer> resIds = new ArrayList<Integer>();
    		if (shareSongItem.getM_MvFlag() == 1) resIds.add(R.drawable.common_mv_flag);
    			
    		if (shareSongItem.getM_CompetitorFlag() == 1) 	resIds.add(R.drawable.action);
    		
    		specialColumnEntity.setResId(resIds );
    		
    		CommonListEntity commonListEntity = new CommonListEntity();
    		commonListEntity.addSpecialColEntity(1, specialColumnEntity);
    		commonListEntity.setDataIndex(shareSongItem.getM_DataIndex());
    		commonListEntity.setShareSongIndex(shareSongItem.getM_ShareSongIndex());
    		commonListEntity.setShareSongUrl(shareSongItem.getM_Url());
    		commonListEntity.setSongIndex(shareSongItem.getM_SongIndex());
    		commonListEntity.setColStrings(strings );
    		commonListEntities.add(commonListEntity );
    	}	
    	// The total page count is read again on every page, so the paging bounds and the displayed
    	// counter follow the query.
    	sizetotalPage = m_Query.GetPageCount(); //获取总页数
    	m_Query.GetItemCount();
    	specialList.setTotalPage(sizetotalPage);
    	specialList.setCurrentPage(currentPage+1);
    	specialList.notifyDataChanged(commonListEntities);
    }
    
    
	@Override
	protected void onDestroy() {
		// Drops pending messages, including the 10-second delayed showData below, so none of them
		// runs after the activity is gone.
		m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onMsgNotify(int value) {
		Log.i(TAG, String.format("onMsgNotify %d",value));
		// Splits the int into a reason in the top 8 bits and a 24-bit content; 0x02000005 gives
		// reason 2 and content 5. No token Bundle is attached, so data-ready and reload messages
		// sent this way match neither token branch.
		int content = value & 0x00FFFFFF;
		int reason = (value & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = reason;
			msg.obj = content;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onMsgNotify(int reason, Object obj, String sToken) {
		// The token names which query reported, so the handler can tell rank data from song data.
		Bundle bundle = new Bundle();
		bundle.putString("TOKEN", sToken);
		try {
			Message msg = new Message();
			msg.what = reason;
			msg.obj = obj;
			msg.setData(bundle);
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler m_Handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			String sToken =  msg.getData().getString("TOKEN");
			switch(msg.what){
			case MSG_ID_DATA_READY:
				if ("RANK".equals(sToken)) {
					getRankData();
				}else if ("SONG".equals(sToken)) {
					showData();
				}
				break;
			case MSG_ID_ERROR_CODE:
				// The error code is turned into text, and a blank result shows no toast.
				String err = UrlControl.GetErrorString(msg.obj.toString());
				if(err.trim().length()>0){
					MKToast.makeText_2(ActivityRankList.this, err.trim(), Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_ID_ERROR_STRING:
				MKToast.makeText_2(ActivityRankList.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_RELOAD:
				if ("RANK".equals(sToken)) {
					getRankData();
				}else if ("SONG".equals(sToken)) {
					// For song data, showData is retried ten seconds after errorReload.
					errorReload();
					m_Handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							showData();
						}
					}, 10000L);
				}
				break;
			default:
				break;
			}
		};
	};	
}
