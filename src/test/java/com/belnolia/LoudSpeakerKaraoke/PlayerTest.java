/*
 * Exercises the queue karaoke player end to end under Robolectric. singFirstSong() puts songs in
 * the queue, opens the song search from home and starts the first listed song. Tests then drive
 * the player through its MENU dialog, its score and ad pages, and banners for my recordings and
 * duets. Checks read MKPlayer's play state and time, the engine's last play command, MKConfig
 * values and view visibility. runUntil() advances the looper in 500 ms steps until a condition
 * holds or a limit passes, so waits can end early.
 */
package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.LoudSpeakerKaraoke.jni.engine.PlayerEngine;
import com.belnolia.LoudSpeakerKaraoke.jni.engine.Services;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKPlayer;
import com.belnolia.LoudSpeakerKaraoke.dataservice.RecordSongQuery;
import com.belnolia.LoudSpeakerKaraoke.module.SongService;
import com.belnolia.stub.server.ContentServer;

import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.listenter.MKBannerButtonListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The karaoke player for the queue: a song from the search list, its menu, score page and the trial limit. */
public class PlayerTest extends AppTestBase {
	/**
	 * Set by singFirstSong() or directly by the recording and duet tests; text() and menu() read
	 * it, so they must not run before it is set.
	 */
	ActivityPlayer player;

