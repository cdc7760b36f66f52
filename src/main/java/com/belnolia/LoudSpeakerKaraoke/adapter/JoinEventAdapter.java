/*
 * Lists join-event entries from a mixed list. A String is shown as it is, and a RankItem by its
 * rank name, both in the same single-TextView row layout.
 */
package com.belnolia.LoudSpeakerKaraoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.domain.RankItem;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.List;

public class JoinEventAdapter extends ArrayListAdapter<Object> {
	private Context context;

	/**
	 * The same list passed to super, kept here so the type checks can read it directly.
	 */
	private List<Object> dataList;

	public JoinEventAdapter(Context context, List<Object> dataList) {
		super(dataList);
		this.context = context;
		this.dataList = dataList;
	}

	/**
	 * Type 0 is a String, type 1 a RankItem, and -1 anything else.
	 */
	@Override
	public int getItemViewType(int position) {
		Object t = dataList.get(position);

		if (t instanceof String) {
			return 0;
		} else if (t instanceof RankItem) {
			return 1;
		}
		return -1;
	}

	@Override
	public Object getItem(int position) {
		Object result = null;
		Object o = dataList.get(position);
		// Only the two supported types are returned; any other element yields null.
		if (o instanceof String) {
			result = (String) o;
		} else if (o instanceof RankItem) {
			result = (RankItem) o;
		}
		return result;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.join_event_list_item, null);
			holder.text = (MKTextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only types 0 and 1 set the row text.
		if (getItemViewType(position) == 0) {
			holder.text.setText((String) getItem(position));
		} else if (getItemViewType(position) == 1) {
			RankItem rankItem = (RankItem) getItem(position);
			holder.text.setText(rankItem.getM_RankName());
		}
		return convertView;
	}

	private static class ViewHolder {
		MKTextView text;
	}
}
