package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belnolia.LoudSpeakerKaraoke.customview.MKKeyboard;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.jni.engine.PlayerEngine;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;

import java.util.Arrays;

/** Song search by pinyin initials from the home menu: songs and singers, a singer's songs, add and play. */
public class SongSearchTest extends SongsTestBase {

	@Test
	public void initialsFindSongsAndSingersAndASingerOpensTheirSongs() {
		ActivitySongSearch search = menu(startHome(), R.id.menu_song_search, ActivitySongSearch.class);
		run(1000);
		MKSpecialList all = search.findViewById(R.id.specialListAllSong);
		// rows counts only the row views the ListView has laid out, so 8 is what is on screen, not
		// the size of the catalogue.
		assertEquals(8, rows(all).size());
		assertTrue(rows(all).get(0), rows(all).get(0).contains("城市的星光 陈志远"));

		// type clicks grid position c - 'A', so "ZM" presses positions 25 and 12.
		type((MKKeyboard) search.findViewById(R.id.keyboard), "ZM");
		MKSpecialList found = search.findViewById(R.id.specialListSearchSong);
		assertEquals("\"ZM\"的搜索结果", ((TextView) search.findViewById(R.id.top_text)).getText().toString());
		assertEquals(View.GONE, all.getVisibility());
		// The singer row comes first, as the name plus its song count. Position 0 is that row,
		// which the click below opens.
		assertEquals(Arrays.asList("卓玛 共2首", "追梦少年 王子明"), rows(found));

		click(found, 0);
		ActivitySongList singer = next(search, ActivitySongList.class);
		run(1000);
		assertEquals("卓玛", ((TextView) singer.findViewById(R.id.name)).getText().toString());
		assertEquals("共2首", ((TextView) singer.findViewById(R.id.count)).getText().toString());
		MKSpecialList songs = singer.findViewById(R.id.specialList);
		assertEquals(2, rows(songs).size());
		assertTrue(rows(songs).get(1).contains("雪山下的姑娘"));
	}

	@Test
	public void addQueuesASongAndPlayStartsThePlayerWithIt() {
		ActivitySongSearch search = menu(startHome(), R.id.menu_song_search, ActivitySongSearch.class);
		run(1000);
		MKSpecialList all = search.findViewById(R.id.specialListAllSong);
		// icon selects the row first and then presses index 0 (ADD) of its icon group, so rows 1
		// and 2 join the queue in that order.
		icon(all, 1, ADD);
		icon(all, 2, ADD);
		assertEquals(Arrays.asList("海边的风", "你是我的光"), queue());

		// PLAY puts row 4's song at the head of the queue, ahead of the two added songs.
		icon(all, 4, PLAY);
		Intent player = playerStart(search);
		assertEquals("normal", player.getStringExtra("MK_MSG_CUR_PLAYTYPE"));
		assertEquals(Arrays.asList("晚风", "海边的风", "你是我的光"), queue());
	}

	/** Voice search from the home menu, with the user saying the given text into the mic. */
	private ActivityVoiceSearch voiceSearchHearing(String said) throws Exception {
		ActivityMain home = startHome();
		PlayerEngine.micLevel = 60;
		PlayerEngine.micSpeechMs = 500;
		SpeechRecognizer.setRecognitionText(said);
		return menu(home, R.id.menu_voice_search, ActivityVoiceSearch.class);
	}

	@Test
	public void voiceSearchOpensTheSearchWithTheInitialsOfWhatWasSaid() throws Exception {
		try {
			ActivityVoiceSearch voice = voiceSearchHearing("卓玛");
			// the screen feeds the recording to the recogniser in 40 ms chunks on its own thread
			for (int i = 0; i < 200 && shadowOf(voice).peekNextStartedActivity() == null; i++) {
				Thread.sleep(50);
				run(50);
			}
			ActivitySongSearch search = next(voice, ActivitySongSearch.class);
			run(1000);
			// The spoken 卓玛 arrives as the initials ZM and gives the same header and rows as
			// typing them.
			assertEquals("\"ZM\"的搜索结果", ((TextView) search.findViewById(R.id.top_text)).getText().toString());
			assertEquals(Arrays.asList("卓玛 共2首", "追梦少年 王子明"), rows((MKSpecialList) search.findViewById(R.id.specialListSearchSong)));
		} finally {
			SpeechRecognizer.setRecognitionText(null);
		}
	}

	@Test
	public void voiceSearchLeftWhileTheResultShowsOpensNothing() throws Exception {
		try {
			ActivityVoiceSearch voice = voiceSearchHearing("卓玛");
			TextView said = voice.findViewById(R.id.voice_search_head_hint);
			// Once the hint shows the text, the result callback has run but the search screen has
			// not yet been started.
			for (int i = 0; i < 200 && !said.getText().toString().contains("卓玛"); i++) {
				Thread.sleep(50);
				run(50);
			}
			assertTrue(said.getText().toString(), said.getText().toString().contains("卓玛"));
			press(voice, KeyEvent.KEYCODE_BACK);
			assertTrue(voice.isFinishing());
			destroy(voice);
			// 2000 ms of clock after destroy leaves time for any delayed start; none may come.
			run(2000);
			assertNull(shadowOf(voice).peekNextStartedActivity());
		} finally {
			SpeechRecognizer.setRecognitionText(null);
		}
	}

	@Test
	public void initialsWithoutMatchShowTheEmptyState() {
		ActivitySongSearch search = menu(startHome(), R.id.menu_song_search, ActivitySongSearch.class);
		// Q is grid position 16.
		type((MKKeyboard) search.findViewById(R.id.keyboard), "QQQ");
		MKSpecialList found = search.findViewById(R.id.specialListSearchSong);
		assertEquals(0, rows(found).size());
		// texts collects every visible TextView of the list, which includes the empty-state hint;
		// the full string is the failure message.
		assertTrue(texts(found), texts(found).contains("抱歉，暂无数据"));
	}
}
