/*
 * Binds a list of maps to rows of a settings list and handles that list's selection, click,
 * long-click and focus events, forwarding each one with its tag to an optional listener. The
 * constructor turns the from/to arrays into per-role view ids, and getView fills only the roles
 * that got an id, hiding a view when its key is absent from the row's map. Selection enlarges the
 * chosen row's text, gives it a focus background and shows its focus image, and resets the
 * previously selected row, which is kept in m_lastview. Focus changes restyle that same remembered
 * row. Clicks toggle a visible switch and make confirm views act as a single choice, all through a
 * Handler, so the changes land on a later pass of the message loop.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKCusSwitch;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.ShieldRightKeyListView;
import com.belnolia.LoudSpeakerKaraoke.util.ImageUtil;
import com.belnolia.utils.MKLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 显示一个list列表
 */

public class MKSettingRightAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnFocusChangeListener{
	/**
	 * Only used as the prefix of log messages.
	 */
	private String TAG = "MKSettingRightAdapter";
	/**
	 * Row holder cached in each row's tag so that recycled rows skip findViewById; a field stays
	 * null when its role has no id.
	 */
	public final class ListItemView{                //自定义控件集合        
        public MKImageView mimagefocus;
        public MKImageView mimageview;        
        public MKConfirm mconfirm;
        public MKTextView mtextview;
        public MKTextView mtextview1;
        public MKTextView mtextview2;
        public MKCusSwitch mswitch;                    
 }
	
	/**
	 * Last position recorded by onItemSelected, onItemClick or onItemLongClick; -1 before any of
	 * them runs.
	 */
	public int curselectPos() {
		return m_curpos;
	}
	/**
	 * Set only by the second constructor; when null, selection and focus events skip updating the
	 * list's last selected position.
	 */
	private ShieldRightKeyListView listView;
	private String m_tag = null;
	
	/**
	 * The three backgrounds are: unselected (transparent), selected while this list has focus, and
	 * selected while focus is elsewhere.
	 */
	private final int m_textview_unfocus_selector = R.color.transparent;
	private final int m_textview_focus_selector = R.drawable.left_list_focus_bg;
	private final int m_textview_lastfocus_selector = R.drawable.left_list_last_focus_bg;
    //上下文
	private Context m_context = null;
    private MKSettingRightAdapterListener m_MKSimpleAdapterListener = null;
    //自定义布局
    private int m_mainlayout_id = -1;
    private int  m_imageView_id = -1;  
    private int  m_imagefocusView_id = -1; 
    private int  m_confirm_id = -1;
    private int  m_textView_id = -1;
    private int  m_textView_id1 = -1;
    private int  m_textView_id2 = -1;
    private int  m_switch_id = -1;
    /**
     * Ids of text views inside a row whose size switches between the unfocused and focused sizes
     * on selection; may be null.
     */
    private int  [] m_textview_res = null;
    private int m_textview_layout_res = -1;
    
    /**
     * m_lastview is the row view selected last, which the next selection resets and which focus
     * changes restyle.
     */
    private int m_curpos = -1;
    private int m_lastpos = -1;
    private View m_lastview = null;
    private boolean m_checked = false;
    /**
     * getDimension returns pixels, and these values go straight into setTextSize.
     */
    private float m_textview_unfocus_size;
    private float m_textview_focus_size;
    private LayoutInflater m_listContainer = null;            //视图容器 
    /**
     * Each map is one row, keyed by the string resource values that the constructor and getView
     * compare against.
     */
    private List<Map<String, Object>>  m_listItems = null;
    /**
     * Mirrors the latest onFocusChange and chooses which background a newly selected row gets.
     */
    private boolean hasfocus = false;
    
