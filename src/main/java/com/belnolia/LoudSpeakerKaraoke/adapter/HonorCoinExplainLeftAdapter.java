/*
 * Backs a left-hand list of honor-coin sections whose rows are maps with a title under LEFTTITLE
 * and, optionally, a right-side View under RIGHTRES. getView records each row's TextView in its
 * map under INSIDEVIEW, and both style methods find rows through that entry, so a position not yet
 * bound cannot be styled. As the selection listener, the adapter moves the highlight from
 * m_LastFocusPostion to the new position. As the focus listener, it re-applies or drops the
 * highlight on the remembered row.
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
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.List;
import java.util.Map;

public class HonorCoinExplainLeftAdapter extends BaseAdapter implements OnItemSelectedListener, OnFocusChangeListener {
	
	private Context m_Context;
	private int m_ResId;
	private LayoutInflater m_Inflater;

	// 获得焦点时TextView的背景
	private final static int FOCUS_BACKGROUND = R.drawable.yellow_border_view;
	
	private final static String LEFTTITLE = "lefttitle";
	private final static String RIGHTRES = "rightres";
	private final static String INSIDEVIEW = "insideview";
	private int m_UnfocusTextSize;
	
	private int m_FocusTextSize;
	private int m_UnfocusTextColor = Color.WHITE;
	private int m_FocusTextColor = 0xfffedc23;
	private List<Map<String, Object>> m_List;
	private View m_LastFocusView;
	/**
	 * Starts at 0 as a Java int field, so focus gained before any selection highlights row 0.
	 */
	public int m_LastFocusPostion;
	private boolean m_HasFocus;
	
	public HonorCoinExplainLeftAdapter(Context context, List<Map<String, Object>> list, int resId) {
		m_Context =  context;
		m_List = list;
		m_ResId = resId;
		m_Inflater = LayoutInflater.from(context);
		m_UnfocusTextSize = context.getResources().getDimensionPixelOffset(R.dimen.px36);
		m_FocusTextSize = context.getResources().getDimensionPixelOffset(R.dimen.px46);
	}

	private final class Cache {
		public MKTextView leftTextView;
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
		Cache cache = null;
		MKTextView leftTextView = null;
		if (convertView == null ) {
			convertView = m_Inflater.inflate(m_ResId, null);
			leftTextView = (MKTextView) convertView.findViewById(R.id.honor_coin_left_item_textview);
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
		leftTextView.setText(map.get(LEFTTITLE).toString());
		// Styling later finds the row's TextView through this entry; before a row is bound there
		// is none. A recycled TextView is unlinked from the rows it was bound to before.
		for (Map<String, Object> other : m_List) {
			if (other != map && other.get(INSIDEVIEW) == leftTextView) {
				other.remove(INSIDEVIEW);
			}
		}
		map.put(INSIDEVIEW, leftTextView);
		return convertView;
	}

	/**
	 * Returns true only when nowPostion is in range and its row's TextView is recorded. With
	 * focus, it also shows this row's RIGHTRES view and hides every other row's. For example,
	 * selecting index 1 of three rows makes row 1's panel visible and the panels of rows 0 and 2
	 * invisible. Without focus, the row gets the larger yellow text but no border, and no panel
	 * visibility changes.
	 */
	public boolean SetListViewSelectorStyle(int nowPostion) {
		if (nowPostion > -1 && nowPostion < m_List.size()) {
			Map<String, Object> nowMap = m_List.get(nowPostion);
			View rightView = (View) nowMap.get(RIGHTRES);
			MKTextView view = (MKTextView) nowMap.get(INSIDEVIEW);
			if (view != null) {
				view.setTextColor(m_FocusTextColor);
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_FocusTextSize);
				if (m_HasFocus) {
					view.setBackgroundResource(FOCUS_BACKGROUND);
					if (rightView != null) {
						rightView.setVisibility(View.VISIBLE);
					}
					for (Map<String, Object> map : m_List) {
						View v = (View) map.get(RIGHTRES);
						// Rows without a RIGHTRES view are skipped, and the selected row's own
						// view stays visible.
						if (v != rightView && v != null) {
							v.setVisibility(View.INVISIBLE);
						}
					}
				}else {
					view.setBackgroundDrawable(null);
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Undoes the selected look on one row. Returns false for an out-of-range position or for a row
	 * whose TextView is not recorded.
	 */
	public boolean SetListViewNormalStyle(int nowPostion) {
		if (nowPostion > -1 && nowPostion < m_List.size()) {
			Map<String, Object> nowMap = m_List.get(nowPostion);
			MKTextView view = (MKTextView) nowMap.get(INSIDEVIEW);
			if (view != null) {
				view.setTextColor(m_UnfocusTextColor);
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_UnfocusTextSize);
				view.setBackgroundDrawable(null);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The previous row is reset before the new one is styled, so only one row carries the
		// highlight.
		if (m_LastFocusPostion > -1 && m_LastFocusPostion < m_List.size()) {
			SetListViewNormalStyle(m_LastFocusPostion);
		}
		SetListViewSelectorStyle(position);
		m_LastFocusPostion = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		m_HasFocus = hasFocus;
		// On focus loss the normal style is used, which also restores the small white text. The
		// selector style's unfocused branch only drops the border.
		if (m_LastFocusPostion > -1 && m_LastFocusPostion < m_List.size()) {
			if (hasFocus) {
				SetListViewSelectorStyle(m_LastFocusPostion);
			}else {
				SetListViewNormalStyle(m_LastFocusPostion);
			}
		}
	}

}
