/*
 * Shows one finished event. A header with its picture, name, participant count and end time is
 * filled from the "bundle" intent extra. Below it, a four-column MKSpecialList lists shared songs
 * with name, nickname, score and votes. initViews reads the bundle and builds the list, then
 * initQuery creates a ShareSongQuery from the passed rank type and id. If the first page is
 * already available, initQuery draws it. When a page is not ready, showData does nothing, and the
 * MSG_ID_DATA_READY handler calls it again for currentPage. The list's turn-page listener moves
 * currentPage within 0 to sizetotalPage - 1.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.dataservice.ShareSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.ShareSongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.model.SpecialColumnEntity;
import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的作用：已结束活动详情列表
 * 
 */
public class ActivityHistoryEventDetail extends BaseActivity implements MyListener{
	protected static final String TAG = "ActivityEndedEventDetail";
	
	//活动界面顶部之下图片和活动描述文字
	private MKNetImageView iv_eventImage;
	private MKTextView tv_totalPeople;
	private MKTextView tv_endTime;	
	private MKTextView tv_eventName;
	
	private ShareSongQuery m_Query;//网络数据请求接口
	private List<Object> m_SongList;//网络数据存储链表
	
	/**
	 * Read in initViews and passed to ShareSongQuery in initQuery, so initViews has to run first.
	 */
	private int rankType;//传递过来的排行类型
	private int rankId;//传递过来的排行id
	
	//切换列表分页	
	private MKSpecialList specialList;  //歌曲列表
	private final int LIST_PAGE_SIZE = 9; // 每页显示条数
	private int currentPage = 0; // 当前页码数
	/**
	 * Refreshed from GetPageCount in initQuery and each time showData draws rows. showNextPage
	 * clamps currentPage against it.
	 */
	private int sizetotalPage;	
	
	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();//列表数据链表

