/*
 * Draws a small activity badge that shows either a plain image when there is no rank change or a
 * background image holding a coloured number and an up or down arrow. Both child views are built
 * once during construction, from pixel sizes read from dimension resources, but neither is
 * attached then. setRank picks one by the sign of its argument and adds it to this horizontal
 * layout. Until setRank is called the view has no children.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

public class MKActivityIconView extends LinearLayout {
	private Context m_Context;

	private MKImageView m_RankImageView;
	private MKTextView m_RankFloat;
	private LinearLayout m_HasRankViewLayout;
	private MKImageView m_NoRankView;

	/**
	 * Pixel sizes, filled in by init from dimension resources before any child view is built.
	 */
	private int ICON_WIDTH;
	private int ICON_HEIGHT;
	private int NORANK_WIDTH;
	private int NORANK_HEIGHT;
	private int HASRANK_WIDTH;
	private int HASRANK_HEIGHT;
	private int RANKFLOAT_WIDTH;
	private int PADDING;
	private int RIGHT_TEXT_SIZE;
	
	/**
	 * The UP_ pair styles positive ranks and the DOWN_ pair negative ones; the last two are the
	 * image for a zero rank and the background behind a nonzero rank.
	 */
	private final int UP_COLOR = 0xFF88E12B;
	private final int DOWN_COLOR = 0xFFFF3737;
	private final int UP_ICON = R.drawable.upward;
	private final int DOWN_ICON = R.drawable.downward;
	private final int NORANK_IMAGE = R.drawable.kkplayer_menuitem_huodong;
	private final int HASRANK_IMAGE = R.drawable.icon_has_rank_activity;

	public MKActivityIconView(Context context) {
		super(context);
		init(context);
	}

	public MKActivityIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MKActivityIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		m_Context = context;
		setOrientation(LinearLayout.HORIZONTAL);

		RIGHT_TEXT_SIZE = context.getResources().getDimensionPixelOffset(R.dimen.px28);
		PADDING = context.getResources().getDimensionPixelOffset(R.dimen.px4);
		ICON_WIDTH = context.getResources().getDimensionPixelOffset(R.dimen.px22);
		ICON_HEIGHT = context.getResources().getDimensionPixelOffset(R.dimen.px20);
		
		NORANK_WIDTH = context.getResources().getDimensionPixelOffset(R.dimen.px60);
		NORANK_HEIGHT = context.getResources().getDimensionPixelOffset(R.dimen.px38);
		
		HASRANK_WIDTH = context.getResources().getDimensionPixelOffset(R.dimen.px135);
		HASRANK_HEIGHT = context.getResources().getDimensionPixelOffset(R.dimen.px38);
		RANKFLOAT_WIDTH = context.getResources().getDimensionPixelOffset(R.dimen.px40);

		// createView needs the sizes read above, so it must run after them.
		createView();
	}

	private void createView() {
		createNoRankView();
		createHasRankView();
	}

	private void createNoRankView() {
		m_NoRankView = new MKImageView(m_Context);
		LayoutParams noRankViewParams = new LayoutParams(NORANK_WIDTH, NORANK_HEIGHT);
		m_NoRankView.setLayoutParams(noRankViewParams);
		m_NoRankView.setScaleType(ImageView.ScaleType.FIT_XY);
		m_NoRankView.setImageResource(NORANK_IMAGE);
	}

	/**
	 * The has-rank layout is the background image with the number and the arrow placed in a row on
	 * top of it.
	 */
	private void createHasRankView() {
		m_HasRankViewLayout = new LinearLayout(m_Context);
		m_HasRankViewLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams noRankViewParams = new LayoutParams(HASRANK_WIDTH, HASRANK_HEIGHT);
		m_HasRankViewLayout.setLayoutParams(noRankViewParams);
		m_HasRankViewLayout.setBackgroundResource(HASRANK_IMAGE);

		m_RankFloat= new MKTextView(m_Context);
		LayoutParams rankParams = new LayoutParams(RANKFLOAT_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT);
		// The number is pushed right by the no-rank width plus padding, so it starts past that
		// stretch of the background.
		rankParams.leftMargin = NORANK_WIDTH + PADDING;
		m_RankFloat.setLayoutParams(rankParams);
		m_RankFloat.setGravity(Gravity.CENTER);
		m_RankFloat.setTextSize(RIGHT_TEXT_SIZE);
		m_RankFloat.setSingleLine(true);
		m_HasRankViewLayout.addView(m_RankFloat);

		m_RankImageView = new MKImageView(m_Context);
		LayoutParams iconParams = new LayoutParams(ICON_WIDTH, ICON_HEIGHT);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		iconParams.leftMargin = PADDING;
		m_RankImageView.setLayoutParams(iconParams);
		m_HasRankViewLayout.addView(m_RankImageView);
	}

	/**
	 * Negative ranks show their absolute value in the down colour with the down icon, e.g. -3
	 * shows 3 with the down arrow. Positive ranks use the up colour and icon, and zero shows the
	 * no-rank image. The chosen view is added as a child on every call.
	 */
	public void setRank(int rank) {
		if (rank < 0) {
			int positiveRank = Math.abs(rank);
			m_RankFloat.setTextColor(DOWN_COLOR);
			m_RankFloat.setText(positiveRank+"");
			m_RankImageView.setImageResource(DOWN_ICON);
			addView(m_HasRankViewLayout);
		} else if (rank > 0) {
			m_RankFloat.setTextColor(UP_COLOR);
			m_RankFloat.setText(rank+"");
			m_RankImageView.setImageResource(UP_ICON);
			addView(m_HasRankViewLayout);
		} else
			addView(m_NoRankView);
	}

}
