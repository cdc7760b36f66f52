/*
 * Builds a horizontal row of square, focusable icon buttons and turns each click into an empty
 * Handler message. The caller constructs the view, calls setHandler, then calls gernate(type):
 * type 0 yields three buttons (ll_record, ll_upload, ll_delete) and type 1 yields two (ll_add,
 * ll_record); any other value adds nothing. Each button's focus listener writes its slot number
 * into the static GlobalVar.LIST_BTN_FOCUS_INDEX, which every instance shares, and
 * requestCurrentFocus reads that value back to put focus on the same slot. Pixel sizes are read
 * once in init and reused for every button.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.GlobalVar;
import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.dataservice.MKQuery;

public class IconView extends LinearLayout{
	private final String TAG = getClass().getSimpleName();
	/**
	 * Holds -1 until gernate stores the layout it built.
	 */
	private int type = -1;
	private LinearLayout ll_add;
	private LinearLayout ll_record;
	private LinearLayout ll_upload;
	private LinearLayout ll_delete;
	private int currentFocusIndex = 0;
	private MKQuery m_Query;
	/**
	 * Receives every click message; it must be set before any button is clicked, because the click
	 * listeners call it without a null check.
	 */
	private Handler handler;
	private int leftMarginValue;
	private int imageSize;
	private int imageTopMargin;
	private int imageLeftMargin;
	private int bgSize;
	/**
	 * Buttons in left-to-right order; each index equals the value that button's focus listener
	 * writes into GlobalVar.LIST_BTN_FOCUS_INDEX. It is null until gernate builds a type 0 or type
	 * 1 row.
	 */
	private LinearLayout linearLayouts[];
	private Context m_Context;
	
	public IconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_Context = context;
		init();
	}
	
	public IconView (Context context , AttributeSet attrs){
		super(context , attrs);
		m_Context = context;
		init();
	}
	
	public IconView(Context context) {
		super(context);
		init();
		m_Context = context;
	}
	
	private void init(){
		setOrientation(HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);
		// Dimension values are floats in pixels; the casts truncate them to whole pixels.
		bgSize = (int) getResources().getDimension(R.dimen.px64);
		imageSize = (int) getResources().getDimension(R.dimen.px60);
		leftMarginValue = (int) getResources().getDimension(R.dimen.px20);
		imageTopMargin = (int) getResources().getDimension(R.dimen.px7);
		imageLeftMargin = (int) getResources().getDimension(R.dimen.px10);
	}
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	/**
	 * Only creates the buttons and stores them in the fields; gernate adds them to this row and
	 * attaches listeners. Each button is a bgSize square with the selector background, and it
	 * holds a centred imageSize icon.
	 */
	private void createIconViews(int type){
		if(type == 0){
			ll_record = new LinearLayout(m_Context);
			ll_record.setBackgroundResource(R.drawable.list_btn_selector);
			ll_record.setFocusable(true);
			// A weight of 0 keeps each button at its fixed bgSize, and leftMarginValue spaces it
			// from the button before it.
			LinearLayout.LayoutParams lp_recordLayout = new LinearLayout.LayoutParams(bgSize, bgSize, 0);
			lp_recordLayout.leftMargin = leftMarginValue;
			ll_record.setLayoutParams(lp_recordLayout);
			ImageView iv_record = new ImageView(m_Context);
			LinearLayout.LayoutParams lp_record = new LinearLayout.LayoutParams(imageSize, imageSize);
			iv_record.setImageResource(R.drawable.icon_speaking);
			iv_record.setScaleType(ScaleType.FIT_CENTER);
			ll_record.setGravity(Gravity.CENTER);
			// The record icon sits higher than the others by the px2 dimension and keeps the full
			// imageLeftMargin.
			lp_record.topMargin = imageTopMargin - (int) getResources().getDimension(R.dimen.px2);;
			lp_record.leftMargin = imageLeftMargin;
			iv_record.setLayoutParams(lp_record);
			ll_record.addView(iv_record);
			
			ll_upload = new LinearLayout(m_Context);
			ll_upload.setBackgroundResource(R.drawable.list_btn_selector);
			ll_upload.setFocusable(true);
			LinearLayout.LayoutParams lp_uploadLayout = new LinearLayout.LayoutParams(bgSize, bgSize, 0);
			lp_uploadLayout.leftMargin = leftMarginValue;
			ll_upload.setLayoutParams(lp_uploadLayout);
			ImageView iv_upload = new ImageView(m_Context);
			LinearLayout.LayoutParams lp_uploadImage = new LinearLayout.LayoutParams(imageSize, imageSize);
			iv_upload.setImageResource(R.drawable.icon_topsongs);
			iv_upload.setScaleType(ScaleType.FIT_CENTER);
			ll_upload.setGravity(Gravity.CENTER);
			lp_uploadImage.topMargin = imageTopMargin;
			// The upload and delete icons are shifted left by the px3 dimension relative to the
			// record icon.
			lp_uploadImage.leftMargin = imageLeftMargin - (int) getResources().getDimension(R.dimen.px3);
			iv_upload.setLayoutParams(lp_uploadImage);
			ll_upload.addView(iv_upload);
			
			ll_delete = new LinearLayout(m_Context);
			ll_delete.setBackgroundResource(R.drawable.list_btn_selector);
			ll_delete.setFocusable(true);
			LinearLayout.LayoutParams lp_deleteLayout = new LinearLayout.LayoutParams(bgSize, bgSize, 0);
			lp_deleteLayout.leftMargin = leftMarginValue;
			ll_delete.setLayoutParams(lp_deleteLayout);
			ImageView iv_delete = new ImageView(m_Context);
			LinearLayout.LayoutParams lp_deleteImage = new LinearLayout.LayoutParams(imageSize, imageSize);
			iv_delete.setImageResource(R.drawable.icon_del);
			iv_delete.setScaleType(ScaleType.FIT_CENTER);
			lp_deleteImage.topMargin = imageTopMargin;
			lp_deleteImage.leftMargin = imageLeftMargin - (int) getResources().getDimension(R.dimen.px3);
			iv_delete.setLayoutParams(lp_deleteImage);
			ll_delete.setGravity(Gravity.CENTER);
			ll_delete.addView(iv_delete);
			
		}else if(type == 1){
			ll_add = new LinearLayout(m_Context);
			ll_add.setFocusable(true);
			ll_add.setBackgroundResource(R.drawable.list_btn_selector);
			// The add button gets no left margin because it is the first button in the type 1 row.
			LinearLayout.LayoutParams lp_addLayout = new LinearLayout.LayoutParams(bgSize, bgSize, 0);
			ll_add.setLayoutParams(lp_addLayout);
			ImageView iv_add = new ImageView(m_Context);
			LinearLayout.LayoutParams lp_addImage = new LinearLayout.LayoutParams(imageSize, imageSize);
			iv_add.setImageResource(R.drawable.icon_plus);
			iv_add.setScaleType(ScaleType.FIT_CENTER);
			ll_add.setGravity(Gravity.CENTER);
			lp_addImage.topMargin = imageTopMargin;
			lp_addImage.leftMargin = imageLeftMargin - (int) getResources().getDimension(R.dimen.px3);
			iv_add.setLayoutParams(lp_addImage);
			ll_add.addView(iv_add);
			
			ll_record = new LinearLayout(m_Context);
			ll_record.setBackgroundResource(R.drawable.list_btn_selector);
			ll_record.setFocusable(true);
			LinearLayout.LayoutParams lp_recordLayout = new LinearLayout.LayoutParams(bgSize, bgSize, 0);
			lp_recordLayout.leftMargin = leftMarginValue;
			ll_record.setLayoutParams(lp_recordLayout);
			ImageView iv_record = new ImageView(m_Context);
			LinearLayout.LayoutParams lp_record = new LinearLayout.LayoutParams(imageSize, imageSize);
			iv_record.setImageResource(R.drawable.icon_speaking);
			iv_record.setScaleType(ScaleType.FIT_CENTER);
			ll_record.setGravity(Gravity.CENTER);
			lp_record.leftMargin = imageLeftMargin;
			lp_record.topMargin = imageTopMargin - (int) getResources().getDimension(R.dimen.px2);
			iv_record.setLayoutParams(lp_record);
			ll_record.addView(iv_record);
		}
	}
	
	/**
	 * Each call appends a new set of buttons to this row and does not remove earlier children. The
	 * listeners capture the type parameter.
	 */
	public void gernate(int type){
		this.type = type;
		switch (type) {
			case 0:
				createIconViews(0);
				this.addView(ll_record);
				this.addView(ll_upload);
				this.addView(ll_delete);
				// The array order must match the order of the addView calls so that slot numbers
				// and on-screen positions agree.
				linearLayouts = new LinearLayout[3];
				linearLayouts[0] = ll_record;
				linearLayouts[1] = ll_upload;
				linearLayouts[2] = ll_delete;
				
				ll_record.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(type == 0){
							if (hasFocus) {
								// Slot numbers depend on the layout. Focusing delete here stores
								// 2, and a later type 1 row then finds 2 out of range and requests
								// no focus.
								GlobalVar.LIST_BTN_FOCUS_INDEX = 0;
							}
						}
					}
				});
				
				ll_record.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The Handler receives a message whose what is MKSpecialList.RECORD; the
						// record button sends this same code in both layouts.
						handler.sendEmptyMessage(MKSpecialList.RECORD);
					}
				});
				ll_upload.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(type == 0){
							if (hasFocus) {
								GlobalVar.LIST_BTN_FOCUS_INDEX = 1;
							}
						}
					}
				});
				
				ll_upload.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(MKSpecialList.TOP);
					}
				});
				
				ll_delete.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(type == 0){
							if (hasFocus) {
								GlobalVar.LIST_BTN_FOCUS_INDEX = 2;
							}
						}
					}
				});
				
				ll_delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(MKSpecialList.DELETE);
					}
				});
				break;
			case 1:
				createIconViews(1);
				this.addView(ll_add);
				this.addView(ll_record);
				// In this layout slot 1 is the record button, so an index saved from a type 0
				// row's upload button moves focus to record.
				linearLayouts = new LinearLayout[2];
				linearLayouts[0] = ll_add;
				linearLayouts[1] = ll_record;
				
				ll_add.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							GlobalVar.LIST_BTN_FOCUS_INDEX = 0;
						}
					}
				});
				
				ll_add.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(MKSpecialList.ADD);
					}
				});
				
				
				ll_record.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							GlobalVar.LIST_BTN_FOCUS_INDEX = 1;
						}
					}
				});
				
				ll_record.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(MKSpecialList.RECORD);
					}
				});
				break;
			default:
				break;
		}

	}
	
	/**
	 * Requires gernate to have run with type 0 or 1 first, because linearLayouts is assigned only
	 * there.
	 */
	public void requestCurrentFocus(){
		requestFocusByLast();
	}
	
	
	private void requestFocusByLast(){
		// Only the upper bound is checked. For example, with a stored index of 2 on a type 1 row
		// (length 2), no button is focused and current focus stays where it is.
		if(GlobalVar.LIST_BTN_FOCUS_INDEX < linearLayouts.length){
			linearLayouts[GlobalVar.LIST_BTN_FOCUS_INDEX].requestFocus();
		}
	}
	
}