  /**
   * 初始化布局
   */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_event_detail);
		setId(MKActivityManager.FormID_ActivityHistoryEventDetail);//设置窗体id
		initViews();
		initQuery();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GlobalVar.LIST_BTN_FOCUS_INDEX = 0;//重置列表按钮焦点索引
	}

	/**
	 * 初始化布局文件中各控件
	 */
	private void initViews() {
		//获取上一页传递的数据
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// The "bundle" extra must be present. Its RankId and RankType select what initQuery asks
		// for.
		rankId = bundle.getInt("RankId");
		rankType = bundle.getInt("RankType");
		int totalPeople = bundle.getInt("TotalPeople");
		long endTime = bundle.getLong("EndTime");
		String eventName = bundle.getString("EventName");
		String picUrl = bundle.getString("PicUrl");
		String picMd5 = bundle.getString("PicMd5");
		
		//初始化布局文件控件
		tv_totalPeople = (MKTextView)findViewById(R.id.total_people);
		tv_endTime = (MKTextView)findViewById(R.id.end_time);
		iv_eventImage = (MKNetImageView)findViewById(R.id.eventImage);	
		tv_eventName = (MKTextView)findViewById(R.id.event_name);
		
		//顶部图片获取
		Picasso.with(this).load(picUrl).placeholder(R.drawable.recta_loading).into(iv_eventImage);
		//显示从上一页传递过来的信息
		tv_eventName.setText(eventName);
		tv_totalPeople.setText(totalPeople+"人已参加");
		// endTime is multiplied by 1000 before formatting with a year-month-day pattern; for
		// example, 1500 becomes 1500000.
		tv_endTime.setText(CommonUtil.getFormatTime("yyyy年M月dd日", endTime*1000));
		
        //初始化列表与数据
		specialList = (MKSpecialList)findViewById(R.id.specialList);
		// Columns 1 and 2 are marked special with type 2. This matches the icon entities that
		// showData attaches to those two columns of every row.
		specialList.setColumnCount(4, false);
		specialList.setListParam(R.dimen.px1280, R.dimen.px828);
		specialList.setTitle("歌曲名称","K客","成绩","票数");
		specialList.setTitleGaps(R.dimen.px45,R.dimen.px26,R.dimen.px312,R.dimen.px113);
		specialList.setColumnWidth(R.dimen.px460, R.dimen.px375,R.dimen.px172);
		specialList.setSpecialColumn(1, 2);
		specialList.setSpecialColumn(2, 2);
		specialList.gernate();
		specialList.setSelector(R.drawable.yellow_border_view);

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
		// For example, on page 0 a previous-page turn gives -1, which is reset to 0 and only hides
		// the progress indicator. Otherwise a non-null page is drawn now. A null page is left for
		// the MSG_ID_DATA_READY handler, which redraws currentPage.
		currentPage--;

		if (currentPage < 0) {
			currentPage = 0;
			specialList.hideProgress();
		} else {
			m_SongList = m_Query.getOnePage(currentPage);
			if (m_SongList != null) {
				showData();
			}
		}
	}

	private void showNextPage() {
		currentPage++;
		Log.i(TAG, "currentPage:" + currentPage);
		// With sizetotalPage 3, a turn from page 2 gives 3, which is reset to 2. With
		// sizetotalPage 0, Math.max keeps the page at 0.
		if (currentPage >= sizetotalPage) {
			currentPage = Math.max(sizetotalPage - 1, 0);
			specialList.hideProgress();
		} else {
			m_SongList = m_Query.getOnePage(currentPage);
			if (m_SongList != null) {
				showData();
			}
		}
	}
	
	private void showData(){
		specialList.hideHint();
		
		// 查询要显示的数据
		m_SongList = m_Query.getOnePage(currentPage);
		if(m_SongList!=null){
			commonListEntities.clear();
			specialList.hideProgress();
			//数据为空
			if (m_SongList.size() == 0) {
				// An empty page clears the rows and shows a hint in place of any rows.
				specialList.showHint("暂无数据");
			} else {
				// The list receives the cleared store before it is refilled. notifyDataChanged at
				// the end redraws the list with the new rows.
				specialList.setData(commonListEntities);

				//逐条组织链表数据
				for (int i = 0; i < m_SongList.size(); i++) {
					CommonListEntity commonListEntity = new CommonListEntity();
					ShareSongItem shareSongItem = (ShareSongItem) m_SongList.get(i);
					List<String> strings = new ArrayList<String>();
					strings.add(shareSongItem.getM_SongName());
					strings.add(shareSongItem.getM_NickName());
					strings.add(shareSongItem.getM_Score() + "");
					strings.add(shareSongItem.getM_Vote() + "");

					SpecialColumnEntity specialColumnEntity = new SpecialColumnEntity();
					specialColumnEntity.setImageType(2);
					List<Integer> resIds = new ArrayList<Integer>();
					// Column 1 gets the MV icon only when the flag equals 1; otherwise it gets an
					// empty icon list. Either way, every row carries an entity for both special
					// columns.
					if (shareSongItem.getM_MvFlag() == 1) {
						resIds.add(R.drawable.common_mv_flag);// mv标志
					}
					specialColumnEntity.setResId(resIds);

					commonListEntity.addSpecialColEntity(1, specialColumnEntity);

					SpecialColumnEntity specialColumnEntity1 = new SpecialColumnEntity();
					specialColumnEntity1.setImageType(2);
					List<Integer> resIds1 = new ArrayList<Integer>();
					if (shareSongItem.getM_TitleFlag() == 1) {
						resIds1.add(R.drawable.frist_rank);// 头衔标志
					}

					specialColumnEntity1.setResId(resIds1);
					commonListEntity
							.addSpecialColEntity(2, specialColumnEntity1);

					commonListEntity.setColStrings(strings);
					// The share index, URL, data index and song index ride along on the row beside
					// the displayed strings.
					commonListEntity.setShareSongIndex(shareSongItem
							.getM_ShareSongIndex()); // 分享歌曲索引
					commonListEntity.setShareSongUrl(shareSongItem.getM_Url());
					commonListEntity.setDataIndex(shareSongItem.getM_DataIndex());
					commonListEntity.setSongIndex(shareSongItem.getM_SongIndex());
					commonListEntities.add(commonListEntity);
				}			
          
				//获取总页数，设置页码数
				sizetotalPage = m_Query.GetPageCount();
				specialList.setTotalPage(sizetotalPage);
				specialList.setCurrentPage(currentPage + 1);
	
				//刷新显示列表
				specialList.notifyDataChanged(commonListEntities);
			}
		}
	}

    /**
     * 创建查询接口实例，用于加载列表数据
     */
	private void initQuery() {
		// Asks for LIST_PAGE_SIZE (9) rows per page, filtered by the rankType and rankId read from
		// the bundle in initViews.
		m_Query = new ShareSongQuery(this, this, 2, "", LIST_PAGE_SIZE, 0L, rankType, rankId, "");
		sizetotalPage = m_Query.GetPageCount();
		m_SongList = m_Query.getOnePage(currentPage);
		// A null first page means the data is not ready yet, so the progress indicator stays up
		// until showData hides it.
		if (m_SongList == null) {
			//显示加载进度条
			specialList.showProgress();
		}
		//显示列表头
		specialList.setData(commonListEntities);
		specialList.setTotalPage(m_Query.GetPageCount());
		specialList.setCurrentPage(currentPage + 1);
		// An available page is drawn at once. Otherwise, showData runs later from the
		// MSG_ID_DATA_READY handler.
		if (m_SongList != null) {
			showData();
		}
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
				// msg.obj is the Integer reason from onMsgNotify(int). No toast appears when the
				// text looked up for it is blank.
				String errorStr = UrlControl.GetErrorString(msg.obj.toString());
				if (errorStr.trim().length() > 0) {
					MKToast.makeText_2(ActivityHistoryEventDetail.this, errorStr.trim(),
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case MSG_ID_ERROR_STRING:
				MKToast.makeText_2(ActivityHistoryEventDetail.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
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
		// Arithmetic shift: 0x03000004 yields what 3 and reason 4, while 0x80000001 sign-extends
		// to what -128.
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
