/*
 * Shows the history-event screen: a BlockView with a fixed picture and caption beside a two-column
 * MKSpecialList. onCreate configures the list, then showData fills it with LIST_PAGE_SIZE fixed
 * rows. Results from NetSongQuery return through the onMsgNotify callbacks, which forward them as
 * Messages to m_Handler on the thread that built the activity. The handler toasts errors and
 * redraws when data is ready. On reload it shows the error view and redraws after DELAY_TO_RELOAD.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.dzh.BlockView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.dataservice.NetSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的作用：历史活动界面
 * 
 */
public class ActivityHistoryEvent extends BaseActivity implements MyListener {
	protected static final String TAG = "ActivityHistoryEvent";
    
    private BlockView blockView;//列表旁的图片文字块
   
    private NetSongQuery m_Query;//该页面所有网络数据请求接口
	private List<Object> m_SongList;//返回活动列表数据
	
	//分页设置
	private MKSpecialList specialList;  //活动列表
	private final int LIST_PAGE_SIZE = 9; // 每页显示条数
	private int currentPage = 0; // 当前页码数
	/**
	 * Set from the query's GetPageCount. The list is told the current page 1-based, as currentPage
	 * + 1.
	 */
	private int sizetotalPage;//总页数
	
	/**
	 * Row store given to specialList. Each CommonListEntity holds one string per column, in the
	 * order of the titles set in initViews.
	 */
	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();//list数据链表

	/**
	 * 生命周期方法，初始化布局文件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_event);
		initViews();
		
		//显示数据
		showData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalVar.LIST_BTN_FOCUS_INDEX = 0;//重置列表按钮焦点索引
	}

	/*
	 * 初始化布局文件中控件
	 */
	private void initViews() {
		//初始化图片文字块
		blockView = (BlockView)findViewById(R.id.blockView);
		blockView.setPicFromLocal(R.drawable.event);
		blockView.setTextContent("历史活动");
		
		//初始化列表
		specialList = (MKSpecialList)findViewById(R.id.specialList);
		// Two columns, matching the two titles, two gaps and two widths set below before gernate
		// builds the list.
		specialList.setColumnCount(2, false);
		specialList.setListParam(R.dimen.px1350, R.dimen.px870);
		specialList.setTitle("活动名称", "过期时间");
		specialList.setTitleGaps(R.dimen.px40,R.dimen.px125);
		specialList.setColumnWidth(R.dimen.px850,R.dimen.px350);
		specialList.gernate();
	}

	/**
	 * 新建查询接口实例，用于加载列表数据
	 */
	private void initQuery() {
		// GetPageCount and getOnePage read from this query afterwards. A null page means nothing
		// is available yet, so a loading notice is sent instead of drawing rows.
		m_Query = new NetSongQuery(this, this, 2, "", LIST_PAGE_SIZE, "");
		sizetotalPage = m_Query.GetPageCount();
		m_SongList = m_Query.getOnePage(currentPage);
		if (m_SongList == null) {
			//数据未就绪时发送加载通知
			m_Query.myControlUART(MyListener.MSG_ID_SHOW_INFO, "loading");
		}
		//显示列表头
		specialList.setData(commonListEntities);
		specialList.setTotalPage(m_Query.GetPageCount());
		// currentPage is 0-based while the page label is 1-based, so page 0 shows as 1.
		specialList.setCurrentPage(currentPage + 1);
	}

	/**
	 * 显示列表数据
	 */
	@SuppressWarnings("unused")
	private void showData1() {
		commonListEntities.clear();

		// 查询要显示的数据
		m_SongList = m_Query.getOnePage(currentPage);
		specialList.setData(commonListEntities);

		for (int i = 0; i < m_SongList.size(); i++) {
			SongItem songItem = (SongItem) m_SongList.get(i);
			List<String> strings = new ArrayList<String>();
			CommonListEntity commonListEntity = new CommonListEntity();
			strings.add(songItem.getM_SongName());
			strings.add(songItem.getM_SingerName());
			commonListEntity.setColStrings(strings);
			commonListEntities.add(commonListEntity);
		}
		// 获取总页数，设置页码数
		sizetotalPage = m_Query.GetPageCount();
		specialList.setTotalPage(sizetotalPage);
		specialList.setCurrentPage(currentPage + 1);

		// 刷新显示列表
		specialList.notifyDataChanged(commonListEntities);
	}
	
	/**
	 * 显示固定的活动列表数据
	 */
	private void showData(){
		// Builds LIST_PAGE_SIZE (9) identical rows, each with one event name and one end date.
		// Nothing is read from the query.
		int size = LIST_PAGE_SIZE;
		for(int i=0;i<size;i++){
			CommonListEntity commonListEntity = new CommonListEntity();
			List<String> strings = new ArrayList<String>();
			strings.add("7月28日   华东地区跨年K歌决赛");
			strings.add("2014年1月1日");
			commonListEntity.setColStrings(strings);
			commonListEntities.add(commonListEntity);
		}
		specialList.setData(commonListEntities);
	}
	
	/**
	 * 界面销毁时的处理
	 */
	@Override
	protected void onDestroy() {
		// Drops queued messages and the delayed reload so nothing runs after the screen is
		// destroyed.
		m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * 消息返回Handler处理器，用于处理各种网络监听消息
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_ERROR_CODE: {
				// 获取返回错误对象并显示
				String errorStr = UrlControl.GetErrorString(msg.obj.toString());
				if (errorStr.trim().length() > 0) {
					MKToast.makeText_2(ActivityHistoryEvent.this, errorStr.trim(),
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case MSG_ID_ERROR_STRING:
				MKToast.makeText_2(ActivityHistoryEvent.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_DATA_READY:
				showData();
				break;
			case MSG_ID_RELOAD:
				//错误提示页面拉起
				errorReload();
				//延时重新显示数据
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
	public void onMsgNotify(int info) {
		Log.i(TAG, String.format("onMsgNotify %d", info));
		// 低24位为原因，高8位为消息类型
		int reason = info & 0x00FFFFFF;
		// Arithmetic shift: 0x03000004 yields what 3 and reason 4, but a set top bit sign-extends,
		// so 0x80000001 yields what -128.
		int what = (info & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = reason;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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
