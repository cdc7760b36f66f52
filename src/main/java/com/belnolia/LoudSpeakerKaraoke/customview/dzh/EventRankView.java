/*
 * Builds a horizontal badge: a fixed left label, then a right panel holding a number and an arrow
 * icon, and setRank changes the number's colour and icon by its sign. The constructor reads every
 * pixel size from dimension resources before createView runs, because the child views are styled
 * from those final fields. createRightView keeps the panel's text and image views in m_RankFloat
 * and m_RankImageView, which setRank then updates in place.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

public class EventRankView extends LinearLayout
{
	private Context m_Context;

	/**
	 * Colour for the rank text when the rank is zero or positive; DOWN_COLOR is used when it is
	 * negative.
	 */
	private final int UP_COLOR = 0xff88e12b;
	private final int DOWN_COLOR = 0xffff3737;
	/**
	 * Drawable ids that setRank pairs with the two colours above.
	 */
	private final int UP_ICON   = R.drawable.upward;
	private final int DOWN_ICON = R.drawable.downward;

	/**
	 * 左侧“活动”Text字体大小
	 */
	private final int TEXT_SIZE;
	/**
	 * 名次的Text字体大小
	 */
	private final int RIGHT_TEXT_SIZE;
	/**
	 * PADDING大小
	 */
	private final int PADDING;

	/**
	 * Fixed pixel size of the arrow icon; together with FIT_XY it stretches the drawable to
	 * exactly this box.
	 */
	private final int ICON_WIDTH;
	private final int ICON_HEIGHT;

	private MKImageView m_RankImageView;
	private MKTextView m_RankFloat;

	public EventRankView(Context context) {
		this(context, null);
	}

	public EventRankView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EventRankView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		m_Context = context;
		setOrientation(HORIZONTAL);

		// getDimensionPixelOffset truncates to whole pixels. All five sizes must be set before
		// createView below, which reads them.
		TEXT_SIZE = context.getResources().getDimensionPixelOffset(R.dimen.px24);
		RIGHT_TEXT_SIZE = context.getResources().getDimensionPixelOffset(R.dimen.px28);
		PADDING   = context.getResources().getDimensionPixelOffset(R.dimen.px4);
		ICON_WIDTH = context.getResources().getDimensionPixelOffset(R.dimen.px22);
		ICON_HEIGHT = context.getResources().getDimensionPixelOffset(R.dimen.px20);

		createView();
	}


	private void createView()
	{
		MKTextView leftView = createLeftView();
		LinearLayout rightView = createRightView();

		// The order of addView puts the label on the left and the rank panel on the right.
		addView(leftView);
		addView(rightView);
	}

	private LinearLayout createRightView()
	{
		LinearLayout ll = new LinearLayout(m_Context);
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		ll.setLayoutParams(params);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(HORIZONTAL);
		ll.setBackgroundResource(R.drawable.activity_right_bg);
		// The panel pads only its right side; the text view carries its own padding on all sides,
		// so the icon ends PADDING from the panel's right edge.
		ll.setPadding(0, 0, PADDING, 0);

		MKTextView textView = new MKTextView(m_Context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, RIGHT_TEXT_SIZE);
		textView.setPadding(PADDING, PADDING, PADDING, PADDING);
		textView.setGravity(Gravity.CENTER);
		// Kept in a field so setRank can change the text without searching the children.
		m_RankFloat = textView;
		ll.addView(textView);

		MKImageView imageView = new MKImageView(m_Context);
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(ICON_WIDTH, ICON_HEIGHT);
		imageViewParams.gravity = Gravity.CENTER_VERTICAL;
		imageView.setLayoutParams(imageViewParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		m_RankImageView = imageView;
		ll.addView(imageView);

		return ll;
	}

	private MKTextView createLeftView() {
		MKTextView textView = new MKTextView(m_Context);
		textView.setTextColor(0xffffffff);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
		textView.setBackgroundResource(R.drawable.activity_left_bg);
		textView.setText("活动");
		textView.setPadding(PADDING, PADDING, PADDING, PADDING);
		textView.setGravity(Gravity.CENTER);

		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		textView.setLayoutParams(params);

		return textView;
	}

	/**
	 * Shows the rank's magnitude and uses its sign only to pick colour and icon: -3 shows "3" with
	 * DOWN_COLOR and DOWN_ICON, while 0 and 5 take the else branch. It relies on the views made
	 * during construction.
	 */
	public void setRank(int rank) {
		if(rank < 0) {
			rank = Math.abs(rank);
			m_RankFloat.setTextColor(DOWN_COLOR);
			m_RankFloat.setText(rank + "");
			m_RankImageView.setImageResource(DOWN_ICON);
		} else {
			m_RankFloat.setTextColor(UP_COLOR);
			m_RankFloat.setText(rank + "");
			m_RankImageView.setImageResource(UP_ICON);
		}
	}
}
