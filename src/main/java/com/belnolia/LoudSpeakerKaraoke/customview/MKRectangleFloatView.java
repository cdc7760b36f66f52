/*
 * Floating copy of a focused view: changeFocus snapshots the target's drawing cache into a bitmap,
 * places this view exactly over the target inside the parent, then scales it up about its center.
 * setLocation converts screen coordinates to parent-relative bounds, and onLayout keeps forcing
 * those bounds so parent layout passes don't move the view.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;

public class MKRectangleFloatView extends MKImageView {
	
	private final String TAG = "MKRectangleFloatView";
	private Context m_Context;
	private View lastView;
	private final float M_SCALE_X = 0.5f;
	private final float M_SCALE_Y = 0.5f;
	
	private class ViewLocation{
		public ViewLocation(int x, int y){
			this.x = x;
			this.y = y;
		}
		
		public int x;
		public int y;
	}

	public MKRectangleFloatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Gray fill shows wherever the bitmap does not cover the view.
		this.setBackgroundColor(Color.parseColor("#FFCCCCCC"));
		
		m_Context = context;
	}
	
	private boolean m_IsNeedCalcParentView = true;
	private View m_ParentView;
	private int m_Bottom;
	private int m_Right;
	private int m_ParentLeft;
	private int m_ParentTop;
	private int m_Top;
	private int m_Left;
	
	public MKRectangleFloatView(Context context) {
		this(context, null);
	}
	
	public MKRectangleFloatView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		
		if ((m_Left != left) || (m_Top != top) || (m_Right != right)
				|| (m_Bottom != bottom)) {

			//防止偏位
			layout(m_Left, m_Top, m_Right, m_Bottom);
		}

	}

	public void changeFocus(View toView,Banner item, float scaleSize, int duration){
		
		if(toView != null){
			
			lastView = toView;
			
			toView.setDrawingCacheEnabled(true);// 开启绘图缓存
			// A copy is needed because the next line frees the cached image.
			Bitmap bitmap = Bitmap.createBitmap(toView.getDrawingCache());// 复制一份缓存图像
			toView.destroyDrawingCache();// 销毁原来的图片缓存
			
			setImageBitmap(bitmap);
			
			setLocation(toView);
			
			// Pivots at half the width and height of this view, so it grows from the center;
			// scaleSize 1.2 on a 300-wide view ends 360 wide, 30 px past each side.
			ScaleAnimation scale = new ScaleAnimation(1, scaleSize, 1, scaleSize, Animation.RELATIVE_TO_SELF, M_SCALE_X, Animation.RELATIVE_TO_SELF, M_SCALE_Y);
			
			scale.setDuration(duration);
			scale.setFillAfter(true);
			
			startAnimation(scale);
			
		}
	}
	
	private void setLocation(View toTiew){
		
		if(m_IsNeedCalcParentView){
			// Parent position is cached and measured again only while no parent is cached or the
			// cached left is nonzero.
			if((m_ParentView == null)||(m_ParentLeft != 0)){
				
				m_ParentView = (View)getParent();
				
				ViewLocation location = findLocationWithView(m_ParentView);
				
				m_ParentLeft = location.x;
				m_ParentTop = location.y;
				
				MyLog.i(TAG, "floatView postion x:"+location.x + " y："+location.y);
			}
		}
		
		// Hidden while its bounds change and shown again once laid out at the target.
		setVisibility(View.INVISIBLE);
		
		ViewLocation location = findLocationWithView(toTiew);
		
		// Screen position minus the parent's screen position gives parent-relative bounds matching
		// the target's size.
		m_Left = location.x - m_ParentLeft;
		m_Top = location.y - m_ParentTop;
		m_Right = m_Left + toTiew.getWidth();
		m_Bottom = m_Top + toTiew.getHeight();
		
		bringToFront();
		
		layout(m_Left, m_Top, m_Right, m_Bottom);
		
		setVisibility(View.VISIBLE);
		
		lastView = toTiew;
		
	}
	
	private ViewLocation findLocationWithView(View view){
		
		int[] location = new int[2];
		
		view.getLocationOnScreen(location);
		
		return new ViewLocation(location[0], location[1]);
		
	}
}
