/*
 * Builds a fixed-size, focusable tile from the clssic_recommend_grid_item layout. The tile shows a
 * head image, a name, a song name and an optional flag icon. Focus is tracked on the inner border
 * view: when the border gains focus, its tag is posted to the Handler given by setHandler and the
 * whole tile zooms up; when it loses focus, the tile zooms back down. loadHead shows a loading
 * image at once, then lets Picasso fetch the real one, and replays the zoom if the border still
 * has focus when that image arrives.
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
import com.belnolia.LoudSpeakerKaraoke.util.ImageUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class RecommendHeadView extends LinearLayout {

	private LayoutInflater layoutInflater;
	private int mWidth;
	private int mHeight;
	private Context context;
	private View view;
	private MKTextView tv_name;
	private ImageView iv_head;
	private MKTextView tv_songName;
	private MKImageView iv_flag;//mv
	private View iv_border;
	private Handler handler;

	public RecommendHeadView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public RecommendHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public RecommendHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		// Width and height come from dimension resources and become this view's own layout params
		// below; if a parent adds the tile with its own params, those replace these.
		mWidth = (int) getResources().getDimension(R.dimen.px298);
		mHeight = (int) getResources().getDimension(R.dimen.px240);
		setFocusable(true);
		// Descendants are offered focus before this layout, so D-pad focus reaches the border
		// child that reports it.
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
		layoutInflater = LayoutInflater.from(context);
		// Inflated with no parent, so the root's XML layout params are dropped and addView gives
		// it the LinearLayout defaults.
		View rootView = layoutInflater.inflate(R.layout.clssic_recommend_grid_item, null);
		iv_border = rootView.findViewById(R.id.border);
		
		iv_border.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// The border's tag goes out as Message.obj, with what left at 0; handler is
					// used here without a check, so setHandler must be called before the border
					// can first take focus.
					Message msg=new Message();
					msg.obj=iv_border.getTag();
					handler.sendMessage(msg);
					animateToScale(RecommendHeadView.this);
				}else{
					animateToNormal(RecommendHeadView.this);
				}
			}
		});
		iv_head = (ImageView) rootView.findViewById(R.id.image);
		tv_name = (MKTextView) rootView.findViewById(R.id.name);
		tv_songName = (MKTextView) rootView.findViewById(R.id.songName);
		iv_flag = (MKImageView) rootView.findViewById(R.id.flagImage);
		addView(rootView);
	}
	public void setHandler(Handler handler){
		this.handler=handler;
	}
	public View getContentView() {
		return iv_border;
	}

	public void setName(String name) {
		tv_name.setText("");
		tv_name.setText(name);
	}

	public void setSongName(String songName) {
		tv_songName.setText("");
		tv_songName.setText(songName);
	}
	
	public void showFlag(boolean showMv, boolean showNew){
		// showNew wins over showMv: (true, true) shows the new icon, (false, true) shows the MV
		// flag, and (false, false) hides the flag with GONE so it takes no space.
		iv_flag.setVisibility(View.VISIBLE);
		if(showNew)
			iv_flag.setImageResource(R.drawable.icon_new);
		else if(showMv)
			iv_flag.setImageResource(R.drawable.common_mv_flag);
		else
			iv_flag.setVisibility(View.GONE);
	}

	public void loadHead(String url) {
		// The loading bitmap is set directly, so old content is replaced at once, before Picasso's
		// request starts; no error image is set and onError does nothing, so a failed load leaves
		// the loading image.
		iv_head.setImageBitmap(ImageUtil.readBitmapFromNativ(context, R.drawable.gexing_loading));
		Picasso.with(context).load(url).placeholder(R.drawable.gexing_loading)
				.into(iv_head, new Callback() {

					@Override
					public void onError() {
					}

					@Override
					public void onSuccess() {
						// Only a tile whose border still holds focus is zoomed again; with
						// fillAfter it ends at 1.2 as before.
						if (getContentView().hasFocus()) {
							animateToScale(RecommendHeadView.this);
						}
					}
				});

	}

	private void animateToScale(View view) {
		// Zooms from 1.0 to 1.2 about the view's centre over 200 ms; fillAfter keeps the enlarged
		// frame after the animation ends instead of snapping back. As a view animation it changes
		// only drawing, not layout, so neighbouring views do not move.
		ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	private void animateToNormal(View view) {
		// Shrinks from 1.2 back to 1.0 over 200 ms, pivoting at the horizontal centre and the top
		// edge.
		ScaleAnimation animation = new ScaleAnimation(1.2f, 1f, 1.2f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

}