    /**
     * from and to are parallel arrays: every from key is compared with resource strings, and to[i]
     * goes into the matching role field. For example, from = {title, image} with to = {A, B} gives
     * m_textView_id = A and m_imageView_id = B. Unknown keys are skipped, a repeated key keeps the
     * last id, both switch label keys set m_switch_id, and a to shorter than from throws.
     */
    public MKSettingRightAdapter(String tag, Context context, List<Map<String, Object>> data,  
                int resource, String[] from, int[] to, int [] animatetextid, int animatetextidlayoutid) {  
    	m_tag= tag;
    	m_context = context;
    	m_textview_res = animatetextid;
    	m_textview_layout_res = animatetextidlayoutid;
    	m_mainlayout_id = resource;
    	m_listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文  
    	m_listItems = data;
    	
    	m_textview_unfocus_size = context.getResources().getDimension(R.dimen.sp30);
        m_textview_focus_size = context.getResources().getDimension(R.dimen.sp40);
        
        int i = 0;
        for(String tfrom : from) {
        	if(tfrom.equals(m_context.getResources().getString(R.string.fragment_setting_image))) 
        		m_imageView_id = to[i];
        	else if (tfrom.equals(m_context.getResources().getString(R.string.fragment_setting_gridimage_focus)))
        		m_imagefocusView_id = to[i];
        	else if (tfrom.equals(m_context.getResources().getString(R.string.fragment_setting_title))) 
        		m_textView_id = to[i];
        	else if (tfrom.equals(m_context.getResources().getString(R.string.fragment_setting_title1))) 
        		m_textView_id1 = to[i];
        	else if (tfrom.equals(m_context.getResources().getString(R.string.fragment_setting_title2))) 
        		m_textView_id2 = to[i];
        	else if (tfrom.equals(m_context.getResources().getString(R.string.switch_on_title)) || tfrom.equals(m_context.getResources().getString(R.string.switch_off_title)))
        		m_switch_id = to[i];
        	else if (tfrom.equals(m_context.getResources().getString(R.string.confirm_on_title)) || tfrom.equals(m_context.getResources().getString(R.string.confirm_off_title))) 
        		m_confirm_id = to[i];
        	// Advances for every key, matched or not, so that to[i] stays aligned with from.
        	i++;
        }
    } 

    /**
     * Same as the first constructor, but also keeps the list view so its last selected position
     * can be updated on selection and on focus.
     */
    public MKSettingRightAdapter(ShieldRightKeyListView listView, String tag, Context context, List<Map<String, Object>> data,  
            int resource, String[] from, int[] to, int [] animatetextid, int animatetextidlayoutid) {
    	this(tag, context, data, resource, from, to, animatetextid, animatetextidlayoutid);
    	this.listView = listView;
    }
    
    public boolean hasFocus() {
    	return hasfocus;
    }
    
