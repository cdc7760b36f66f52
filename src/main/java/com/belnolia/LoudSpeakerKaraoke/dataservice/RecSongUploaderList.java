/*
 * Holds a static, process-wide list of RecSongUploader jobs addressed by position, with
 * index-checked access to progress, cancelling and removal.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import java.util.ArrayList;
import java.util.List;

public class RecSongUploaderList {
	private static List<RecSongUploader> m_list = new ArrayList<RecSongUploader>();

	public static void add(RecSongUploader uploader) {
		m_list.add(uploader);
	}

	/**
	 * Only indexes below size() are acted on; higher indexes are silently ignored.
	 */
	public static void remove(int index) {
		if (index < m_list.size()) {
			m_list.remove(index);
		}
	}

	public static void cancel(int index) {
		if (index < m_list.size()) {
			m_list.get(index).stop();
		}
	}

	public static int size() {
		return m_list.size();
	}

	/**
	 * Returns the live list itself, so changes made through it affect every user of this class.
	 */
	public static List<RecSongUploader> getUploaders() {
		return m_list;
	}

	/**
	 * Returns 0 for an index past the end, the same as an uploader that has made no progress.
	 */
	public static int getPercent(int index) {
		int percent = 0;
		if (index < m_list.size())
			percent = m_list.get(index).getPercent();
		return percent;
	}

	public static RecSongUploader getUploader(int index) {
		RecSongUploader uploader = null;
		if (index < m_list.size())
			uploader = m_list.get(index);
		return uploader;
	}
}
