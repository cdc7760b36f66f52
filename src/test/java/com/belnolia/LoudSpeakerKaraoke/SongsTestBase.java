package com.belnolia.LoudSpeakerKaraoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.LoudSpeakerKaraoke.customview.MKKeyboard;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SongQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MKBannerButtonListener;

import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Moves of a user on the song screens: menu, tiles, the on-screen keyboard and the list rows. */
public abstract class SongsTestBase extends AppTestBase {
	/** Icon positions in a row: type 1 (song lists) add, play; type 0 (queue) play, top, delete. */
	static final int ADD = 0, PLAY = 1, Q_PLAY = 0, Q_TOP = 1, Q_DELETE = 2;

	/**
	 * Frames follow the test's clock. While a row's icon holds the focus, each layout of the list
	 * takes the focus back (ListView.layoutChildren), the list hands it on to the icon again and
	 * reselects its row (SpecialListView.onFocusChanged), which asks for the next layout: one layout
	 * a frame for as long as the icon keeps the focus. With frames advancing the clock themselves
	 * the looper would never become idle.
	 */
	@Before
	public void framesFollowTheClock() {
		ShadowChoreographer.setPaused(true);
	}

	void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run(300);
	}

	/** MENU, then the menu item. */
	<T extends Activity> T menu(Activity from, int item, Class<T> type) {
		key(from, KeyEvent.KEYCODE_MENU);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(item).performClick();
		run(300);
		return next(from, type);
	}

	/** A home tile with the given action code, handled as a tile click is. */
	<T extends Activity> T tile(Activity home, int action, Class<T> type) {
		Banner b = new Banner();
		b.setAction(action);
		MKBannerButtonListener.doBannerClickedTask(b, home, null);
		run(300);
		T a = next(home, type);
		run(500);
		return a;
	}

	/** Presses the letter keys of the on-screen keyboard. */
	void type(MKKeyboard keyboard, String letters) {
		AdapterView<?> grid = (AdapterView<?>) keyboard.getChildAt(2);
		for (char c : letters.toCharArray()) {
			int pos = c - 'A';
			grid.performItemClick(grid.getChildAt(pos), pos, pos);
		}
		run(1000);
	}

	static ListView listView(MKSpecialList list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof ListView) return (ListView) list.getChildAt(i);
		}
		throw new AssertionError("no list");
	}

	/** The visible rows, each as its texts joined by a blank. */
	static List<String> rows(MKSpecialList list) {
		List<String> out = new ArrayList<>();
		if (list.getVisibility() != View.VISIBLE) return out;
		ListView lv = listView(list);
		for (int i = 0; i < lv.getChildCount(); i++) out.add(texts(lv.getChildAt(i)).trim());
		return out;
	}

	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		String s = "";
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/** Selects a row as the remote's up/down keys do, then presses one of its icons. */
	void icon(MKSpecialList list, int row, int icon) {
		ListView lv = listView(list);
		lv.setSelection(row);
		run(300);
		View rowView = lv.getChildAt(row - lv.getFirstVisiblePosition());
		ViewGroup icons = (ViewGroup) rowView.findViewWithTag(row + "iconView");
		icons.getChildAt(icon).performClick();
		run(500);
	}

	/** Clicks the row itself (OK on a row). */
	void click(MKSpecialList list, int row) {
		ListView lv = listView(list);
		lv.performItemClick(lv.getChildAt(row - lv.getFirstVisiblePosition()), row, row);
		run(500);
	}

	/** Presses the list's "next page" arrow. */
	void nextPage(MKSpecialList list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View c = list.getChildAt(i);
			if (c instanceof ViewGroup && !(c instanceof ListView) && ((ViewGroup) c).getChildCount() == 5) {
				((ViewGroup) c).getChildAt(4).performClick();
				run(500);
				return;
			}
		}
		throw new AssertionError("no page arrows");
	}

	/** The ordered-song queue as the engine keeps it: song names, first to play first. */
	List<String> queue() {
		SongQuery q = new SongQuery(app, null, 1, "", 50, 0, "");
		List<String> names = new ArrayList<>();
		List<Object> page = q.getOnePage(0);
		if (page != null) for (Object o : page) names.add(((SongItem) o).getM_SongName());
		return names;
	}

	/** The player the given screen asked for (the screen itself is not built). */
	Intent playerStart(Activity from) {
		Intent i;
		while ((i = shadowOf(from).getNextStartedActivity()) != null) {
			if (ActivityPlayer.class.getName().equals(i.getComponent().getClassName())) return i;
		}
		throw new AssertionError("player not started");
	}
}
