/*
 * Builds a horizontal page counter laid out as previous arrow, current page, a slash, total page
 * and next arrow, centred inside this LinearLayout. Every constructor runs init, which reads the
 * colour and pixel sizes from resources and then builds the row, so the two page text views exist
 * before any setter can run. The page setters only change text. The arrows do no paging
 * themselves; they forward clicks to the registered OnArrowClickedListener, and the caller changes
 * the page and calls the setters again.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

/**
 * 分页指示控件
 */
public class MKPageIndicator extends LinearLayout {
	/**
	 * Kept from the constructor because the child views are built after super() returns, inside
	 * createIndicator.
	 */
	private Context m_Context;
	/**
	 * Used for both width and height of each arrow, so the arrows are square.
	 */
	private int iconWidth;//箭头图标大小
	private int textSize;// 文本大小
	private int textColor;

	/**
	 * Assigned in createIndicator during construction; the two page setters write into them.
	 */
	private MKTextView tv_currentPage, tv_totalPage;// 当前页，总页数

	/**
	 * Null until setOnArrowClickedListener is called; arrow clicks are ignored while it is null.
	 */
	private OnArrowClickedListener onArrowClickedListener;

	public MKPageIndicator(Context context) {
		super(context);
		m_Context = context;
		init();
	}

	public MKPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Context = context;
		init();
	}

	public MKPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_Context = context;
		init();
	}

	private void init() {
		// Order matters: textColor, textSize and iconWidth must be read before createIndicator
		// runs, because it applies them to the new children.
		textColor = getResources().getColor(R.color.qian_white);
		textSize = (int) getResources().getDimension(R.dimen.px36);
		iconWidth = (int) getResources().getDimension(R.dimen.px50);
		addView(createIndicator());
	}

	/**
	 * 设置总页数
	 * 
	 * @param totalPage
	 */
	public void setTotalPage(int totalPage) {
		// The number is shown as given, with no check against the current page; e.g.
		// setTotalPage(12) with current page 3 reads 3/12.
		tv_totalPage.setText(String.valueOf(totalPage));
	}

	/**
	 * 设置当前页
	 * 
	 * @param currentPage
	 */
	public void setCurrentPage(int currentPage) {
		tv_currentPage.setText(String.valueOf(currentPage));
	}

	/**
	 * 创建指示器视图
	 * 
	 * @return
	 */
	private View createIndicator() {
		LinearLayout linearLayout = new LinearLayout(m_Context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The row fills the parent's width and its children are centred by setGravity below, so
		// this margin only spaces the row from content above it.
		lp.topMargin = (int) getResources().getDimension(R.dimen.px15);
		linearLayout.setLayoutParams(lp);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		MKImageView iv_pre = new MKImageView(m_Context);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				iconWidth, iconWidth);
		lp1.gravity = Gravity.CENTER;
		// The right margin on the previous arrow and the left margin on the next arrow keep the
		// same gap on both sides of the number group.
		lp1.rightMargin = (int) getResources().getDimension(R.dimen.px30);
		iv_pre.setImageResource(R.drawable.list_pre);
		iv_pre.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv_pre.setLayoutParams(lp1);
		
		tv_currentPage = new MKTextView(m_Context);
		tv_currentPage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv_currentPage.setTextColor(textColor);
		// Both counters start at 0, so the indicator reads 0/0 until the setters are called.
		tv_currentPage.setText("0");
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv_currentPage.setLayoutParams(lp2);

		MKTextView tv_symbol = new MKTextView(m_Context);
		tv_symbol.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv_symbol.setTextColor(textColor);
		tv_symbol.setText("/");
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.gravity = Gravity.CENTER_HORIZONTAL;
		tv_symbol.setLayoutParams(lp3);

		tv_totalPage = new MKTextView(m_Context);
		tv_totalPage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv_totalPage.setTextColor(textColor);
		tv_totalPage.setText("0");
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv_totalPage.setLayoutParams(lp4);

		MKImageView iv_next = new MKImageView(m_Context);
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
				iconWidth, iconWidth);
		lp5.gravity = Gravity.CENTER;
		lp5.leftMargin = (int) getResources().getDimension(R.dimen.px30);
		iv_next.setImageResource(R.drawable.list_next);
		iv_next.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv_next.setLayoutParams(lp5);

		// The add order fixes the left-to-right order in the horizontal row.
		linearLayout.addView(iv_pre);
		linearLayout.addView(tv_currentPage);
		linearLayout.addView(tv_symbol);
		linearLayout.addView(tv_totalPage);
		linearLayout.addView(iv_next);

		linearLayout.setPadding(0, 0, 0, 0);// 清除内边距
		linearLayout.setGravity(Gravity.CENTER);// 居中显示
		
		iv_pre.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The null check lets the indicator be used before any listener is set.
						if(onArrowClickedListener != null){
							onArrowClickedListener.onPreClicked();
						}
					}
				});
		
		iv_next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onArrowClickedListener != null){
					onArrowClickedListener.onNextClicked();
				}
			}
		});

		return linearLayout;
	}

	
	public void setOnArrowClickedListener(OnArrowClickedListener onArrowClickedListener){
		this.onArrowClickedListener = onArrowClickedListener;
	}
	
	/**
	 * 箭头点击监听器
	 */
	public interface OnArrowClickedListener {
		/**
		 * 点击了上一页按钮
		 */
		public void onPreClicked();

		/**
		 * 点击了下一页按钮
		 */
		public void onNextClicked();
	}
}
