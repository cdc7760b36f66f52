/*
 * Covers my recordings, the upload chain, competitions and rank boards through the app's screens.
 * Helpers open a screen by handing a Banner with only an action to the banner click handler, find
 * the specialList ListView under a screen, and turn its rows into each CommonListEntity's column
 * strings. They also click rows or popup buttons. extras() flattens a started intent into one
 * string for contains checks. Both upload tests call allowUploads() before queuing an upload.
 * Checks read the latest toast, the intents Robolectric records as started and the content
 * server's request log.
 */
package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.LoudSpeakerKaraoke.customview.MKCampaignGoingBanner;
import com.belnolia.LoudSpeakerKaraoke.customview.MKLeftIndicator;
import com.belnolia.LoudSpeakerKaraoke.dataservice.RecSongUploaderList;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.jni.engine.RecEncoderEngine;
import com.belnolia.LoudSpeakerKaraoke.listenter.MKBannerButtonListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.QiniuUpload;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;
import com.belnolia.stub.server.ContentServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** My recordings, the upload chain, competitions and rank boards. */
public class RecordsTest extends AppTestBase {

	/**
	 * The Qiniu SDK resolves its upload host itself and connects to port 80 of the answer, past the
	 * proxy setting: the stand-in server answers there too, and the SDK's DNS keeps only the
	 * device's resolver (the local stand-in), without its public resolver and built-in addresses.
	 */
	private void allowUploads() throws Exception {
		// The loop runs only when the proxy port, read as a system property with default 80, is
		// not 80. It retries the bind every 500 ms and rethrows the BindException on try 240,
		// after about 120 s of waiting.
		for (int tries = 0; Integer.getInteger("http.proxyPort", 80) != 80; tries++)
			try {
				ContentServer.alsoListen(80);
				break;
			} catch (java.net.BindException e) { // another run on this machine has it for now
				if (tries == 240)
					throw e;
				Thread.sleep(500);
			}
		// Reflection walks from the upload manager to its config and DNS object by field name, so
		// the names must match the SDK's private fields.
		Object config = ReflectionHelpers.getField(ReflectionHelpers.getField(QiniuUpload.getInstance(app), "m_UploadManager"), "config");
		Object dns = ReflectionHelpers.getField(config, "dns");
		Object[] resolvers = ReflectionHelpers.getField(dns, "resolvers");
		// Each local resolver in the array is replaced by the device's default resolver, in place,
		// keeping the array's length and order.
		for (int i = 0; i < resolvers.length; i++)
			if (resolvers[i] instanceof com.qiniu.android.dns.local.Resolver)
				resolvers[i] = com.qiniu.android.dns.local.AndroidDnsServer.defaultResolver();
		((java.util.Map<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.getField(dns, "hosts"), "hosts")).clear();
	}

	/** A home-screen banner of this action is clicked. */
	private <T extends Activity> T open(Activity from, int action, Class<T> type) {
		// Only the action is set on the banner, and the handler gets null as its third argument;
		// the screen then has 2 s to load.
		Banner b = new Banner();
		b.setAction(action);
		MKBannerButtonListener.doBannerClickedTask(b, from, null);
		T a = next(from, type);
		run(2000);
		return a;
	}

