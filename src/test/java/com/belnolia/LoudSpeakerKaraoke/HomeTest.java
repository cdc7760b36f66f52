/*
 * Starts the home screen through AppTestBase and works it the way a TV remote would: key sends a
 * press and a release and then lets the app run, arrows adds drawn frames so the home pages
 * scroll, and ok reads the focused tile's action before pressing centre. The tests cover a USB box
 * claimed at start and after replugging, the four tabs, each tile's target screen, the MENU dialog
 * and the double-BACK exit, downloads applied at the next start, the KK26 output dialog, the
 * update installer and crash logging. unplugBox runs after every test and calls the HID free and
 * plug-out routines, so the box test's state does not carry over.
 */
package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.belnolia.LoudSpeakerKaraoke.customview.MKBannerButton;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKKKEDev;
import com.belnolia.LoudSpeakerKaraoke.module.MKLocalDB;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;

import com.belnolia.stub.server.ContentServer;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.shadows.ShadowToast;

/** The home screen: its four tabs by remote keys, banner tiles, the MENU menu, back twice to exit. */
public class HomeTest extends AppTestBase {

	private void key(Activity a, int code) {
		// A key down followed by a key up counts as one remote press; the app then gets 300 ms to
		// react.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run(300);
	}

	private int tab(ActivityMain home) {
		return ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem();
	}

	private String started(Activity from) {
		// Gives the short class name of the next started screen, in the form .ActivityName;
		// reading an intent takes it off the list, so each call sees the following one.
		return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void boxPluggedBeforeStartIsClaimed() throws Exception {
		UsbInterface hid = new UsbInterface(0, 0, "hid", UsbConstants.USB_CLASS_HID, 0, 0);
		// A HID interface with two 64-byte interrupt endpoints, one OUT (0x01) and one IN (0x81),
		// inside a single configuration.
		hid.setEndpoints(new Parcelable[] {
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1) });
		UsbConfiguration conf = new UsbConfiguration(1, "", 0, 100);
		conf.setInterfaces(new Parcelable[] { hid });
		UsbDevice box = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0d8c, 0x0103, 0, 0, 0, "C-Media", "USB Audio",
				"1.00", new UsbConfiguration[] { conf }, "", false, true, false, true, false)
				.build(new IUsbSerialReader.Stub() {
					public String getSerial(String pkg) {
						return "";
					}
				});
		ShadowUsbManager usb = shadowOf((UsbManager) app.getSystemService(android.content.Context.USB_SERVICE));
		// The box is added with permission granted and before startHome, so it is already present
		// when the app first looks for it.
		usb.addOrUpdateUsbDevice(box, true);

