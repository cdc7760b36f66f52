/*
 * Binds a list of RecSongUploader to rows of upload_list_item, setting each row's
 * UploadProgressBar to the uploader's song name and percent. Recycled rows keep their holder in
 * the view tag, so findViewById runs once per row.
 */
package com.belnolia.LoudSpeakerKaraoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.UploadProgressBar;
import com.belnolia.LoudSpeakerKaraoke.dataservice.RecSongUploader;

import java.util.List;

/**
 * One row per upload: song name, percent and progress fill. The row also carries the cancel
 * button (cancel / cancelText) that ActivityOwnUploadList highlights.
 */
public class UploadSongAdapter extends BaseAdapter {

	private Context m_Context;
	private List<RecSongUploader> m_List;

	public UploadSongAdapter(Context context, List<RecSongUploader> list) {
		m_Context = context;
		// The list is kept as given, so the caller must call notifyDataSetChanged after changing
		// it.
		m_List = list;
	}

	@Override
	public int getCount() {
		return m_List.size();
	}

	@Override
	public RecSongUploader getItem(int position) {
		return m_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(m_Context).inflate(
					R.layout.upload_list_item, parent, false);
			holder = new ViewHolder();
			holder.progressBar = (UploadProgressBar) convertView.findViewById(R.id.progressBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RecSongUploader uploader = getItem(position);
		// Both values are set on every call because a recycled row still shows its previous
		// uploader.
		holder.progressBar.setSongName(uploader.getSongName());
		holder.progressBar.setProgress(uploader.getPercent());
		return convertView;
	}

	private static class ViewHolder {
		UploadProgressBar progressBar;
	}
}
