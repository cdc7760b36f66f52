/*
 * Feeds a grid of Banner items as MKMySpaceBanner cells and moves a shared focus highlight onto
 * the selected cell. The highlight is a separate banner and a border view, set through
 * setFocusView and setBorderView. Selection records the cell and its position, focus changes show
 * or hide the highlight, and refreshes and image-load callbacks re-apply it. Clicks are forwarded
 * as the clicked Banner to an optional OnMySpaceBannerItemClick listener.
 */
package com.belnolia.LoudSpeakerKaraoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.belnolia.LoudSpeakerKaraoke.customview.MKMySpaceBanner;
import com.belnolia.LoudSpeakerKaraoke.customview.MKRectangleBordView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.SpecialViewPager;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.widget.MKGridView;
import com.squareup.picasso.Callback;

import java.util.List;

/**
 * 个人空间广告适配器.<br>
 * 
 */
public class MySpaceBannerAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener,
		View.OnFocusChangeListener, AdapterView.OnItemClickListener {
	// banner点击监听器接口
	public interface OnMySpaceBannerItemClick {
		/**
		 * 点击banner.<br>
		 * 
		 * @param banner
		 */
		public void mySpaceBannerItemClicked(Banner banner);
	}

	private static final String TAG = "MySpaceBannerAdapter";
	private static final int DURATION = 50;
	private static final float SCALE_NUM = 1.2f;

	private Context m_Context;
	private List<Banner> m_List;

	private boolean m_HasFocus;
	private MKRectangleBordView borderView;
	private MKMySpaceBanner focusView;
	private MKGridView bannerGridView;

	/**
	 * Last selected position and view. They survive focus loss so the highlight returns to the
	 * same cell, and the refresh and image callbacks use them too.
	 */
	private int m_LastFocusPosition;
	private MKMySpaceBanner m_LastFocusView;

	// 是否是首次请求
	private boolean m_FirstRequest = true;

	private OnMySpaceBannerItemClick m_OnMySpaceBannerItemClickListener;

	public MySpaceBannerAdapter(Context context, List<Banner> kGroundIndexItems) {
		m_Context = context;
		m_List = kGroundIndexItems;
	}

	/**
	 * A null list keeps the current data.
	 */
	public void notifyChanged(List<Banner> banners) {
		if (banners != null) {
			m_List = banners;
			super.notifyDataSetChanged();
			// 数据刷新后恢复焦点显示
			if (bannerGridView != null && m_HasFocus && m_LastFocusView != null
					&& m_LastFocusPosition < m_List.size()) {
				// Re-applies the highlight after a refresh, while m_LastFocusPosition is still
				// inside the new list.
				showFocus(m_LastFocusView, getItem(m_LastFocusPosition));
			}
		}
	}

	@Override
	public int getCount() {
		return m_List.size();
	}

	@Override
	public Banner getItem(int position) {
		return m_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Banner item = m_List.get(position);
		// A new cell is built per call and convertView is not reused. The position tag is what
		// onFocusChange looks up with findViewWithTag.
		final MKMySpaceBanner view = new MKMySpaceBanner(m_Context);
		final boolean isAutoResize = true;
		view.setData(item, new Callback() {

			@Override
			public void onSuccess() {
				// Re-applies the highlight once this cell's image loads, if it is still the
				// focused cell, using the Banner captured for this position.
				if (m_LastFocusPosition == position && m_HasFocus && m_LastFocusView != null) {
					showFocus(m_LastFocusView, item);
				}
			}

			@Override
			public void onError() {
			}
		}, isAutoResize);
		view.setM_Banner(item);
		view.setTag(position);
		return view;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
		MyLog.i(TAG, "当前position:" + position);
		MKMySpaceBanner v = (MKMySpaceBanner) view;
		m_LastFocusPosition = position;
		m_LastFocusView = v;
		showFocus(v, getItem(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void setFocusView(MKMySpaceBanner viewById) {
		focusView = viewById;
	}

	public void setBorderView(MKRectangleBordView viewById) {
		borderView = viewById;
	}

	public void setBannerGridView(MKGridView bannerGridView) {
		this.bannerGridView = bannerGridView;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		m_HasFocus = hasFocus;
		if (hasFocus) {
			if (bannerGridView != null) {
				// The flag is true only on the first focus after the grid view is set; it is
				// cleared below.
				SpecialViewPager.setNeedRequestView(bannerGridView, "myspace", m_FirstRequest);
				// Before any selection the remembered position is 0, so the first cell is
				// highlighted when the grid has children. When no view is remembered, the cell is
				// found by its position tag.
				if (bannerGridView.getChildCount() > m_LastFocusPosition) {

					if (m_LastFocusView == null) {
						showFocus((MKMySpaceBanner) v.findViewWithTag(m_LastFocusPosition),
								getItem(m_LastFocusPosition));
					} else {
						showFocus(m_LastFocusView, getItem(m_LastFocusPosition));
					}
				}

				m_FirstRequest = false;
			}
		} else {
			hideFocus();
		}

	}

	/**
	 * Needs both setBorderView and setFocusView first; otherwise nothing is shown.
	 */
	private void showFocus(MKMySpaceBanner secondcategorygroundband, Banner banner) {
		if (borderView != null && focusView != null) {
			focusView.changeFocus(secondcategorygroundband, banner, SCALE_NUM, DURATION);
			borderView.changeFocus(secondcategorygroundband, SCALE_NUM, DURATION);
			MyLog.i(TAG, "个人资料banner放大");
		}
	}

	private void hideFocus() {
		if (borderView != null && focusView != null) {
			focusView.clearAnimation();
			borderView.clearAnimation();
			focusView.setVisibility(View.INVISIBLE);
			borderView.setVisibility(View.INVISIBLE);
		}
	}

	public void setOnMySpaceBannerItemClickListener(OnMySpaceBannerItemClick listener) {
		m_OnMySpaceBannerItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// Clicks are ignored when no listener is set.
		if (m_OnMySpaceBannerItemClickListener != null) {
			m_OnMySpaceBannerItemClickListener.mySpaceBannerItemClicked(getItem(position));
		}
	}
}