	/** The first view of the given type under root. */
	static <T> T find(View root, Class<T> type) {
		// Returns root itself when it matches, else the first match in child order, depth first,
		// or null when there is none.
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The rows of the screen's list as shown, e.g. "[你是我的光, 阿杰, 81, 4]". */
	static List<String> rows(Activity a) {
		ListView lv = find(a.findViewById(R.id.specialList), ListView.class);
		List<String> out = new ArrayList<String>();
		// Rows are read from the adapter rather than the shown children, so rows scrolled out of
		// view are included too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(((CommonListEntity) lv.getAdapter().getItem(i)).getColStrings().toString());
		return out;
	}

	/** Clicks row n of the screen's list. */
	static void clickRow(Activity a, int n) {
		ListView lv = find(a.findViewById(R.id.specialList), ListView.class);
		// n serves as both position and id, and the row view is the n-th shown child.
		lv.performItemClick(lv.getChildAt(n), n, n);
	}

	/** Clicks row n of my recordings and then one of the actions of its popup. */
	private void recordAction(ActivityMyRecord my, int n, int button) {
		clickRow(my, n);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/** Text of the app's latest toast (MKToast shows its own view). */
	private static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		// Gives null when no toast was shown, so a missing toast fails the equality checks instead
		// of throwing.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.text0)).getText().toString();
	}

	/**
	 * Class name followed by each extra as key=value, separated by spaces, e.g. "…ActivityPlayer
	 * MK_MSG_CUR_PLAYTYPE=playrec …"; the order follows the Bundle's key set, and the intent needs
	 * a component and extras.
	 */
	private static String extras(Intent i) {
		StringBuilder b = new StringBuilder(i.getComponent().getClassName());
		for (String k : i.getExtras().keySet())
			b.append(' ').append(k).append('=').append(i.getExtras().get(k));
		return b.toString();
	}

	/** Picks row n of the competition choice once the running competitions are there. */
	private void chooseCompetition(ActivityJoinEvent join, int n) {
		ListView events = join.findViewById(R.id.listView);
		// Polls in 100 ms steps, up to 10 s, until the running competitions give the list an
		// adapter.
		for (int i = 0; i < 100 && events.getAdapter() == null; i++)
			run(100);
		events.performItemClick(events.getChildAt(n), n, n);
	}

	@Test
	public void recordingIsListedPlaysAndIsDeleted() {
		ActivityMain home = startHome();
		String rec = record(10003, "你是我的光");
		ActivityMyRecord my = open(home, 8, ActivityMyRecord.class);
		assertEquals("1", ((TextView) my.findViewById(R.id.voiceCount)).getText().toString());
		// The row shows the name, duration 00:01 and score 85, with any value in the last column.
		assertTrue(rows(my).get(0), rows(my).get(0).matches("\\[你是我的光, 00:01, 85, .*\\]"));

		recordAction(my, 0, R.id.btn1);
		// The intent the popup's play button started, flattened so the play type and path can be
		// matched.
		String play = extras(shadowOf(my).getNextStartedActivity());
		assertTrue(play, play.startsWith(ActivityPlayer.class.getName()) && play.contains("MK_MSG_CUR_PLAYTYPE=playrec")
				&& play.contains("MK_MSG_CUR_RECPATH=" + rec));

		// btn4 deletes: the toast confirms, the file is gone and the empty view shows for the now
		// empty list.
		recordAction(my, 0, R.id.btn4);
		run(1000);
		assertEquals("删除成功", toast());
		assertFalse(new File(rec).exists());
		assertEquals(View.VISIBLE, my.findViewById(R.id.emptyView).getVisibility());
	}

	@Test
	public void uploadShowsGrowingProgressAndEntersTheCompetition() throws Exception {
		RecEncoderEngine.encodeMs = 6000; // encoding long enough to watch
		ActivityMain home = startHome();
		allowUploads();
		record(10003, "你是我的光");
		ActivityMyRecord my = open(home, 8, ActivityMyRecord.class);
		// btn2 starts an upload by first asking which competition to enter.
		recordAction(my, 0, R.id.btn2);
		ActivityJoinEvent join = next(my, ActivityJoinEvent.class);
		chooseCompetition(join, 1); // 校园好声音, whose songs include 你是我的光
		assertEquals("已经加入上传队列，请到上传列表查看进度", toast());
		assertTrue(join.isFinishing());

		// Only ACTION_DOWN is sent; the upload list item is then clicked in the latest dialog.
		my.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_upload_list).performClick();
		run(200);
		ActivityOwnUploadList uploads = next(my, ActivityOwnUploadList.class);
		TextView count = uploads.findViewById(R.id.count);
		assertEquals("1", count.getText().toString());
		List<Integer> seen = new ArrayList<Integer>();
		// Polls every 100 ms for up to 30 s until the pending count reaches 0, noting the first
		// row's percentage whenever it differs from the last one noted, e.g. 10, 10, 35, 80 gives
		// [10, 35, 80].
		for (int i = 0; i < 300 && !count.getText().toString().equals("0"); i++) {
			run(100);
			ListView list = uploads.findViewById(R.id.listView);
			TextView percent = list.getChildCount() > 0 ? list.getChildAt(0).findViewById(R.id.percent) : null;
			if (percent != null) {
				int p = Integer.parseInt(percent.getText().toString().replace("%", ""));
				if (seen.isEmpty() || seen.get(seen.size() - 1) != p)
					seen.add(p);
			}
		}
		assertEquals("0", count.getText().toString());
		// At least three values, each larger than the one before, show the progress growing step
		// by step.
		assertTrue(seen.toString(), seen.size() >= 3);
		for (int i = 1; i < seen.size(); i++)
			assertTrue(seen.toString(), seen.get(i) > seen.get(i - 1));
		// The log must hold a POST to the upload host, so the file was sent.
		assertTrue(ContentServer.requests().contains("POST upload.qiniu.com /"));

		// The server now lists it among the competition's entries, under the user's name.
		ActivityCampaign campaigns = open(home, 203, ActivityCampaign.class);
		// The first going-competition banner in the scroll opens that competition's entries.
		find(campaigns.findViewById(R.id.sc_campaign_scroll), MKCampaignGoingBanner.class).performClick();
		ActivityInProgressEventDetail detail = next(campaigns, ActivityInProgressEventDetail.class);
		run(2000);
		// The entry is listed under the name built from the user id, with score 85 and 0 in the
		// last column.
		assertTrue(rows(detail).toString(), rows(detail).contains("[你是我的光, K歌用户" + UserUtil.m_UserId + ", 85, 0]"));
	}