		// the box answers the version query that the settings tab sends once it is claimed
		Thread main = Thread.currentThread();
		// Checks the main thread's stack every 10 ms, up to 6000 times (60 s), and writes the
		// reply only once getHIDVersion is on it, so the reply is queued while the query waits
		// rather than before the query is sent.
		Thread boxSide = new Thread(() -> {
			for (int i = 0; i < 6000; i++) {
				if (java.util.Arrays.toString(main.getStackTrace()).contains("getHIDVersion")) {
					byte[] reply = new byte[64];
					reply[0] = 0x33;
					// Byte 3 echoes BelnoliaHID.m_sn, and bytes 4 to 9 carry the six-byte version
					// text.
					reply[3] = BelnoliaHID.m_sn;
					System.arraycopy("KB-1.0".getBytes(), 0, reply, 4, 6);
					shadowOf(BelnoliaHID.m_UsbConnection).writeIncomingData(reply);
					return;
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// A daemon thread, so a query that never comes cannot keep the JVM alive.
		boxSide.setDaemon(true);
		boxSide.start();
		ActivityMain home = startHome();
		assertTrue(BelnoliaHID.isConnected());
		assertTrue(MKKKEDev.isHIDDev());
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_icon_box_view).getVisibility());

		// unplugged and plugged in again while the home screen is up
		usb.removeUsbDevice(box);
		// The device leaves the shadow manager before the detach broadcast, so any lookup made on
		// that broadcast finds it gone.
		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
		run(300);
		assertFalse(BelnoliaHID.isConnected());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.main_icon_box_view).getVisibility());
		usb.addOrUpdateUsbDevice(box, true);
		// The new attach is delivered by starting ActivityUsbDetect with the device extra, and the
		// home screen's box icon must follow it.
		Robolectric.buildActivity(ActivityUsbDetect.class,
				new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, box)).setup();
		run(300);
		assertTrue(BelnoliaHID.isConnected());
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_icon_box_view).getVisibility());
	}

	@After
	public void unplugBox() {
		// Runs after every test, with or without a box, so the next test starts with no HID device
		// claimed.
		BelnoliaHID.freeBelnoliaHIDDev(null);
		MKKKEDev.devHIDPlugout();
	}

	@Test
	public void tabsShowTheirContentByRemoteKeys() {
		ActivityMain home = startHome();
		// auto register: the new user's name from the server in the status bar
		assertEquals("K歌用户" + UserUtil.m_UserId, ((TextView) home.findViewById(R.id.main_nickname_view)).getText().toString());
		// home tab: the server's index banners fill the tiles of its pages in order
		ViewGroup pages = home.findViewById(R.id.ll_container);
		assertEquals(1, ((MKBannerButton) ((ViewGroup) pages.getChildAt(0)).getChildAt(0)).getBanner().getAction());
		assertEquals(401, ((MKBannerButton) ((ViewGroup) pages.getChildAt(2)).getChildAt(1)).getBanner().getAction());

		// Each right press moves the pager one tab: here from 0 to 1, then to 2, then to 3.
		key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, tab(home));
		assertEquals(8, ((GridView) home.findViewById(R.id.kkcenter_index_gridview)).getAdapter().getCount());

		key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(2, tab(home));
		assertEquals(6, ((GridView) home.findViewById(R.id.myspace_banner_gridview)).getAdapter().getCount());
		assertEquals("K歌用户" + UserUtil.m_UserId, ((TextView) home.findViewById(R.id.myspace_index_username)).getText().toString());

		key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(3, tab(home));
		assertTrue(((ViewGroup) home.findViewById(R.id.leftlistview)).getChildCount() > 0);
	}

	/** OK on the focused tile, by the remote: "action screen", the tile's action code and the screen it opened. */
	private String ok(ActivityMain home) {
		// Focus is either on a banner button or on a grid; for a grid, the tile is the grid's
		// selected item.
		View f = home.getWindow().getDecorView().findFocus();
		Banner tile = f instanceof MKBannerButton ? ((MKBannerButton) f).getBanner() : (Banner) ((GridView) f).getSelectedItem();
		press(home, KeyEvent.KEYCODE_DPAD_CENTER);
		// The action is read before the press, so it belongs to the tile that opened the screen.
		return tile.getAction() + " " + started(home);
	}

	/** Moves the focus by the remote's arrows, with the frames that scroll the home pages. */
	private void arrows(ActivityMain home, int... keys) {
		// The canvas matches the 1920 by 1080 screen qualifiers; ten draws with 50 ms between them
		// give each key 500 ms of frames.
		Canvas screen = new Canvas(Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
		for (int key : keys) {
			press(home, key);
			for (int i = 0; i < 10; i++) {
				home.getWindow().getDecorView().draw(screen);
				run(50);
			}
		}
	}

	/** Every tile of the home, K-center and my-zone tabs, reached by the remote's arrows, opens its screen on OK. */
	@Test
	@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
	public void everyTileOpensItsScreenByRemoteKeys() {
		ActivityMain home = startHome();
		List<String> opened = new ArrayList<>();
		arrows(home, UP, LEFT); // from the tab bar up to the page dots, left to the ad
		opened.add(ok(home));
		arrows(home, RIGHT); // pages of 3 by 2 tiles: the top row, then the bottom one from the right
		for (int page = 0; page < 2; page++) {
			// Each page is walked as right, right along the top row, down to the bottom right,
			// left, left, then three rights onto the next page's first tile: six tiles per page
			// over two pages.
			for (int[] keys : new int[][] { { RIGHT }, { RIGHT }, { DOWN }, { LEFT }, { LEFT }, { RIGHT, RIGHT, RIGHT } }) {
				opened.add(ok(home));
				arrows(home, keys);
			}
		}
		// The third page has two tiles, and one right moves between them.
		opened.add(ok(home));
		arrows(home, RIGHT);
		opened.add(ok(home));

		press(home, KeyEvent.KEYCODE_BACK); // to the tab bar, right to the K-center, up into its grid of 4 by 2, to its first tile
		arrows(home, RIGHT, UP, UP, LEFT);
		// Three rights cover the top row, then down and three lefts cover the bottom row, eight
		// tiles in all; the trailing 0 is KEYCODE_UNKNOWN, used after the last tile where no move
		// is wanted.
		for (int key : new int[] { RIGHT, RIGHT, RIGHT, DOWN, LEFT, LEFT, LEFT, 0 }) {
			opened.add(ok(home));
			arrows(home, key);
		}
		press(home, KeyEvent.KEYCODE_BACK); // my zone, a grid of 3 by 2
		arrows(home, RIGHT, UP);
		// Right, right, down, left, left visits all six tiles of the 3 by 2 grid.
		for (int key : new int[] { RIGHT, RIGHT, DOWN, LEFT, LEFT, 0 }) {
			opened.add(ok(home));
			arrows(home, key);
		}
		// Sorted by the numeric action code because the walking order differs from the expected
		// order; 1 ad, 14 home tiles, 8 K-center tiles and 6 my-zone tiles make the 29 entries.
		opened.sort(Comparator.comparingInt(o -> Integer.parseInt(o.split(" ")[0])));
		assertEquals(List.of("1 .ActivitySongBySinger", "2 .ActivityNetSongCategory", "3 .ActivitySongSearch", "4 .ActivitySongCategory",
				"5 .ActivityPlayerKK", "6 .ActivityNetSongCategory", "7 .ActivityNetSongCategory", "8 .ActivityMyRecord", "9 .ActivityOwnSong",
				"11 .ActivitySongCategory", "12 .ActivitySongCategory", "13 .ActivitySongCategory", "14 .ActivitySongCategory",
				"17 .ActivityChorus", "18 .ActivitySongCategory", "101 .ActivityMyWork", "102 .ActivityChorusLaunched",
				"103 .ActivityMyNotice", "104 .ActivityAttention", "105 .ActivityMyCollect", "201 .ActivityNewestUpload",
				"202 .ActivityRankList", "203 .ActivityCampaign", "204 .ActivityClassicRecommend", "205 .ActivityPlayerKK",
				"206 .ActivityRandomListen", "301 .ActivityWebView", "302 .ActivityDescribe", "401 .ActivityInProgressEventDetail"), opened);

		home.findViewById(R.id.myspace_user_card).performClick();
		assertEquals(".ActivityMyData", started(home));
	}

	private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
			RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;

	@Test
	public void menuOpensAndBackTwiceExits() {
		ActivityMain home = startHome();
		key(home, KeyEvent.KEYCODE_MENU);
		// The menu is a dialog; its search item starts the song search and closes the dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_song_search).performClick();
		run(300);
		assertEquals(".ActivitySongSearch", started(home));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		key(home, KeyEvent.KEYCODE_BACK);
		// The first BACK only shows the toast asking for a second press and leaves the screen
		// open.
		assertEquals("再次点击退出", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text0)).getText().toString());
		assertTrue(!home.isFinishing());
		key(home, KeyEvent.KEYCODE_BACK);
		assertTrue(home.isFinishing());
	}

	private static long requests(String end) {
		// Counts the logged requests that end with the suffix; the leading space in "
		// /files/db/skym.db" stops a longer path that ends the same way from being counted.
		return ContentServer.requests().stream().filter(r -> r.endsWith(end)).count();
	}

	/** The key MIDI, the backgrounds and the server's newer song DB: downloaded at one start, applied at the next, once. */
	@Test
	public void downloadsAreAppliedAtNextStart() throws Exception {
		ActivityMain home = startHome();
		File midi = new File(IMKSystem.ResFilePath, "KeyMidi.txt");
		File bg = new File(IMKSystem.KaraokeFilePath, "BgPic");
		File db = new File(IMKSystem.ResFilePath, "_skym.db.tmp"), served = new File("stubs/files/skym.db");
		// Waits up to 10 s for all three downloads: the MIDI as its .tmp file, the song DB as
		// _skym.db.tmp at the served file's full length, and two background JPEGs.
		for (int i = 0; i < 100 && !(new File(IMKSystem.ResFilePath, "KeyMidi.txt.tmp").exists() && db.length() == served.length()
				&& bg.list((d, name) -> name.endsWith(".jpg")).length == 2); i++) {
			run(100);
		}
		// The files are downloaded but not applied yet: KeyMidi.txt itself is missing and the DB
		// version is still 1.0.
		assertFalse(midi.exists());
		assertEquals(2, bg.list((d, name) -> name.endsWith(".jpg")).length);
		assertEquals("1.0", MKLocalDB.getVersion());
		assertEquals(1, requests(" /files/db/skym.db"));
		key(home, KeyEvent.KEYCODE_BACK);
		key(home, KeyEvent.KEYCODE_BACK);
		assertTrue(home.isFinishing());

		// the next start: a new process, whose application loads its config again
		newProcess();
		// A new process starts without config, so the test loads config.xml from beside the files
		// directory, as the application does at its start.
		MKConfig.load(app.getFilesDir().getParent() + "/config.xml");
		startHome();
		// At this start the MIDI is in place with the served bytes, and the DB reads version 1.1.
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/KeyMidi.txt").toPath()), Files.readAllBytes(midi.toPath()));
		assertEquals("1.1", MKLocalDB.getVersion());
		// Each start asks for getDbInfo once; the test waits up to 10 s for the second request,
		// then one more second in which any further DB download would be counted.
		for (int i = 0; i < 100 && requests("a=getDbInfo") < 2; i++) {
			run(100);
		}
		run(1000);
		assertEquals(2, requests("a=getDbInfo"));
		assertEquals(1, requests(" /files/db/skym.db"));
		// The temp DB is removed once it has been applied.
		assertFalse(db.exists());
	}

	@Test
	public void kk26AsksForTheOutputAndOffersHelp() {
		MKConfig.setStringValue("ChannelNum", "KK26");
		ActivityMain home = startHome();
		// On KK26 the start opens the output choice dialog first.
		Dialog output = ShadowDialog.getLatestDialog();
		assertTrue(output.isShowing());
		output.findViewById(R.id.choiceoutput_hdmi).performClick();
		assertTrue(!output.isShowing());
		// Picking HDMI stores 1 as the saved output position.
		assertEquals(1, MKConfigManager.loadFuncPos(MKConfigManager.UI_CMD_TMOUTPUT));

		View help = home.findViewById(R.id.main_icon_help);
		assertEquals(View.VISIBLE, help.getVisibility());
		help.performClick();
		// Help opens a second dialog, distinct from the output one.
		assertTrue(ShadowDialog.getLatestDialog() != output && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		String data = new String(Files.readAllBytes(new File("stubs/server-data.json").toPath()), StandardCharsets.UTF_8);
		JSONObject json = new JSONObject(data);
		// The stock server JSON gets an appUpdate entry with permit "1" and an APK address.
		json.put("appUpdate", new JSONObject().put("permit", "1").put("url", "http://cdn.example/files/apk/karaoke-2.apk"));
		File file = File.createTempFile("server-data", ".json");
		Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		// Restarts the content server on the proxy port, or 80 when http.proxyPort is unset, so it
		// answers from the changed data.
		ContentServer.start(Integer.getInteger("http.proxyPort", 80), file, InetAddress.getLoopbackAddress());

		ActivityMain home = startHome();
		Intent install = null;
		// Waits up to 10 s, skipping other started screens until a VIEW intent appears, which is
		// the hand-off to the package installer.
		for (int i = 0; i < 100 && install == null; i++) {
			run(100);
			install = shadowOf(home).getNextStartedActivity();
			while (install != null && !Intent.ACTION_VIEW.equals(install.getAction()))
				install = shadowOf(home).getNextStartedActivity();
		}
		// The intent is checked by its package MIME type and by the bytes of the downloaded file
		// it points to.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("APK stand-in /files/apk/karaoke-2.apk\n",
				new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void crashOfAnyThreadIsLogged() throws Exception {
		// An uncaught exception goes to the default handler on the dying thread before it ends, so
		// once join returns the log is already written.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		t.start();
		t.join();
		File[] logs = app.getFilesDir().listFiles((d, name) -> name.startsWith("crash-"));
		// There must be exactly one crash- file in the files directory, and it must hold the
		// exception message.
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("boom"));
	}
}
