package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKKKEDev;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;

import com.belnolia.stub.server.ContentServer;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.shadows.ShadowToast;

/** The home screen: its four tabs by remote keys, banner tiles, the MENU menu, back twice to exit. */
public class HomeTest extends AppTestBase {

	private void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run(300);
	}

	private int tab(ActivityMain home) {
		return ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem();
	}

	private String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void boxPluggedBeforeStartIsClaimed() throws Exception {
		UsbInterface hid = new UsbInterface(0, 0, "hid", UsbConstants.USB_CLASS_HID, 0, 0);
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
		usb.addOrUpdateUsbDevice(box, true);

		// the box answers the version query that the settings tab sends once it is claimed
		Thread main = Thread.currentThread();
		Thread boxSide = new Thread(() -> {
			for (int i = 0; i < 6000; i++) {
				if (java.util.Arrays.toString(main.getStackTrace()).contains("getHIDVersion")) {
					byte[] reply = new byte[64];
					reply[0] = 0x33;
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
		boxSide.setDaemon(true);
		boxSide.start();
		ActivityMain home = startHome();
		assertTrue(BelnoliaHID.isConnected());
		assertTrue(MKKKEDev.isHIDDev());
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_icon_box_view).getVisibility());

		// unplugged and plugged in again while the home screen is up
		usb.removeUsbDevice(box);
		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
		run(300);
		assertFalse(BelnoliaHID.isConnected());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.main_icon_box_view).getVisibility());
		usb.addOrUpdateUsbDevice(box, true);
		Robolectric.buildActivity(ActivityUsbDetect.class,
				new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, box)).setup();
		run(300);
		assertTrue(BelnoliaHID.isConnected());
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_icon_box_view).getVisibility());
	}

	@After
	public void unplugBox() {
		BelnoliaHID.freeBelnoliaHIDDev(null);
		MKKKEDev.devHIDPlugout();
	}

	@Test
	public void tabsShowTheirContentByRemoteKeys() {
		ActivityMain home = startHome();
		// auto register: the new user's name from the server in the status bar
		assertEquals("K歌用户" + UserUtil.m_UserId, ((TextView) home.findViewById(R.id.main_nickname_view)).getText().toString());
		// home tab: the four index banners of the server fill the first four tiles
		ViewGroup page = (ViewGroup) ((ViewGroup) home.findViewById(R.id.ll_container)).getChildAt(0);
		assertEquals(203, ((MKBannerButton) page.getChildAt(0)).getBanner().getAction());
		assertEquals(View.VISIBLE, page.getChildAt(3).getVisibility());
		assertEquals(View.GONE, page.getChildAt(4).getVisibility());

		key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, tab(home));
		assertEquals(3, ((GridView) home.findViewById(R.id.kkcenter_index_gridview)).getAdapter().getCount());

		key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(2, tab(home));
		assertEquals(2, ((GridView) home.findViewById(R.id.myspace_banner_gridview)).getAdapter().getCount());
		assertEquals("K歌用户" + UserUtil.m_UserId, ((TextView) home.findViewById(R.id.myspace_index_username)).getText().toString());

		key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(3, tab(home));
		assertTrue(((ViewGroup) home.findViewById(R.id.leftlistview)).getChildCount() > 0);
	}

	@Test
	public void tilesOpenTheirScreens() {
		ActivityMain home = startHome();
		ViewGroup page = (ViewGroup) ((ViewGroup) home.findViewById(R.id.ll_container)).getChildAt(0);
		page.getChildAt(0).performClick();
		assertEquals(".ActivityCampaign", started(home));

		GridView kk = (GridView) home.findViewById(R.id.kkcenter_index_gridview);
		kk.performItemClick(kk.getChildAt(0), 0, 0);
		assertEquals(".ActivityNewestUpload", started(home));

		home.findViewById(R.id.myspace_user_card).performClick();
		assertEquals(".ActivityMyData", started(home));
	}

	@Test
	public void menuOpensAndBackTwiceExits() {
		ActivityMain home = startHome();
		key(home, KeyEvent.KEYCODE_MENU);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_song_search).performClick();
		run(300);
		assertEquals(".ActivitySongSearch", started(home));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		key(home, KeyEvent.KEYCODE_BACK);
		assertEquals("再次点击退出", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text0)).getText().toString());
		assertTrue(!home.isFinishing());
		key(home, KeyEvent.KEYCODE_BACK);
		assertTrue(home.isFinishing());
	}

	@Test
	public void downloadsAreAppliedAtNextStart() throws Exception {
		ActivityMain home = startHome();
		File midi = new File(IMKSystem.ResFilePath, "KeyMidi.txt");
		File bg = new File(IMKSystem.KaraokeFilePath, "BgPic");
		for (int i = 0; i < 100 && !(new File(IMKSystem.ResFilePath, "KeyMidi.txt.tmp").exists()
				&& bg.list((d, name) -> name.endsWith(".jpg")).length == 2); i++) {
			run(100);
		}
		assertFalse(midi.exists());
		assertEquals(2, bg.list((d, name) -> name.endsWith(".jpg")).length);
		key(home, KeyEvent.KEYCODE_BACK);
		key(home, KeyEvent.KEYCODE_BACK);
		assertTrue(home.isFinishing());

		// the next start: a new process, whose application loads its config again
		newProcess();
		MKConfig.load(app.getFilesDir().getParent() + "/config.xml");
		startHome();
		assertEquals("KeyMidi stand-in\n", new String(Files.readAllBytes(midi.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void kk26AsksForTheOutputAndOffersHelp() {
		MKConfig.setStringValue("ChannelNum", "KK26");
		ActivityMain home = startHome();
		Dialog output = ShadowDialog.getLatestDialog();
		assertTrue(output.isShowing());
		output.findViewById(R.id.choiceoutput_hdmi).performClick();
		assertTrue(!output.isShowing());
		assertEquals(1, MKConfigManager.loadFuncPos(MKConfigManager.UI_CMD_TMOUTPUT));

		View help = home.findViewById(R.id.main_icon_help);
		assertEquals(View.VISIBLE, help.getVisibility());
		help.performClick();
		assertTrue(ShadowDialog.getLatestDialog() != output && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		String data = new String(Files.readAllBytes(new File("stubs/server-data.json").toPath()), StandardCharsets.UTF_8);
		JSONObject json = new JSONObject(data);
		json.put("appUpdate", new JSONObject().put("permit", "1").put("url", "http://cdn.example/files/apk/karaoke-2.apk"));
		File file = File.createTempFile("server-data", ".json");
		Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		ContentServer.start(Integer.getInteger("http.proxyPort", 80), file, InetAddress.getLoopbackAddress());

		ActivityMain home = startHome();
		Intent install = null;
		for (int i = 0; i < 100 && install == null; i++) {
			run(100);
			install = shadowOf(home).getNextStartedActivity();
			while (install != null && !Intent.ACTION_VIEW.equals(install.getAction()))
				install = shadowOf(home).getNextStartedActivity();
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("APK stand-in /files/apk/karaoke-2.apk\n",
				new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void crashOfAnyThreadIsLogged() throws Exception {
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		t.start();
		t.join();
		File[] logs = app.getFilesDir().listFiles((d, name) -> name.startsWith("crash-"));
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("boom"));
	}
}