    /**
     * Restores the focused look (focus background, visible focus image) on the remembered row;
     * does nothing before any selection.
     */
    public void setLastFocusShow()
	{
		if(m_lastview != null)
		{
			View last_a = m_lastview.findViewById(m_textview_layout_res);
			if(last_a != null)
			{
				last_a.setBackgroundResource(m_textview_focus_selector);
			}
			
			MKImageView view = (MKImageView)m_lastview.findViewById(m_imagefocusView_id);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}
    
    /**
     * Switches the remembered row to the last-focus background rather than transparent and hides
     * its focus image, so the selection stays marked while focus is elsewhere.
     */
    public void clearLastFocusShow()
	{
    	if(m_lastview != null)
		{
			View last_a = m_lastview.findViewById(m_textview_layout_res);
			if(last_a != null)
			{
				last_a.setBackgroundResource(m_textview_lastfocus_selector);
			}
			MKImageView view = (MKImageView)m_lastview.findViewById(m_imagefocusView_id);
			if (view != null) {
				view.setVisibility(View.INVISIBLE);
			}
		}
	}
    
    @SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {  
			    ListItemView  listItemView = null; 
			    if (convertView == null) {  
			        listItemView = new ListItemView();    
			        //获取list_item布局文件的视图  
			        convertView = m_listContainer.inflate(m_mainlayout_id, null);   
			        
			        //获取控件对象  
			        if(m_imageView_id > 0)
			        	listItemView.mimageview = (MKImageView)convertView.findViewById(m_imageView_id);
			        if(m_imagefocusView_id > 0)
			        	listItemView.mimagefocus = (MKImageView)convertView.findViewById(m_imagefocusView_id);
			        if(m_confirm_id > 0)
			        	listItemView.mconfirm = (MKConfirm)convertView.findViewById(m_confirm_id);
			        if(m_textView_id > 0)
			        	listItemView.mtextview =(MKTextView)convertView.findViewById(m_textView_id);
		    		if(m_textView_id1 > 0)
		    			listItemView.mtextview1 =(MKTextView)convertView.findViewById(m_textView_id1);
		    		if(m_textView_id2 > 0)
		    			listItemView.mtextview2 =(MKTextView)convertView.findViewById(m_textView_id2);
					if(m_switch_id > 0)
						listItemView.mswitch =(MKCusSwitch)convertView.findViewById(m_switch_id);	        		        		
			        	      
			        //设置控件集到convertView  
			        convertView.setTag(listItemView);
			    }else {  
			        listItemView = (ListItemView)convertView.getTag();  
			    }
			    //设置文字和图片      
			    if(listItemView.mimageview != null) {
			    	// The value must be an Integer resource id, which is read into a bitmap and
			    	// set as the background.
			    	Object t = m_listItems.get(position).get(m_context.getResources().getString(R.string.fragment_setting_image));
			    	if ( t != null) {
			    		listItemView.mimageview.setBackgroundDrawable(ImageUtil.bitmap2Drawable(ImageUtil.readBitmapFromNativ(m_context, (Integer)t)));
			    		listItemView.mimageview.setVisibility(View.VISIBLE);
			    	}
			    	else
			    		listItemView.mimageview.setVisibility(View.GONE);
			    }	
			    if(listItemView.mimagefocus != null) {
			    	Object t = m_listItems.get(position).get(m_context.getResources().getString(R.string.fragment_setting_gridimage_focus));
			    	// The focus image is bound here but always starts invisible; only the
			    	// selection and focus handlers show it.
			    	listItemView.mimagefocus.setBackgroundDrawable(ImageUtil.bitmap2Drawable(ImageUtil.readBitmapFromNativ(m_context, (Integer)t)));
			    	listItemView.mimagefocus.setVisibility(View.INVISIBLE);
			    }	
			    // The confirm view is shown only when the on icon, the off icon and the value are
			    // all present. A value of "1" checks it and any other string unchecks it, so "0"
			    // gives unchecked.
			    if(listItemView.mconfirm != null) {
			    	Object t =  m_listItems.get(position).get(m_context.getResources().getString(R.string.confirm_on_title));
			    	Object t1 = m_listItems.get(position).get(m_context.getResources().getString(R.string.confirm_off_title));
			    	Object t2 = m_listItems.get(position).get(m_context.getResources().getString(R.string.confirm_value));
			    	if (t!= null)
			    		listItemView.mconfirm.setConfirmIcon(true, (Integer)t);
			    	if (t1 != null)
			    		listItemView.mconfirm.setConfirmIcon(false, (Integer)t1);
			    	if (t != null && t2 != null && t1 != null) {
			    		boolean val = ((String)t2).equals("1")? true : false;
			    		if (val) 
			    			listItemView.mconfirm.setChecked(true);
			    		else
			    			listItemView.mconfirm.setChecked(false);
			    	}
			    	if (t == null || t2 == null || t1 == null)
			    		listItemView.mconfirm.setVisibility(View.GONE);
			    	else
			    		listItemView.mconfirm.setVisibility(View.VISIBLE);	
			    }
			    // A String value is set as plain text, and an ArrayList is passed as
			    // MKTextViewInfo items to MKTextView's list overload. Any other non-null type
			    // leaves the text as it was but still makes the view visible.
			    if(listItemView.mtextview != null) {
			    	Object t =  m_listItems.get(position).get(m_context.getResources().getString(R.string.fragment_setting_title));
			    	if (t != null && t instanceof String)
			    		listItemView.mtextview.setText((String)t);
			    	else if (t != null && t instanceof ArrayList) {
			    		ArrayList<MKTextView.MKTextViewInfo> t_array = (ArrayList)t;
			    		listItemView.mtextview.setText(t_array, listItemView.mtextview, m_context);
			    	}
			    	if (t == null)
			    		listItemView.mtextview.setVisibility(View.GONE);
			    	else
			    		listItemView.mtextview.setVisibility(View.VISIBLE);
			    }
			    if(listItemView.mtextview1 != null) {
			    	Object t =  m_listItems.get(position).get(m_context.getResources().getString(R.string.fragment_setting_title1));
			    	if (t != null)
			    		listItemView.mtextview1.setText((String)t);
			    	if (t == null)
			    		listItemView.mtextview1.setVisibility(View.GONE);
			    	else
			    		listItemView.mtextview1.setVisibility(View.VISIBLE);
			    }
			    if(listItemView.mtextview2 != null) {
			    	Object t =  m_listItems.get(position).get(m_context.getResources().getString(R.string.fragment_setting_title2));
			    	if (t != null)
			    		listItemView.mtextview2.setText((String)t);
			    	if (t == null)
			    		listItemView.mtextview2.setVisibility(View.GONE);
			    	else
			    		listItemView.mtextview2.setVisibility(View.VISIBLE);
			    }
			    // Labels are set from whichever of on/off is present. The value decides the
			    // checked state, and a missing value means unchecked, but the switch is visible
			    // only when all three keys are present.
			    if(listItemView.mswitch != null) {
			    	Object t =  m_listItems.get(position).get(m_context.getResources().getString(R.string.switch_on_title));
			    	Object t1 =  m_listItems.get(position).get(m_context.getResources().getString(R.string.switch_off_title));
			    	Object t2 =  m_listItems.get(position).get(m_context.getResources().getString(R.string.switch_value));
			    	if (t != null)
			    		listItemView.mswitch.setTextOn((String)t);
			    	if (t1 != null)
			    		listItemView.mswitch.setTextOff((String)t1);
			    	// For example, an on label with no off label and a value of "1" sets the
			    	// switch checked yet leaves it GONE.
			    	if (!(t == null && t1 == null)) {
				    	if (t2 != null) {
				    		boolean val = ((String)t2).equals("1")? true : false;
				    		listItemView.mswitch.setChecked(val);
				    	}
				    	else
				    		listItemView.mswitch.setChecked(false);
			    	}
			    	if (t == null || t1 == null || t2 == null) 
			    		listItemView.mswitch.setVisibility(View.GONE);
			    	else
			    		listItemView.mswitch.setVisibility(View.VISIBLE);
			    }
			    return convertView;  
	}

    /**
     * The no-arg Handler posts to the looper of the thread that builds the adapter. what = 1
     * toggles the MKCusSwitch in obj, 2 toggles an MKConfirm, 3 checks it and 4 unchecks it.
     */
    Handler m_handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					((MKCusSwitch)msg.obj).setChecked(!((MKCusSwitch)msg.obj).getChecked());
					break;
				case 2:
					((MKConfirm)msg.obj).setChecked(!((MKConfirm)msg.obj).getChecked()? true : false);
					break;
				case 3:
					((MKConfirm)msg.obj).setChecked(true);
					break;
				case 4:
					((MKConfirm)msg.obj).setChecked(false);
					break;
			}
		}
	};

	/**
	 * Reads the current list, which notifyChanged can replace.
	 */
	@Override
    public int getCount() {  
        return m_listItems.size();  
    }  

     public Object getItem(int position) {  
         return m_listItems.get(position);                                   
     }   

     /**
      * The id is the position itself, so ids are not stable across data changes.
      */
     public long getItemId(int position) {  
         return position;  
     } 
     
     public void setMKSettingRightAdapterAdapterListener(MKSettingRightAdapterListener listener)
     {
     	m_MKSimpleAdapterListener = listener;
     }
     
     public void setFocusModeOnce() {
    	 m_focusmode_flag = true;
     }
     private boolean m_focusmode_flag = false;
     private boolean m_focusselect_flag = false;
     private int m_focusselect_index = 0;
     public void setFocusModeBackToSelectOne(int index) {
    	 m_focusselect_flag = true;
    	 m_focusselect_index = index;
     }
     public void setFocusModeBackToBottomOne() {
    	 m_focusselect_flag = true;
    	 m_focusselect_index = -1;
     }
     
	/**
	 * Records the focus state, passes the list view's last selected position back to it when focus
	 * is gained, and restyles the remembered row before the listener is told.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		MKLog.w(TAG, TAG + " onFocusChange hasFocus = " + hasFocus);
		hasfocus = hasFocus;
		if(hasFocus && listView != null) {
			listView.setLastSelectedPosition(listView.getLastSelectedPosition());
		}
		if(hasFocus) {
			setLastFocusShow();
		} else {
			clearLastFocusShow();
		}	
		if (m_MKSimpleAdapterListener != null) {
			m_MKSimpleAdapterListener.onFocusChange(m_tag, v, hasFocus);
		}
	}
	
	/**
	 * Returns false whatever the listener returns, so the long press is never reported to the
	 * AdapterView as consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		m_curpos = position;
		if (m_MKSimpleAdapterListener != null) {
			m_MKSimpleAdapterListener.onItemLongClick(m_tag, parent, view, position, id);
		}
		return false;
	}

	private boolean m_getconfirmcontrolflag = false;
	/**
	 * Once called, stops onItemClick from changing confirm views, and nothing in this class clears
	 * the flag.
	 */
	public void getConfirmControl() {
		m_getconfirmcontrolflag = true;
	}
	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MKLog.w(TAG, TAG + " onItemClick m_curpos = " + m_curpos);
		m_curpos = position;
		// A switch is toggled only if it is visible, and the toggle is queued rather than applied
		// during the click.
		if (m_switch_id >= 0) {
			MKCusSwitch t_mc =  (MKCusSwitch)view.findViewById(m_switch_id);
			if (t_mc != null && t_mc.getVisibility() == View.VISIBLE) {
    			Message msg = new Message();
    			msg.what = 1;
    			msg.obj = t_mc;
    			m_handler.sendMessage(msg);
			}
		}	
		// Single choice across the visible rows: a child whose index plus the first visible
		// position equals position is checked, and every other child is unchecked. For example,
		// with 5 as the first visible position and a click on position 7, child 2 gets message 3
		// and the rest get message 4. Rows outside the visible range take their state from the
		// map's value when getView rebinds them.
		if (m_confirm_id >= 0 && !m_getconfirmcontrolflag) {
			MKConfirm t_mc =  (MKConfirm)view.findViewById(m_confirm_id);
			if (t_mc != null && t_mc.getVisibility() != View.GONE) {
    			for (int i = 0; i < parent.getChildCount(); i++) {
    				MKConfirm mconfirm =  (MKConfirm)(parent.getChildAt(i).findViewById(R.id.confirm_view));
    				if (mconfirm != null) {
    					if (position == parent.getFirstVisiblePosition() + i) {
	    	    			Message msg = new Message();
	    	    			msg.what = 3;
	    	    			msg.obj = mconfirm;
	    	    			m_handler.sendMessage(msg);
    					}
    					else {
	    	    			Message msg = new Message();
	    	    			msg.what = 4;
	    	    			msg.obj = mconfirm;
	    	    			m_handler.sendMessage(msg);
    					}
    				}
    			}	
			}
		}
		if (m_MKSimpleAdapterListener != null) {
			m_MKSimpleAdapterListener.onItemClick(m_tag, parent, view, position, id);
		}
	}

	/**
	 * allView holds row views indexed by position, and bottomView holds the row selected at the
	 * last child index.
	 */
	private View [] allView = null;
	private View bottomView = null;
	@SuppressLint("NewApi")
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if(listView !=  null) {
			listView.setLastSelectedPosition(position);
		}
		MKLog.w(TAG, TAG + " onItemSelected pos = " + position);
		
		// Sized from the child count, and made anew (empty) when rows have been added since. Each slot
		// keeps the first view seen for that position. bottomView tracks the last visible child.
		if (allView == null || allView.length < parent.getChildCount()) {
			allView = new View[parent.getChildCount()];
			MKLog.w(TAG, TAG + " onItemSelected arg0.getChildCount() = " + parent.getChildCount());
		}
		// Position is used as the array index, so only positions below the current child count are
		// stored.
		if(parent.getChildCount() > position && allView[position] == null) {
			allView[position] = view;
		}
		if(position == parent.getChildCount() -1) {
			bottomView = view;
		}
		m_curpos = position;
		// Resets the previous row to its unselected look. Each id in m_textview_res must resolve
		// to an MKTextView in the row, because the lookup result is used with no null check.
		if(m_lastview != null)
		{
			if(m_textview_res != null)
			{
				for(int i = 0; i < m_textview_res.length; i++)
				{
					int t = m_textview_res[i];
					MKTextView last_text_view = (MKTextView)m_lastview.findViewById(t);
					last_text_view.setTextSize(m_textview_unfocus_size);
				}	
			}
			View last_a = m_lastview.findViewById(m_textview_layout_res);
			if(last_a != null)
			{
				last_a.setBackgroundResource(m_textview_unfocus_selector);
			}			
			MKImageView last_view = (MKImageView)m_lastview.findViewById(m_imagefocusView_id);
			if (last_view != null) {
				last_view.setVisibility(View.INVISIBLE);
			}
		}		
		// Enlarges the same text views on the new row; the same rule holds that every id must
		// exist in the row.
		if(m_textview_res != null)
		{
			for(int i = 0; i < m_textview_res.length; i++)
			{
				int t = m_textview_res[i];
				MKTextView text_view = (MKTextView)view.findViewById(t);
				text_view.setTextSize(m_textview_focus_size);
			}		
		}
		View cur_a = view.findViewById(m_textview_layout_res);
		if(cur_a != null)
		{
			// While the list has focus the row gets the focus background; otherwise it gets the
			// last-focus one, matching clearLastFocusShow.
			if(hasfocus) cur_a.setBackgroundResource(m_textview_focus_selector);
			else cur_a.setBackgroundResource(m_textview_lastfocus_selector);
		}
		MKImageView view_focus = (MKImageView)view.findViewById(m_imagefocusView_id);
		if (view_focus != null) {
			view_focus.setVisibility(View.VISIBLE);
		}
		// Saved so that the next selection can reset this row and focus changes can restyle it.
		m_lastview = view;
		m_lastpos = position;		
		if (m_MKSimpleAdapterListener != null) {
			m_MKSimpleAdapterListener.onItemSelected(m_tag, parent, view, position, id);
		}
	}

	/**
	 * Only forwards the event; the remembered row keeps its selected look.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if (m_MKSimpleAdapterListener != null) {
			m_MKSimpleAdapterListener.onNothingSelected(m_tag, parent);
		}
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to that list show up the next time getView
	 * runs.
	 */
	public void notifyChanged(List<Map<String, Object>> datas) {
    	this.m_listItems= datas;
    	super.notifyDataSetChanged();
    }
}
