/*
 * Draws a highlight frame around the focused tile of an index screen, which is either the ad tile
 * or a banner button. runTranslateAnimation sets the matching border image and has initSize
 * compute the frame's screen rectangle: the target enlarged 1.5 times plus border margins in
 * proportion. setLocation then converts that rectangle to parent coordinates and lays the view out
 * there. The computed sizes live in static fields, so all instances share the latest result, and
 * onLayout puts the stored bounds back whenever a parent layout pass moves the view.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.util.ImageUtil;

public class MKIndexFocusView extends ImageView {
	private final static String TAG = "MKIndexFocusView";

	/**
	 * Bounds of the frame in parent coordinates; setLocation sets them and onLayout applies them
	 * again.
	 */
	public int mLeft;// 新焦点的View
	public int mRight;// 新焦点的View
	public int mTop;// 新焦点的View
	public int mBottom;// 新焦点的View

	/**
	 * Written by initSize and read by setLocation. They are static, so every instance shares them.
	 */
	private static int FOCUSIMAGE_WIDTH;// 焦点背景的宽度
	private static int FOCUSIMAGE_HEIGHT;// 焦点背景的高度
	private static int FOCUSIMAGE_X;// 焦点图的左侧位置
	private static int FOCUSIMAGE_Y;// 焦点图的上侧位置

	private static final float BORDER_LEFT_BILI = 0.080128F;// 焦点图的离表格左边的距离占宽度的比例
	private static final float BORDER_TOP_BILI = 0.0596F;// 焦点图的朝上占高度的比例
	private static final float BORDER_RIGHT_BILI = BORDER_LEFT_BILI;// 焦点离表格右边的距离占宽度的比例
	private static final float BORDER_BOTTOM_BILI = 0.1347F;// 焦点图离表格下边占高度的比例

	private static final float AD_BORDER_LEFT_BILI = 0.050661F;// 焦点图的离表格左边的距离占宽度的比例
	private static final float AD_BORDER_TOP_BILI = 0.09829F;// 焦点图的朝上占高度的比例
	private static final float AD_BORDER_RIGHT_BILI = AD_BORDER_LEFT_BILI;// 焦点离表格右边的距离占宽度的比例
	private static final float AD_BORDER_BOTTOM_BILI = 0.22222F;// 焦点图离表格下边占高度的比例

	/**
	 * initSize overwrites these from the target's measured size before they are read, so their
	 * starting values are never used in this class.
	 */
	private static int BORDER_LEFT_SIZE = 25;// 焦点图的左侧的距离
	private static int BORDER_RIGHT_SIZE = 25;// 焦点右侧的距离
	private static int BORDER_TOP_SIZE = 23;// 焦点图的距离焦点图的高度
	private static int BORDER_BOTTOM_SIZE = 52;// 焦点图离焦点图下边

	private static int INSIDE_WIDTH = 312;// 焦点图的宽度
	private static int INSIDE_HEIGHT = 386;// 焦点图的高度

	private static int AD_BORDER_LEFT_SIZE = 27;// 焦点图的左侧的距离
	private static int AD_BORDER_RIGHT_SIZE = 27;// 焦点右侧的距离
	private static int AD_BORDER_TOP_SIZE = 23;// 焦点图的距离焦点图的高度
	private static int AD_BORDER_BOTTOM_SIZE = 52;// 焦点图离焦点图下边

	private static int AD_INSIDE_WIDTH = 535;// 焦点图的宽度
	private static int AD_INSIDE_HEIGHT = 234;// 焦点图的高度

	private static final float BANNER_FOCUS_SCALE = 1.5F;
	private static final float AD_FOCUS_SCALE = 1.5F;

	private Context mContext;
	private Drawable m_AdBorderDrawable = null;
	private Drawable m_BannerBorderDrawable = null;

	private int leftBannerWidth;

	public MKIndexFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;


		// Width of the banner's left part; it is left out of the enlarged width and added back
		// into the x offset.
		leftBannerWidth = context.getResources().getDimensionPixelOffset(R.dimen.px58);

		m_AdBorderDrawable = ImageUtil.bitmap2Drawable(ImageUtil
				.readBitmapFromNativ(mContext, R.drawable.index_guanggao_pressed));
		m_BannerBorderDrawable = ImageUtil.bitmap2Drawable(ImageUtil
				.readBitmapFromNativ(mContext, R.drawable.index_mokuai_pressed));
	}

	private int m_ParentLeft;

	private int m_ParentTop;

	private View m_ParentView;

	public void setLocation(View toView) {
		// The parent's screen position is taken once, on the first call; later moves of the parent
		// are not picked up.
		if (m_ParentView == null) {
			m_ParentView = (View) getParent();
			ViewLocation location = findLocationWithView(m_ParentView);
			m_ParentLeft = location.x;
			m_ParentTop = location.y;
		}
		// For ads and banner buttons the frame is initSize's screen rectangle minus the parent's
		// screen origin; for any other view the previous bounds are reused.
		if (toView.getId() == R.id.ad) {

			mLeft = FOCUSIMAGE_X - m_ParentLeft;
			mTop = FOCUSIMAGE_Y - m_ParentTop;
			mRight = FOCUSIMAGE_X + FOCUSIMAGE_WIDTH - m_ParentLeft;
			mBottom = FOCUSIMAGE_Y + FOCUSIMAGE_HEIGHT - m_ParentTop;
		} else if (toView instanceof MKBannerButton) {
			mLeft = FOCUSIMAGE_X - m_ParentLeft;
			mTop = FOCUSIMAGE_Y - m_ParentTop;
			mRight = FOCUSIMAGE_X + FOCUSIMAGE_WIDTH - m_ParentLeft;
			mBottom = FOCUSIMAGE_Y + FOCUSIMAGE_HEIGHT - m_ParentTop;
		}

		// bringToFront draws the frame over its siblings, and layout places it at once without
		// waiting for a layout pass.
		bringToFront();
		layout(mLeft, mTop, mRight, mBottom);

		setVisibility(View.VISIBLE);
	}

	/**
	 * 父的onlayout时时刷新焦点的大小
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// A parent layout pass would place this view by its LayoutParams, so the stored bounds are
		// applied again whenever they differ.
		if (mLeft != l || mTop != t || mRight != r || mBottom != b) {
			layout(mLeft, mTop, mRight, mBottom);
		}
	}

	// 找View的位置
	private ViewLocation findLocationWithView(View v) {
		int[] loc = new int[2];
		// Fills the array with the x and y of the view's top-left corner in screen pixels.
		v.getLocationOnScreen(loc);
		return new ViewLocation(loc[0], loc[1]);

	}

	private class ViewLocation {
		public int x;
		public int y;

		public ViewLocation(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * 设置View的大小
	 * 
	 * @param toView
	 */
	private void initSize(View toView) {

		if (toView.getId() == R.id.ad) {
			// Example: a 400x200 ad at screen (100, 50) gives an inside of 600x300 and borders of
			// 30 left and right, 29 top and 66 bottom, so the frame is 660x395. tmpX = 100 − 300 +
			// 200 = 0, so the frame's top-left is (−30, 21).
			AD_INSIDE_WIDTH = (int) (toView.getWidth() * AD_FOCUS_SCALE);
			AD_INSIDE_HEIGHT = (int) (toView.getHeight() * AD_FOCUS_SCALE);
			AD_BORDER_LEFT_SIZE = (int) (AD_INSIDE_WIDTH * AD_BORDER_LEFT_BILI);
			AD_BORDER_RIGHT_SIZE = (int) (AD_INSIDE_WIDTH * AD_BORDER_RIGHT_BILI);
			AD_BORDER_TOP_SIZE = (int) (AD_INSIDE_HEIGHT * AD_BORDER_TOP_BILI);
			AD_BORDER_BOTTOM_SIZE = (int) (AD_INSIDE_HEIGHT * AD_BORDER_BOTTOM_BILI);
			FOCUSIMAGE_WIDTH = AD_INSIDE_WIDTH + AD_BORDER_LEFT_SIZE
					+ AD_BORDER_RIGHT_SIZE;
			FOCUSIMAGE_HEIGHT = AD_INSIDE_HEIGHT + AD_BORDER_TOP_SIZE
					+ AD_BORDER_BOTTOM_SIZE;
			ViewLocation location = findLocationWithView(toView);

			float tmpX = location.x - toView.getWidth() * AD_FOCUS_SCALE / 2F
					+ toView.getWidth() / 2;
			float tmpY = location.y;

			FOCUSIMAGE_X = (int) (tmpX - AD_BORDER_LEFT_SIZE);
			FOCUSIMAGE_Y = (int) (tmpY - AD_BORDER_TOP_SIZE);
		} else if (toView instanceof MKBannerButton) {
			// Example: width 260 with leftBannerWidth 60, height 100, at screen (200, 300) gives
			// an inside of 300x150 and borders of 24, 24, 8 and 20, so the frame is 348x178. tmpX
			// = 200 − 65 + 90 = 225, so the top-left is (201, 242).
			INSIDE_WIDTH = (int) ((toView.getWidth() - leftBannerWidth) * BANNER_FOCUS_SCALE);
			INSIDE_HEIGHT = (int) (toView.getHeight() * BANNER_FOCUS_SCALE);
			BORDER_LEFT_SIZE = (int) (INSIDE_WIDTH * BORDER_LEFT_BILI);
			BORDER_RIGHT_SIZE = (int) (INSIDE_WIDTH * BORDER_RIGHT_BILI);
			BORDER_TOP_SIZE = (int) (INSIDE_HEIGHT * BORDER_TOP_BILI);
			BORDER_BOTTOM_SIZE = (int) (INSIDE_HEIGHT * BORDER_BOTTOM_BILI);
			FOCUSIMAGE_WIDTH = INSIDE_WIDTH + BORDER_LEFT_SIZE
					+ BORDER_RIGHT_SIZE;
			FOCUSIMAGE_HEIGHT = INSIDE_HEIGHT + BORDER_TOP_SIZE
					+ BORDER_BOTTOM_SIZE;
			ViewLocation location = findLocationWithView(toView);
			//因为banner按钮是设置背景，并且去掉左边的白色部分，所以宽度要减半
			float tmpX = location.x - toView.getWidth()
					* 0.5F / 2 + leftBannerWidth * BANNER_FOCUS_SCALE;
			// Raises the top edge by half the height: y − 1.5H + H = y − 0.5H, which gives 250 in
			// the example above.
			float tmpY = location.y - toView.getHeight() * BANNER_FOCUS_SCALE
					+ toView.getHeight();

			FOCUSIMAGE_X = (int) (tmpX - BORDER_LEFT_SIZE);
			FOCUSIMAGE_Y = (int) (tmpY - BORDER_TOP_SIZE);
		}

	}

	/**
	 * 设置边框样式
	 * 
	 * @param toView
	 */
	public void runBorderAnimation(View toView) {
		// Only the ad id gets the ad border; every other view, banner or not, gets the banner
		// border.
		if (toView.getId() == R.id.ad) {
			setBackgroundDrawable(m_AdBorderDrawable);
		} else {
			setBackgroundDrawable(m_BannerBorderDrawable);
		}
	}

	/**
	 * 设置View的位置和大小
	 * 
	 * @param toView
	 */
	public void runTranslateAnimation(final View toView) {
		if (toView != null) {
			// Order matters: initSize must fill the static rectangle before setLocation reads it.
			runBorderAnimation(toView);
			initSize(toView);
			setLocation(toView);
		}
	}
}
