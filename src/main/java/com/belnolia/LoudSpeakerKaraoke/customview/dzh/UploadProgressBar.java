/*
 * Vertical LinearLayout that wraps an inflated upload row showing a song name, a percentage text,
 * a cancel view and a bar whose width grows with progress. Every constructor calls init, which
 * builds the view once. Callers then drive it with setSongName and setProgress, and attach their
 * own handler to the view returned by getCancelView.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.io.File;

public class UploadProgressBar extends LinearLayout{
	
	private final String TAG = "UploadProgressBar";
	
	private Context context;
	private LayoutInflater layoutInflater;
	private MKTextView tv_cancel,tv_percent,tv_songName;
	private View progressView;
	private int mWidth,mHeight;
	private int progressHeight;
	
	private File rootFile,file;
	
	public UploadProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}

	public UploadProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		init();
	}

	public UploadProgressBar(Context context) {
		super(context);
		this.context=context;
		init();
	}
	
	private void init() {
		// getWritedFile returns this file, which sits in the app's private files directory.
		rootFile=context.getFilesDir();
		file=new File(rootFile, "hhh");
		mWidth=(int) getResources().getDimension(R.dimen.px1276);
		mHeight=(int) getResources().getDimension(R.dimen.px96);
		progressHeight=(int) getResources().getDimension(R.dimen.px92);
		setFocusable(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
		layoutInflater=LayoutInflater.from(context);
		// Inflated with no parent, then added as the only child of this layout.
		View view = layoutInflater.inflate(R.layout.upload_progress_bar, null);
		tv_cancel=(MKTextView) view.findViewById(R.id.cancel);
		tv_percent=(MKTextView) view.findViewById(R.id.percent);
		tv_songName=(MKTextView) view.findViewById(R.id.songName);
		progressView=view.findViewById(R.id.progressView);
		addView(view);
	}
	
	public File getWritedFile(){
		return file;
	}
	
	public void setProgress(int progress) {
		tv_percent.setText(progress+"%");
		// The product is computed as an int first, then divided as a float and truncated. With
		// mWidth 1000 and progress 45, width is 450. Values outside 0 to 100 are used as given.
		int width=(int) (mWidth*progress/100f);
		// These are FrameLayout params, so progressView is expected to sit inside a FrameLayout in
		// the inflated layout. The two px2 margins inset the bar on the left and right.
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(width, progressHeight);
		lp.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
		lp.leftMargin=(int) getResources().getDimension(R.dimen.px2);
		lp.rightMargin=(int) getResources().getDimension(R.dimen.px2);
		progressView.setLayoutParams(lp);
	}
	
	public void setSongName(String songName) {
		tv_songName.setText(songName);
	}
	
	public MKTextView getCancelView() {
		return tv_cancel;
	}
}
