/*
 * Draws a focus frame image around a target view enlarged by a given factor, and moves it there
 * with a scale and translate animation from its previous place. changeFocus computes the new frame
 * in initSize, records the current place and size, then setLocation lays this view out at the new
 * bounds relative to its parent, and the animation plays from the old geometry back to the new
 * one. Sizes and positions live in static fields, so all instances share them. onLayout keeps
 * forcing the stored bounds when the parent lays the view out elsewhere.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;

public class MKRectangleBordView extends ImageView {
	
	private static final String TAG = "MKRectangleBordView";
	
	/**
	 * Pixel border sizes; initSize overwrites them on each focus change.
	 */
	private static float BORDER_LEFT_SIZE = 27;
	private static float BORDER_RIGHT_SIZE = 27;
	private static float BORDER_TOP_SIZE = 23;
	private static float BORDER_BOTTOM_SIZE = 52;
	
	private static float INSIDE_WIDTH = 319;
	private static float INSIDE_HEIGHT = 319;
	
	//原始边框占比
	private static final float BORDER_LEFT_BILI = 0.084639f;
	private static final float BORDER_RIGHT_BILI = 0.084639f;
	private static final float BORDER_TOP_BILI = 0.0721f;
	private static final float BORDER_BOTTOM_BILI = 0.163009f;
	
	/**
	 * Frame size and screen position for the current target, written by initSize and read by
	 * changeFocus and setLocation.
	 */
	private static int FOCUSIMAGE_WIDTH ;
	private static int FOCUSIMAGE_HEIGHT ;
	private static int FOCUSIMAGE_X ;
	private static int FOCUSIMAGE_Y ;
	
	private View m_ParentView;
	private int m_Bottom;
	private int m_Right;
	private int m_ParentLeft;
	private int m_ParentTop;
	private int m_ScreenWidth;
	private int m_Top;
	private int m_Left;
	private float m_scale = 1.2f;
	private int m_scaleDuration = 200;
	
	private class ViewLocation{
		public ViewLocation(int x, int y){
			this.x = x;
			this.y = y;
		}
		
		public int x;
		public int y;
	}

	public MKRectangleBordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		m_ScreenWidth = CommonUtil.getScreenSize(context).get("width");
		
	}
	
	public MKRectangleBordView(Context context) {
		this(context, null);
	}
	
	public MKRectangleBordView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		
		// Any parent layout pass that moves the frame is undone by forcing the bounds from
		// setLocation; before the first changeFocus all four are 0.
		if ((m_Left != left) || (m_Top != top) || (m_Right != right)
				|| (m_Bottom != bottom)) {
			
			//防止偏位
			layout(m_Left, m_Top, m_Right, m_Bottom);
		}
	}

	public void changeFocus(View view, float scaleSize, int duration){
		
		if(view != null){
			
			this.m_scale = scaleSize;
			this.m_scaleDuration = duration;
			
			// Movement is skipped when the last left edge lies off screen or the frame was hidden,
			// since there is no visible old place to animate from.
			boolean isAnimal = true;
			
			/**
			 * 边框位置超出屏幕，或者之前是GONE或者INVISIBLE时，不做移动动画
			 */
			if((m_Left < 0)||(m_Left > m_ScreenWidth)
					||(getVisibility() == View.INVISIBLE)
					||(getVisibility() == View.GONE)){ 
				isAnimal = false;
			}
			
			// Order matters: initSize must run before the scale ratios use the new frame size, and
			// the old place and size are read before setLocation moves the view.
			initSize(view);

			ViewLocation fromLocation = findLocationWithView(this);
			// If the frame was 400 wide and the new frame is 500, fromScaleX is 0.8, so the frame
			// starts at 80% and grows to full size.
			float fromScaleX = (float)getWidth()/FOCUSIMAGE_WIDTH;
			float fromScaleY = (float)getHeight()/FOCUSIMAGE_HEIGHT;
			
			AnimationSet set = new AnimationSet(true);
			set.setDuration(m_scaleDuration);
			set.setFillAfter(true);
			
			setLocation(view);

			if(isAnimal){
				ScaleAnimation scale = new ScaleAnimation(fromScaleX, 1, fromScaleY, 1);
				
				// Starts at the old screen offset and slides to 0; old x 100 and new x 300 start
				// the frame at -200.
				TranslateAnimation tran = new TranslateAnimation(fromLocation.x - FOCUSIMAGE_X, 0, fromLocation.y - FOCUSIMAGE_Y, 0);
				
				set.addAnimation(scale);
				set.addAnimation(tran);
				
				startAnimation(set);
			}else{
				// The identity set replaces any earlier animation, so the frame appears at its new
				// place without movement.
				ScaleAnimation scale = new ScaleAnimation(1, 1, 1, 1);
				
				TranslateAnimation tran = new TranslateAnimation(0, 0, 0, 0);
				
				set.addAnimation(scale);
				set.addAnimation(tran);
				
				startAnimation(set);
			}
		}
	}
	
	/**
	 * For a 200x100 view at scale 1.2, the inside is 240x120, side borders are about 20.3 each,
	 * top about 8.7, bottom about 19.6, so the frame is 280x148; tmpX moves left by 20 to center
	 * the enlarged area over the view.
	 */
	private void initSize(View view){
		
		INSIDE_WIDTH = view.getWidth() * m_scale;
		INSIDE_HEIGHT = view.getHeight() * m_scale;
		
		BORDER_LEFT_SIZE = INSIDE_WIDTH*BORDER_LEFT_BILI;
		BORDER_RIGHT_SIZE = INSIDE_WIDTH*BORDER_RIGHT_BILI;
		BORDER_TOP_SIZE = INSIDE_HEIGHT*BORDER_TOP_BILI;
		BORDER_BOTTOM_SIZE = INSIDE_HEIGHT*BORDER_BOTTOM_BILI;
		
		FOCUSIMAGE_WIDTH = (int) (INSIDE_WIDTH+BORDER_LEFT_SIZE+BORDER_RIGHT_SIZE);
		FOCUSIMAGE_HEIGHT =  (int) (INSIDE_HEIGHT+BORDER_TOP_SIZE+BORDER_BOTTOM_SIZE);
		
		ViewLocation location = findLocationWithView(view);
		
		float tmpX = location.x - view.getWidth() * (m_scale - 1)/2;
		float tmpY = location.y - view.getHeight() * (m_scale - 1)/2;
		
		FOCUSIMAGE_X = (int) (tmpX - BORDER_LEFT_SIZE);
		FOCUSIMAGE_Y = (int) (tmpY - BORDER_TOP_SIZE);
		
	}
	
	private void setLocation(View view){
		
		// The parent's screen position is cached; it is measured again while the cached left is
		// nonzero, so a parent at left 0 is measured only once.
		if((m_ParentView == null)||(m_ParentLeft != 0)){
			
			m_ParentView = (View)getParent();
			

			ViewLocation location = findLocationWithView(m_ParentView);
			
			m_ParentLeft = location.x;
			m_ParentTop = location.y;
		}
		
		// Screen coordinates minus the parent's screen coordinates give bounds in the parent's
		// space, which layout expects.
		m_Left = FOCUSIMAGE_X - m_ParentLeft;
		m_Top = FOCUSIMAGE_Y - m_ParentTop;
		m_Right = m_Left + FOCUSIMAGE_WIDTH;
		m_Bottom = m_Top + FOCUSIMAGE_HEIGHT;
		
		layout(m_Left, m_Top, m_Right, m_Bottom);
		
		// Brought to front so the frame draws above its siblings.
		bringToFront();
		
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * getLocationOnScreen fills x and y in screen pixels.
	 */
	private ViewLocation findLocationWithView(View view){
		
		int[] location = new int[2];
		
		view.getLocationOnScreen(location);
		
		return new ViewLocation(location[0], location[1]);
		
	}
}
