/*
 * Feeds a grid of Banner items and builds a fresh MKKKCenterBanner for each position. It also
 * drives a shared focus highlight, made of a separate background banner and a border view that the
 * owner passes in through the setters. Selection events record the selected view and its position,
 * and focus events show or hide the highlight. Image-load callbacks and data refreshes re-apply
 * the highlight so it stays on the current cell, but it only moves once both focus views have been
 * set.
 */
package com.belnolia.LoudSpeakerKaraoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.belnolia.LoudSpeakerKaraoke.customview.MKKKCenterBanner;
import com.belnolia.LoudSpeakerKaraoke.customview.MKRectangleBordView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.SpecialViewPager;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.widget.MKGridView;
import com.squareup.picasso.Callback;

import java.util.List;

public class KKCenterIndexAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener,
		View.OnFocusChangeListener {
	private static final String TAG = "KKCenterIndexAdapter";

	private Context m_Context;
	private List<Banner> m_Banners;

	/**
	 * Duration and scale passed to both changeFocus calls in showFocus, so the background and the
	 * border animate with the same pair.
	 */
	private static final int DURATION = 50;
	private static final float SCALE_NUM = 1.2f;
	private MKRectangleBordView focusBorderView;
	private MKKKCenterBanner focusBackground;
	private MKGridView bannerGridView;
	/**
	 * Position and view of the last selected cell. They are kept when focus is lost, so regaining
	 * focus restores the highlight on the same cell.
	 */
	private int m_lastFocusPosition;
	private boolean m_hasFocus;
	private MKKKCenterBanner m_lastFocusView;
	// 是否是首次请求
	private boolean m_FirstRequest = true;

	public KKCenterIndexAdapter(Context context, List<Banner> kGroundIndexItems) {
		m_Context = context;
		m_Banners = kGroundIndexItems;
	}

	/**
	 * A null list is ignored and the previous data stays. After notifying, the highlight is
	 * redrawn on the remembered view, using the item now found at the remembered position in the
	 * new list.
	 */
	public void notifyChanged(List<Banner> kGroundIndexItems) {
		if (kGroundIndexItems != null) {
			m_Banners = kGroundIndexItems;
			super.notifyDataSetChanged();
			// 数据刷新后恢复焦点显示
			if (bannerGridView != null && m_hasFocus && m_lastFocusView != null) {
				showFocus(m_lastFocusView, getItem(m_lastFocusPosition));
			}
		}
	}

	@Override
	public int getCount() {
		return m_Banners.size();
	}

	@Override
	public Banner getItem(int position) {
		return m_Banners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new banner view is built on every call and convertView is not reused. The position tag
		// lets onFocusChange find the cell with findViewWithTag.
		MKKKCenterBanner view = new MKKKCenterBanner(m_Context);
		view.initBannerData(getItem(position), new Callback() {

			@Override
			public void onSuccess() {
				// Images finish loading later, so the highlight is re-applied only while this cell
				// is still the selected one and the grid has focus.
				if (m_lastFocusPosition == position && m_hasFocus && m_lastFocusView != null) {
					showFocus(m_lastFocusView, getItem(m_lastFocusPosition));
				}
			}

			@Override
			public void onError() {
			}
		}, true);
		view.setTag(position);
		return view;
	}

	public void setFocusBorderView(MKRectangleBordView viewById) {
		focusBorderView = viewById;
	}

	public void setFocusBackground(MKKKCenterBanner viewById) {
		focusBackground = viewById;
	}

	public void setBannerGridView(MKGridView bannerGridView) {
		this.bannerGridView = bannerGridView;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
		MyLog.i(TAG, "K客汇 =============== gridview 当前position:" + position);
		MKKKCenterBanner v = (MKKKCenterBanner) view;
		m_lastFocusView = v;
		m_lastFocusPosition = position;
		showFocus(v, getItem(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		m_hasFocus = hasFocus;
		if (hasFocus == true) {
			MyLog.i(TAG, "K客汇 =============== gridview focus");
			if (bannerGridView != null) {
				// Passes whether this is the first focus, so the pager sees true once.
				// m_FirstRequest is cleared below only when the grid view has been set.
				SpecialViewPager.setNeedRequestView(bannerGridView, "kkcenter", m_FirstRequest);
				// The highlight is restored only when the grid has a child at the remembered
				// position. Before any selection that position is 0, so the first cell is used
				// when present.
				if (bannerGridView.getChildCount() > m_lastFocusPosition) {
					if (m_lastFocusView == null) {
						showFocus((MKKKCenterBanner) v.findViewWithTag(m_lastFocusPosition),
								getItem(m_lastFocusPosition));
					} else {
						showFocus(m_lastFocusView, getItem(m_lastFocusPosition));
					}
				}
				m_FirstRequest = false;
			}
		} else {
			MyLog.i(TAG, "K客汇 =============== gridview lose focus");
			hideFocus();
		}
	}

	/**
	 * Does nothing until both setFocusBackground and setFocusBorderView have been called.
	 */
	private void showFocus(MKKKCenterBanner view, Banner item) {
		if (focusBackground != null && focusBorderView != null) {
			focusBackground.changeFocus(view, item, SCALE_NUM, DURATION);
			focusBorderView.changeFocus(view, SCALE_NUM, DURATION);
		}
	}

	/**
	 * Stops any running animation on both views and then hides them, behind the same guard as
	 * showFocus.
	 */
	private void hideFocus() {
		if (focusBackground != null && focusBorderView != null) {
			focusBorderView.clearAnimation();
			focusBackground.clearAnimation();
			focusBorderView.setVisibility(View.INVISIBLE);
			focusBackground.setVisibility(View.INVISIBLE);
		}
	}

}
