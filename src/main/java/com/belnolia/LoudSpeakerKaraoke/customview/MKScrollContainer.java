/*
 * Horizontal pager that lays children side by side and moves between them with a Scroller.
 * Dragging scrolls the content directly; on release, a drag past 200 pixels turns a page,
 * otherwise it snaps back. The program can also page with scrollToNextPage, scrollToPrePage and
 * scrollToPage. Page offsets are mCurrentPage times maxWidth, so setMaxWidth must receive the page
 * width before paging, and scrollTo keeps the offset between the first and last page.
 * computeScroll drives the animation each frame and, once it has ended, sets overFlag and runs the
 * one-shot scrollOver callback.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.belnolia.LoudSpeakerKaraoke.module.MyLog;

public class MKScrollContainer extends ViewGroup {

	private static final String TAG = "ScrollContainer";

	/**
	 * 手指滑动距离大于200将翻页
	 */
	private static final int SCROLL_PAGE_MIN_DISTANCE = 200;

	/**
	 * 初始向左偏移量
	 */
	private static int defaultLocation = 0;

	/**
	 * 滑动时间
	 */
	private static int SLIP_DUARTION = 200;

	private Scroller mScroller;

	/**
	 * 按下时和上一次触摸的X坐标
	 */
	private float mDownMotionX;
	private float mOldMotionX;

	private static final int TOUCH_STATE_REST = 0;

	private static final int TOUCH_STATE_PREV_PAGE = 2;
	private static final int TOUCH_STATE_NEXT_PAGE = 3;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private int mTouchState = TOUCH_STATE_REST;
	private int mCurrentPage;
	public boolean overFlag = true;
	private int maxWidth;

	public MKScrollContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void scrollToNextPage() {
		mTouchState = TOUCH_STATE_PREV_PAGE;
		// At the last page the index is clamped and no scroll starts.
		mCurrentPage++;
		if (mCurrentPage > getChildCount() - 1) {
			mCurrentPage = getChildCount() - 1;
		} else {
			scrollToDestination();
		}
	}

	public void scrollToPrePage() {
		mTouchState = TOUCH_STATE_NEXT_PAGE;
		mCurrentPage--;
		// At the first page the index stays 0 and no scroll starts.
		if (mCurrentPage < 0) {
			mCurrentPage = 0;
		} else {
			scrollToDestination();
		}
	}

	public void scrollToPage(int page) {
		mTouchState = TOUCH_STATE_NEXT_PAGE;
		// Out-of-range pages and the current page are ignored.
		if (mCurrentPage != page && page >= 0 && page <= getChildCount() - 1) {
			mCurrentPage = page;
			scrollToDestination();
		}
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	private void scrollToDestination() {
		int currentPosition = getScrollX();
		// With maxWidth 1280, page 2 and scrollX 2000, distance is 560, so the scroller runs from
		// 2000 to 2560 in 200 ms.
		int distance = mCurrentPage * maxWidth - currentPosition;
		mScroller.startScroll(getScrollX(), 0, distance, 0, SLIP_DUARTION);
		invalidate();
	}

	private void scrollViewBy(float x) {
		// A finger moving left lowers x, so deltaX is positive and the content scrolls toward
		// later pages.
		float deltaX = mOldMotionX - x;
		scrollBy((int) deltaX, 0);
		mOldMotionX = x;
	}

	private void scrollToWhichPage(float x) {
		float deltaX = x - mDownMotionX;
		// A finger down at 800 and up at 550 gives -250, past the threshold, so the next page is
		// shown.
		if (deltaX < -SCROLL_PAGE_MIN_DISTANCE) {
			scrollToNextPage();
		} else if (deltaX > SCROLL_PAGE_MIN_DISTANCE) {
			scrollToPrePage();
		} else {
			scrollToDestination();
		}
		MyLog.d(TAG, "delta x = " + deltaX);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		final float x = ev.getX();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Touching during an animation stops it where it is, so the drag continues from the
			// current offset.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mOldMotionX = mDownMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollViewBy(x);
			break;
		case MotionEvent.ACTION_UP:
			scrollToWhichPage(x);
			break;
		}
		// Returning true claims the whole gesture, so move and up events keep arriving.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int finalHeight = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int childWidthMode, childHeightMode;
			// Each child is offered the container's full size, AT_MOST for wrap_content and
			// EXACTLY otherwise, so fixed and match_parent children both take the container size.
			if (lp.width == LayoutParams.WRAP_CONTENT) {
				childWidthMode = MeasureSpec.AT_MOST;
			} else {
				childWidthMode = MeasureSpec.EXACTLY;
			}
			if (lp.height == LayoutParams.WRAP_CONTENT) {
				childHeightMode = MeasureSpec.AT_MOST;
			} else {
				childHeightMode = MeasureSpec.EXACTLY;
			}

			int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
					childWidthMode);
			int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
					childHeightMode);
			child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			finalHeight = Math.max(finalHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			// Child i starts at i times its own measured width, while paging steps by maxWidth, so
			// pages line up only when maxWidth equals the child width.
			int childLeft = childWidth * (defaultLocation + i);

			child.layout(childLeft, 0, childLeft + childWidth, childHeight);
		}
	}

	@Override
	public void computeScroll() {
		// Runs on every draw; with no scroll in progress, the else branch sets overFlag back and
		// runs scrollOver, so a callback set while idle runs on the next draw.
		overFlag = false;
		if (mScroller.computeScrollOffset()) {
			if (mScroller.getCurrX() == mScroller.getFinalX()) { // 缓慢移动动作已经完成
				mTouchState = TOUCH_STATE_REST;
			}
			mTouchState = TOUCH_STATE_SCROLLING;
			// Goes through the clamping scrollTo below; invalidate asks for another frame so
			// computeScroll runs again.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			invalidate();
		} else {
			scrollOver();
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// With 3 children and maxWidth 1280, the offset is held between 0 and 2560.
		if (x < 0) {
			super.scrollTo(0, y);
			return;
		}
		if (x > maxWidth * (getChildCount() - 1)) {
			super.scrollTo(maxWidth * (getChildCount() - 1), y);
			return;
		}
		super.scrollTo(x, y);
	}

	private void scrollOver() {
		overFlag = true;
		// The callback runs once and is replaced with a no-op, so a caller must assign scrollOver
		// again for each scroll it wants to hear about.
		scrollOver.run();
		scrollOver = new IScrollOver() {
			@Override
			public void run() {

			}
		};
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	/**
	 * Public field that callers assign directly; it starts as a no-op.
	 */
	public IScrollOver scrollOver = new IScrollOver() {
		@Override
		public void run() {

		}
	};

	public interface IScrollOver {
		void run();
	}
}
