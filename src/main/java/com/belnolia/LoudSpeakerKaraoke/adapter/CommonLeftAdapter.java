/*
 * Drives a focusable left-hand menu list whose rows are maps holding a title under LEFT_TITLE. The
 * adapter also acts as the list's focus listener and item-selected listener. Selecting a row
 * restyles it with larger yellow text through setViewStyle, remembers it as m_LastFocusView and
 * notifies the OnMItemChanged callback. Focus changes only add or drop the yellow border on that
 * remembered row. clearStyle lets a caller strip the highlight, and the next focus gain restores
 * it.
 */
package com.belnolia.LoudSpeakerKaraoke.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.List;
import java.util.Map;

public class CommonLeftAdapter extends BaseAdapter implements OnFocusChangeListener, OnItemSelectedListener {
	
	private final String TAG = "CommonLeftAdapter";
	
	private LayoutInflater m_Inflater;
	private Context m_Context;
	private List<Map<String, Object>> m_List;
	// 焦点时TextView的背景
	private final static int FOCUS_BACKGROUND = R.drawable.yellow_border_view;
	// 布局文件ID
	private int m_ResId = R.layout.common_listview_item;
	// 失去焦点时左侧列表Item字体大小
	private int m_UnfocusTextSize;
	// 获得焦点时左侧列表Item字体大小
	private int m_FocusTextSize;
	// 标题文字在Map中的key
	public static final String LEFT_TITLE = "left_title";
	// 左侧列表Item字体颜色
	private int m_UnfocusTextColor = Color.WHITE;
	// 选中字体颜色
	private int m_FocusTextColor = 0xfffedc23;
	// TextView存储器中的key
	public static final String INSIDE_TITLE = "inside_title";
	// 是否有焦点标记
	private boolean m_HasFocus;
	// 上一次焦点View
	private MKTextView m_LastFocusView;
	// 上一次焦点View的位置
	public int m_LastFocusPostion;
	private OnMItemChanged onMItemChanged;
	/**
	 * Set by clearStyle so that the next focus gain re-applies the full highlight to the
	 * remembered row, not just the border.
	 */
	private boolean m_IsClearedStyle;
	
	private final class Cache {
		public MKTextView leftTextView;
	}
	
	public CommonLeftAdapter(Context context, List<Map<String, Object>> list) {
		m_Context =  context;
		m_List = list;
		m_Inflater = LayoutInflater.from(context);
		m_UnfocusTextSize = context.getResources().getDimensionPixelOffset(R.dimen.px44);
		m_FocusTextSize = context.getResources().getDimensionPixelOffset(R.dimen.px50);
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
		// Holder pattern: a new row caches its TextView in a Cache tag, and a recycled row reads
		// it back.
		Cache cache = null;
		MKTextView leftTextView = null;
		if (convertView == null ) {
			convertView = m_Inflater.inflate(m_ResId, null);
			leftTextView = (MKTextView) convertView.findViewById(R.id.textView);
			cache = new Cache();
			cache.leftTextView = leftTextView;
			convertView.setTag(cache);
		}else {
			cache = (Cache) convertView.getTag();
			leftTextView = cache.leftTextView;
		}
		// 设置初始状态字体大小和颜色
		leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_UnfocusTextSize);
		leftTextView.setTextColor(m_UnfocusTextColor);
		Map<String, Object> map = m_List.get(position);
		String title = (String) map.get(LEFT_TITLE);
		leftTextView.setText(title);
		leftTextView.setTag(position);
		// Writes into the caller's map. The entry points at the row's current TextView and is
		// replaced each time the position is bound.
		map.put(INSIDE_TITLE, leftTextView);
		return convertView;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Stored before any restyling, so the setViewStyle call below already sees focus and draws
		// the border.
		m_HasFocus = hasFocus;
		if (hasFocus) {
			MyLog.i(TAG, "CommonLeftAdapter focus");
			if (m_LastFocusView != null) {
				m_LastFocusView.setBackgroundResource(FOCUS_BACKGROUND);
				if (m_IsClearedStyle) {
					// m_LastFocusView is both the old and the new view here, so setViewStyle
					// resets it, re-applies the focus style and fires OnMItemChanged again for the
					// same position.
					setViewStyle(m_LastFocusPostion, m_LastFocusView);
					m_IsClearedStyle = false;
				}
			}
		}else {
			MyLog.i(TAG, "CommonLeftAdapter unfocus");
			if (m_LastFocusView != null) {
				m_LastFocusView.setBackgroundDrawable(null);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		MyLog.i(TAG, "CommonLeftAdapter onItemSelected position="+position);
		MKTextView focusView = (MKTextView) view.findViewById(R.id.textView);
		// Styled before the fields are updated, so setViewStyle still sees the previous row as
		// m_LastFocusView and resets it first.
		setViewStyle(position, focusView);
		m_LastFocusPostion = position;
		m_LastFocusView = focusView;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * 设置单元Item焦点样式
	 */
	public boolean setViewStyle(int postion, MKTextView focusView) {
		// 恢复上一Item默认样式
		if (m_LastFocusView != null) {
			m_LastFocusView.setTextColor(m_UnfocusTextColor);
			m_LastFocusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_UnfocusTextSize);
			m_LastFocusView.setBackgroundDrawable(null);
		}
		focusView.setTextColor(m_FocusTextColor);
		focusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_FocusTextSize);
		// The border is drawn only while the list holds focus; the text colour and size change
		// either way.
		if (m_HasFocus) {
			focusView.setBackgroundResource(FOCUS_BACKGROUND);
		}
		if (onMItemChanged != null) {
			onMItemChanged.itemChanged(postion);
		}
		return true;
	}
	
	/**
	 * 去除上一焦点单元的样式
	 */
	public void clearStyle() {
		if ( m_LastFocusView != null ) {
			m_LastFocusView.setTextColor(m_UnfocusTextColor);
			m_LastFocusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_UnfocusTextSize);
			m_LastFocusView.setBackgroundDrawable(null);
			m_IsClearedStyle = true;
		}
	}
	
	public void setOnMItemChanged(OnMItemChanged onMItemChanged) {
		this.onMItemChanged = onMItemChanged;
	}
	
	public interface OnMItemChanged {
		void itemChanged(int position);
	}
}
