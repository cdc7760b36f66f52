/*
 * Draws an optional white, centred line of text and an optional pre-scaled bitmap, each at its own
 * pixel position, and redraws about twenty times a second. show() starts a Timer whose task calls
 * postInvalidate from its background thread. onDraw then paints the text first and the bitmap over
 * it, and reports a percent to the listener when it has changed. setImage and setText clear
 * mprotectedflag while they write fields, and VisibleFlag decides whether onDraw paints at all.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.belnolia.utils.MKLog;

import java.util.Timer;
import java.util.TimerTask;

public class MKImageTextHint extends View {
	private  MKLoadingListener mMKLoadingListener = null;		//回调函数
	private  Bitmap mloadingbg = null;
	
	/**
	 * Coordinates start at -1, and onDraw skips the bitmap or text while its x or y is negative,
	 * so each piece stays hidden until its setter runs.
	 */
	private int  mloading_x = -1;
	private int  mloading_y = -1;
	private int  mloading_res = -1;
	private int  mloadingsizew,mloadingsizeh;

	private int  mloadingtext_x = -1;
	private int  mloadingtext_y = -1;
	private int	 mloadingtext_textsize = -1;
	private String  mloadingtext_res = null;
	
	/**
	 * 1 lets onDraw paint; setImage and setText drop it to 0 for the length of their updates.
	 */
	private int  mprotectedflag = 1;
	
	private  Context mcontext;
	
	Paint paint = new Paint();
	Matrix matrix = new Matrix();
	
	float degree=0;
	private int VisibleFlag = 1;
	private String TAG = "MKLoading";
	/**
	 * mlastpercent starts at -1, so the first draw with a listener reports mcurpercent (0 here)
	 * once; later draws report only when the two differ.
	 */
	private int  mcurpercent  = 0;
	private int  mlastpercent = -1;
	float	xdpi = 0;
	float   ydpi = 0;
	float   tdensity = 0;
	
	Timer StartTimer;
	
	public MKImageTextHint(Context context) 
	{
		super(context);
		mcontext = context;
	}

	public MKImageTextHint(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mcontext = context;
	}

	/**
	 * Decodes the resource, then replaces it with a filtered copy scaled to exactly w by h, which
	 * onDraw places with its top-left corner at x, y.
	 */
	public int setImage(int resid, int w, int h, int x, int y)
	{
		mprotectedflag = 0;
		mloading_x = x;
		mloading_y = y;
		mloading_res = resid;
		mloadingbg = BitmapFactory.decodeResource(mcontext.getResources(), mloading_res);
		mloadingsizew = w;
		mloadingsizeh = h;
		mloadingbg = Bitmap.createScaledBitmap(mloadingbg, mloadingsizew, mloadingsizeh,true);
		Log.w(TAG,"MKImageTextHint mloadingsizew = " + mloadingsizew);
		Log.w(TAG,"MKImageTextHint mloadingsizeh = " + mloadingsizeh);
		
		mprotectedflag = 1;
		return  0;
	}
	
	public int setText(String txt, int x, int y, int textsize)
	{
		mprotectedflag = 0;
		mloadingtext_x = x;
		mloadingtext_y = y;
		mloadingtext_res = txt;
		mloadingtext_textsize = textsize;
		mprotectedflag = 1;
		return  0;
	}
	
    public void show() 
	{
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = 200;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;

        setFocusable(true);
        setPadding(0, 0, 0, 0);
        // Each call replaces any earlier Timer with a new one. There is no delay, then it repeats
        // every 50 ms, which is about 20 redraws a second.
        if (StartTimer != null) {
            StartTimer.cancel();
        }
        StartTimer = new Timer();
        StartTimer.schedule(new StartTimerTask(), 0, 50);

        VisibleFlag = 1;
	}
    
    @Override
    public void setVisibility (int  visibility )
    {
    	// 0 is View.VISIBLE; any other value only clears VisibleFlag, which onDraw reads, while
    	// the timer keeps requesting redraws.
    	if(visibility == 0)
    	{
    		VisibleFlag = 1;
    	}else{
    		VisibleFlag = 0;
    	}
    }

	public void setLoadingListener(MKLoadingListener listener)
	{
		mMKLoadingListener = listener; 
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Restarts the repeating redraw only if show() created a Timer earlier, because a
		// cancelled java.util.Timer cannot take new tasks.
		if (StartTimer != null) {
			StartTimer.cancel();
			StartTimer = new Timer();
			StartTimer.schedule(new StartTimerTask(), 0, 50);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (StartTimer != null) {
			StartTimer.cancel();
		}
		super.onDetachedFromWindow();
	}
    
    class StartTimerTask extends TimerTask 
    {
        public void run() 
        {
        	postInvalidate();
        }
    }
    
    protected void onDraw(Canvas canvas) 
    {
    	int  tloading_x = mloading_x;
    	int  tloading_y = mloading_y;
    	int  tloadingsizew = mloadingsizew;
    	int  tloadingsizeh = mloadingsizeh;
    	Bitmap  tloadingbg = mloadingbg;
    	int  tloadingtext_x = mloadingtext_x;
    	int  tloadingtext_y = mloadingtext_y;
    	int	 tloadingtext_textsize = mloadingtext_textsize;
    	String  tloadingtext_res = mloadingtext_res;
    	
    	if(mprotectedflag == 0)
    	{
    		return;
    	}
    	
    	if(VisibleFlag != 0)
    	{	
        	if(tloadingtext_res != null)
        	{     		
        		paint.setColor(Color.WHITE);
        		paint.setAntiAlias(true);
        		// A size of 0 or less keeps the Paint's current text size.
        		if(tloadingtext_textsize > 0)
        		{		
        			paint.setTextSize(tloadingtext_textsize);
        		}
	    		paint.setTextAlign(Paint.Align.CENTER);
	    		// With CENTER alignment, x is the middle of the text and y is its baseline.
	    		if((tloadingtext_res != null)&&(tloadingtext_x >= 0)&&(tloadingtext_y >= 0))
	    		{
	    			String text = tloadingtext_res;
	    			canvas.drawText(text,tloadingtext_x,tloadingtext_y, paint);
	    		}
        	}
        	
    		// Drawn after the text, so the bitmap covers it where the two overlap; the matrix only
    		// translates, since scaling was done in setImage.
    		if((tloadingbg != null)&&(tloading_x >= 0)&&(tloading_y >= 0))
        	{
                matrix.setTranslate(tloading_x, tloading_y); //位移
                canvas.drawBitmap(tloadingbg,matrix,paint);
        	}

    		if(mMKLoadingListener != null)
    		{
    			if(mlastpercent != mcurpercent)
    			{
    				mMKLoadingListener.reflashLoadingPercent(mcurpercent);
    				mlastpercent = mcurpercent;
    			}
    		}
    		super.onDraw(canvas);
    	}
    }   
        
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		MKLog.debug("View KEYCODE_BACK keyCode = " + keyCode );
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		int keycode = event.getKeyCode();
		MKLog.debug("View dispatchKeyEvent keyCode = " + event.getKeyCode());
		switch(keycode)
		{
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			{
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
