/*
 * Drives the home screen's settings tab with remote key presses in a 1920x1080 landscape
 * configuration. It then checks the effects in MKConfig, the config file, toasts, and the engine
 * and TV classes the app calls. openSettings walks to the tab and into its left menu. openRow
 * climbs that menu from the last row and steps right into a panel, and rightRow moves a list's
 * selection one key press at a time. The persistence tests unload MKConfig and load config.xml
 * again, so only what the app wrote to disk is checked. The storage tests broadcast mount and
 * removal intents for temporary folders, and the channel tests set ChannelNum before the start so
 * it picks a platform path.
 */
package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.LoudSpeakerKaraoke.dataservice.SongQuery;
import com.belnolia.LoudSpeakerKaraoke.jni.engine.KkeDevEngine;
import com.belnolia.LoudSpeakerKaraoke.jni.engine.PlayerEngine;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKKKEDev;
import com.belnolia.LoudSpeakerKaraoke.module.SongService;
import com.belnolia.stub.server.ContentServer;
import com.belnolia.stub.tv.ShadowTvAudioManager;
import com.yunos.tv.karaoke.ReverbControlNative;
import com.yunos.tv.karaoke.ShadowReverbControlNative;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Settings tab: its rows and panels, reached with the remote's keys from the home screen. */
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class SettingsTest extends AppTestBase {

	/**
	 * The current test's home activity. startOn or openSettings sets it, and press and focus use
	 * it.
	 */
	private ActivityMain home;

	/** The app's statics outlive a test under Robolectric: start each test as a fresh process. */
	/** Home on the given sales channel (what the shipped config's ChannelNum names). */
	private void startOn(String channel) {
		// The channel has to be stored before startHome so that the start reads it.
		MKConfig.setStringValue("ChannelNum", channel);
		home = startHome();
	}

	private void press(int code) {
		press(home, code);
	}

	private void press(int code, int times) {
		for (int i = 0; i < times; i++) press(code);
	}

	/**
	 * The focused view of the whole window. The tests check its id to learn which panel the key
	 * presses reached.
	 */
	private View focus() {
		return home.getWindow().getDecorView().findFocus();
	}

	/** Home, the "settings" tab of the bottom bar, up into its left menu (on "about", row 8). */
	private void openSettings() {
		home = startHome();
		// Three RIGHT presses move along the bottom bar to the settings tab. The run lets the
		// tab's content build before UP enters the menu.
		press(KeyEvent.KEYCODE_DPAD_RIGHT, 3);
		run(1000);
		press(KeyEvent.KEYCODE_DPAD_UP);
	}

	/** Left menu row r (0 latency … 8 about), then right into its panel. */
	private void openRow(int r) {
		// Starting from row 8, it takes 8 - r UP presses to reach row r; for example, r = 3 needs
		// five. The count assumes focus is still on row 8, so openRow must come straight after
		// openSettings.
		press(KeyEvent.KEYCODE_DPAD_UP, 8 - r);
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
	}

	/** Moves the selection of the focused right list to row n. */
	private void rightRow(int n) {
		// Presses DOWN or UP |n - at| times; for example, going from row 5 to row 2 presses UP
		// three times. The focused view must be a ListView, or the cast throws.
		int at = ((ListView) focus()).getSelectedItemPosition();
		press(n > at ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP, Math.abs(n - at));
	}

	private File stick(String name) throws Exception {
		// Each call gets a new temporary folder, so every mounted stick has its own path.
		// deleteOnExit removes a directory only if it is empty when the JVM exits.
		File d = java.nio.file.Files.createTempDirectory("usb-" + name).toFile();
		d.deleteOnExit();
		return d;
	}

	private void media(String action, File dir) {
		// Sends the mount or removal event with the folder as its file URI. The run lets the app's
		// receivers handle it before the test asserts.
		app.sendBroadcast(new Intent(action, Uri.fromFile(dir)));
		run(1000);
	}

	private static String toastText() {
		StringBuilder sb = new StringBuilder();
		// Gathers the text of every nested TextView, so a toast built on a custom layout is read
		// as a whole.
		collect(ShadowToast.getLatestToast().getView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Depth-first: a view's own text is added before its children's.
		if (v instanceof TextView) sb.append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	private String configFile() {
		// config.xml sits in the parent of the files directory, and the reload checks read it from
		// there.
		return app.getFilesDir().getParent() + "/config.xml";
	}

	@Test
	public void advancedRowsChangeTheirConfigAndKeepItAfterRestart() {
		openSettings();
		// The values are read before toggling. Each of the four int settings must flip between 0
		// and 1, so 1 - old is the expected new value (0 becomes 1, 1 becomes 0).
		int quality = MKConfig.getValue(MKConfigManager.PLY_CMD_SOUNDQUALITY);
		int sweet = MKConfig.getValue(MKConfigManager.PLY_CMD_VOICEPROCESS);
		int sound = MKConfig.getValue(MKConfigManager.UI_CMD_MAINPAGESOUND);
		int decode = MKConfig.getValue(MKConfigManager.UI_CMD_MVHARDDECODE);
		String bgv = MKConfig.getStringValue("Bgv");
		openRow(1);
		assertEquals(R.id.rightlistview_advanceset, focus().getId());
		rightRow(0);
		press(KeyEvent.KEYCODE_DPAD_CENTER); // quality
		// Two DOWN presses step over row 1, the wireless pairing row that the pairing test opens.
		press(KeyEvent.KEYCODE_DPAD_DOWN, 2);
		press(KeyEvent.KEYCODE_DPAD_CENTER); // sweetening
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_DPAD_CENTER); // home-page sound
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_DPAD_CENTER); // MV decode
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_DPAD_CENTER); // background
		// leave the app with the remote: back to the bar, back twice
		press(KeyEvent.KEYCODE_BACK, 2);
		press(KeyEvent.KEYCODE_BACK, 2);
		run(1000);
		// unload(false) followed by load throws away the in-memory values and reads the file back,
		// so the assertions see only what the app persisted.
		MKConfig.unload(false);
		MKConfig.load(configFile());
		assertEquals(1 - quality, MKConfig.getValue(MKConfigManager.PLY_CMD_SOUNDQUALITY));
		assertEquals(1 - sweet, MKConfig.getValue(MKConfigManager.PLY_CMD_VOICEPROCESS));
		assertEquals(1 - sound, MKConfig.getValue(MKConfigManager.UI_CMD_MAINPAGESOUND));
		assertEquals(1 - decode, MKConfig.getValue(MKConfigManager.UI_CMD_MVHARDDECODE));
		// Bgv only has to differ from its value before the background row was pressed.
		assertNotEquals(bgv, MKConfig.getStringValue("Bgv"));
	}

	@Test
	public void cacheRowsSetTheSizeAndClearTheCacheFolder() {
		openSettings();
		// The song cache folder is the parent of the path for song 1. It is created with an entry
		// inside, so the clear row has something to remove.
		File songs = new File(SongService.getSongFilePath(1, 0, 0)).getParentFile();
		songs.mkdirs();
		assertTrue(new File(songs, "cached.mp4").mkdirs() || true);
		openRow(2);
		rightRow(2);
		press(KeyEvent.KEYCODE_DPAD_CENTER); // 200
		assertEquals(2, MKConfig.getValue("songsavebuf"));
		rightRow(5);
		press(KeyEvent.KEYCODE_DPAD_CENTER); // clear
		// Passes if the folder is either gone or empty. The clear also resets the
		// added-buffer-song count to 0.
		assertFalse(songs.exists() && songs.list().length > 0);
		assertEquals(0, MKConfig.getValue(MKConfigManager.PLY_CMD_ADDBUFFSONGNUM));
		MKConfig.unload(false);
		MKConfig.load(configFile());
		// The size choice must survive the reload, so it has been written to the file.
		assertEquals(2, MKConfig.getValue("songsavebuf"));
	}

	@Test
	public void latencyTestStoresTheMeasuredLatency() {
		// These PlayerEngine statics are set before the start and feed the latency measurement.
		// The test expects exactly the 310 loopback delay to be stored.
		PlayerEngine.micLevel = 60;
		PlayerEngine.loopbackLatencyMs = 310;
		openSettings();
		openRow(0);
		assertEquals(R.id.audio_button, focus().getId());
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		// Gives the measurement time to finish before its result is read.
		run(4000);
		assertEquals(310, MKConfig.getValue(MKConfigManager.PLY_CMD_LATENCY));
		MKConfig.unload(false);
		MKConfig.load(configFile());
		assertEquals(310, MKConfig.getValue(MKConfigManager.PLY_CMD_LATENCY));
	}

	@Test
	public void boxTestRecordsTheBoxState() {
		openSettings();
		openRow(4);
		assertEquals(R.id.boxcheck_button, focus().getId());
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		// With no box plugged in, the check toasts failed_2. After plugIn and a run, the same
		// button succeeds and sets BOXCHECKSTATE to 1.
		assertEquals(home.getString(R.string.boxcheck_failed_2), toastText());
		KkeDevEngine.plugIn(new KkeDevEngine.Box());
		run(1000);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(1, MKConfig.getValue("BOXCHECKSTATE"));
		assertEquals(home.getString(R.string.boxcheck_success), toastText());
	}

	@Test
	public void aboutShowsVersionBoxAndChannel() {
		// The box is plugged in before the start. UP and then DOWN move focus off the about row
		// and back before its fields are read.
		KkeDevEngine.plugIn(new KkeDevEngine.Box());
		openSettings();
		press(KeyEvent.KEYCODE_DPAD_UP);
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("1.0.0", ((TextView) home.findViewById(R.id.version_box)).getText().toString());
		assertEquals("KKE0000001", ((TextView) home.findViewById(R.id.serial_box)).getText().toString());
		assertEquals(MKConfig.getStringValue("ChannelNum"), ((TextView) home.findViewById(R.id.serial_channel)).getText().toString());
	}

	@Test
	public void skinChoiceIsSaved() {
		openSettings();
		openRow(5);
		// One RIGHT reaches the skin panel's second choice, which stores skin type 1.
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(1, MKConfig.getValue(MKConfigManager.UI_CMD_UISKINTYPE));
	}

	@Test
	public void sevenClicksOnTheLastRowToggleTheUsbMode() {
		openSettings();
		int mode = MKConfig.getValue("UACTOUDISC");
		// Six CENTER presses on the about row leave UACTOUDISC unchanged, and the seventh flips it
		// between 0 and 1.
		press(KeyEvent.KEYCODE_DPAD_CENTER, 6);
		assertEquals(mode, MKConfig.getValue("UACTOUDISC"));
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(mode == 0 ? 1 : 0, MKConfig.getValue("UACTOUDISC"));
	}

	@Test
	public void storageDevicesFillTheCacheDriveListAndLosingTheCacheDriveAsksForAnother() throws Exception {
		openSettings();
		File a = stick("a"), b = stick("b"), c = stick("c");
		media(Intent.ACTION_MEDIA_MOUNTED, a);
		media(Intent.ACTION_MEDIA_MOUNTED, b);
		media(Intent.ACTION_MEDIA_MOUNTED, c);
		// The first stick mounted becomes the save path, and the cache drive list shows all three
		// sticks.
		assertEquals(a.getPath(), IMKSystem.getCurSavePath());
		ListView drives = home.findViewById(R.id.rightlistview_bufferset_save);
		assertEquals(3, drives.getAdapter().getCount());
		// Removing the save drive shrinks the list to two and opens the root path picker. Item 1
		// of that picker is c, which then becomes both the save path and curStoragePath.
		media(Intent.ACTION_MEDIA_REMOVED, a);
		assertEquals(2, drives.getAdapter().getCount());
		ActivityRootPathSelect select = next(home, ActivityRootPathSelect.class);
		ListView list = select.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		org.robolectric.Shadows.shadowOf(list).performItemClick(1);
		run(1000);
		assertTrue(select.isFinishing());
		assertEquals(c.getPath(), IMKSystem.getCurSavePath());
		assertEquals(c.getPath(), IMKSystem.curStoragePath);
	}

	@Test
	public void aFreshStickChosenAsCacheDriveHoldsTheSongsAndLosingItAsksForAnother() throws Exception {
		openSettings();
		File a = stick("a"), b = stick("b"), c = stick("c");
		media(Intent.ACTION_MEDIA_MOUNTED, a);
		media(Intent.ACTION_MEDIA_MOUNTED, b);
		media(Intent.ACTION_MEDIA_MOUNTED, c);
		// b has no Karaoke folder before it is chosen. Once item 1 (b) is clicked, song paths go
		// under b/Karaoke/Song/.
		assertFalse(new File(b, "Karaoke").exists());
		openRow(2);
		rightRow(6); // shows the drive list
		org.robolectric.Shadows.shadowOf((ListView) home.findViewById(R.id.rightlistview_bufferset_save)).performItemClick(1);
		run(1000);
		assertEquals(b.getPath(), IMKSystem.getCurSavePath());
		assertTrue(SongService.getSongFilePath(1, 0, 0).startsWith(b.getPath() + "/Karaoke/Song/"));
		media(Intent.ACTION_MEDIA_REMOVED, b);
		// Removing the chosen drive must open the picker again.
		assertNotNull(next(home, ActivityRootPathSelect.class));
	}

	@Test
	public void aSecondStickPluggedInIsListedForImportAndCanBeSelected() throws Exception {
		openSettings();
		media(Intent.ACTION_MEDIA_MOUNTED, stick("one"));
		openRow(3);
		ListView list = (ListView) focus();
		// The import list follows the mounts while it is open: one row, then two, and DOWN then
		// selects row 1.
		assertEquals(1, list.getAdapter().getCount());
		media(Intent.ACTION_MEDIA_MOUNTED, stick("two"));
		assertEquals(2, list.getAdapter().getCount());
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, list.getSelectedItemPosition());
	}

	@Test
	public void voiceFeedbackIsRecordedAndReachesTheServer() {
		PlayerEngine.micLevel = 50;
		PlayerEngine.micSpeechMs = 1500;
		openSettings();
		openRow(7);
		assertEquals(R.id.usercallback_feedback, focus().getId());
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		run(5000);
		assertEquals(View.VISIBLE, home.findViewById(R.id.feedback_record_over).getVisibility());
		assertTrue(new File(home.getCacheDir(), "feedback.wav").length() > 44);
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(R.id.feedback_send, focus().getId());
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		run(3000);
		assertTrue(ContentServer.requests().toString(), ContentServer.requests().toString().contains("a=feed"));
		assertEquals(home.getString(R.string.usercallback_record_send_success_hint),
				((TextView) home.findViewById(R.id.feedback_send_result_hint)).getText().toString());
	}

	@Test
	public void tongfangOpensTheTvMicThroughTheTvChip() {
		startOn(IMKSystem.TONGFANG_CHANNEL);
		// Starting on the TONGFANG channel must leave OpenMIC as the TvManager's last command.
		assertEquals("OpenMIC", com.mstar.android.tvapi.common.TvManager.getInstance().getLastCommand());
	}

	@Test
	public void songsOfAStickAreImportedIntoTheLocalCategoryAndLeaveWithIt() throws Exception {
		openSettings();
		File usb = stick("songs"), songs = new File(usb, "Karaoke/LocalSong");
		songs.mkdirs();
		// Two empty .mp3 files are enough. The import adds both to the local category, and
		// removing the stick takes the count back to 0.
		assertTrue(new File(songs, "小幸运-田馥甄.mp3").createNewFile());
		assertTrue(new File(songs, "晴天-周杰伦.mp3").createNewFile());
		media(Intent.ACTION_MEDIA_MOUNTED, usb);
		openRow(3);
		assertEquals(R.id.rightlistview_localimport, focus().getId());
		press(KeyEvent.KEYCODE_DPAD_CENTER); // the stick's row
		press(KeyEvent.KEYCODE_DPAD_CENTER); // confirm
		run(3000);
		assertEquals("导入成功!", toastText());
		// With a null listener, GetItemCount is read directly, without waiting for a reply.
		assertEquals(2, new SongQuery(home, null, SongQuery.SONG_TYPE_LOACL, "", 10, 0, "").GetItemCount());
		media(Intent.ACTION_MEDIA_REMOVED, usb);
		run(2000);
		assertEquals(0, new SongQuery(home, null, SongQuery.SONG_TYPE_LOACL, "", 10, 0, "").GetItemCount());
	}

	@Test
	public void aSecondImportTakesTheStickThenChosen() throws Exception {
		openSettings();
		for (String name : new String[] {"晴天-周杰伦", "小幸运-田馥甄"}) {
			File songs = new File(stick(name), "Karaoke/LocalSong");
			songs.mkdirs();
			assertTrue(new File(songs, name + ".mp3").createNewFile());
			// Each stick holds one song. The stick is the parent of the parent of the
			// Karaoke/LocalSong folder.
			media(Intent.ACTION_MEDIA_MOUNTED, songs.getParentFile().getParentFile());
		}
		openRow(3);
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_DPAD_CENTER, 2); // the second stick, confirm
		run(3000);
		press(KeyEvent.KEYCODE_DPAD_UP);
		press(KeyEvent.KEYCODE_DPAD_CENTER, 2); // the first stick, confirm
		run(3000);
		// Each stick has one song, so a count of 2 needs the songs of both imports to be present.
		assertEquals(2, new SongQuery(home, null, SongQuery.SONG_TYPE_LOACL, "", 10, 0, "").GetItemCount());
	}

	@Test
	public void wirelessMicPairsWithThePluggedBox() throws Exception {
		openSettings();
		openRow(1);
		rightRow(1);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		// With no box, the pair row only shows the no-device toast.
		assertEquals(home.getString(R.string.advanceset_wireless_no_device), toastText());
		MKConfig.setValue("FIRSTPLUGIN", 0); // its first-plug latency test done before
		KkeDevEngine.Box box = new KkeDevEngine.Box(); // a USB box, seen first as a storage volume
		box.storagePath = stick("box").getPath();
		KkeDevEngine.plugIn(box);
		// The box's storage folder is mounted as well, so the app also sees it as a volume.
		media(Intent.ACTION_MEDIA_MOUNTED, new File(box.storagePath));
		press(KeyEvent.KEYCODE_DPAD_CENTER); // the pair row
		press(KeyEvent.KEYCODE_DPAD_CENTER); // start pairing
		run(3000);
		assertTrue(toastText(), toastText().startsWith(home.getString(R.string.advanceset_wireless_success_one)));
	}

	@Test
	public void letvOpensTheBoxThroughTheTvAudioParameters() {
		// The firmware string is set on the TV audio shadow before the start. Channel KK06 must
		// then write karaoke_dev_init=1 and be detected as LETV.
		ShadowTvAudioManager.firmware("karaoke_api_version=1;karaoke_dev_boxver=02.01");
		startOn("KK06");
		assertTrue(ShadowTvAudioManager.setByApp().contains("karaoke_dev_init=1"));
		assertTrue(MKKKEDev.isLETVDev());
	}

	@Test
	public void yunosOpensTheBoxMixerAndTellsWhichMicToSingWith() {
		// The system property is set before the start, so KK26 is detected as YunOS. The first
		// toast reports that no mic was found, and plugging a USB mic into the reverb shadow
		// changes it to the ready-to-sing text.
		ShadowSystemProperties.override("ro.yunos.pcm_karaoke_support", "true");
		startOn("KK26");
		assertTrue(MKKKEDev.isAliYunOs());
		assertEquals("没有检测到麦克,请购买!", toastText());
		ShadowReverbControlNative.plugMic(ReverbControlNative.AUDIO_SOURCE_USB, true);
		run(500);
		assertEquals("您可以拿起麦克风唱歌啦！", toastText());
	}
}
