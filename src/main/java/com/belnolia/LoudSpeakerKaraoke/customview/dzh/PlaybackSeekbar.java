/*
 * Provides a playback control made of current and total time labels, a progress bar, and a
 * play/pause button that sits along the bar at the current progress. A private state of
 * STOP_STATE, PAUSE_STATE or PLAY_STATE drives the button icon. A click reports the state to the
 * listener first and then toggles between play and pause, and reset returns to stop. Progress is
 * shared by setProgress and the D-pad key handler; it is treated as 0 to 100 and also sets the
 * button's left margin. The host supplies times and progress through the public setters and reacts
 * to the two listener callbacks.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageButton;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

/**
 * 播放进度条
 */
public class PlaybackSeekbar extends LinearLayout {
	private final String TAG = "PlaybackSeekbar";
	public final static int STOP_STATE = 0;
	public final static int PAUSE_STATE = 1;
	public final static int PLAY_STATE = 2;
	
	/**
	 * Starts at STOP_STATE; only play, pause and reset change it.
	 */
	private int state = STOP_STATE;//当前状态

	private Context context;

	private int mWidth;
	private int mHeight;
	private int leftMarginBase;
	private int distance;
	private int size;
	/**
	 * The amount each left or right key press moves progress; setStep replaces it.
	 */
	private int stepSize = 1;//步进值

	private MKTextView tv_currentTime;// 当前时间
	private MKTextView tv_totalTime;// 总时间
	private MKImageButton btn_option;// 按钮
	private ProgressBar progressBar;// 进度条

	private int progress; // 当前进度
	/**
	 * Pixel offset of the button from leftMarginBase, derived from progress in setProgress.
	 */
	private int addedLeftMargin;

	private PlaybackSeekbarListener playbackSeekbarListener;

	public PlaybackSeekbar(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PlaybackSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public PlaybackSeekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		size = (int) getResources().getDimension(R.dimen.px90);
		leftMarginBase = (int) getResources().getDimension(R.dimen.px80);
		mWidth = (int) getResources().getDimension(R.dimen.px950);
		mHeight = (int) getResources().getDimension(R.dimen.px100);
		distance = (int) getResources().getDimension(R.dimen.px73);
		setFocusable(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
		// Inflated with no parent, so sizing comes from the setLayoutParams call above.
		View rootView = LayoutInflater.from(context).inflate(R.layout.playback_seekbar, null);
		tv_currentTime = (MKTextView) rootView.findViewById(R.id.playtime);
		tv_totalTime = (MKTextView) rootView.findViewById(R.id.totaltime);
		btn_option = (MKImageButton) rootView.findViewById(R.id.optionButton);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.progressBar);
		addView(rootView);
		
		progressBar.setOnDragListener(new OnDragListener() {

			@Override
			public boolean onDrag(View v, DragEvent event) {
				if (playbackSeekbarListener != null) {
					playbackSeekbarListener.onPlayBarChanged(progressBar.getProgress());
				}
				// Returning false declines the drag, so after the drag-start event this view
				// receives no further events for that drag.
				return false;
			}
		});

		//点击进度条直接跳到该位置
		progressBar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(playbackSeekbarListener != null){
					playbackSeekbarListener.onPlayBarChanged(progressBar.getProgress());
				}
			}
		});
		
		// 按钮点击事件
		btn_option.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(playbackSeekbarListener!=null){
					// The state sent is the one before toggling: a click while playing reports
					// PLAY_STATE and then switches to pause, and a click from stop or pause
					// switches to play.
					playbackSeekbarListener.onPlayBarClicked(state);
				}
				if (state == PLAY_STATE) {
					pause();
				}else{
					play();
				}
			}
		});
		
		btn_option.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.e(TAG, "--onKey--");
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {// 向左
					// A result of 0 or less is pinned to 0 and, unlike other steps, neither
					// updates the bar nor calls the listener; e.g. progress 1 with step 1 becomes
					// 0 while the bar still shows 1.
					progress -= stepSize;
					if (progress <= 0) {
						progress = 0;
					} else {
						setProgress(progress);
						if (playbackSeekbarListener != null) {
							playbackSeekbarListener.onPlayBarChanged(progress);
						}
					}
					flag = true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {// 向右
					progress += stepSize;
					// The same happens at the top: e.g. progress 98 with step 5 gives 103, which
					// is pinned to 100 with no bar update or callback.
					if (progress >= 100) {
						progress = 100;
					} else {
						setProgress(progress);
						if (playbackSeekbarListener != null) {
							playbackSeekbarListener.onPlayBarChanged(progress);
						}
					}
					flag = true;
				}
				// Only left and right are consumed; other keys, such as the centre key, still
				// reach the button's click handling.
				return flag;
			}
		});
	}
	
	/**
	 * 播放
	 */
	private void play(){
		btn_option.setImageResource(R.drawable.back_pause);
		state = PLAY_STATE;
	}
	
	
	private void pause(){
		btn_option.setImageResource(R.drawable.back_play);
		state = PAUSE_STATE;
	}
	
	/**
	 * 重置
	 */
	public void reset(){
		// Stop shows the play icon, as pause does, and also clears the current time and progress;
		// the total time is left as it is.
		btn_option.setImageResource(R.drawable.back_play);
		state = STOP_STATE;
		tv_currentTime.setText("00:00");
		setProgress(0);
	}
	
	/**
	 * 获取当前状态
	 * @return
	 */
	public int getStatus(){
		return state;
	}
	
	/**
	 * 设置步进值
	 * @param val
	 */
	public void setStep(int val){
		stepSize = val;
	}

	/**
	 * 设置播放进度
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		progressBar.setProgress(progress);
		// Maps 0 to 100 progress to a pixel offset along the bar: progress 50 on a bar measured at
		// 600 px gives 300, so the button's left margin becomes leftMarginBase + 300. Before the
		// bar has been measured its width is 0, and the button stays at leftMarginBase.
		addedLeftMargin = (int) (((float) progress / 100) * progressBar
				.getMeasuredWidth());
		// Fresh params on each call keep the button square at size by size.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.leftMargin = leftMarginBase + addedLeftMargin;
		btn_option.setLayoutParams(lp);
	}

	public void setCurrentTime(String text) {
		tv_currentTime.setText(text);
	}

	public void setTotalTime(String text) {
		tv_totalTime.setText(text);
	}

	/**
	 * 播放进度条监听器
	 */
	public interface PlaybackSeekbarListener {
		/**
		 * 进度发生变化后调用
		 * 
		 * @param progress 当前进度（0--100）
		 */
		public void onPlayBarChanged(int progress);

		/**
		 * 按钮被点击后调用
		 * @param state 当前状态
		 */
		public void onPlayBarClicked(int state);
	}

	public void setPlaybackSeekbarListener(
			PlaybackSeekbarListener playbackSeekbarListener) {
		this.playbackSeekbarListener = playbackSeekbarListener;
	}

}
