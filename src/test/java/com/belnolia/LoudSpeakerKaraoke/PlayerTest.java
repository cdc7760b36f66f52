package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.LoudSpeakerKaraoke.jni.engine.PlayerEngine;
import com.belnolia.LoudSpeakerKaraoke.jni.engine.Services;
import com.belnolia.LoudSpeakerKaraoke.module.MKAppLimit;
import com.belnolia.LoudSpeakerKaraoke.module.MKPlayer;
import com.belnolia.LoudSpeakerKaraoke.module.SongService;
import com.belnolia.stub.server.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** The karaoke player for the queue: a song from the search list, its menu, score page and the trial limit. */
public class PlayerTest extends AppTestBase {
	ActivityPlayer player;

	@Before
	public void freshPlayerState() {
		ReflectionHelpers.setStaticField(MKAppLimit.class, "m_AppLimitInstance", null);
	}

	/**
	 * Home (with the given songs already ordered), the search tile, then the first song of the
	 * list: it goes on top of the queue and plays.
	 */
	ActivityPlayer singFirstSong(String... ordered) {
		ActivityMain home = startHome();
		for (int i = 0; i < ordered.length; i += 2) {
			SongService.m_AddProgSong(Integer.parseInt(ordered[i]), 0, ordered[i + 1], "");
		}
		home.findViewById(R.id.ad).performClick();
		ActivitySongSearch search = next(home, ActivitySongSearch.class);
		run(1000);
		ListView list = listIn(search.findViewById(R.id.specialListAllSong));
		list.performItemClick(list.getChildAt(0), 0, 0);
		player = next(search, ActivityPlayer.class);
		runUntil(() -> MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying), 5000);
		return player;
	}

	static ListView listIn(View v) {
		if (v instanceof ListView) return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = listIn(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	void runUntil(BooleanSupplier done, long maxMs) {
		for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 500) run(500);
	}

	String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	static String playing() {
		PlayerEngine e = Services.find("player");
		return e.cmdPara("play", "filepath");
	}

	@Test
	public void queuedSongPlaysToItsEndAndTheNextFollows() {
		ContentServer.setPaid(true);
		singFirstSong("10005", "晚风");
		assertEquals("城市的星光", text(R.id.text_view_cursong));
		assertTrue(text(R.id.text_view_nextsong).endsWith("晚风"));
		assertTrue(playing().endsWith("/10001.MUS"));

		runUntil(() -> playing().endsWith("/10005.MUS"), 250000);
		assertEquals(MKPlayer.m_statePlaying, MKPlayer.getPlayState());
		run(1000);
		assertEquals("晚风", text(R.id.text_view_cursong));
	}
}
