/*
 * Shows the banners from a BannerQuery as fixed-size network images in a list. Clicks and load
 * states go to a MyNoticeAdapter.OnNoticeChanged listener under the type "banner". notifyChanged
 * pulls the current banners and refreshes the list. The focus listener swaps the list selector
 * between a border drawable and a transparent one.
 */
package com.belnolia.LoudSpeakerKaraoke.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;
import com.belnolia.LoudSpeakerKaraoke.dataservice.BannerQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.widget.MKListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告列表适配器.<br>
 * 
 */
public class NoticeRightAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
		View.OnFocusChangeListener {

	private Context m_Context;
	// 公告列表
	private List<Banner> m_Banners = new ArrayList<Banner>();
	// 广告查询器
	private BannerQuery m_Query;
	// 广告点击事件
	private MyNoticeAdapter.OnNoticeChanged m_OnNoticeChangedListener;

	// banner列表
	private MKListView m_ListView;
	// 宽度
	private final int WIDTH;
	/**
	 * Row height and inner padding, read from dimension resources in the constructor.
	 */
	private final int HEIGHT;
	private final int PADDING;

	public NoticeRightAdapter(Context context, BannerQuery query, MKListView listView) {
		m_Context = context;
		m_Query = query;
		m_ListView = listView;
		WIDTH = context.getResources().getDimensionPixelOffset(R.dimen.px416);
		HEIGHT = context.getResources().getDimensionPixelOffset(R.dimen.px234);
		PADDING = context.getResources().getDimensionPixelOffset(R.dimen.px5);

		// Runs before any listener can be set, so a loading or empty result here produces no
		// callback.
		notifyChanged();
	}

	public void notifyChanged() {
		List<Banner> banners = m_Query.getBanners();

		// A null result means loading; the current banners stay.
		if (banners == null) {
			if (m_OnNoticeChangedListener != null) {
				m_OnNoticeChangedListener.loadingData("banner");
			}
			return;
		} else if (banners.size() == 0 && m_OnNoticeChangedListener != null) {
			m_OnNoticeChangedListener.noNotice("banner");
			return;
		}

		m_Banners = banners;
		super.notifyDataSetChanged();
	}

	/**
	 * 设置广告通知监听器.<br>
	 * 
	 * @param listener
	 */
	public void setOnNoticeChangedListener(MyNoticeAdapter.OnNoticeChanged listener) {
		m_OnNoticeChangedListener = listener;
	}

	@Override
	public int getCount() {
		return m_Banners.size();
	}

	@Override
	public Object getItem(int position) {
		return m_Banners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Banner banner = (Banner) getItem(position);
		// Each row is a new image view sized WIDTH by HEIGHT, with PADDING on every side and
		// stretched with FIT_XY. The image URL is passed as both the first and the second
		// argument.
		MKNetImageView view = new MKNetImageView(m_Context);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(WIDTH, HEIGHT);
		view.setLayoutParams(params);
		view.setImageFromNetUrl(banner.getImgUrl(), banner.getImgUrl(), null, null);
		view.setScaleType(ImageView.ScaleType.FIT_XY);

		view.setPadding(PADDING, PADDING, PADDING, PADDING);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Banner banner = (Banner) getItem(position);
		// Clicks are dropped when no listener is set.
		if (m_OnNoticeChangedListener != null) {
			m_OnNoticeChangedListener.bannerClicked(banner);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			m_ListView.setSelector(R.drawable.yellow_border_view);
		} else {
			m_ListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		}
	}
}
