/*
 * Lays out a fixed 3 x 4 grid of twelve item views for D-pad use and turns pages through a
 * listener when focus would leave the top or bottom row. genarate builds twelve head views of one
 * type, hides them and places them in three row LinearLayouts stacked inside this FrameLayout; the
 * fillData method for that same type then shows and fills the first size slots. Each head view
 * gets the shared handler, whose what-0 messages set currentSelectedPosition, and dispatchKeyEvent
 * reads that to decide on page turns. After a turn, a global layout listener puts focus back on
 * the same slot once the new page is laid out.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.model.AttentionedPeopleEntity;
import com.belnolia.LoudSpeakerKaraoke.model.ClassicRecommendEntity;
import com.belnolia.LoudSpeakerKaraoke.model.SingerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 固定大小的GrideView
 */
public class FixedGridView extends FrameLayout {
	private Context context;
	// 标签：仅在Log输出的时候使用
	private final String TAG = "FixedGridView";
	// 由addItemViewToList方法填充
	private List<View> itemViews = new ArrayList<View>();
	// 根据需求，设为4列
	private int lineCount = 4;
	// 3行
	private LinearLayout[] linearLayouts = new LinearLayout[3];
	// item之间的间距
	private int leftMarginValue;
	// 当前的item数量
	private int size;
	// 用来孵化每个Item，称为孵化器
	private LayoutInflater layoutInflater;

	// 在焦点切换的时候保存当前选中的View的位置，以便在切换页面的时候修正焦点的位置
	private int currentSelectedPosition;
	
	// 当方向键是左键且categotyCanGetFocus==true的时候，表现得类似GridView，控件焦点切换到左边的课切换
	private boolean categotyCanGetFocus = true;
	
	// 需要在数据集合更新时调整焦点所在
	private boolean needUpdate = false;

	private List<SingerEntity> singerEntities;

	private OnTurnPageListener onTurnPageListener;
	private OnMItemClickListener onMItemClickListener;
	private OnLeftKeyListener onLeftKeyListener;
	/**
	 * Holds the one layout listener from the last page turn, so the next turn can remove it before
	 * adding its own and at most one stays registered.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener pageLayoutListener;
	
	/**
	 * Type codes for genarate. Each one picks the head view class used for all twelve slots, and
	 * therefore which fillData cast will succeed.
	 */
	public static final int TYPE_SONG_BY_SINGER = 1;
	public static final int TYPE_CLASSIC_RECOMMEND = 2;
	public static final int TYPE_ATTENTION = 3;
	