	@Test
	public void cancellingAnUploadStopsIt() throws Exception {
		// A 30 s encode keeps the upload encoding when it is cancelled, so no upload token is ever
		// requested.
		RecEncoderEngine.encodeMs = 30000;
		ActivityMain home = startHome();
		allowUploads();
		record(10002, "海边的风");
		ActivityMyRecord my = open(home, 8, ActivityMyRecord.class);
		recordAction(my, 0, R.id.btn2);
		chooseCompetition(next(my, ActivityJoinEvent.class), 0); // no competition
		my.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_upload_list).performClick();
		run(200);
		ActivityOwnUploadList uploads = next(my, ActivityOwnUploadList.class);
		run(1500);
		ListView list = uploads.findViewById(R.id.listView);
		// Clicking the upload row cancels it; the shown count and the uploader list both drop to
		// 0.
		list.performItemClick(list.getChildAt(0), 0, 0);
		run(3000);
		assertEquals("0", ((TextView) uploads.findViewById(R.id.count)).getText().toString());
		assertEquals(0, RecSongUploaderList.size());
		// The whole request log is joined into one string, so a match anywhere in any request
		// counts.
		assertFalse(ContentServer.requests().toString().contains("getUploadToken"));
	}

	@Test
	public void competitionRulesRefuseDuetsAndOtherSongs() {
		ActivityMain home = startHome();
		record(10002, "海边的风"); // not a song of 校园好声音
		ActivityMyRecord my = open(home, 8, ActivityMyRecord.class);
		recordAction(my, 0, R.id.btn2);
		ActivityJoinEvent join = next(my, ActivityJoinEvent.class);
		// Row 1's song list does not include this recording, so it is refused with a toast and the
		// choice stays open.
		chooseCompetition(join, 1);
		assertEquals("请使用指定歌曲参加比赛", toast());
		assertFalse(join.isFinishing());

		recordAction(my, 0, R.id.btn3); // start a duet
		ActivityJoinEvent duet = next(my, ActivityJoinEvent.class);
		// A duet started from the same row is refused by the competition, and nothing is queued
		// for upload.
		chooseCompetition(duet, 2);
		assertEquals("合唱歌曲不允许参赛", toast());
		assertEquals(0, RecSongUploaderList.size());
	}

	@Test
	public void campaignsPageByThreeAndOpenTheirEntries() {
		ActivityMain home = startHome();
		ActivityCampaign campaigns = open(home, 203, ActivityCampaign.class);
		// The scroll's first child is the first screen of banners, which must hold three.
		ViewGroup firstScreen = (ViewGroup) ((ViewGroup) campaigns.findViewById(R.id.sc_campaign_scroll)).getChildAt(0);
		assertEquals(3, firstScreen.getChildCount());
		assertEquals(View.VISIBLE, campaigns.findViewById(R.id.campaign_right_next).getVisibility());
		MKCampaignGoingBanner third = (MKCampaignGoingBanner) firstScreen.getChildAt(2);
		third.requestFocus();
		// DPAD_RIGHT on the last banner of the first screen pages on, so the left arrow shows and
		// the right one hides.
		third.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(View.VISIBLE, campaigns.findViewById(R.id.campaign_left_pre).getVisibility());
		assertEquals(View.INVISIBLE, campaigns.findViewById(R.id.campaign_right_next).getVisibility());

		firstScreen.getChildAt(0).performClick(); // 校园好声音
		ActivityInProgressEventDetail detail = next(campaigns, ActivityInProgressEventDetail.class);
		run(2000);
		assertEquals("[[等一场雨, 小雨, 88, 9], [你是我的光, 阿杰, 81, 4]]", rows(detail).toString());
		clickRow(detail, 1);
		String play = extras(shadowOf(detail).getNextStartedActivity());
		// Row 1's entry plays in the shared-recording player, with its mp3 path in the extras.
		assertTrue(play, play.startsWith(ActivityPlayerKK.class.getName()) && play.contains("/files/rec/3.mp3"));

		// go_compete opens a dialog each time; one choice starts my recordings, the other the main
		// screen.
		detail.findViewById(R.id.go_compete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_record).performClick();
		assertEquals(ActivityMyRecord.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.go_compete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gotomain).performClick();
		assertEquals(ActivityMain.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void historyAndRankBoardsListTheirEntries() {
		ActivityMain home = startHome();
		ActivityCampaign campaigns = open(home, 203, ActivityCampaign.class);
		campaigns.findViewById(R.id.bt_show_history).performClick();
		ActivityHistoryEventList history = next(campaigns, ActivityHistoryEventList.class);
		run(2000);
		assertTrue(rows(history).toString(), rows(history).get(0).startsWith("[经典老歌赛, "));
		clickRow(history, 0);
		ActivityHistoryEventDetail ended = next(history, ActivityHistoryEventDetail.class);
		run(2000);
		assertEquals("经典老歌赛", ((TextView) ended.findViewById(R.id.event_name)).getText().toString());
		assertEquals("[[白色的信, 阿杰, 76, 3]]", rows(ended).toString());

		ActivityRankList ranks = open(home, 202, ActivityRankList.class);
		run(1000);
		assertEquals("[[等一场雨, 小雨, 88, 20]]", rows(ranks).toString()); // 新歌榜: works of its songs
		MKLeftIndicator boards = ranks.findViewById(R.id.leftIndicator);
		boards.requestFocus();
		// Selection 1 switches boards; after 2 s the list holds six rows, led by 晚风 with 97.
		boards.setSelection(1); // 人气榜: all works by score
		run(2000);
		assertEquals(6, rows(ranks).size());
		assertTrue(rows(ranks).get(0), rows(ranks).get(0).startsWith("[晚风, Mia, 97"));
		clickRow(ranks, 0);
		String play = extras(shadowOf(ranks).getNextStartedActivity());
		assertTrue(play, play.startsWith(ActivityPlayerKK.class.getName()) && play.contains("/files/rec/2.mp3"));
	}

	@Test
	public void rankLinkOpensOneCompetitionsEntries() {
		startHome();
		MKConfig.setStringValue("ChannelNum", "KK26"); // links are followed on this channel only
		// A view intent with the app's rank scheme and RANK_TYPE and RANK_ID both "3" starts the
		// entry activity as a link would.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("loudSpeakerKaraoke://rank"));
		link.putExtra("RANK_TYPE", "3");
		link.putExtra("RANK_ID", "3");
		// setup() takes the entry activity through create, start and resume with the link intent.
		MKActivityEntry entry = Robolectric.buildActivity(MKActivityEntry.class, link).setup().get();
		run(1000);
		ActivityCmpShareSongList list = next(entry, ActivityCmpShareSongList.class);
		run(2000);
		assertEquals("校园好声音", ((TextView) list.findViewById(R.id.event_name)).getText().toString());
		assertEquals("[[等一场雨, 小雨, 88, 9], [你是我的光, 阿杰, 81, 4]]", rows(list).toString());
		clickRow(list, 0);
		String play = extras(shadowOf(list).getNextStartedActivity());
		assertNotNull(play);
		// Row 0 here is 等一场雨, whose recording is 4.mp3.
		assertTrue(play, play.startsWith(ActivityPlayerKK.class.getName()) && play.contains("/files/rec/4.mp3"));
	}
}
