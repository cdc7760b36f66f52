/*
 * Shows a window that takes no touch and no focus, holding a snapshot of a view with a bordered
 * frame on top, placed over an image's screen position. create must run first, since it builds
 * wmParams, frameLayout and iv_view, which update reuses; update moves the window and swaps its
 * picture, and remove detaches it. lastImageView remembers the image last covered so update can
 * reset its background.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;

/**
 * 悬浮框帮助类
 * 
 */
public class FloatView {
	private WindowManager.LayoutParams wmParams;
	private MKNetImageView lastImageView;
	private FrameLayout frameLayout;
	private ImageView iv_view;
	private Context context;
	private WindowManager windowManager;
	/**
	 * Given to images that are not yet loaded when snapshotted.
	 */
	private Handler mHandler;
	private int imagePadding;
	
	public FloatView(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		init();
	}

	private void init() {
		imagePadding = (int) context.getResources().getDimension(R.dimen.px2);
	}
	
	/**
	 * 生成悬浮框
	 * 
	 * @param imageView
	 * @param view
	 */
	public void create(MKNetImageView imageView, View view) {
		// The window starts 12*imagePadding up and left of the image and is 24*imagePadding bigger
		// than the view, so it extends equally on every side. With imagePadding 2 and a 100x100
		// view, it is 148x148 at the image position minus 24.
		int[] location = new int[2];
		imageView.getLocationOnScreen(location);
		// 生成一个悬浮框的WindowManager.LayoutParams
		wmParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_TOAST,
				4);
		wmParams.format = PixelFormat.TRANSLUCENT;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = location[0] - imagePadding * 12;
		wmParams.y = location[1] - imagePadding * 12;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.width = view.getMeasuredWidth() + imagePadding * 24;
		wmParams.height = view.getMeasuredHeight() + imagePadding * 24;

		int frameWidth = wmParams.width - imagePadding * 2;
		int frameHeight = wmParams.height - imagePadding * 2;

		// 设置悬浮框的FrameLayout
		frameLayout = new FrameLayout(context);
		// 设置悬浮框FrameLayout的大小
		FrameLayout.LayoutParams lp_framelayout = new FrameLayout.LayoutParams(wmParams.width, wmParams.height);
		frameLayout.setLayoutParams(lp_framelayout);
		// 截取view的绘制缓存作为悬浮框上的图片，图片未加载完成时交给mHandler处理
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.destroyDrawingCache();
		// Images still loading get mHandler as their load handler; the snapshot above is taken
		// either way.
		if (!imageView.isLoaded()) {
			imageView.setLoadHandler(mHandler);
		}
		// 设置FrameLayout上的图片View
		iv_view = new ImageView(context);
		FrameLayout.LayoutParams lp_iv = new FrameLayout.LayoutParams(wmParams.width, wmParams.height);
		iv_view.setLayoutParams(lp_iv);
		iv_view.setImageBitmap(bitmap);
		frameLayout.addView(iv_view);
		
		// 悬浮框上的边框View
		LinearLayout ll_frame = new LinearLayout(context);
		// The border is 2*imagePadding smaller than the window, for example 144x144 for the
		// 148x148 case, and FrameLayout places it at the top-left.
		FrameLayout.LayoutParams lp_frame = new FrameLayout.LayoutParams(frameWidth, frameHeight);
		ll_frame.setLayoutParams(lp_frame);
		ll_frame.setBackgroundResource(R.drawable.yellow_border_view);
		frameLayout.addView(ll_frame);

		// 目前为止已经生成了一个悬浮框，下面记录当前焦点的View
		lastImageView = imageView;
		// 把生成的悬浮框所在的布局添加到窗口
		windowManager.addView(frameLayout, wmParams);
	}
	
	/**
	 * 刷新悬浮框所在的位置
	 * 
	 * @param imageView
	 * @param view
	 */
	public void update(MKNetImageView imageView, View view) {
		// 生成悬浮之后焦点切换，之前焦点图标换掉
		if (lastImageView != null) {
			// Needs create to have run, since wmParams, iv_view and frameLayout are reused. The
			// previously covered image's background is reset to transparent.
			lastImageView.setBackgroundResource(R.color.transparent);
		}

		// 悬浮框生成之后，更改悬浮框的位置
		int[] location = new int[2];
		imageView.getLocationOnScreen(location);
		// Uses the same offsets as create. Width and height are not recomputed, so the window
		// keeps the size set by create.
		wmParams.x = location[0] - imagePadding * 12;
		wmParams.y = location[1] - imagePadding * 12;

		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.destroyDrawingCache();
		if (!imageView.isLoaded()) {
			imageView.setLoadHandler(mHandler);
		}
		// 刷新悬浮图标View，并将这次的view缓存起来，以便下次刷新的时候判断
		iv_view.setImageBitmap(bitmap);
		lastImageView = imageView;
		// 刷新悬浮框的布局
		windowManager.updateViewLayout(frameLayout, wmParams);
	}
	
	public void remove() {
		// The null check makes repeated calls harmless, and clearing frameLayout lets create add a
		// new window later.
		if(frameLayout != null) {
			windowManager.removeView(frameLayout);
			frameLayout = null;
		}
	}
}