	/**
	 * Passed to every head view. A message with what 0 must carry an Integer in obj, because the
	 * unboxing cast below fails on anything else. With no Looper argument it binds to the looper
	 * of the thread that builds this view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				currentSelectedPosition = (Integer) msg.obj;
				break;
			default:
				break;
			}
		}
	};

	public FixedGridView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public FixedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public FixedGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Only key-down events are checked. Slots are numbered row by row, so 0-3 are the top row,
	 * 8-11 the bottom row and 0, 4, 8 the left column. For example, with slot 9 focused, DPAD_DOWN
	 * asks for the next page and returns true, so focus does not move within the grid.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (currentSelectedPosition <= 11 && currentSelectedPosition >= 8) {
					Log.e(TAG, "dispatchKeyEvent:下翻页");
					categotyCanGetFocus = false;
					// needUpdate lets the layout listener below move focus once the new page has
					// been laid out.
					needUpdate = true;
					
					if (onTurnPageListener != null) {
						onTurnPageListener.turnNextPage();
					}

					// 先获取焦点，再更新页面
					// 所以需要等到下次layout的时候获取并设置焦点
					ViewTreeObserver observer = this.getViewTreeObserver();
					// Focus can only be restored once the new page has been laid out. The
					// listener added here stays registered until the next page turn replaces it,
					// and needUpdate (cleared by the left key) is what stops it from moving focus
					// on later layouts.
					if (pageLayoutListener != null) {
						observer.removeGlobalOnLayoutListener(pageLayoutListener);
					}
					pageLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
						
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							if (needUpdate) {
								Log.e(TAG, "onGlobalLayout-setSelection:" + currentSelectedPosition);
								// 因为默认是按照size为12生成的，所以在size比较小的时候可能函数会有空指针的可能。在这里应该根据size设置一个最大值
								if (currentSelectedPosition >= size) {
									Log.e(TAG, "onGlobalLayout-size:" + size);
									// A shorter page clamps focus to its last item: with size 5
									// and slot 9 focused, slot 4 gets focus and slots 5-11 are
									// hidden again.
									setSelection(size - 1);
									for (int i = size; i < 12; i++) {
										itemViews.get(i).clearAnimation();
										itemViews.get(i).setVisibility(View.GONE);
									}
								} else {
									setSelection(currentSelectedPosition);
								}
							}
						}
					};
					observer.addOnGlobalLayoutListener(pageLayoutListener);
					return true;
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
				if (currentSelectedPosition <= 3 && currentSelectedPosition >= 0) {
					Log.e(TAG, "dispatchKeyEvent:上翻页");
					categotyCanGetFocus = false;
					needUpdate = true;
					if (onTurnPageListener != null) {
						onTurnPageListener.turnPrePage();
					}

					// 先获取焦点，再更新页面
					// 所以需要等到下次layout的时候获取并设置焦点
					ViewTreeObserver observer = this.getViewTreeObserver();
					if (pageLayoutListener != null) {
						observer.removeGlobalOnLayoutListener(pageLayoutListener);
					}
					pageLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							if (needUpdate) {
								// Unlike the down branch, focus goes back to the same slot without
								// clamping to size.
								setSelection(currentSelectedPosition);
							}
						}
					};
					observer.addOnGlobalLayoutListener(pageLayoutListener);
					return true;
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				// In the left column the key is consumed only if a listener is set; otherwise it
				// falls through to the block below.
				if (currentSelectedPosition == 0 || currentSelectedPosition == 4 || currentSelectedPosition == 8) {
					categotyCanGetFocus = true;
					needUpdate = false;
					if(onLeftKeyListener != null) {
						onLeftKeyListener.onLeftKeyPressed();
						return true;
					}
				}
			}
		}
		
		// Reached by any left key-down not consumed above. It clears needUpdate so a pending
		// layout listener stops moving focus, then lets normal focus search run.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
			Log.e(TAG, "dispatchKeyEvent-KEYCODE_DPAD_LEFT");
			categotyCanGetFocus = true;
			needUpdate = false;
			return super.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * False from a page turn until the next left key press.
	 */
	public boolean categoryCanGetFocus() {
		return categotyCanGetFocus;
	}

	private void init() {
		// With FOCUS_AFTER_DESCENDANTS the children are offered focus first, and this view takes
		// focus only if none of them can.
		this.setFocusable(true);
		// 除了最后一层ItemView（即SingerHeadView的ConentView）外，不然不能接收到焦点
		this.setDescendantFocusability(FrameLayout.FOCUS_AFTER_DESCENDANTS);
		// 设置一个固定的默认值
		for (int i = 0; i < 12; i++) {
			// Placeholders keep itemViews at twelve entries, so the set(position) calls in
			// addItemViewToList can replace them.
			View view = new View(context);
			itemViews.add(view);
		}
		layoutInflater = LayoutInflater.from(context);
		// The same gap is used for item left and top margins and for the row's left padding.
		leftMarginValue = (int) getResources().getDimension(R.dimen.px14);
	}

	/*
	 * 设置选中的view
	 */
	public void setSelection(int position) {
		// position must be 0-11, or the list lookup throws IndexOutOfBoundsException.
		itemViews.get(position).requestFocus();
	}
	
	/**
	 * Returns the last position reported through the handler, not a value read from the current
	 * focus.
	 */
	public int getSelectedPosition() {
		return currentSelectedPosition;
	}

