/*
 * Shows a song-picking screen with an on-screen keyboard and two paged lists: one lists all songs,
 * the other lists search results that mix singers and songs, and only one is visible at a time.
 * Each list is backed by a SearchQuery that returns one page of 8 items on request, or null while
 * data is not yet loaded; in that case the query is asked to show a loading notice. The query
 * reports back later through onMsgNotify, which forwards each report as a Message to a Handler.
 * Page arrows and turn-page gestures move zero-based page counters, clamped to the query's page
 * count, and each page is turned into CommonListEntity rows for the list view. Left and right keys
 * first pull focus into the visible list before normal key handling.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.MKKeyboard;
import com.belnolia.LoudSpeakerKaraoke.customview.MKKeyboard.OnKeyboardClick;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.AreadyView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList.OnArrowClickedListener;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList.OnItemFocusChangeListener;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList.OnMItemSelectedChangedListener;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList.TurnPageListener;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SearchQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.SearchItem;
import com.belnolia.LoudSpeakerKaraoke.domain.SingerItem;
import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.model.SingerEntity;
import com.belnolia.LoudSpeakerKaraoke.model.SpecialColumnEntity;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.util.ValueUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

public class ActivitySongSearch extends BaseActivity implements MyListener{

	protected static final String TAG = "SongSearchActivity";
	private MKTextView tv_top;
	private AreadyView areadyView;
	private MKKeyboard keyboard;

	/**
	 * Rows per page, passed both to each SearchQuery and to each list view so paging in the query
	 * and in the view agree.
	 */
	private final int LIST_PAGE_SIZE = 8;
	/**
	 * Zero-based page indexes; the lists are given currentPage+1, so index 0 is shown as page 1.
	 */
	private int currentPageAllSong = 0;
	private int currentPageSearchSong = 0;
	/**
	 * Page counts last read from the queries through GetPageCount; the next-page handlers clamp
	 * against them, so a count of 0 keeps paging at page 0.
	 */
	private int allSizetotalPage;
	private int searchSizetotalPage;
	private MKSpecialList specialListAllSong;// 所有歌曲列表
	private MKSpecialList specialListSearchSong;// 所有搜索列表

	// 全部歌曲及查询相关成员
	private SearchQuery m_QueryAllSong;// 所有歌曲查询对象
	private List<Object> m_SongList;// 所有歌曲列表
	/**
	 * Cleared and refilled for every page and also handed to the list view through setData, so the
	 * view and this activity share the same list object.
	 */
	private List<CommonListEntity> commonListEntitiesAll = new ArrayList<CommonListEntity>();// 所有歌曲数据的model对象

	// 搜索查询相关成员
	private SearchQuery m_QuerySearchSong;// 搜索查询对象
	private List<Object> m_SearchList;// 搜索列表
	private List<CommonListEntity> commonListEntitiesSEARCH = new ArrayList<CommonListEntity>();// 搜索歌曲数据的model对象
	/**
	 * Set by the keyboard search callback and passed to showSpecialList to decide which of the two
	 * lists is visible.
	 */
	private int showType;// 1：搜索歌曲列表;0:所有歌曲列表
	private final int ALL_TYPE = 0;
	private final int SEARCH_TYPE = 1;
	/**
	 * Holds the intent's "keyword" extra or the last keyboard search; onStart rebuilds the search
	 * query from it.
	 */
	private String currentSearchedStr;

	/**
	 * Mirrors the search list's focus as reported by its focus listener; the selection listener
	 * draws the yellow border only while this is true.
	 */
	private boolean m_HasFocus;  
		
	private int sizePerPage;
	private int searchCount;
	/**
	 * True only when the screen is opened with a keyword; initQuerySearchSong passes it to
	 * showSearchData once and then resets it, so later searches do not pull focus.
	 */
	private boolean m_SearchListIsNeedFocus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_song_search);
		
		// Reset to 1 here and again in onStop.
		GlobalVar.LIST_BTN_FOCUS_INDEX = 1;
		initViews();
		showType = 0;

		this.setId(MKActivityManager.FormID_ActivitySongSearch);
		// Both lists are configured before any data request, since initQueryAllSong may call
		// showAllData, which uses specialListAllSong.
		initAllSongSpecialList();
		initSearchSongSpecialList();
		
		currentSearchedStr = this.getIntent().getStringExtra("keyword");
		
		// With a keyword, the text is put into the keyboard and the all-songs query is not started
		// here; without one, all songs are loaded at once.
		if(currentSearchedStr!=null && currentSearchedStr.length()>0)
		{
			m_SearchListIsNeedFocus = true;
			keyboard.setKeyboardResultText(currentSearchedStr);
		}
		else
			initQueryAllSong();
	}
	
	@Override
	protected void onStart()
	{
		// A missing keyword is treated as empty, so no search query is built.
		if(currentSearchedStr==null)
			currentSearchedStr = "";

		// A non-empty keyword gets a fresh search query, with 8 rows per page, each time the
		// activity starts.
		if(!"".equals(currentSearchedStr))
			m_QuerySearchSong = new SearchQuery(this, this, currentSearchedStr, LIST_PAGE_SIZE, "");
		
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		GlobalVar.LIST_BTN_FOCUS_INDEX = 1;
	}

	// 初始化所有歌曲列表
	private void initAllSongSpecialList()
	{
		specialListAllSong = (MKSpecialList) findViewById(R.id.specialListAllSong);
		specialListAllSong.setColumnCount(3, true);
		specialListAllSong.setIconViewType(1);
		specialListAllSong.setSizePerPage(LIST_PAGE_SIZE);
		specialListAllSong.setListParam(R.dimen.px1135, R.dimen.px745);
		specialListAllSong.setTitle("歌曲名称", "歌手", "操作");
		specialListAllSong.setTitleGaps(R.dimen.px40, R.dimen.px45, R.dimen.px285);
		specialListAllSong.setColumnWidth(R.dimen.px570, R.dimen.px310);
		specialListAllSong.gernate();
		
		// Arrow clicks and turn-page gestures go to the same two handlers, so both move the same
		// page counter.
		specialListAllSong.setOnArrowClickedListener(new OnArrowClickedListener() 
		{
			@Override
			public void onPreClicked() 
			{
				showPrePage();
			}
			@Override
			public void onNextClicked() 
			{
				showNextPage();
			}
		});
		specialListAllSong.setTurnPageListener(new TurnPageListener() {
			
			@Override
			public void turnPrePage() 
			{
				showPrePage();
			}
			
			@Override
			public void turnNextPage() 
			{
				showNextPage();
			}
		});
		
	}
	
	private void showPrePage() 
	{
		// Example: on page 0 the counter drops to -1, is clamped back to 0, and only the progress
		// indicator is hidden; nothing is fetched.
		currentPageAllSong--;
		if (currentPageAllSong < 0) 
		{
			currentPageAllSong = 0;
			specialListAllSong.hideProgress();
		} 
		else 
		{
			Log.i(TAG, "currentPageAllSong:" + currentPageAllSong);
			
			// getOnePage returns null while the page is not loaded, and then nothing is drawn
			// here; showAllData fetches the same page again itself.
			m_SongList = m_QueryAllSong.getOnePage(currentPageAllSong);
			if (m_SongList != null)
				showAllData();
		}
	}

	private void showNextPage() 
	{
		currentPageAllSong++;
		Log.i(TAG, "currentPage:" + currentPageAllSong);
		// Example: with 3 pages, moving on from page 2 gives 3, which is clamped back to 2; with 0
		// pages, max(-1, 0) keeps the counter at 0.
		if (currentPageAllSong >= allSizetotalPage) 
		{
			currentPageAllSong = Math.max(allSizetotalPage - 1, 0);
			specialListAllSong.hideProgress();
		} 
		else 
		{
			m_SongList = m_QueryAllSong.getOnePage(currentPageAllSong);
			if (m_SongList != null)
			showAllData();
		}
		
	}
	
	// 初始化搜索列表
	private void initSearchSongSpecialList() 
	{
		specialListSearchSong = (MKSpecialList) findViewById(R.id.specialListSearchSong);
		specialListSearchSong.setIconViewType(1);
		specialListSearchSong.setColumnCount(3, true);
		// The search list has no header and no line numbers; showSearchData also uses column index
		// 1 when it adds the round singer image for singer rows.
		specialListSearchSong.setHideLineNumber(true);
		specialListSearchSong.setSizePerPage(LIST_PAGE_SIZE);
		specialListSearchSong.setListParam(R.dimen.px1135, R.dimen.px745);
		specialListSearchSong.setColumnWidth(R.dimen.px570, R.dimen.px310);
		specialListSearchSong.setSpecialColumn(1, 1);
		specialListSearchSong.gernateNoneHeader();

		specialListSearchSong.setOnArrowClickedListener(new OnArrowClickedListener() {
			
			@Override
			public void onPreClicked() 
			{
				showPreSearchPage();
			}
			
			@Override
			public void onNextClicked() 
			{
				showNextSearchPage();
			}
		});
		
		specialListSearchSong.setTurnPageListener(new TurnPageListener() {
			
			@Override
			public void turnPrePage() 
			{
				showPreSearchPage();
			}
			
			@Override
			public void turnNextPage() 
			{
				showNextSearchPage();
			}
		});

		// 设置查询对象
		specialListSearchSong.setQuery(m_QuerySearchSong);
		// 设置数据列表
		specialListSearchSong.setData(commonListEntitiesSEARCH);
		specialListSearchSong.setOnMItemSelectedChangedListener(new OnMItemSelectedChangedListener() {
			
			@Override
			public void onMItemSelectedChanged(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				
				// position indexes the rows built for the current page in
				// commonListEntitiesSEARCH.
				CommonListEntity entity = commonListEntitiesSEARCH.get(position);
				
				// Only a singer row selected while the list has focus gets the yellow border; song
				// rows, and any row in an unfocused list, get dark gray.
				if(entity.isSingerItem() && m_HasFocus)
				{
					specialListSearchSong.setSelector(R.drawable.yellow_border_view);
				}
				else
				{
					specialListSearchSong.setSelector(R.drawable.dark_gray_border_view);
				}
				
			}
		});
		specialListSearchSong.setOnItemFocusChangeListener(new OnItemFocusChangeListener() {
			
			@Override
			public void onMItemFocusChanged(View v, final boolean hasFocus, final int lastPostion) 
			{
				m_HasFocus = hasFocus;
				if(hasFocus)
				{
					
					// The range check keeps a stale or negative last position from indexing past
					// the rows of the current page.
					if(lastPostion<commonListEntitiesSEARCH.size() && lastPostion>=0)
					{

						specialListSearchSong.setHasFocus(true);
						CommonListEntity entity = commonListEntitiesSEARCH.get(lastPostion);
						
						if(entity.isSingerItem())
							specialListSearchSong.setSelector(R.drawable.yellow_border_view);
					}
				}
				else
				{
					specialListSearchSong.setSelector(R.drawable.dark_gray_border_view);
				}
			}
		});
	}
	
	private void showPreSearchPage() 
	{
		currentPageSearchSong--;
		if (currentPageSearchSong < 0) 
		{
			currentPageSearchSong = 0;
			specialListSearchSong.hideProgress();
		} 
		else 
		{
			Log.i(TAG, "currentPage:" + currentPageSearchSong);
			
			// Unlike showAllData, showSearchData does not fetch again; it draws whatever this call
			// returned.
			m_SearchList = m_QuerySearchSong.getOnePage(currentPageSearchSong);
			if (m_SearchList != null)
			{
				showSearchData(true);
			}
				
		}
	}

	private void showNextSearchPage() 
	{
		currentPageSearchSong++;
		if (currentPageSearchSong >= searchSizetotalPage) 
		{
			// Same clamping as the all-songs list, e.g. 2 pages and page 1 going to 2 is clamped
			// back to 1.
			currentPageSearchSong = Math.max(searchSizetotalPage - 1, 0);
			specialListSearchSong.hideProgress();
		} 
		else 
		{
			Log.i(TAG, "currentPage:" + currentPageSearchSong);
			m_SearchList = m_QuerySearchSong.getOnePage(currentPageSearchSong);
			if (m_SearchList != null)
			showSearchData(true);
		}
	}
	
	private void initViews() 
	{
		tv_top = (MKTextView) findViewById(R.id.top_text);
		areadyView = (AreadyView) findViewById(R.id.aready_view);
		keyboard = (MKKeyboard) findViewById(R.id.keyboard);
		keyboard.setTipText(R.string.search_singer_text);
		keyboard.initKeyboard(false,new OnKeyboardClick() {
			@Override
			public void search(String searchResult) {
				MyLog.i(TAG, "搜索字符串：" + searchResult);
				// Set to search first and switched back to all songs below for an empty search
				// string.
				showType = 1;
				currentSearchedStr = searchResult;
				// Runs even for an empty string; it resets the search page to 0 and rebuilds the
				// search query.
				initQuerySearchSong(searchResult);
				if ("".equals(searchResult)) 
				{
					tv_top.setText("所有歌曲");
					showType = 0;
				}
				showSpecialList(showType);
				
				// An empty search reloads all songs; initQueryAllSong does not reset
				// currentPageAllSong, so the list reopens on the page last viewed.
				if (ValueUtil.isStrEmpty(searchResult)) 
				{
					tv_top.setText("所有歌曲");
					initQueryAllSong();
				} else {
					tv_top.setText("\"" + searchResult + "\"的搜索结果");
				}
			}

			@Override
			public void clear() {

			}

		});
	}

	/**
	 * Any type other than ALL_TYPE or SEARCH_TYPE leaves visibility unchanged.
	 */
	private void showSpecialList(int type) {
		if (type == ALL_TYPE) {// 所有歌曲
			specialListAllSong.setVisibility(View.VISIBLE);
			specialListSearchSong.setVisibility(View.GONE);
		} else if (type == SEARCH_TYPE) {// 搜索的歌曲
			specialListAllSong.setVisibility(View.GONE);
			specialListSearchSong.setVisibility(View.VISIBLE);
		}
	}

	private void showSearchData(boolean isNeedFocus)
	{
		specialListSearchSong.hideHint();
		specialListSearchSong.setQuery(m_QuerySearchSong);
		specialListSearchSong.setHasFocus(isNeedFocus);
		// Rows are cleared before the null check, so a page that is still loading leaves the row
		// list empty and the progress indicator showing.
		commonListEntitiesSEARCH.clear();
		if (m_SearchList == null) 
		{
			return;
		} else {
			specialListSearchSong.hideProgress();
			// The row list is re-attached only when focus is wanted, as on the first search after
			// opening with a keyword.
			if(isNeedFocus)
				specialListSearchSong.setData(commonListEntitiesSEARCH);

			if (m_SearchList.size() != 0) 
			{
				for (int i = 0; i < m_SearchList.size(); i++) 
				{
					CommonListEntity commonListEntity = new CommonListEntity();
					SearchItem searchItem = (SearchItem) m_SearchList.get(i);
					int type = searchItem.getM_Type();
					List<String> strings = new ArrayList<String>();
					// Type 2 is a singer row: column 1 gets a round image, and the text is the
					// singer name and "共N首" with the singer's song total; type 1 is a song row
					// with song name, singer and indexes. Any other type adds a row with no text.
					if (type == 2) // 显示歌手信息
					{
						SingerItem singerItem = searchItem.getM_SingerItem();

						SpecialColumnEntity specialColumnEntity = new SpecialColumnEntity();
						specialColumnEntity.setImageType(1);
						specialColumnEntity.setImageUrl(singerItem.getM_SingerImgUrl());
						specialColumnEntity.setRound(true);
						commonListEntity.addSpecialColEntity(1, specialColumnEntity);
						strings.add(singerItem.getM_SingerName());
						strings.add("共" + singerItem.getM_SingerSongTotal() + "首");
						commonListEntity.setSingerItem(true);
						
						SingerEntity singerEntity = new SingerEntity();
						singerEntity.setImageUrl(singerItem.getM_SingerImgUrl());
						singerEntity.setSingerId(singerItem.getM_SingerInex());
						singerEntity.setSingerName(singerItem.getM_SingerName());
						commonListEntity.setSingerEntity(singerEntity);
					} else if (type == 1) // 显示歌曲信息
					{
						SongItem songItem = searchItem.getM_SongItem();
						strings.add(songItem.getM_SongName());
						strings.add(songItem.getM_SingerName());
						commonListEntity.setDataIndex(songItem.getM_DataIndex());
						commonListEntity.setSongIndex(songItem.getM_SongIndex());
						commonListEntity.setSingerItem(false);
					}
					commonListEntity.setColStrings(strings);
					commonListEntitiesSEARCH.add(commonListEntity);
				}
				// The page count is read again from the query each time a non-empty page is drawn,
				// and the next-page clamp uses it.
				searchSizetotalPage = m_QuerySearchSong.GetPageCount();
				specialListSearchSong.setTotalPage(searchSizetotalPage);
				specialListSearchSong.setCurrentPage(currentPageSearchSong+1);
				specialListSearchSong.notifyDataChanged(commonListEntitiesSEARCH,isNeedFocus);
				return;
			} else 
			{
				// An empty page only shows the hint; the page count, current page and
				// notifyDataChanged are not updated.
				specialListSearchSong.showHint("抱歉，暂无数据");
			}
		}

	}

	// 加载所有歌曲
	private void showAllData() 
	{
		commonListEntitiesAll.clear();
		// The page is fetched again even when the caller has just fetched it, so the Handler's
		// UPDATE_QUERYDB case picks up data that has loaded since.
		m_SongList = m_QueryAllSong.getOnePage(currentPageAllSong);
		specialListAllSong.setQuery(m_QueryAllSong);
		specialListAllSong.setData(commonListEntitiesAll);

		for (int i = 0; i < m_SongList.size(); i++) 
		{
			CommonListEntity commonListEntity = new CommonListEntity();
			SearchItem searchItem = (SearchItem) m_SongList.get(i);
			List<String> strings = new ArrayList<String>();
			// Type 1 rows get song name and singer columns plus indexes; other types keep only
			// their data index and show no text.
			if (searchItem.getM_Type() == 1) 
			{
				strings.add(searchItem.getM_SongItem().getM_SongName());
				strings.add(searchItem.getM_SongItem().getM_SingerName());
				commonListEntity.setSongIndex(searchItem.getM_SongItem().getM_SongIndex());
				commonListEntity.setDataIndex(searchItem.getM_SongItem().getM_DataIndex());
			} else 
			{
				commonListEntity.setDataIndex(searchItem.getM_DataIndex());

			}
			commonListEntity.setColStrings(strings);
			commonListEntitiesAll.add(commonListEntity);
		}
		allSizetotalPage = m_QueryAllSong.GetPageCount();
		specialListAllSong.setTotalPage(allSizetotalPage);
		specialListAllSong.setCurrentPage(currentPageAllSong+1);
		specialListAllSong.notifyDataChanged(commonListEntitiesAll);
	}

	/**
	 * 初始化搜索所有歌曲
	 * 
	 */
	private void initQueryAllSong() 
	{
		// An empty keyword makes this query cover all songs.
		m_QueryAllSong = new SearchQuery(this, this, "", LIST_PAGE_SIZE, "");
		allSizetotalPage = m_QueryAllSong.GetPageCount();
		m_SongList = m_QueryAllSong.getOnePage(currentPageAllSong);
		
		// Null means the page is not loaded yet: the query is asked to show a loading notice, and
		// the Handler's UPDATE_QUERYDB case calls showAllData.
		if(m_SongList==null)
			m_QueryAllSong.myControlUART(MyListener.MSG_ID_SHOW_INFO,"loading");
		else
			showAllData();
	}

	/**
	 * 初始化搜索结果
	 * 
	 * @param stringResult
	 */
	private void initQuerySearchSong(String stringResult) 
	{
		// Each new search starts again at page 0.
		currentPageSearchSong = 0;
		m_QuerySearchSong = new SearchQuery(this, this, stringResult, LIST_PAGE_SIZE, "");
		searchSizetotalPage = m_QuerySearchSong.GetPageCount();
		m_SearchList = m_QuerySearchSong.getOnePage(currentPageSearchSong);
		if(m_SearchList==null)
		{
			m_QuerySearchSong.myControlUART(MyListener.MSG_ID_SHOW_INFO,"loading");
		}
		// Called even when the page is null; showSearchData then clears the rows and returns
		// early.
		showSearchData(m_SearchListIsNeedFocus);
		m_SearchListIsNeedFocus = false;
	}


	/**
	 * 拦截按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = true;

		// Left and right act the same: if the visible list lacks focus, the first press moves
		// focus into it and consumes the key, and later presses go to the base class.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) 
		{
			// 右侧列表具体歌曲选中状态
			if (specialListAllSong.getVisibility() == View.VISIBLE) 
			{	
				if(!specialListAllSong.isListHasFoucus())
				{
					specialListAllSong.requestFocus();	
					return result;
				}
					
			}
			else if (specialListSearchSong.getVisibility() == View.VISIBLE) 
			{
				if (!specialListSearchSong.isListHasFoucus())
				{
					specialListSearchSong.requestFocus();
					return result;
				} 
			}
			
		} 
		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) 
		{
			// 右侧列表具体歌曲选中状态
			if (specialListAllSong.getVisibility() == View.VISIBLE)
			{
				if (!specialListAllSong.isListHasFoucus())
				{
					specialListAllSong.requestFocus();
					return result;
				}
			}
			else if (specialListSearchSong.getVisibility() == View.VISIBLE)
			{
				if (!specialListSearchSong.isListHasFoucus())
				{
					specialListSearchSong.requestFocus();
					return result;
				}

			}
		}

		result = super.onKeyDown(keyCode, event);

		return result;
	}
	
	/**
	 * A message with what set to 10 redraws the all-songs page.
	 */
	private final static int UPDATE_QUERYDB = 10;
	@SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case UPDATE_QUERYDB:
				showAllData();
				break;
			case MSG_ID_ERROR_STRING:
				MKToast.makeText_2(ActivitySongSearch.this, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			case MSG_ID_ERROR_CODE:
				// The error code is mapped to text, and a toast is shown only when the trimmed
				// text is not empty.
				String strErrorMsg = UrlControl.GetErrorString(msg.obj.toString());
				if(strErrorMsg.trim().length() > 0)
					MKToast.makeText_2(ActivitySongSearch.this, strErrorMsg.trim(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	@Override
	public void onMsgNotify(int nMsg)
	{
		Log.i(TAG, String.format("onMsgNotify %d", nMsg) );
		// The top byte is the message type and the low 24 bits are the data, e.g. 0x0A000005 gives
		// type 10 (UPDATE_QUERYDB) and data 5, which is sent boxed as msg.obj.
		int msgData = (nMsg&0x00FFFFFF);
		int msgType = (nMsg&0xFF000000)>>24;
		try
		{
			Message msg = new Message();
			msg.what = msgType;
			msg.obj = msgData;
			m_Handler.sendMessage(msg);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onMsgNotify(int type, Object obj, String msg) 
	{
		try
		{
			// The type goes straight into what, so the same Handler cases apply as for the packed
			// form above, with obj passed through unchanged.
			Message message = new Message();
			message.what = type;
			message.obj = obj;
			m_Handler.sendMessage(message);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
