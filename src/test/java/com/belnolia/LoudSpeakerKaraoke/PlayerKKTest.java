/*
 * Drives the shared-recording player from the home screen under Robolectric, starting from the
 * banner tile with action 5. Each step presses MENU on the activity, clicks one item of the menu
 * dialog and lets the looper run. The assertions read back the player engine's last play command,
 * the activity's text views, the latest toast and the content server's request log. The helpers
 * share the fields kk and menu, so kk must be set before menu() is first called.
 */
package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnolia.LoudSpeakerKaraoke.customview.MKBannerButton;
import com.belnolia.LoudSpeakerKaraoke.jni.engine.PlayerEngine;
import com.belnolia.LoudSpeakerKaraoke.jni.engine.Services;
import com.belnolia.LoudSpeakerKaraoke.module.MKPlayer;
import com.belnolia.stub.server.ContentServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Another user's shared recording in the KK player, reached from the home page's "精选作品" tile. */
public class PlayerKKTest extends AppTestBase {
	/**
	 * The player under test; the test sets it before any helper reads views from it.
	 */
	ActivityPlayerKK kk;
	android.app.Dialog menu;

	/**
	 * Depth-first search from v for the first MKBannerButton whose banner has the given action; v
	 * itself is checked before its children, in child order, and null comes back when nothing in
	 * the tree matches.
	 */
	static MKBannerButton tile(View v, int action) {
		if (v instanceof MKBannerButton && ((MKBannerButton) v).getBanner() != null
				&& ((MKBannerButton) v).getBanner().getAction() == action) {
			return (MKBannerButton) v;
		}
		// The instanceof test sits in the loop condition, so a leaf view just ends the loop
		// without a cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			MKBannerButton b = tile(((ViewGroup) v).getChildAt(i), action);
			if (b != null) return b;
		}
		return null;
	}

	/**
	 * Presses and releases MENU so the activity shows its menu, clicks the item with the given id
	 * in that dialog, then runs 1000 ms so the click's work settles before the caller asserts.
	 */
	void menu(int item) {
		kk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		kk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		if (menu == null) menu = ShadowDialog.getLatestDialog(); // built once, then shown again
		menu.findViewById(item).performClick();
		run(1000);
	}

	/**
	 * Counts logged requests whose text contains both operateSharesong and op anywhere; a request
	 * matching both counts once.
	 */
	static long operations(String op) {
		return ContentServer.requests().stream().filter(r -> r.contains("operateSharesong") && r.contains(op)).count();
	}

	/**
	 * Counts logged requests ending exactly in a=action, so a request with more parameters after
	 * the action is not counted.
	 */
	static long requests(String action) {
		return ContentServer.requests().stream().filter(r -> r.endsWith("a=" + action)).count();
	}

	String text(int id) {
		return ((TextView) kk.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the text from the toast's own view, through its text0 child.
	 */
	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text0)).getText().toString();
	}

	@Test
	public void sharedRecordingPlaysAndTheMenuReachesTheServerAndTheQueue() {
		ActivityMain home = startHome();
		// If the home layout has no banner with action 5, tile() returns null and this click
		// throws.
		tile(home.getWindow().getDecorView(), 5).performClick();
		kk = next(home, ActivityPlayerKK.class);
		// Three seconds of looper time let the player load the recording and start the engine.
		run(3000);
		PlayerEngine e = Services.find("player");
		assertEquals(MKPlayer.m_statePlaying, MKPlayer.getPlayState());
		assertEquals("http://cdn.example/files/rec/2.mp3", e.cmdPara("play", "filepath"));
		assertEquals("晚风", text(R.id.text_view_cursong));

		// Skipping forward must move the position at least 10 s past t, e.g. t = 4000 needs 14000
		// or more.
		int t = MKPlayer.getPlayTime();
		menu(R.id.stepforward_button);
		assertTrue(MKPlayer.getPlayTime() >= t + 10000);
		menu(R.id.playpause_button);
		assertEquals(MKPlayer.m_statePaused, MKPlayer.getPlayState());
		// The second press resumes playback, so the share step runs while playing.
		menu(R.id.playpause_button);
		menu(R.id.share_button);
		PopupWindow qr = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
		assertTrue(qr.isShowing());
		assertEquals("“扫一扫” 立即分享", ((TextView) qr.getContentView().findViewById(R.id.notice_qrcode_tip)).getText().toString());
		qr.dismiss();

		// Counts are taken just before the two actions, so each assertion expects exactly one new
		// request whatever loading the page sent.
		long info = requests("getUserInfo"), operations = requests("operateSharesong");
		menu(R.id.care_her_button);
		assertEquals(info + 1, requests("getUserInfo"));
		menu(R.id.collect_button);
		assertEquals(operations + 1, requests("operateSharesong"));

		// The first flower sets the count to 41; a second press straight away is refused with the
		// delay hint and leaves 41, and only after 10 s more does a press reach 42.
		menu(R.id.sendflower_button);
		assertEquals("41", text(R.id.text_view_flower_num));
		menu(R.id.sendflower_button);
		assertEquals(kk.getString(R.string.kkinfo_sendflower_hint_delay), toast());
		assertEquals("41", text(R.id.text_view_flower_num));
		run(10000);
		menu(R.id.sendflower_button);
		assertEquals("42", text(R.id.text_view_flower_num));

		menu(R.id.vote_button);
		assertEquals("该作品不在进行中的比赛里", toast()); // the work is in no running campaign

		menu(R.id.her_zone_button);
		// The zone button starts the works page for user 10003; 0 is what getLongExtra returns
		// when the extra is missing.
		assertEquals(10003L, next(kk, ActivityWorks.class).getIntent().getLongExtra("userId", 0));

		// Ordering the song starts the queue player, which then plays the catalogue file 10005.MUS
		// rather than the shared mp3.
		menu(R.id.ordersong_button);
		next(kk, ActivityPlayer.class);
		run(3000);
		assertTrue(e.cmdPara("play", "filepath").endsWith("/10005.MUS"));
	}
}
