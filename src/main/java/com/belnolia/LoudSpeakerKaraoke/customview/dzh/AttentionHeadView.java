/*
 * A fixed-size, focusable tile that shows a head image, a name, a count and an optional flag icon,
 * inflated from a grid item layout. Focus on the inner border view drives the tile. Gaining focus
 * sends a Message carrying the border's tag to the handler supplied through setHandler and scales
 * the whole tile up by 20%, and losing focus scales it back. loadHead shows a placeholder, then
 * loads the image with Picasso, and if the border still has focus when loading succeeds it replays
 * the scale-up.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.util.ValueUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class AttentionHeadView extends LinearLayout{

	private ImageView iv_head;
	private MKTextView tv_name;
	private MKTextView tv_count;
	private MKImageView iv_flag;
	
	private int mHeight;
	private int mWidth;
	private Context context;
	private LayoutInflater layoutInflater;
	private View view;
	private View iv_border;
	/**
	 * Dereferenced in the focus listener without a null check, so setHandler must be called before
	 * the border view can gain focus.
	 */
	private Handler handler;

	public AttentionHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public AttentionHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public AttentionHeadView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	private void init(){
		mWidth = (int) getResources().getDimension(R.dimen.px298);
		mHeight = (int) getResources().getDimension(R.dimen.px240);
		
		setFocusable(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setOrientation(LinearLayout.VERTICAL);
		// The tile's size comes from the px298 and px240 dimension resources, truncated from float
		// pixels to int.
		setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
		layoutInflater = LayoutInflater.from(context);
		// Inflating with a null root means the XML root's own layout size is not applied. addView
		// at the end of init gives it this LinearLayout's default params instead.
		view = layoutInflater.inflate(R.layout.attentioned_people_grid_item, null);
		
		iv_border = view.findViewById(R.id.border);
		iv_border.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Message msg = new Message();
					// The message carries whatever tag a caller has set on the border view, which
					// getContentView exposes.
					msg.obj = iv_border.getTag();
					handler.sendMessage(msg);
					// The scale is applied to the whole tile (this), not only to the border view
					// that holds focus.
					animateToScale(AttentionHeadView.this);
				}else{
					animateToNormal(AttentionHeadView.this);
				}
			}
		});
		iv_head = (ImageView) view.findViewById(R.id.image);
		tv_name = (MKTextView) view.findViewById(R.id.name);
		tv_count = (MKTextView) view.findViewById(R.id.count);
		iv_flag = (MKImageView) view.findViewById(R.id.flagImage);
		
		addView(view);
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public View getContentView(){
		return iv_border;
	}
	
	public void setName(String name){
		tv_name.setText("");
		tv_name.setText(name);
	}
	public void setCount(String count){
		tv_count.setText("");
		tv_count.setText(count);
	}

	/**
	 * showNew takes priority over showMv. With neither set the flag becomes GONE until a later
	 * call sets one of them.
	 */
	public void showFlag(boolean showMv, boolean showNew){
		// VISIBLE is set first so that a flag hidden by an earlier call shows again whenever
		// either flag is chosen.
		iv_flag.setVisibility(VISIBLE);
		if (showNew) {
			iv_flag.setImageResource(R.drawable.icon_new);
		} else if (showMv) {
			iv_flag.setImageResource(R.drawable.common_mv_flag);
		}else{
			iv_flag.setVisibility(GONE);
		}
	}
	
	public void loadHead(String path){
		// The placeholder replaces any previous head image at once. With an empty or null path it
		// stays, because no load is started.
		iv_head.setImageResource(R.drawable.gexing_loading);
		if(ValueUtil.isStrNotEmpty(path)){
			Picasso.with(context).load(path).placeholder(R.drawable.gexing_loading).into(iv_head, new Callback() {
				@Override
				public void onSuccess() {
					// A successful load replays the scale-up only while the border still has
					// focus, so an unfocused tile stays at normal size.
					if(getContentView().hasFocus()){
						animateToScale(AttentionHeadView.this);
					}
				}

				@Override
				public void onError() {

				}
			});
		}
	}

	/**
	 * 20/100f = 0.2, so the tile grows from 1.0 to 1.2 around its centre in 200 ms. fillAfter
	 * keeps it at 1.2 until animateToNormal runs.
	 */
	private void animateToScale(View view){
		int toScale = 20;
		ScaleAnimation animation = new ScaleAnimation(1,1+(toScale/100f),1,1+(toScale/100f),Animation.RELATIVE_TO_SELF, 0.5f ,Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	private void animateToNormal(View view){
		// Shrinks from 1.2 back to 1.0 in 200 ms. The X pivot is the centre, but the Y pivot is
		// 0.0, the top edge, unlike the centred scale-up.
		ScaleAnimation animation = new ScaleAnimation(1+(20/100f),1,1+(20/100f),1,Animation.RELATIVE_TO_SELF, 0.5f ,Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
}
