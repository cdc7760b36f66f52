/*
 * A focusable tile built from the singer_item layout that shows an image and a name. Focus is
 * tracked on the inner border view: when the border gains focus the tile zooms up and the border's
 * tag is sent to the Handler given by setHandler; when it loses focus the tile zooms back.
 * loadHead fetches the image with Picasso and replays the zoom if the border still has focus when
 * the image arrives. No size is set here, so the tile's size comes from its parent and the
 * inflated content.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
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

public class SingerHeadView extends LinearLayout {

	private LayoutInflater layoutInflater;
	private int mWidth;
	private int mHeight;
	private Context context;
	private View view;
	private MKTextView tv_name;
	private ImageView iv_head;
	private View iv_border;
	private Handler handler;

	public SingerHeadView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SingerHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SingerHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		setFocusable(true);
		// Descendants take focus before this layout, so D-pad focus lands on the border child.
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		this.setOrientation(LinearLayout.VERTICAL);
		layoutInflater = LayoutInflater.from(context);
		// Inflated with no parent, so the root's XML layout params are dropped and addView gives
		// it the LinearLayout defaults.
		View rootView = layoutInflater.inflate(R.layout.singer_item, null);
		iv_border = rootView.findViewById(R.id.border);
		iv_border.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Log.e("SingerHeadView", "view获取到焦点:"+iv_border.getTag());
					animateToScale(SingerHeadView.this);
					// The zoom has already started when the tag goes out as Message.obj with what
					// left at 0; handler is used without a check, so setHandler must be called
					// before the border first gains focus.
					Message msg=new Message();
					msg.obj=iv_border.getTag();
					handler.sendMessage(msg);
				}else{
					animateToNormal(SingerHeadView.this);
				}
			}
		});
		iv_head = (ImageView) rootView.findViewById(R.id.image);
		tv_name = (MKTextView) rootView.findViewById(R.id.name);
		addView(rootView);
	}
	
	public void setHandler(Handler handler){
		this.handler=handler;
	}
	
	public View getContentView(){
		return iv_border;
	}
	

	public void setName(String name) {
		tv_name.setText("");
		tv_name.setText(name);
	}

	public void loadHead(String url) {
		// No error image is set and onError does nothing, so a failed load leaves the loading
		// placeholder in place.
		Picasso.with(context).load(url).placeholder(R.drawable.gexing_loading)
				.into(iv_head, new Callback() {

					@Override
					public void onError() {
					}

					@Override
					public void onSuccess() {
						// Restarts the 1.0-to-1.2 zoom only for a tile that is still focused; with
						// fillAfter the tile ends enlarged either way.
						if(getContentView().hasFocus()){
							animateToScale(SingerHeadView.this);
						}
					}
				});

	}
	private void animateToScale(View view)
	{
		// Zooms from 1.0 to 1.2 about the centre over 200 ms; fillAfter holds the enlarged frame,
		// and as a view animation it changes only drawing, not layout.
		ScaleAnimation animation = new ScaleAnimation(1f,1.2f, 1f, 1.2f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	private void animateToNormal(View view)
	{
		// Shrinks back to 1.0 over 200 ms, pivoting at the horizontal centre and the top edge.
		ScaleAnimation animation = new ScaleAnimation(1.2f,1f, 1.2f, 1f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

}
