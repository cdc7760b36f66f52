package com.belnolia.LoudSpeakerKaraoke.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a List. Subclasses only build the row views.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected List<T> dataList;

	public ArrayListAdapter(List<T> dataList) {
		this.dataList = dataList;
	}

	public T getData(int position) {
		return dataList.get(position);
	}

	/**
	 * Replaces the data and redraws the list.
	 */
	public void notifyDataSetChanged(List<T> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