	/**
	 * Home (with the given songs already ordered), the search tile, then the first song of the
	 * list: it goes on top of the queue and plays.
	 */
	ActivityPlayer singFirstSong(String... ordered) {
		ActivityMain home = startHome();
		// ordered is read in pairs of song id then name, e.g. ("10005", "晚风") queues song 10005;
		// an odd count throws ArrayIndexOutOfBoundsException on the last id, and a non-numeric id
		// throws NumberFormatException.
		for (int i = 0; i < ordered.length; i += 2) {
			SongService.m_AddProgSong(Integer.parseInt(ordered[i]), 0, ordered[i + 1], "");
		}
		// The R.id.ad tile on home opens the song search.
		home.findViewById(R.id.ad).performClick();
		ActivitySongSearch search = next(home, ActivitySongSearch.class);
		// One second lets the search list fill before its first row is clicked.
		run(1000);
		ListView list = listIn(search.findViewById(R.id.specialListAllSong));
		// The clicked song goes on top of the queue, ahead of the songs added above.
		list.performItemClick(list.getChildAt(0), 0, 0);
		player = next(search, ActivityPlayer.class);
		// Waits at most 5 s; if playback never starts, the method still returns and the caller's
		// assertions fail.
		runUntil(() -> MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying), 5000);
		return player;
	}

	/**
	 * Depth-first search returning the first ListView under v, v itself included, or null when
	 * there is none.
	 */
	static ListView listIn(View v) {
		if (v instanceof ListView) return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = listIn(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	void runUntil(BooleanSupplier done, long maxMs) {
		// done is checked before each 500 ms step, so a condition that already holds costs no
		// time; with maxMs 5000 at most ten steps run, and the method returns silently if done
		// never holds.
		for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 500) run(500);
	}

	String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/**
	 * File path of the engine's most recent play command, used to tell which song is sounding.
	 */
	static String playing() {
		PlayerEngine e = Services.find("player");
		return e.cmdPara("play", "filepath");
	}

	@Test
	public void queuedSongPlaysToItsEndAndTheNextFollows() {
		ContentServer.setPaid(true);
		singFirstSong("10005", "晚风");
		// The searched song plays first from 10001.MUS, while the queued 晚风 shows as the next
		// song.
		assertEquals("城市的星光", text(R.id.text_view_cursong));
		assertTrue(text(R.id.text_view_nextsong).endsWith("晚风"));
		assertTrue(playing().endsWith("/10001.MUS"));

		// Up to 250 s of looper time lets the first song end, so the queue moves on to 10005.MUS.
		runUntil(() -> playing().endsWith("/10005.MUS"), 250000);
		assertEquals(MKPlayer.m_statePlaying, MKPlayer.getPlayState());
		run(1000);
		assertEquals("晚风", text(R.id.text_view_cursong));
	}

	@Test
	public void trialLimitCutsTheSongAndTheAdPageLeadsToTheNext() {
		singFirstSong("10005", "晚风");
		// Measured on the Robolectric uptime clock, which run() advances, so the window below is
		// in looper time, not wall time.
		long start = android.os.SystemClock.uptimeMillis();
		runUntil(() -> !MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying), 70000);
		long cut = android.os.SystemClock.uptimeMillis() - start;
		// The cut must come between 55 s and 62 s after playback started, measured in runUntil's
		// 500 ms steps.
		assertTrue("cut after " + cut, cut >= 55000 && cut <= 62000);
		assertEquals(View.VISIBLE, player.findViewById(R.id.player_ad).getVisibility());
		// After the cut, the engine's last play command still names the song that was cut.
		assertTrue(playing().endsWith("/10001.MUS"));

		// Skipping the ad page moves on to the next queued song.
		player.findViewById(R.id.player_ad_skip).performClick();
		runUntil(() -> MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying), 5000);
		assertTrue(playing().endsWith("/10005.MUS"));
		assertEquals("晚风", text(R.id.text_view_cursong));
	}

	@Test
	public void scorePageSavesTheRecordingAndOffersUpload() {
		ContentServer.setPaid(true);
		singFirstSong();
		// A mic level of 80 comes back below as the saved recording's score.
		PlayerEngine.micLevel = 80;
		run(20000);
		menu(R.id.skip_button);
		run(2000);
		assertEquals(View.VISIBLE, player.findViewById(R.id.activity_score_page).getVisibility());
		assertEquals("城市的星光", text(R.id.scoremiddle_text_view_cursong));

		// Save stores the recording before upload opens the competition choice; the query then
		// reads page 0 of the saved recordings.
		player.findViewById(R.id.scoremiddle_save_button).performClick();
		player.findViewById(R.id.scoremiddle_upload_button).performClick();
		next(player, ActivityJoinEvent.class);
		RecordSongQuery mine = new RecordSongQuery(app, null, 1, 9, "");
		mine.getOnePage(0);
		assertEquals("城市的星光", mine.GetSongName(0));
		assertEquals(80, mine.GetScore(0));
	}

	/** Opens the bottom menu with the MENU key and presses one of its items. */
	void menu(int item) {
		// MENU down and up shows the bottom menu; the item is looked up in the latest dialog.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		// 600 ms lets the click reach MKPlayer before the caller asserts.
		run(600);
	}

	@Test
	public void bottomMenuActionsReachTheEngine() {
		ContentServer.setPaid(true);
		singFirstSong();
		// Five seconds in, so a step back has some position to move back over.
		run(5000);
		menu(R.id.playpause_button);
		assertEquals(MKPlayer.m_statePaused, MKPlayer.getPlayState());
		assertEquals(View.VISIBLE, player.findViewById(R.id.activity_player_pause).getVisibility());
		menu(R.id.playpause_button);
		assertEquals(MKPlayer.m_statePlaying, MKPlayer.getPlayState());

		String vocal = text(R.id.text_view_vocal);
		menu(R.id.vocal_button);
		assertNotEquals(vocal, text(R.id.text_view_vocal));

		// From play time t, forward must add at least 10 s and back must land below t + 5 s, e.g.
		// t = 5000 means 15000 or more after forward and under 10000 after back.
		int t = MKPlayer.getPlayTime();
		menu(R.id.stepforward_button);
		assertTrue(MKPlayer.getPlayTime() >= t + 10000);
		menu(R.id.stepback_button);
		assertTrue(MKPlayer.getPlayTime() < t + 5000);
		// Repeat restarts the song: a second later the time is under 3 s, and two seconds more
		// must move it on, so it is playing.
		menu(R.id.repeat_button);
		run(1000);
		int replayed = MKPlayer.getPlayTime();
		assertTrue(replayed < 3000);
		run(2000);
		assertTrue(MKPlayer.getPlayTime() > replayed);

		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.record_button_layout).getVisibility()); // output: KK26 only
		menu(R.id.prog_button);
		next(player, ActivityOwnSongHalf.class);
	}

	@Test
	public void tuningSlidersSetTheEngineVolumes() {
		singFirstSong();
		menu(R.id.tunning_button);
		View accom = ShadowDialog.getLatestDialog().findViewById(R.id.accompany_tunning);
		PlayerEngine e = Services.find("player");
		// The accompaniment volume is read from the engine before and after one DPAD_DOWN on the
		// focused slider; only a change is required, not its direction.
		String before = e.vol("accom");
		accom.requestFocus();
		accom.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		run(500);
		assertNotEquals(before, e.vol("accom"));
	}

	@Test
	public void ownRecordingPlaysFromMyRecordings() {
		ActivityMain home = startHome();
		// record() stores a recording of song 10003 and returns its path, which the engine must
		// receive as recpath.
		String rec = record(10003, "你是我的光");
		Banner tile = new Banner();
		tile.setAction(8);
		// A Banner with action 8 is built and passed to the click handler directly, instead of
		// finding a tile on the home screen.
		MKBannerButtonListener.doBannerClickedTask(tile, home, null);
		ActivityMyRecord my = next(home, ActivityMyRecord.class);
		run(2000);
		ListView rows = listIn(my.findViewById(R.id.specialList));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// btn1 in the row's popup starts playback of the recording.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn1).performClick();
		player = next(my, ActivityPlayer.class);
		runUntil(() -> MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying), 5000);
		PlayerEngine e = Services.find("player");
		// The play command carries the recording play mode together with the catalogue file
		// 10003.MUS.
		assertEquals(MKPlayer.m_playModeRec, e.cmdPara("play", MKPlayer.m_paraPlayMode));
		assertEquals(rec, e.cmdPara("play", "recpath"));
		assertTrue(playing().endsWith("/10003.MUS"));

		// The recording's own echo (30) and reverb (20) play it; the user's settings are back after it.
		assertEquals(30, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ECHO));
		// Back finishes the player; echo then reads 50 instead of the recording's 30, and reverb
		// reads 30.
		press(player, KeyEvent.KEYCODE_BACK);
		run(1000);
		assertTrue(player.isFinishing());
		assertEquals(50, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ECHO));
		assertEquals(30, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_REVERB));
	}

	@Test
	public void waitingDuetPlaysTogether() {
		ActivityMain home = startHome();
		Banner tile = new Banner();
		tile.setAction(17);
		MKBannerButtonListener.doBannerClickedTask(tile, home, null);
		ActivityChorus chorus = next(home, ActivityChorus.class);
		run(3000);
		ListView rows = listIn(chorus.findViewById(R.id.specialList));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		player = next(chorus, ActivityPlayer.class);
		runUntil(() -> MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying), 10000);
		PlayerEngine e = Services.find("player");
		assertTrue(playing().endsWith("/10006_duet.MUS")); // downloaded first
		// The duet's play command must carry mixmode "1".
		assertEquals("1", e.cmdPara("play", "mixmode"));
		assertEquals("追梦少年", text(R.id.text_view_cursong));
	}

	@Test
	public void outputChoiceOnKk26SavesTheOutput() {
		ContentServer.setPaid(true);
		// With channel KK26 the record button shows in the menu, unlike the other tests where its
		// layout is gone.
		MKConfig.setStringValue("ChannelNum", "KK26");
		singFirstSong();
		// Output position 0 is saved first, so the dialog opens with AV focused and choosing HDMI
		// has a change to store.
		MKConfigManager.saveFuncPos(MKConfigManager.UI_CMD_TMOUTPUT, 0);
		menu(R.id.record_button);
		android.app.Dialog output = ShadowDialog.getLatestDialog();
		assertTrue(output.findViewById(R.id.choiceoutput_player_av).isFocused());
		// Choosing HDMI closes the dialog and saves position 1 without stopping playback.
		output.findViewById(R.id.choiceoutput_player_hdmi).performClick();
		assertFalse(output.isShowing());
		assertEquals(1, MKConfigManager.loadFuncPos(MKConfigManager.UI_CMD_TMOUTPUT));
		assertEquals(MKPlayer.m_statePlaying, MKPlayer.getPlayState());
	}
}

