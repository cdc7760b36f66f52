/*
 * A loading indicator View that draws a rotating bitmap and an optional text caption. setCircle
 * and setText set the bitmap, the text and their positions. show() starts a Timer that posts a
 * redraw every 50 ms, and each onDraw turns the bitmap another 10 degrees, so the spin speed
 * follows the redraw rate. hide() cancels the timer and blanks the view. onDraw also reports
 * mcurpercent to the MKLoadingListener whenever it differs from the last value reported.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class MKLoading extends View{
    private MKLoadingListener mMKLoadingListener = null;
	private Bitmap mloadingbg = null;
	private int mloading_x = -1;
	private int mloading_y = -1;
	private int mloading_res = -1;
	private int mloadingtext_x = -1;
	private int mloadingtext_y = -1;
	private int mloadingtext_textsize = -1;
	private int mloadingsizew;
	private int mloadingsizeh;
	private String mloadingtext_res = null;
	/**
	 * Set to 0 while setCircle or setText runs and back to 1 afterwards; onDraw draws nothing
	 * while it is 0.
	 */
	private int mprotectedflag = 1; // 1表示界面上数据设置完成
	float tdensity;    //屏幕密度
	float xdpi;
	float ydpi;
	
	Paint paint = new Paint();
	Matrix matrix = new Matrix();
	
	/**
	 * The current rotation in degrees, kept within 0–360.
	 */
	float degree=0f;
	
	Timer StartTimer;
	
 	/**
 	 * The constructors set this to 0, so nothing is drawn until show() or setVisibility(VISIBLE).
 	 */
 	private int VisibleFlag = 1;
 	
 	private String TAG = "MKLoading";
	
	private int mcurpercent = 0;
	/**
	 * Starting at -1 makes the first draw with a listener report the percent, even 0.
	 */
	private int mlastpercent = -1;
	private Context mcontext = null;

	public MKLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
 	    VisibleFlag = 0; 
 	    mcurpercent = 0;
 	    mlastpercent = -1;
		mcontext = context;	
	}

	public MKLoading(Context context) {
		super(context);
		mcontext = context;
 	    VisibleFlag = 0; 
 	    mcurpercent = 0;
 	    mlastpercent = -1;
		mcontext = context;		
	}
	
	/**
	 * false forces the percent to 100; true leaves it unchanged.
	 */
	public void setCurPercentMode(boolean mode){
		if (!mode)
		mcurpercent = 100;
	}
	
	public void setCurPercent( int percent){
		mcurpercent = percent;
	}
	
	/**
	 * Returns the current percent and ignores its argument.
	 */
	public int getCurPercent(int p){
		return mcurpercent;
	}
	
	/**
	 * Decodes the resource and scales it to w × h. (x, y) is the bitmap's top-left corner on
	 * screen, and the rotation pivots on its centre (w/2, h/2). Always returns 0.
	 */
	public int setCircle(int resid, int w, int h, int x, int y){
		
        mprotectedflag = 0; 
        mloading_x = x;
        mloading_y = y;
        mloading_res = resid;
        
		mloadingbg = BitmapFactory.decodeResource(mcontext.getResources(), mloading_res);
	    mloadingsizew = w;
	    mloadingsizeh = h;
		mloadingbg = Bitmap.createScaledBitmap(mloadingbg, mloadingsizew, mloadingsizeh, true);
		
		Log.w(TAG, "Loading show mloadingsizew = " + mloadingsizew);
		Log.w(TAG, "Loading show mloadingsizeh = " + mloadingsizeh);
		mprotectedflag = 1;
		return 0;
	}
	
	/**
	 * A negative x or y keeps the text from being drawn. A textsize <= 0 keeps the paint's current
	 * size.
	 */
	public int setText(String txt, int x, int y, int textsize){
		
        mprotectedflag = 0; 
       
        mloadingtext_x = x;
        mloadingtext_y = y;
        mloadingtext_res = txt;
        mloadingtext_textsize = textsize;

        mprotectedflag = 1;
		return 0;
	}
	
	public int setText(String txt){
		
        mprotectedflag = 0; 
		mloadingtext_res = txt;
        mprotectedflag = 1;
		return 0;
	}
    
    public void show() {

    	BitmapFactory.Options options = new BitmapFactory.Options();
		options.outHeight = 200;
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
    	
	    setFocusable(true);
	    setPadding(0,0,0,0);
	    // Each call cancels any earlier timer and schedules a new one; hide() needs a
	    // prior show() because StartTimer starts null.
	    if (StartTimer != null)
	        StartTimer.cancel();
	    StartTimer = new Timer();
	    StartTimer.schedule(new StartTimerTask(), 0, 50);
 	    VisibleFlag = 1; 
    }
    
    /**
     * Posts a redraw so the view is repainted with nothing drawn.
     */
    public void hide(){
 	    StartTimer.cancel();
 	    VisibleFlag = 0;
 	    postInvalidate();
   } 
    
    /**
     * Sets only the internal draw flag. super.setVisibility is not called, so the view's framework
     * visibility stays as it was.
     */
    public void setVisibility(int visibility) {
 	     if (visibility == View.VISIBLE)
              VisibleFlag = 1;  
 	     else 
 	    	 VisibleFlag = 0; 	
 	} 
    
    public void setLoadingListener(MKLoadingListener listener) {              
        mMKLoadingListener = listener;
    } 
    

    /**
     * Runs on the Timer's thread, so it uses postInvalidate instead of invalidate.
     */
    class StartTimerTask extends TimerTask {
	    public void run() {
	    	postInvalidate();
	    }
    }
    
    @Override 
    protected void onDraw(Canvas canvas) { 
    	
    	// Each field is read once, so the rest of the frame uses one set of values even if a
    	// setter runs during the draw.
    	int tloading_x  = mloading_x;
    	int tloading_y = mloading_y;
    	int tloadingsizew = mloadingsizew;
    	int tloadingsizeh = mloadingsizeh;
    	Bitmap tloadingbg = mloadingbg;
    	int tloadingtext_x = mloadingtext_x;
    	int tloadingtext_y = mloadingtext_y;
    	int tloadingtext_textsize = mloadingtext_textsize;
    	String tloadingtext_res = mloadingtext_res;
    	
    	int tempcurpercent = mcurpercent;
 
    	if (mprotectedflag == 0 || VisibleFlag == 0)
    		return ;
    	// The caption is drawn whenever the percent is >= 0; the percent value itself is never
    	// drawn.
    	if(tempcurpercent >= 0 )
	    {
	    	paint.setColor(Color.WHITE);
	    	paint.setAntiAlias(true);
	    	
	    	if (tloadingtext_textsize > 0)
	    		paint.setTextSize(tloadingtext_textsize);
	    	
	    	paint.setTextAlign(Align.CENTER);
	    	
	    	// 加载文字
	    	if (tloadingtext_res != null && tloadingtext_x >= 0 && tloadingtext_y >=0){
		    	String text = tloadingtext_res;
	    	    canvas.drawText(text, tloadingtext_x, tloadingtext_y, paint);
	    	}
	    }
 	    
    	// 加载循环图标
 		if( tloadingbg != null ){
 			// Steps 10, 20 … 360, then 370 resets to 0. That is 37 frames per turn, about 1.85 s
 			// at one frame every 50 ms.
 			degree += 10f;
 			if(degree>360){
 				degree=0;
 			}
 			if (tloading_x >= 0 && tloading_y >= 0){
 				// Because preRotate is applied first, the bitmap turns about its own centre and is
 				// then moved to (x, y); the negative angle spins it counter-clockwise.
 				matrix.setTranslate(tloading_x, tloading_y);  //设置 该矩阵
 				matrix.preRotate(-degree,tloadingsizew/2,tloadingsizeh/2);
 				canvas.drawBitmap(tloadingbg,matrix, paint);
 			}
 		}   
    	
 		// Called on the UI thread from onDraw, and only when the percent has changed since the
 		// last report.
 		if(mMKLoadingListener != null && mlastpercent != mcurpercent)
    	{
    		mMKLoadingListener.reflashLoadingPercent(mcurpercent);
    		mlastpercent = mcurpercent;
    	}

    	super.onDraw(canvas); 
    	
    } 
    
	// 响应按键事件，全部吞掉
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Returning true marks every key as handled, including back, while this view has focus;
		// show() makes it focusable.
		return true;
	}

}
