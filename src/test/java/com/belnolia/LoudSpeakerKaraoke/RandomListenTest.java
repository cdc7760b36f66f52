/*
 * Opens random listening from the home screen and checks that its menu collects, pauses and
 * resumes, and that next switches to another recording. clickTile() finds a Banner item inside any
 * adapter view and clicks it through the adapter, and menu() opens the MENU dialog, presses one
 * item and waits 3 s. The checks read the player engine's last play command and the content
 * server's request log.
 */
package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.jni.engine.PlayerEngine;
import com.belnolia.LoudSpeakerKaraoke.jni.engine.Services;
import com.belnolia.LoudSpeakerKaraoke.module.MKPlayer;
import com.belnolia.stub.server.ContentServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Random listening, reached from the "随便听听" tile of the KK centre tab. */
public class RandomListenTest extends AppTestBase {
	ActivityRandomListen random;

	/**
	 * Depth-first search of v's tree for an AdapterView holding a Banner with the given action;
	 * the first match is clicked and performItemClick's result returned, or false when no adapter
	 * has one.
	 */
	static boolean clickTile(View v, int action) {
		if (v instanceof AdapterView) {
			AdapterView<?> a = (AdapterView<?>) v;
			for (int i = 0; i < a.getCount(); i++) {
				Object o = a.getItemAtPosition(i);
				if (o instanceof Banner && ((Banner) o).getAction() == action) {
					return a.performItemClick(a.getChildAt(i), i, i);
				}
			}
		}
		// An AdapterView with no match still has its children searched, since it is also a
		// ViewGroup.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (clickTile(((ViewGroup) v).getChildAt(i), action)) return true;
		}
		return false;
	}

	void menu(int item) {
		random.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		random.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		// Three seconds cover the server request and the new recording starting.
		run(3000);
	}

	@Test
	public void nextMovesToAnotherRecording() {
		ActivityMain home = startHome();
		assertTrue(clickTile(home.getWindow().getDecorView(), 206));
		random = next(home, ActivityRandomListen.class);
		run(3000);
		PlayerEngine e = Services.find("player");
		assertEquals(MKPlayer.m_statePlaying, MKPlayer.getPlayState());
		String first = e.cmdPara("play", "filepath");
		// Requests ending in a=operateSharesong are counted before collecting, so exactly one new
		// one is expected.
		long operations = ContentServer.requests().stream().filter(r -> r.endsWith("a=operateSharesong")).count();
		menu(R.id.random_collect);
		assertEquals(operations + 1, ContentServer.requests().stream().filter(r -> r.endsWith("a=operateSharesong")).count());

		menu(R.id.random_pause);
		assertEquals(MKPlayer.m_statePaused, MKPlayer.getPlayState());
		menu(R.id.random_pause);
		assertEquals(MKPlayer.m_statePlaying, MKPlayer.getPlayState());

		String now = first; // the server picks at random, so the same one may come again
		// At most 8 next presses; each must restart playback below 4 s, and the loop stops at the
		// first path that differs from the first recording's.
		for (int i = 0; i < 8 && now.equals(first); i++) {
			menu(R.id.random_next);
			assertEquals(MKPlayer.m_statePlaying, MKPlayer.getPlayState());
			assertTrue(MKPlayer.getPlayTime() < 4000);
			now = e.cmdPara("play", "filepath");
		}
		assertNotEquals(first, now);
	}
}
