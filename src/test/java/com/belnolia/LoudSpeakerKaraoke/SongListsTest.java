/*
 * Opens song screens from home tiles and from an external search link, then reads what their grids
 * and lists show. tiles and collect walk the visible view tree and keep non-empty TextView texts
 * in depth-first order, while rows, texts, tile, icon, key and queue come from SongsTestBase.
 * Online screens get run(2000) after opening so the server's data is in the rows before they are
 * read. The search test also plays each found song and backs out of the player before the next
 * link.
 */
package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.LoudSpeakerKaraoke.customview.MKKeyboard;
import com.belnolia.LoudSpeakerKaraoke.customview.MKLeftIndicator;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Singers, local and online categories and the online search, each from the home screen. */
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class SongListsTest extends SongsTestBase {

	/** Names on the visible singer tiles. */
	static List<String> tiles(ActivitySongBySinger s) {
		List<String> out = new ArrayList<>();
		ViewGroup grid = s.findViewById(R.id.fixedGridView);
		collect(grid, out);
		return out;
	}

	static void collect(View v, List<String> out) {
		// A hidden view and everything under it are skipped, and empty texts are dropped, so only
		// the shown tile names are counted.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void singersByKindAndInitialOpenTheirSongs() {
		ActivitySongBySinger singers = tile(startHome(), 1, ActivitySongBySinger.class);
		assertEquals(Arrays.asList("陈志远", "林海涛", "王子明", "赵天宇", "刘晨阳", "孙浩然", "何春山", "马秋云"), tiles(singers));
		ViewGroup grid = singers.findViewById(R.id.fixedGridView);
		// Each of the first eight tiles, found by tags 0 to 7, must be 298 wide in this 1920x1080
		// mdpi configuration.
		for (int i = 0; i < 8; i++) assertEquals("tile " + i, 298, grid.findViewWithTag(i).getWidth());

		// Selecting row 1 of the focused kind list changes the header and the tiles once the run
		// has let them update.
		ListView kinds = (MKLeftIndicator) singers.findViewById(R.id.singer_type);
		kinds.requestFocus();
		kinds.setSelection(1);
		run(500);
		assertEquals("女歌星", ((TextView) singers.findViewById(R.id.textViewTop)).getText().toString());
		assertEquals(Arrays.asList("李雨欣", "张晓梅", "周静怡", "杨柳青", "吴佳琪", "许梦瑶", "卓玛", "朱丽华"), tiles(singers));

		// Typing Z on the on-screen keyboard filters by initial: the result includes names from
		// both pages shown above.
		type((MKKeyboard) singers.findViewById(R.id.keyboard), "Z");
		assertEquals(Arrays.asList("赵天宇", "张晓梅", "周静怡", "卓玛", "朱丽华"), tiles(singers));

		// Tag 3 is the fourth tile of the filtered grid, and the song list it opens must be headed
		// with that singer's name.
		View tile = grid.findViewWithTag(3);
		tile.performClick();
		run(300);
		ActivitySongList list = next(singers, ActivitySongList.class);
		assertEquals("卓玛", ((TextView) list.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void aLocalCategoryListsItsSongs() {
		// Home tile 11 opens a local category with six rows, all on one page (1 / 1).
		ActivitySongCategory children = tile(startHome(), 11, ActivitySongCategory.class);
		MKSpecialList list = children.findViewById(R.id.specialList);
		List<String> rows = rows(list);
		assertEquals(6, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("小兔子跳跳 小星星合唱团"));
		assertTrue(texts(list), texts(list).contains("1 / 1"));
	}

	@Test
	public void allSongsTurnPageByPage() {
		ActivitySongSearch search = tile(startHome(), 3, ActivitySongSearch.class);
		MKSpecialList all = search.findViewById(R.id.specialListAllSong);
		// After one page turn, the footer must read 2 / 6.
		nextPage(all);
		assertTrue(rows(all).get(0), rows(all).get(0).contains("青春纪念册"));
		assertTrue(texts(all), texts(all).contains("2 / 6"));
	}

	@Test
	public void onlineCategoriesListTheServersSongs() {
		ActivityMain home = startHome();
		ActivityNetSongCategory newest = tile(home, 6, ActivityNetSongCategory.class);
		run(2000);
		List<String> rows = rows((MKSpecialList) newest.findViewById(R.id.specialList));
		assertEquals(9, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("一路向前 赵天宇"));
		// BACK must finish the first category before the next tile is opened from the same home.
		key(newest, android.view.KeyEvent.KEYCODE_BACK);
		assertTrue(newest.isFinishing());

		ActivityNetSongCategory recommended = tile(home, 2, ActivityNetSongCategory.class);
		run(2000);
		MKSpecialList list = recommended.findViewById(R.id.specialList);
		assertEquals(3, rows(list).size());
		// The add icon on row 1 puts exactly one song into the queue.
		icon(list, 1, ADD);
		assertEquals(1, queue().size());
	}

	/** The search link of another app (channel KK26): the online search screen it opens. */
	ActivityNetSearch searchLink(String query) {
		// The link uses the app's own scheme with query parameters. MKActivityEntry handles it and
		// opens ActivityNetSearch, and the two runs let that forward happen and the search fetch
		// its results.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("loudSpeakerKaraoke://search?" + query));
		MKActivityEntry entry = Robolectric.buildActivity(MKActivityEntry.class, link).setup().get();
		run(2000);
		ActivityNetSearch search = next(entry, ActivityNetSearch.class);
		run(2000);
		return search;
	}

	@Test
	public void theSearchLinkFindsEachPartOfTheCatalogOnlineAndItPlays() {
		startHome();
		// The channel is set after the start but before the link is handled.
		MKConfig.setStringValue("ChannelNum", "KK26");
		// The singer parameter is percent-encoded UTF-8 and SONG_NAME is empty. Two rows by one
		// singer are expected.
		MKSpecialList list = searchLink("SONG_NAME=&SONG_SINGER=%E6%9E%97%E6%B5%B7%E6%B6%9B").findViewById(R.id.specialList);
		assertEquals(Arrays.asList("1 海边的风 林海涛", "2 明天见 林海涛"), rows(list));

		// a song of each category, by other singers: online under the catalog's name, and the player plays it
		String[][] songs = { { "10007", "白色的信", "杨柳青" }, { "20005", "小河淌水", "杨柳青" }, { "30004", "英雄的战士", "赵天宇" },
				{ "40005", "我爱刷牙", "许梦瑶" }, { "50003", "花落江南", "朱丽华" } };
		for (String[] song : songs) {
			// Uri.encode percent-encodes the song name so it can go into the link.
			ActivityNetSearch search = searchLink("SONG_NAME=" + Uri.encode(song[1]));
			list = search.findViewById(R.id.specialList);
			assertEquals(Arrays.asList("1 " + song[1] + " " + song[2]), rows(list));
			icon(list, 0, PLAY);
			ActivityPlayer player = next(search, ActivityPlayer.class);
			run(3000);
			assertEquals(song[1], ((TextView) player.findViewById(R.id.text_view_cursong)).getText().toString());
			assertTrue(PlayerTest.playing(), PlayerTest.playing().endsWith("/" + song[0] + ".MUS"));
			assertEquals(MKPlayer.m_statePlaying, MKPlayer.getPlayState());
			for (int back = 0; back < 3 && !player.isFinishing(); back++) // BACK ends the song, then leaves its ad page
				key(player, android.view.KeyEvent.KEYCODE_BACK);
			assertTrue(player.isFinishing());
			// The player is destroyed before the next link opens a new one.
			destroy(player);
		}
	}
}
