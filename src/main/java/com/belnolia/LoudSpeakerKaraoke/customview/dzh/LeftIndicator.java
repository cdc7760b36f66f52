/*
 * Shows a vertical list of rank names in which the selected row is drawn larger and in a different
 * colour, and reports selection changes to an MItemSelectedListener. After construction,
 * init(rankItems) builds an MKListView with an MAdapter and adds it to this layout. getView and
 * onItemSelected cooperate through tags: each row's text view is tagged with its current position
 * so the selection callback can find it. lastSelectedTextView and currentSelectedIndex record
 * which row to restyle and which position to restore when the list regains focus.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.adapter.ArrayListAdapter;
import com.belnolia.LoudSpeakerKaraoke.domain.RankItem;
import com.belnolia.LoudSpeakerKaraoke.widget.MKListView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.List;

public class LeftIndicator extends LinearLayout{
	private final String TAG = "LeftIndicator";
	private List<Integer> strResIds;
	private MKListView listView;
	private MAdapter adapter;
	private MKTextView currentSelectedTextView;
	/**
	 * The text view currently styled as selected; it is set back to the normal size and colour
	 * when another row becomes selected.
	 */
	private MKTextView lastSelectedTextView;
	private int verticalPaddingValue;
	private int horizontalPaddingValue;
	private int listHeight;
	private int textSizeNormal;
	private int textSizeScale;
	private int textColorNormal;
	private int textColorSelected;
	private int topMarginValue;
	/**
	 * The last position reported by onItemSelected; it starts at 0, so the first focus selects the
	 * first row.
	 */
	private int currentSelectedIndex;
	private MItemSelectedListener mItemSelectedListener;
	private Context m_Context;

	
	
	public LeftIndicator(Context context) {
		super(context);
		m_Context = context;
		initValues();
		initViews();
	}
	
	public LeftIndicator (Context context , AttributeSet attrs){
		super(context ,attrs);
		m_Context = context;
		initValues();
		initViews();
	}
	
	public LeftIndicator (Context context , AttributeSet attrs ,int defStyle){
		super(context , attrs , defStyle);
		m_Context = context;
		initValues();
		initViews();

	}
	
	private void initViews(){}
	
	private void initValues(){
		horizontalPaddingValue = (int) getResources().getDimension(R.dimen.px10);
		verticalPaddingValue = (int) getResources().getDimension(R.dimen.px22);
		listHeight = (int) getResources().getDimension(R.dimen.px400);
		textSizeNormal = (int) getResources().getDimension(R.dimen.px40);
		textSizeScale = (int) getResources().getDimension(R.dimen.px50);
		textColorNormal = getResources().getColor(R.color.left_indicator_normal);
		textColorSelected = getResources().getColor(R.color.left_indicator_selected);
		topMarginValue = (int) getResources().getDimension(R.dimen.px44);
		this.setOrientation(VERTICAL);
	}
	
	
	
	/**
	 * Call once per instance, because each call adds another list to this layout.
	 */
	public void init(List<RankItem> rankItems){
		listView = new MKListView(m_Context);
		// A transparent selector means the selected row is marked only by its text size and
		// colour.
		listView.setSelector(R.color.transparent);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		LinearLayout.LayoutParams lp_list = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, listHeight);
		listView.setLayoutParams(lp_list);
		// setOnFocusChangeListener keeps a single listener, so the one registered further down is
		// the one in effect.
		listView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Log.i(TAG, "listView-hasFocus--currentSelectedIndex:" + currentSelectedIndex);
					listView.setSelection(currentSelectedIndex);
				}
			}
		});
		adapter = new MAdapter(rankItems);
		listView.setAdapter(adapter);
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "onItemSelected-position:" + position);
				// The text view carries its row's current position as its tag, set in getView.
				MKTextView textView = (MKTextView) view.findViewWithTag(position);
				// Marks the new row as selected, then returns the previously selected row to its
				// normal style.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeScale);
				textView.setTextColor(textColorSelected);
				if(lastSelectedTextView != null){
					lastSelectedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
					lastSelectedTextView.setTextColor(textColorNormal);
				}
				lastSelectedTextView = textView;
				
				currentSelectedIndex = position;
				if(mItemSelectedListener !=null){
					// The listener receives the adapter position, so callers can index their own
					// copy of rankItems with it.
					mItemSelectedListener.mItemSelected(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		listView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					listView.setSelection(currentSelectedIndex);
					Log.i(TAG, "listView-hasFocus-currentSelectedIndex:" + currentSelectedIndex);
				}
			}
		});
		this.addView(listView);
	}
	
	public void setMItemSelectedListener(MItemSelectedListener mItemSelectedListener) {
		this.mItemSelectedListener = mItemSelectedListener;
	}

	class MAdapter extends ArrayListAdapter<RankItem>{

		public MAdapter(List<RankItem> rankItems) {
			super(rankItems);
		}
		@Override
		public RankItem getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row container's tag holds the ViewHolder, while the inner text view's tag holds
			// the row position; these are two different views, so the two tags do not clash.
			ViewHolder holder = null;
			if(convertView == null){
				convertView = createItemView(position);
				holder = new ViewHolder();
				holder.textView = (MKTextView) convertView.findViewWithTag(position);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			RankItem rankItem = getItem(position);
			holder.textView.setText(rankItem.getM_RankName());
			// The position tag is rewritten on every bind so findViewWithTag in onItemSelected
			// matches a recycled row's present position and not the one it was created for.
			holder.textView.setTag(position);
			// Nothing is highlighted before the first selection. After position 3 is selected and
			// scrolled away, rebinding position 3 enlarges it again and makes it
			// lastSelectedTextView; every other recycled row is reset to normal.
			if(lastSelectedTextView != null && position == currentSelectedIndex){
				holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeScale);
				holder.textView.setTextColor(textColorSelected);
				lastSelectedTextView = holder.textView;
			}else{
				holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
				holder.textView.setTextColor(textColorNormal);
			}
			return convertView;
		}
		
		private class ViewHolder{
			private MKTextView textView;
		}
		
	}
	
	
	/**
	 * The position tag set here lets getView find the text view the first time; getView overwrites
	 * it on every later bind.
	 */
	private View createItemView(int position){
		LinearLayout linearLayout = new LinearLayout(m_Context);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(lp);
		linearLayout.setGravity(Gravity.RIGHT);
		MKTextView textView = new MKTextView(m_Context);
		LinearLayout.LayoutParams textIconView_lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(textIconView_lp);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
		textView.setTag(position);
		//两点:1是添加上下的padding,2是获取焦点后文字距离右边的距离给放在linearLayout的padding中了。
		linearLayout.setPadding(horizontalPaddingValue, verticalPaddingValue, horizontalPaddingValue, verticalPaddingValue);
		linearLayout.addView(textView);
		return linearLayout;
	}
	
	/**
	 * Called from onItemSelected with the newly selected adapter position.
	 */
	public interface MItemSelectedListener {
		public void mItemSelected(int position);
	}
}
