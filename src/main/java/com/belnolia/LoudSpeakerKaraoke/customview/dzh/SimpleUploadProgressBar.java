/*
 * Shows one upload as a fixed-size panel from activity_own_upload_list, with a song name, a
 * percent label, a cancel label and a bar whose width follows the progress. The panel itself takes
 * focus and never lets its children have it, so callers get the cancel label through getCancelView
 * to act on it. It also holds a File named hhh in the app's internal files directory and hands it
 * out through getWritedFile; nothing here creates or writes that file.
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

public class SimpleUploadProgressBar extends LinearLayout {
    private final String TAG = "SimpleUploadProgressBar";
    private LayoutInflater layoutInflater;
    private int mWidth;
    private int mHeight;
    private Context context;
    private MKTextView tv_percent;
    private MKTextView tv_cancel;
    private MKTextView tv_songName;
    private View progressView;
    private int progressHeight;
    private File rootFile;
    private File file;

    public SimpleUploadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SimpleUploadProgressBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
    	rootFile=context.getFilesDir();
		file=new File(rootFile,"hhh");
		
    	
        mWidth = (int) getResources().getDimension(R.dimen.px824);
        mHeight = (int) getResources().getDimension(R.dimen.px751);

        setFocusable(true);
        // Children never receive focus; focus and key events stop at this panel.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.activity_own_upload_list, null);
        tv_cancel =(MKTextView) rootView.findViewById(R.id.cancel);
        tv_percent=(MKTextView) rootView.findViewById(R.id.percent);
        tv_songName=(MKTextView) rootView.findViewById(R.id.songName);
        progressView = rootView.findViewById(R.id.progressView);
        // The bar's height is read once from its XML layout params and reused by every setProgress
        // call, so the layout must give it an explicit height; WRAP_CONTENT or MATCH_PARENT would
        // come back as a negative constant.
        progressHeight = progressView.getLayoutParams().height;
        this.addView(rootView);
    }
    
    public File getWritedFile(){
    	return file;
    }
    
    
    //progress (0-100 int value)
    public void setProgress(int progress) {
        tv_percent.setText(new StringBuilder().append(progress).append("%").toString());
        // Scales the panel width by progress/100 and truncates; e.g. an mWidth of 800 with
        // progress 45 gives 360. Progress 0 gives width 0, and values above 100 give a bar wider
        // than the panel.
        int width= (int) (mWidth*progress / 100f);
        // New FrameLayout params are built on each call, so the bar's parent in the layout is
        // expected to be a FrameLayout; the gravity pins the bar to the left, vertically centred,
        // with equal side margins.
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(width,progressHeight);
        lp.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
        lp.leftMargin=(int) getResources().getDimension(R.dimen.px2);
        lp.rightMargin=(int) getResources().getDimension(R.dimen.px2);
        progressView.setLayoutParams(lp);
    }
    
    public void setSongName(String songName){
        tv_songName.setText(songName);
    }
    public MKTextView getCancelView(){
    	return tv_cancel;
    }
}