	/**
	 * @param position
	 *            从0-11
	 */
	@SuppressWarnings("deprecation")
	private void addItemViewToList(int type, int position) {
		// Builds one head view of the given type and tags its content view with the slot position
		// as an Integer, which the click listener casts back to report the slot.
		View headView = null;
		View contentView = null;
		switch (type) {
		case TYPE_SONG_BY_SINGER:
			headView = new SingerHeadView(context);
			((SingerHeadView) headView).setHandler(handler);
			((SingerHeadView) headView).getContentView().setTag(position);
			contentView = ((SingerHeadView) headView).getContentView();
			break;
		case TYPE_CLASSIC_RECOMMEND:
			headView = new RecommendHeadView(context);
			((RecommendHeadView) headView).setHandler(handler);
			((RecommendHeadView) headView).getContentView().setTag(position);
			contentView = ((RecommendHeadView) headView).getContentView();
			break;
		case TYPE_ATTENTION:
			headView = new AttentionHeadView(context);
			((AttentionHeadView) headView).setHandler(handler);
			((AttentionHeadView) headView).getContentView().setTag(position);
			contentView = ((AttentionHeadView) headView).getContentView();
			break;

		default:
			break;
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = leftMarginValue;
		layoutParams.topMargin = leftMarginValue;
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onMItemClickListener != null) {
					onMItemClickListener.onMItemClicked(v, (Integer)v.getTag() + 0);
				}
			}
		});
		headView.setLayoutParams(layoutParams);
		// Replaces the placeholder, so the slot index matches the tag set above.
		itemViews.set(position, headView);
	}

	/**
	 * 将ItemView填入该行的LinearLayout里，以便显示或者再次修改，由genarate方法调用
	 * 
	 * @param lineNumber
	 *            第几行
	 */
	private void addViewToLineViews(int lineNumber) {
		// Row n holds slots n*4 to n*4+3, so row 2 holds 8-11. The loop bound is a fixed 4, not
		// lineCount.
		int startPos = lineNumber * lineCount;
		for (int i = startPos; i < startPos + 4; i++) {
			linearLayouts[lineNumber].addView(itemViews.get(i));
		}
	}

	/**
	 * 先生成ItemView并隐藏，再创建每一行并把ItemView放进去
	 */
	public void genarate(int type) {
		// Must run before any fillData call, because those calls cast the slots to the head view
		// class chosen here.
		for (int i = 0; i < 12; i++) {
			addItemViewToList(type, i);
		}
		// 先隐藏每个Item
		for (int i = 0; i < 12; i++) {
			// Items start INVISIBLE, so they keep their layout space until a fillData call sets
			// their visibility.
			itemViews.get(i).setVisibility(View.INVISIBLE);
		}
		// 将每一行的LinearLayout先加载到父布局，再来添加每一行里的LinearLayout
		for (int i = 0; i < 3; i++) {
			createLineViews(i);
			this.addView(linearLayouts[i]);
			addViewToLineViews(i);
		}
	}

	/**
	 * 创建一行的UI框框
	 * 
	 * @param lineNumber
	 *            第几行
	 */
	private void createLineViews(int lineNumber) {
		linearLayouts[lineNumber] = new LinearLayout(context);
		linearLayouts[lineNumber].setFocusable(false);
		linearLayouts[lineNumber].setDescendantFocusability(FrameLayout.FOCUS_AFTER_DESCENDANTS);
		linearLayouts[lineNumber].setPadding(leftMarginValue, 0, 0, 0);
		// Each row is px300 tall but starts px290 below the one above it (row 2 at 2 * px290), so
		// neighbouring rows overlap by the difference.
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.px300));
		lParams.topMargin = (int) getResources().getDimension(R.dimen.px290) * lineNumber;
		linearLayouts[lineNumber].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		linearLayouts[lineNumber].setLayoutParams(lParams);
	}

	/**
	 * 更新的时候数据源需要切换到下一页的数据集合
	 */
	@SuppressWarnings("deprecation")
	public synchronized void fillDataSinger(List<SingerEntity> singerEntities) {
		// 先把数据更新到itemList里面去，然后根据页上item的数量更新View
		size = singerEntities.size();
		// 把下一页的数据填入到itemViews里
		for (int i = 0; i < size; i++) {
			// Running animations are cleared before visibility changes. Items are cast to
			// SingerHeadView, so the grid must have been generated with TYPE_SONG_BY_SINGER.
			itemViews.get(i).clearAnimation();
			itemViews.get(i).setVisibility(View.VISIBLE);;
			SingerHeadView singerHeadView = (SingerHeadView) itemViews.get(i);
			SingerEntity singerEntity = singerEntities.get(i);
			String name = singerEntity.getSingerName();
			String url = singerEntity.getImageUrl();
			singerHeadView.setName(name);
			singerHeadView.loadHead(url);
		}
		// 没有数据的item隐藏且不可获得焦点
		for (int i = size; i < 12; i++) {
			itemViews.get(i).clearAnimation();
			itemViews.get(i).setVisibility(View.GONE);
			// Empty slots also become unfocusable, so D-pad focus cannot land on them.
			itemViews.get(i).setFocusable(false);
		}
	}
	
	/**
	 * All slots are hidden first, then the first size slots are shown again. A flag of 1 shows the
	 * MV flag; any other value hides it.
	 */
	public void fillDataRecommend(List<ClassicRecommendEntity> classicRecommendEntities) {
		size = classicRecommendEntities.size();
		for(int i = 0; i < 12; i++) {
			itemViews.get(i).setVisibility(View.GONE);;
		}
		for(int i = 0; i < size; i++) {
			itemViews.get(i).setVisibility(View.VISIBLE);
			// The cast requires the grid to have been generated with TYPE_CLASSIC_RECOMMEND.
			// Unlike fillDataSinger, this method leaves focusability and animations as they are.
			RecommendHeadView headView = (RecommendHeadView)itemViews.get(i);
			ClassicRecommendEntity classicRecommendEntity = classicRecommendEntities.get(i);
			String name = classicRecommendEntity.getNickName();
			String url = classicRecommendEntity.getUrl();
			String songName = classicRecommendEntity.getSongName();
			int flagValue = classicRecommendEntity.getFlag();
			
			headView.setName(name);
			headView.loadHead(url);
			headView.setSongName(songName);
			if(flagValue == 1) {
				headView.showFlag(true, false);
			} else {
				headView.showFlag(false, false);
			}
		}
	}
	
	public void fillDataAttention(List<AttentionedPeopleEntity> attentionedPeopleEntities) {
		size = attentionedPeopleEntities.size();
		for(int i = 0; i < 12; i++) {
			itemViews.get(i).setVisibility(View.GONE);;
		}
		for(int i = 0; i < size; i++) {
			itemViews.get(i).setVisibility(View.VISIBLE);
			// The cast requires TYPE_ATTENTION.
			AttentionHeadView headView = (AttentionHeadView)itemViews.get(i);
			AttentionedPeopleEntity attentionedPeopleEntity = attentionedPeopleEntities.get(i);
			String name = attentionedPeopleEntity.getNickName();
			String url = attentionedPeopleEntity.getUrl();
			String count = attentionedPeopleEntity.getSongCount();
			int flagValue = attentionedPeopleEntity.getFlag();
			
			headView.setName(name);
			headView.loadHead(url);
			headView.setCount(count);
			if(flagValue == 1) {
				// Here a flag of 1 sets showFlag's second argument, while fillDataRecommend sets
				// its first.
				headView.showFlag(false, true);
			} else {
				headView.showFlag(false, false);
			}
		}
	}

	/**
	 * Called when a key leaves the top or bottom row. If none is set, the key is still consumed
	 * and focus is still restored on the next layout.
	 */
	public void setOnTurnPageListener(OnTurnPageListener onTurnPageListener) {
		this.onTurnPageListener = onTurnPageListener;
	}

	public interface OnTurnPageListener {
		void turnNextPage();

		void turnPrePage();
	}
	
	public interface OnMItemClickListener {
		/**
		 * position is the slot 0-11 taken from the view's tag, not an index into the full data
		 * set.
		 */
		void onMItemClicked(View view, int position);
	}
	
	public void setOnMItemClickListener(OnMItemClickListener onMItemClickListener) {
		this.onMItemClickListener = onMItemClickListener;
	}
	
	/**
	 * Called only for a left press in the left column, and its presence makes the grid consume
	 * that key.
	 */
	public interface OnLeftKeyListener {
		void onLeftKeyPressed();
	}
	
	public void setOnLeftKeyListener(OnLeftKeyListener onLeftKeyListener) {
		this.onLeftKeyListener = onLeftKeyListener;
	}
}
