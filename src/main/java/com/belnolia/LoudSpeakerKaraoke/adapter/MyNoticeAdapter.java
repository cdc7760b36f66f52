/*
 * Shows one page of notification items in a list, each row with a look button, and pages through a
 * NotifyQuery while reporting state to an OnNoticeChanged listener. goToPage checks the page and
 * calls notifyChanged, which fetches that page. A null page is reported as loading and an empty
 * page as no data; otherwise the rows are swapped, the new-count label is updated and the page
 * position is reported. Focus and selection callbacks swap the look button background on the
 * remembered row, and up or down at the first or last row becomes a page change. The constructor
 * already loads page 0, so a listener set afterwards misses that first load.
 */
package com.belnolia.LoudSpeakerKaraoke.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKMultiIconTextView;
import com.belnolia.LoudSpeakerKaraoke.dataservice.NotifyQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.domain.NotifyItem;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKButton;
import com.belnolia.LoudSpeakerKaraoke.widget.MKListView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知消息适配器.<br>
 * 
 */
public class MyNoticeAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener,
		View.OnFocusChangeListener, View.OnKeyListener, AdapterView.OnItemClickListener {

	// 通知消息变化接口
	public interface OnNoticeChanged {
		/**
		 * 正在加载.<br>
		 */
		public void loadingData(String adType);

		/**
		 * 无数据.<br>
		 * 
		 * @param adType
		 */
		public void noNotice(String adType);

		/**
		 * 查看通知消息.<br>
		 * 
		 * @param item
		 */
		public void lookNotice(NotifyItem item);

		/**
		 * 跳转到某页.<br>
		 * 
		 * @param nowPage
		 * @param totalPage
		 */
		public void goToPage(int nowPage, int totalPage);

		/**
		 * banner点击回调.<br>
		 * 
		 * @param banner
		 */
		public void bannerClicked(Banner banner);
	}

	private static final String TAG = "MyNoticeAdapter";

	private static final int RES_ID = R.layout.notice_item;
	// 上下文
	private Context m_Context;

	/**
	 * Rows of the current page. It starts empty and is replaced only when a page query returns a
	 * non-empty list; getView casts each entry to NotifyItem.
	 */
	private List<Object> m_List;
	private LayoutInflater m_Inflater;

	// 通知消息读取器
	private NotifyQuery m_Query;
	// 总页数
	private int m_TotalPage;
	// 当前页数
	public int m_NowPage;

	// 获得焦点事件列表
	private MKListView m_ListView;
	// 获得焦点的view
	private View m_LastSelectedView;
	// 是否有焦点
	private boolean m_HasFocus;
	// 当前选中的项
	private int m_NowSelection;

	/**
	 * Set to the query's new-message count on each successful page load.
	 */
	private MKTextView m_NoticeCountTextView;// 显示新消息数
	// 通知变化监听器
	private OnNoticeChanged m_OnNoticeChangedListener;

	// 字体大小
	private final int TEXT_SIZE;
	// 字体颜色
	private final int TEXT_COLOR;

	// 缩略图宽度
	private final int ICON_WIDTH;

	// 缩略图高度
	private final int ICON_HEIGHT;

	private final int CONTENTVIEW_WIDTH;

	/**
	 * Holder stored as the row view's tag, so reused rows skip the four findViewById lookups.
	 */
	private final class Cache {
		public MKTextView indexTextView;
		public MKMultiIconTextView contentTextView;
		public MKButton lookButton;
		public MKTextView timeTextView;
	}

	public MyNoticeAdapter(Context context, NotifyQuery query, MKListView listView, MKTextView noticeCount) {
		m_Context = context;
		m_ListView = listView;
		m_NoticeCountTextView = noticeCount;

		m_List = new ArrayList<Object>();
		m_Inflater = LayoutInflater.from(context);
		m_Query = query;
		TEXT_SIZE = context.getResources().getDimensionPixelOffset(R.dimen.px34);
		TEXT_COLOR = 0xFFFFFFFF;
		ICON_WIDTH = context.getResources().getDimensionPixelOffset(R.dimen.px51);
		ICON_HEIGHT = context.getResources().getDimensionPixelOffset(R.dimen.px34);
		CONTENTVIEW_WIDTH = context.getResources().getDimensionPixelOffset(R.dimen.px950);

		// m_NowPage and m_TotalPage are both 0 here, so page 0 passes the range check and is
		// loaded. No listener is registered yet, so a loading or empty result only returns early.
		goToPage(m_NowPage);
	}

	/**
	 * 消息数据变化.
	 */
	public void notifyChanged() {
		// A null page means loading and an empty page means no notices. In both cases the current
		// rows, page count and label are left as they were.
		List<Object> objs = m_Query.getOnePage(m_NowPage);

		if (objs == null) {
			if (m_OnNoticeChangedListener != null) {
				m_OnNoticeChangedListener.loadingData("notice");
			}
			return;
		} else if (objs.size() == 0) {
			if (m_OnNoticeChangedListener != null) {
				m_OnNoticeChangedListener.noNotice("notice");
			}
			return;
		}

		// 显示新消息数
		m_NoticeCountTextView.setText(m_Query.m_NewCount + "");

		m_List = objs;
		// The page count is refreshed only on a successful load, and goToPage uses it as the upper
		// bound.
		m_TotalPage = m_Query.GetPageCount();
		if (m_OnNoticeChangedListener != null) {
			m_OnNoticeChangedListener.goToPage(m_NowPage, m_TotalPage);
		}
		super.notifyDataSetChanged();
	}

	/**
	 * 跳转到某页.<br>
	 * 
	 * @param page
	 */
	public boolean goToPage(int page) {
		// Negative pages are rejected, and pages past the last are rejected only once a count is
		// known. With 3 pages, page 2 passes and page 3 fails; while the count is 0, any
		// non-negative page passes. m_NowPage changes even if the load then reports loading or
		// empty.
		if (page < 0 || (m_TotalPage > 0 && page > m_TotalPage - 1)) {
			return false;
		}
		m_NowPage = page;
		notifyChanged();
		return true;
	}

	/**
	 * 设置通知监听器.<br>
	 * 
	 * @param listener
	 */
	public void setOnNoticeChangedListener(OnNoticeChanged listener) {
		m_OnNoticeChangedListener = listener;
	}

	@Override
	public int getCount() {
		return m_List.size();
	}

	@Override
	public Object getItem(int position) {
		return m_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MKTextView indexTextView;
		MKMultiIconTextView contentTextView;
		MKButton lookButton;
		MKTextView timeTextView;

		if (convertView == null) {
			convertView = m_Inflater.inflate(RES_ID, null);

			indexTextView = (MKTextView) convertView.findViewById(R.id.tv_index);
			contentTextView = (MKMultiIconTextView) convertView.findViewById(R.id.tv_multitext);
			lookButton = (MKButton) convertView.findViewById(R.id.btn_look);
			timeTextView = (MKTextView) convertView.findViewById(R.id.tv_time);

			Cache cache = new Cache();
			cache.indexTextView = indexTextView;
			cache.contentTextView = contentTextView;
			cache.lookButton = lookButton;
			cache.timeTextView = timeTextView;

			convertView.setTag(cache);
		} else {
			Cache c = (Cache) convertView.getTag();
			indexTextView = c.indexTextView;
			contentTextView = c.contentTextView;
			lookButton = c.lookButton;
			timeTextView = c.timeTextView;
		}

		lookButton.setFocusable(false);// 按钮不单独获取焦点,由列表项处理

		NotifyItem item = (NotifyItem) getItem(position);
		contentTextView.setM_TextSize(TEXT_SIZE);
		contentTextView.setM_TextColor(TEXT_COLOR);
		// Shows the item's data index plus one, so index 0 appears as 1.
		indexTextView.setText((item.getM_DataIndex() + 1) + "");
		// The item time is multiplied by 1000 before formatting, so it is treated as seconds and
		// shown as month.day.
		timeTextView.setText(CommonUtil.getFormatTime("MM.dd", item.getM_Time() * 1000L));
		contentTextView.setM_TextContent(item.getM_Content());
		contentTextView.setM_IconWidth(ICON_WIDTH);
		contentTextView.setM_IconHeight(ICON_HEIGHT);
		contentTextView.setIconBitmap(R.drawable.icon_new);
		contentTextView.setM_MaxWidth(CONTENTVIEW_WIDTH);
		// The flag passed to initContent is true only when the item's read value is 0.
		contentTextView.initContent(item.getM_Readed() == 0 ? true : false);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		NotifyItem item = (NotifyItem) getItem(position);
		if (m_OnNoticeChangedListener != null) {
			m_OnNoticeChangedListener.lookNotice(item);
		}
		MyLog.i(TAG, "onItemClick, position=" + position);
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
		// Selection changes while the list is unfocused are ignored, so m_NowSelection and the
		// highlighted button stay on the last focused row.
		if (m_HasFocus) {
			m_NowSelection = position;
			View btn = view.findViewById(R.id.btn_look);
			// The new row's button gets the selected background and the previous row's is reset,
			// moving the highlight from one row to the other.
			btn.setBackgroundResource(R.drawable.white_translucent_background_select);
			if (m_LastSelectedView != null) {
				View v = m_LastSelectedView.findViewById(R.id.btn_look);
				v.setBackgroundResource(R.drawable.white_translucent_background);
			}
			m_LastSelectedView = view;

			MyLog.i(TAG, "onItemSelected, position=" + position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			m_ListView.setSelector(R.drawable.gray_border_view);

			// On the first focus no row is remembered, so the visible child at m_NowSelection is
			// used. getChildAt returns null when there is no such child, for example in an empty
			// list.
			if (m_LastSelectedView == null) {
				m_LastSelectedView = m_ListView.getChildAt(m_NowSelection);
			}
			// 列表为空时没有可选中的项
			if (m_LastSelectedView != null) {
				View view = m_LastSelectedView.findViewById(R.id.btn_look);
				view.setBackgroundResource(R.drawable.white_translucent_background_select);
			}
		} else {
			// Losing focus hides the list selector and restores the plain button background, but
			// keeps the remembered row for the next focus.
			m_ListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			if (m_LastSelectedView != null) {
				View view = m_LastSelectedView.findViewById(R.id.btn_look);
				view.setBackgroundResource(R.drawable.white_translucent_background);
			}
		}
		m_HasFocus = hasFocus;

		MyLog.i(TAG, "onFocusChange, hasFocus=" + String.valueOf(hasFocus));
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// 先判断是否是点下事件
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			// Key-up events are passed on untouched.
			return false;
		}
		MyLog.i(TAG, "onkey, keyCode=" + keyCode);

		int index = 0;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			index = m_NowSelection;
			// 已经到第一条记录了
			if (index == 0) {
				// Up on the first row loads the previous page and consumes the key. On page 0,
				// goToPage fails and the key falls through to the list.
				if (goToPage(m_NowPage - 1)) {
					return true;
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			index = m_NowSelection;
			// 已经到最后一条记录了
			if (index == getCount() - 1) {
				// Down on the last row loads the next page. For example, on a 10-row page index 9
				// triggers it. Past the last known page the key is left for the list.
				if (goToPage(m_NowPage + 1)) {
					return true;
				}
			}
			break;
		}

		// Any other key, and any move within the page, returns false so the list moves the
		// selection itself.
		return false;
	}
}
