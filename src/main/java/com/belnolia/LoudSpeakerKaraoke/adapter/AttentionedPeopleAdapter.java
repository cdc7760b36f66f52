/*
 * Binds each followed-person entry to a grid cell showing a nickname, an avatar fetched from a
 * URL, a flag icon and a song count. getView does not recycle the convertView the grid hands in.
 * It keeps one inflated cell per position in convertViews and reuses that cell whenever the
 * position is drawn again, so each position ever shown keeps its own view for the adapter's
 * lifetime. getConvertViews hands that same list to callers.
 */
package com.belnolia.LoudSpeakerKaraoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;
import com.belnolia.LoudSpeakerKaraoke.model.AttentionedPeopleEntity;
import com.belnolia.LoudSpeakerKaraoke.model.SingerEntity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.ArrayList;
import java.util.List;

public class AttentionedPeopleAdapter extends ArrayListAdapter<AttentionedPeopleEntity> {

	private final String TAG = "SingerGridAdapter";

	private Context m_Context;
	/**
	 * Indexed by grid position. A slot holds a plain View until getView replaces it with an
	 * inflated cell, and the FrameLayout test tells the two apart.
	 */
	private List<View> convertViews = new ArrayList<View>();

	public AttentionedPeopleAdapter(Context context,
			List<AttentionedPeopleEntity> dataList) {
		super(dataList);
		m_Context = context;
		// Twelve placeholder Views, one per grid slot; getView adds more slots as needed.
		for (int i = 0; i < 12; i++) {
			View view = new View(m_Context);
			convertViews.add(view);
		}
	}

	@Override
	public AttentionedPeopleEntity getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	public List<View> getConvertViews() {
		return convertViews;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView;
		// Pads the list so that position is a valid index. For example, with 12 slots and position
		// 15, four plain Views are added at indexes 12 to 15, and slot 15 is then inflated below.
		while (convertViews.size() <= position) {
			convertViews.add(new View(m_Context));
		}
		if (convertViews.get(position) instanceof FrameLayout) {
			itemView = convertViews.get(position);
		} else {
			itemView = LayoutInflater.from(m_Context).inflate(
					R.layout.attentioned_people_grid_item, null);
			convertViews.set(position, itemView);
		}

		MKTextView tv_singerName = (MKTextView) itemView
				.findViewById(R.id.name);
		MKNetImageView iv_singerHeader = (MKNetImageView) itemView
				.findViewById(R.id.image);
		MKNetImageView iv_flagImage = (MKNetImageView) itemView
				.findViewById(R.id.flagImage);
		MKTextView tv_totalCount = (MKTextView) itemView
				.findViewById(R.id.count); // 出场歌曲数

		AttentionedPeopleEntity attentionedPeopleEntity = getData(position);

		tv_singerName.setText(attentionedPeopleEntity.getNickName());
		// Resets the loading state and shows the default image first, so a reused cell starts from
		// the placeholder before the new URL is requested.
		iv_singerHeader.setLoadHandler(null);
		iv_singerHeader.setLoaded(false);
		iv_singerHeader.setImageResource(R.drawable.grid_default_image);
		iv_singerHeader.setImageFromNetUrl(attentionedPeopleEntity.getUrl(), "",
				null, null);

		// Only flag 1 shows the icon; any other value clears it.
		if (attentionedPeopleEntity.getFlag() == 1) {
			iv_flagImage.setImageResource(R.drawable.new_icon);
		} else {
			iv_flagImage.setImageDrawable(null);
		}

		tv_totalCount.setText(attentionedPeopleEntity.getSongCount());

		return itemView;
	}

}
