/*
 * Shows a fixed-size, focusable list tile that inflates no_data_head_item, displays a name and a
 * head image loaded by URL, and enlarges itself while its border view has focus. Focus on the
 * border scales the whole tile to 1.2 about its centre, and losing focus scales it back. When an
 * image finishes loading, the enlarge step runs again if the border is still focused. Click
 * listeners set on the tile itself are dropped.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * 自定义的视图-----无数据样式的头像列表子项
 */
public class NoDataHeadView extends LinearLayout {
	
	private LayoutInflater layoutInflater; 
	private Context context;
	
	private int mWidth;
	private int mHeight;
	
	//子视图
	private View iv_border;
	private ImageView iv_head;
	private MKTextView tv_name;
	
	public NoDataHeadView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public NoDataHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public NoDataHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * Returns the border view, the child whose focus drives the scaling, so callers can focus it
	 * or watch it.
	 */
	public View getContentView(){
		return iv_border;
	}
	
	private void init(){
		mWidth = (int) getResources().getDimension(R.dimen.px279);
		mHeight = (int) getResources().getDimension(R.dimen.px259);
		setFocusable(true);
		// Children get focus first; the tile only takes focus when none of them does.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setOrientation(VERTICAL);
		setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
		layoutInflater = LayoutInflater.from(context);  
		// Inflated with no parent, so the layout's root params are not applied; the tile's size
		// comes from setLayoutParams above.
		View rootView = layoutInflater.inflate(R.layout.no_data_head_item, null);
		iv_border = rootView.findViewById(R.id.border);
		iv_border.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// The tile itself is animated rather than the border, so the image and the
					// name scale together.
					animateToScale(NoDataHeadView.this);
				}else{
					animateToNormal(NoDataHeadView.this);
				}
			}
		});
		iv_head = (ImageView) rootView.findViewById(R.id.image);
		tv_name = (MKTextView) rootView.findViewById(R.id.name);
		addView(rootView);
	}
	
	public void setName(String name){
		tv_name.setText("");
		tv_name.setText(name);
	}
	
	public void loadHead(String url){
		// The loading drawable is shown at once, before Picasso starts the request.
		iv_head.setImageResource(R.drawable.recta_loading);
		Picasso.with(context).load(url).placeholder(R.drawable.recta_loading).into(iv_head, new Callback() {
			
			@Override
			public void onSuccess() {
				// Re-applies the 1.2 scale to a focused tile once the image arrives; unfocused
				// tiles stay at normal size.
				if(getContentView().hasFocus()){
					animateToScale(NoDataHeadView.this);
				}
			}
			
			@Override
			public void onError() {
			}
		});
	}
	
	private void animateToScale(View view){
    	ScaleAnimation anim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, 
    			Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
    	anim.setDuration(200);
    	// fillAfter keeps the 1.2 scale after the 200 ms run, so the tile stays enlarged while
    	// focused; animateToNormal starts from 1.2 to match.
    	anim.setFillAfter(true);
    	view.startAnimation(anim);
    }
	
	/**
	 * Empty override: any listener passed here is discarded, so the tile does not respond to
	 * clicks set from outside.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		//屏蔽视图点击
	}
	
	private void animateToNormal(View view){
    	ScaleAnimation anim = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, 
    			Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
    	anim.setDuration(200);
    	anim.setFillAfter(true);
    	view.startAnimation(anim);
    }

}
