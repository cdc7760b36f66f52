/*
 * Adds three songs from the song search, then tops, deletes and plays them in the full-screen
 * queue and in the side panel opened from the count badge. After each step, the song names are
 * read back from the rows. names takes the second space-separated field of each row, so a row
 * shown as number, name and singer yields the name. An empty queue shows suggestions in place of
 * the list.
 */
package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ordered-song queue, full screen and as the side panel: add, top, delete, play. */
public class SongQueueTest extends SongsTestBase {

	/** Song names of the queue rows as the screen shows them. */
	static List<String> names(MKSpecialList list) {
		List<String> out = new ArrayList<>();
		for (String r : rows(list)) out.add(r.split(" ")[1]);
		return out;
	}

	/** Adds the first three songs of the song search; returns that screen. */
	ActivitySongSearch addThree(ActivityMain home) {
		ActivitySongSearch search = menu(home, R.id.menu_song_search, ActivitySongSearch.class);
		run(500);
		MKSpecialList all = search.findViewById(R.id.specialListAllSong);
		// Clicks ADD on rows 0, 1 and 2, and the count badge must then read 3.
		for (int row = 0; row < 3; row++) icon(all, row, ADD);
		View aready = search.findViewById(R.id.aready_view);
		assertEquals("3", ((TextView) aready.findViewById(R.id.textCount)).getText().toString());
		return search;
	}

	@Test
	public void fullScreenTopsDeletesAndPlays() {
		ActivityMain home = startHome();
		addThree(home);
		ActivityOwnSong own = menu(home, R.id.menu_already, ActivityOwnSong.class);
		run(500);
		MKSpecialList list = own.findViewById(R.id.specialList);
		assertEquals(Arrays.asList("城市的星光", "海边的风", "你是我的光"), names(list));

		// Topping row 2 moves it to the front. Deleting row 1 removes the song that had been
		// first.
		icon(list, 2, Q_TOP);
		assertEquals(Arrays.asList("你是我的光", "城市的星光", "海边的风"), names(list));
		icon(list, 1, Q_DELETE);
		assertEquals(Arrays.asList("你是我的光", "海边的风"), names(list));
		// Playing row 1 starts the player, and the final queue shows the played song moved ahead
		// of the other one.
		icon(list, 1, Q_PLAY);
		playerStart(own);
		assertEquals(Arrays.asList("海边的风", "你是我的光"), queue());
	}

	@Test
	public void sidePanelFromTheCountTopsAndDeletes() {
		ActivitySongSearch search = addThree(startHome());
		((ViewGroup) search.findViewById(R.id.aready_view)).getChildAt(0).performClick();
		// Clicking the count badge's first child opens the half-screen queue.
		run(300);
		ActivityOwnSongHalf half = next(search, ActivityOwnSongHalf.class);
		run(500);
		MKSpecialList list = half.findViewById(R.id.specialList);
		assertEquals(Arrays.asList("城市的星光", "海边的风", "你是我的光"), names(list));
		icon(list, 2, Q_TOP);
		assertEquals(Arrays.asList("你是我的光", "城市的星光", "海边的风"), names(list));
		icon(list, 1, Q_DELETE);
		assertEquals(Arrays.asList("你是我的光", "海边的风"), names(list));
		// The panel's count label follows the deletion and drops to 2.
		assertEquals("2", ((TextView) half.findViewById(R.id.songCount)).getText().toString());
	}

	@Test
	public void anEmptyQueueSuggestsSharedSongs() {
		ActivityMain home = startHome();
		ActivityOwnSong own = menu(home, R.id.menu_already, ActivityOwnSong.class);
		// With nothing queued, the empty view replaces the list, and the run lets the suggestion
		// headers fill with non-blank text.
		run(2000);
		assertEquals(View.VISIBLE, own.findViewById(R.id.emptyView).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.specialList).getVisibility());
		String suggestions = texts(own.findViewById(R.id.headView1)) + texts(own.findViewById(R.id.headView2));
		assertFalse(suggestions, suggestions.trim().isEmpty());
	}
}
