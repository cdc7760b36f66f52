/*
 * Shows honor introductions in a list, one HonorIntroduceItem per row. Each row shows the honor
 * name, up to three sub-honors each with an image and a two-line text, and a description. Images
 * are loaded with Picasso, which shows the loading placeholder until the URL's picture arrives.
 * notifyData swaps in a new list and refreshes the attached view, and getView always reads from
 * the current list.
 */
package com.belnolia.LoudSpeakerKaraoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;
import com.belnolia.LoudSpeakerKaraoke.domain.HonorIntroduceItem;
import com.belnolia.LoudSpeakerKaraoke.domain.HonorIntroduceItem.HonorItem;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HonorCoinHonorDescribeAdapter extends BaseAdapter {
	
	private List<Object> m_List;
	private Context m_Context;
	private LayoutInflater m_Inflater;
	private int m_ResId;
	private String m_Cache;
	
	/**
	 * Holds the row's eight child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private final class Cache {
		public MKTextView honorNameView;
		public MKNetImageView honorOneImageView;
		public MKTextView honorOneDescribeView;
		public MKNetImageView honorTwoImageView;
		public MKTextView honorTwoDescribeView;
		public MKNetImageView honorThreeImageView;
		public MKTextView honorThreeDescribeView;
		public MKTextView honorDescribe;
	}
	
	public int m_LastFocusView;

	public HonorCoinHonorDescribeAdapter(Context context, List<Object> list, int resId, String cache) {
		m_List = list;
		m_Context = context;
		m_Inflater = LayoutInflater.from(context);
		m_ResId = resId;
		m_Cache = cache;
	}

	/**
	 * A null list is ignored: the current data stays and no refresh is triggered.
	 */
	public void notifyData(List<Object> list) {
		if (list != null) {
			m_List = list;
			super.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return m_List.size();
	}

	@Override
	public Object getItem(int position) {
		return m_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cache cache = null;
		MKTextView honorNameView, honorOneDescribeView, honorTwoDescribeView, honorThreeDescribeView, honorDescribe;
		MKNetImageView honorOneImageView, honorTwoImageView, honorThreeImageView;
		// A new row inflates the layout and caches its views. A recycled row takes them from its
		// Cache tag instead.
		if (convertView == null) {
			convertView = m_Inflater.inflate(m_ResId, null);
			honorNameView = (MKTextView) convertView.findViewById(R.id.hornor_coin_honorname);
			honorOneImageView = (MKNetImageView) convertView.findViewById(R.id.honor_coin_honor1_image);
			honorOneDescribeView = (MKTextView) convertView.findViewById(R.id.honor_coin_honor1_text);
			honorTwoImageView = (MKNetImageView) convertView.findViewById(R.id.honor_coin_honor2_image);
			honorTwoDescribeView = (MKTextView) convertView.findViewById(R.id.honor_coin_honor2_text);
			honorThreeImageView = (MKNetImageView) convertView.findViewById(R.id.honor_coin_honor3_image);
			honorThreeDescribeView = (MKTextView) convertView.findViewById(R.id.honor_coin_honor3_text);
			honorDescribe = (MKTextView) convertView.findViewById(R.id.hornor_coin_describe);
			cache = new Cache();
			cache.honorNameView = honorNameView;
			cache.honorOneImageView = honorOneImageView;
			cache.honorOneDescribeView = honorOneDescribeView;
			cache.honorTwoImageView = honorTwoImageView;
			cache.honorTwoDescribeView = honorTwoDescribeView;
			cache.honorThreeImageView = honorThreeImageView;
			cache.honorThreeDescribeView = honorThreeDescribeView;
			cache.honorDescribe = honorDescribe;
			convertView.setTag(cache);
		}else {
			cache = (Cache) convertView.getTag();
			honorNameView = cache.honorNameView;
			honorOneImageView = cache.honorOneImageView;
			honorOneDescribeView = cache.honorOneDescribeView;
			honorTwoImageView = cache.honorTwoImageView;
			honorTwoDescribeView = cache.honorTwoDescribeView;
			honorThreeImageView = cache.honorThreeImageView;
			honorThreeDescribeView = cache.honorThreeDescribeView;
			honorDescribe = cache.honorDescribe;
		}
		// Every element of m_List must be a HonorIntroduceItem. getItem returns Object, and this
		// cast throws for anything else.
		HonorIntroduceItem honor = (HonorIntroduceItem) getItem(position);
		honorNameView.setText(honor.getM_HonorName());
		List<HonorItem> items = honor.getM_MetItems();
		// Sub-honors map to the three fixed slots by index, and only slots with an entry are
		// written. For example, a list of two fills slots one and two and does not touch the
		// third. A null entry also leaves its slot untouched.
		if (items != null) {
			int itemSize = items.size();
			if (itemSize > 0) {
				HonorItem item = items.get(0);
				if (item != null) {
					Picasso.with(m_Context).load(item.m_HonorPicUrl).placeholder(R.drawable.common_rectangle_loading).into(honorOneImageView);
					// The name and tip are joined with a newline, so each slot shows them on two
					// lines.
					honorOneDescribeView.setText(item.m_HonorName + "\n" +item.m_HonorTip);
				}
			}
			if (itemSize > 1) {
				HonorItem item = items.get(1);
				if (item != null) {
					Picasso.with(m_Context).load(item.m_HonorPicUrl).placeholder(R.drawable.common_rectangle_loading).into(honorTwoImageView);
					honorTwoDescribeView.setText(item.m_HonorName + "\n" +item.m_HonorTip);
				}
			}
			if (itemSize > 2) {
				HonorItem item = items.get(2);
				if (item != null) {
					Picasso.with(m_Context).load(item.m_HonorPicUrl).placeholder(R.drawable.common_rectangle_loading).into(honorThreeImageView);
					honorThreeDescribeView.setText(item.m_HonorName + "\n" +item.m_HonorTip);
				}
			}
			// The description is set only when the sub-honor list is non-null.
			honorDescribe.setText(honor.getM_HonorDescribe());
		}
		return convertView;
	}

}
