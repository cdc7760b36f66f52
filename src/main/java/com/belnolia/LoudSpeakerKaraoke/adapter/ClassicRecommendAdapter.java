/*
 * Fills grid cells for classic recommendations with a nickname, an image loaded from a URL, a song
 * name and an optional flag image. getView ignores the recycled convertView and keeps one inflated
 * cell per position in convertViews. It creates the cell the first time a position is drawn and
 * reuses it afterwards. getConvertViews exposes that list.
 */
package com.belnolia.LoudSpeakerKaraoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;
import com.belnolia.LoudSpeakerKaraoke.model.ClassicRecommendEntity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.ArrayList;
import java.util.List;

public class ClassicRecommendAdapter extends ArrayListAdapter<ClassicRecommendEntity> {

	private final String TAG = "ClassicRecommendAdapter";

	private Context m_Context;
	private List<View> convertViews = new ArrayList<View>();

	public ClassicRecommendAdapter(Context context,
			List<ClassicRecommendEntity> dataList) {
		super(dataList);
		m_Context = context;
		// Twelve placeholder slots, indexed by position in getView and extended there for higher
		// positions.
		for (int i = 0; i < 12; i++) {
			View view = new View(m_Context);
			convertViews.add(view);
		}
	}

	@Override
	public ClassicRecommendEntity getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView;
		// Grows the slot list until position is a valid index. For example, 12 slots and position
		// 12 add one plain View, which the next step swaps for an inflated cell.
		while (convertViews.size() <= position) {
			convertViews.add(new View(m_Context));
		}
		if (convertViews.get(position) instanceof FrameLayout) {
			itemView = convertViews.get(position);
		} else {
			itemView = LayoutInflater.from(m_Context).inflate(
					R.layout.clssic_recommend_grid_item, null);
			convertViews.set(position, itemView);
		}

		MKTextView tv_singerName = (MKTextView) itemView
				.findViewById(R.id.name);
		MKNetImageView iv_singerHeader = (MKNetImageView) itemView
				.findViewById(R.id.image);
		MKNetImageView iv_flagImage = (MKNetImageView) itemView
				.findViewById(R.id.flagImage);
		MKTextView tv_songName = (MKTextView) itemView
				.findViewById(R.id.songName);

		ClassicRecommendEntity classicRecommendEntity = getData(position);

		tv_singerName.setText(classicRecommendEntity.getNickName());
		// Clears the view's load handler and loaded flag before requesting the new URL; no default
		// image is set first here.
		iv_singerHeader.setLoadHandler(null);
		iv_singerHeader.setLoaded(false);
		iv_singerHeader.setImageFromNetUrl(classicRecommendEntity.getUrl(), "",
				null, null);
		tv_songName.setText(classicRecommendEntity.getSongName());

		// Only flag 1 sets the flag image; other values clear it.
		if (classicRecommendEntity.getFlag() == 1) {
			iv_flagImage.setImageResource(R.drawable.common_mv_flag);
		} else {
			iv_flagImage.setImageDrawable(null);
		}

		return itemView;
	}

	public List<View> getConvertViews() {
		return convertViews;
	}

}
