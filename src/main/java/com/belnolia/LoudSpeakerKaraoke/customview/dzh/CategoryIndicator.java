/*
 * A row of text labels, one per string passed to create, each wrapped in a fixed-width item with a
 * top margin. setSelection gives the chosen label a larger size and the highlight colour and
 * resets every other label. setTexts relabels the existing labels in order. create must be called
 * first, because textViews is null until then, and setTexts must not receive more strings than
 * create built.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

public class CategoryIndicator extends LinearLayout {
	private int itemWidth;
	private MKTextView[] textViews;
	private int topMarginValue;
	private int textSizeSel;
	private int textSizeUnsel;
	private int textColorSel;
	private int textColorUnsel; 
	private Context context;

	public CategoryIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public CategoryIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public CategoryIndicator(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	private void init(){
		// Each label slot is px200 wide. The labels are laid out left to right, since this
		// LinearLayout's orientation is left at its horizontal default.
		itemWidth = (int) getResources().getDimension(R.dimen.px200);
		topMarginValue = (int) getResources().getDimension(R.dimen.px20);
		textSizeUnsel =  (int) getResources().getDimension(R.dimen.px40);
		textSizeSel = (int) getResources().getDimension(R.dimen.px50);
		textColorSel = getResources().getColor(R.color.main_yellow);
		textColorUnsel = getResources().getColor(R.color.white);
	}
	
	private int itemCount;
	public void create(String... strings){
		// The array is sized to the strings given, and each createItem call fills one slot and
		// appends one item to this layout.
		textViews = new MKTextView[strings.length];
		for (int i = 0; i < strings.length; i++) {
			createItem(i, strings[i]);
		}
	}
	
	private void createItem(int pos,String text){
		LinearLayout itemLayout = new LinearLayout(context);
		itemLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

		LayoutParams ip_item = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
		ip_item.topMargin = topMarginValue;
		itemLayout.setLayoutParams(ip_item);
		
		// No text size is set here, so labels keep MKTextView's default size until setSelection
		// first runs.
		textViews[pos] = new MKTextView(context);
		LayoutParams ip_text = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		textViews[pos].setLayoutParams(ip_text);
		textViews[pos].setTextColor(textColorUnsel);
		textViews[pos].setText(text);
		
		itemLayout.addView(textViews[pos]);
		addView(itemLayout);
	}

	public void setSelection(int pos){
		// Every label is first reset to the unselected size and colour, and then only the match is
		// raised. For example, pos 1 of three labels gives labels 0 and 2 at px40 in white and
		// label 1 at px50 in yellow. A pos outside the range leaves all labels unselected.
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeUnsel);
			textViews[i].setTextColor(textColorUnsel);
			if(i==pos){
				textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSel);
				textViews[i].setTextColor(textColorSel);
			}
		}
	}

	public void setFocusedPos(int pos){

	}
	
	public void setTexts(String... strings){
		itemCount = strings.length;
		// Only text changes; sizes and colours from the last setSelection stay as they were.
		for (int i = 0; i < strings.length; i++) {
			textViews[i].setText(strings[i]);
		}
	}
}
