/*
 * Makes the settings list's left-hand column its own data adapter and its own selection, click,
 * long-click and focus listener. It restyles the highlighted row and forwards each event, with the
 * adapter's tag, to an optional MKSettingLeftAdapterListener. The highlighted row is kept in
 * m_lastview and m_lastpos. Each selection or click that moves the highlight first puts the
 * previous row back to unfocused text and background. hasfocus, updated by onFocusChange, decides
 * whether selections are handled at all. Repeated clicks on the last row also count toward
 * flipping the UACTOUDISC config value.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.SettingsLeftListView;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.utils.MKLog;

import java.util.List;
import java.util.Map;

public class MKSettingLeftAdapter extends SimpleAdapter implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnFocusChangeListener {
	private String TAG = "MKSettingLeftAdapter";
	private Context m_context = null;
	/**
	 * Passed back unchanged with every forwarded event, so one listener can tell several of these
	 * adapters apart.
	 */
	private String m_tag = null;
	private int m_textview_res = -1;
	private int m_textview_layout_res = -1;

	private MKSettingLeftAdapterListener m_MKSimpleAdapterListener = null;

	/**
	 * Both sizes are loaded from the sp30 and sp40 dimensions in the constructor.
	 */
	private float m_textview_unfocus_size = 0;
	private float m_textview_focus_size = 0;
	private final int m_textview_unfocus_color = R.color.leftviewtextunfocus;
	private final int m_textview_focus_color = R.color.leftviewtextfocus;
	private final int m_textview_unfocus_selector = R.color.transparent;
	private final int m_textview_focus_selector = R.drawable.left_list_focus_bg;

	private SettingsLeftListView listView;
	/**
	 * The row view and position currently styled as highlighted. m_lastpos starts at 0 because it
	 * is an int field.
	 */
	private View m_lastview = null;
	private int m_lastpos;
	private int m_curpos;
	/**
	 * Starts true, so selections made before any focus change are styled and forwarded.
	 */
	private boolean hasfocus = true;
	private boolean m_IsFirstLoad = true;

	public MKSettingLeftAdapter(SettingsLeftListView listView, String tag, Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int animatetextid, int animatetextidlayoutid) {
		super(context, data, resource, from, to);
		this.listView = listView;
		m_tag = tag;
		m_context = context;
		m_textview_res = animatetextid;
		m_textview_layout_res = animatetextidlayoutid;
		m_textview_unfocus_size = context.getResources().getDimension(R.dimen.sp30);
		m_textview_focus_size = context.getResources().getDimension(R.dimen.sp40);
	}

	public boolean hasFocus() {
		return hasfocus;
	}

	public int getcurpos() {
		return m_curpos;
	}

	/**
	 * Only the last highlighted row is reset, and m_lastview is kept, so a later focus gain puts
	 * that row's focus background back.
	 */
	public void clearAllFocusShow() {
		if (m_lastview != null) {
			MKTextView last_text_view = (MKTextView) m_lastview.findViewById(this.m_textview_res);
			RelativeLayout last_a = (RelativeLayout) m_lastview.findViewById(m_textview_layout_res);
			last_text_view.setTextColor(m_context.getResources().getColor(m_textview_unfocus_color));
			last_text_view.setTextSize(m_textview_unfocus_size);
			last_a.setBackgroundResource(m_textview_unfocus_selector);
		}
	}

	public void setMKSettingLeftAdapterAdapterListener(MKSettingLeftAdapterListener listener) {
		m_MKSimpleAdapterListener = listener;
	}
	
	/**
	 * Start time and length of the current click streak on the last row.
	 */
	private long m_LastClickTime=0;
	private int m_ClickedTimes=0;
	private static final long TIME_INTERVAL=5000;//点击间隔
	private static final int LIMIT_TIMES=7;//点击七次
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		MKLog.w(TAG, TAG + " onItemLongClick");
		m_curpos = position;
		if (m_MKSimpleAdapterListener != null)
			m_MKSimpleAdapterListener.onItemLongClick(m_tag, parent, view, position, id);
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MKLog.w(TAG, TAG + " onItemClick");
		/**
		 * 点击最后一项7次切换模式
		 */
		int count=getCount();
		if(position==count-1){//点击最后一项
			long nowTime=System.currentTimeMillis();
			// The window runs from the first click of a streak, because m_LastClickTime is only
			// set when a streak starts. With a start time of 0, the first click always starts a
			// streak. For example, a streak starts at t=0 and six more clicks before t=5000 reach
			// 7 and flip the value. An eighth click in that window makes 8 and does not flip it
			// back.
			if(nowTime-TIME_INTERVAL>=m_LastClickTime){
				//两次点击时间间隔大于TIME_INTERVAL定义时间,计数从一开始
				m_LastClickTime=nowTime;
				m_ClickedTimes=1;
			}else{
				m_ClickedTimes++;	
			}
			if(m_ClickedTimes==LIMIT_TIMES){	
				// Any value other than 0 is set to 0.
				int UACTOUDISC=MKConfig.getValue("UACTOUDISC");
				if(UACTOUDISC==0){
					MKConfig.setValue("UACTOUDISC", 1);
					MKToast.makeText_2(m_context, "已切换到模式1", Toast.LENGTH_SHORT).show();
				}else{
					MKConfig.setValue("UACTOUDISC", 0);
					MKToast.makeText_2(m_context, "已切换到模式0", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		m_curpos = position;
		// Because m_lastpos starts at 0, clicking row 0 before any selection leaves m_lastview
		// null. A click only updates the tracking; it does not apply the focus style to the
		// clicked row.
		if (m_curpos != m_lastpos) {
			if (m_lastview != null && m_lastpos >= 0) {
				MKTextView last_text_view = (MKTextView) m_lastview.findViewById(this.m_textview_res);
				RelativeLayout last_a = (RelativeLayout) m_lastview.findViewById(m_textview_layout_res);
				last_text_view.setTextColor(m_context.getResources().getColor(m_textview_unfocus_color));
				last_text_view.setTextSize(m_textview_unfocus_size);
				last_a.setBackgroundResource(m_textview_unfocus_selector);
			}
			
			m_lastview = view;
			m_lastpos = position;
		}
		if (m_MKSimpleAdapterListener != null)
			m_MKSimpleAdapterListener.onItemClick(m_tag, parent, view, position, id);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		MKLog.w(TAG, TAG + " onItemSelected hasfocus = " + hasfocus);
		// The list is told the position even while unfocused, though nothing is restyled or
		// forwarded then.
		listView.setLastSelectedPosition(position);
		if (hasfocus) {
			m_curpos = position;
			if (m_lastview != null && m_lastpos >= 0) {
				MKTextView last_text_view = (MKTextView) m_lastview.findViewById(this.m_textview_res);
				RelativeLayout last_a = (RelativeLayout) m_lastview.findViewById(m_textview_layout_res);
				last_text_view.setTextColor(m_context.getResources().getColor(m_textview_unfocus_color));
				last_text_view.setTextSize(m_textview_unfocus_size);
				last_a.setBackgroundResource(m_textview_unfocus_selector);
			}
			MKTextView text_view = (MKTextView) view.findViewById(this.m_textview_res);
			RelativeLayout cur_a = (RelativeLayout) view.findViewById(m_textview_layout_res);
			text_view.setTextColor(m_context.getResources().getColor(m_textview_focus_color));
			text_view.setTextSize(m_textview_focus_size);
			// The very first selection gets the focus text colour and size but not the focus
			// background.
			if (m_IsFirstLoad) {
				m_IsFirstLoad = false;
			} else {
				cur_a.setBackgroundResource(m_textview_focus_selector);
			}
			m_lastview = view;
			m_lastpos = position;
			if (m_MKSimpleAdapterListener != null)
				m_MKSimpleAdapterListener.onItemSelected(m_tag, parent, view, position, id);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		MKLog.w(TAG, TAG + " onNothingSelected");
		if (m_MKSimpleAdapterListener != null)
			m_MKSimpleAdapterListener.onNothingSelected(m_tag, parent);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		MKLog.w(TAG, TAG + " onFocusChange");
		// Only the background of the highlighted row follows focus; its text colour and size are
		// left unchanged.
		hasfocus = hasFocus;
		if (m_lastview != null) {
			RelativeLayout last_a = (RelativeLayout) m_lastview.findViewById(m_textview_layout_res);
			if (hasFocus) {
				last_a.setBackgroundResource(m_textview_focus_selector);
			} else {
				last_a.setBackgroundResource(m_textview_unfocus_selector);
			}
		}
		if (m_MKSimpleAdapterListener != null)
			m_MKSimpleAdapterListener.onFocusChange(m_tag, view, hasFocus);
	}

}
