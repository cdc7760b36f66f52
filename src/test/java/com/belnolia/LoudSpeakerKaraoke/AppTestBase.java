package com.belnolia.LoudSpeakerKaraoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.belnolia.LoudSpeakerKaraoke.dataservice.ApplimitQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.PlayerQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.RecSongUploaderList;
import com.belnolia.LoudSpeakerKaraoke.jni.ShadowJNIServiceLib;
import com.belnolia.LoudSpeakerKaraoke.jni.engine.KkeDevEngine;
import com.belnolia.LoudSpeakerKaraoke.jni.engine.PackagedApk;
import com.belnolia.LoudSpeakerKaraoke.jni.engine.PlayerEngine;
import com.belnolia.LoudSpeakerKaraoke.module.MKAppLimit;
import com.belnolia.LoudSpeakerKaraoke.module.MKDownloadBg;
import com.belnolia.LoudSpeakerKaraoke.module.MKDownloadDb;
import com.belnolia.LoudSpeakerKaraoke.module.LETVJavaAudio;
import com.belnolia.LoudSpeakerKaraoke.module.MKDownloadMidi;
import com.belnolia.LoudSpeakerKaraoke.module.MKKKEDev;
import com.belnolia.LoudSpeakerKaraoke.module.MKLogin;
import com.belnolia.LoudSpeakerKaraoke.module.MKPlayer;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;
import com.belnolia.stub.server.ContentServer;
import com.belnolia.stub.tv.ShadowTvAudioManager;
import com.yunos.tv.karaoke.KaraokeController;
import com.yunos.tv.karaoke.ShadowReverbControlNative;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;


/**
 * Runs the app as it is installed: the packaged APK, the stand-in engine and the stand-in content
 * server (reached through the http proxy setting of the build). Tests start from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;

	@Before
	public void startStandIns() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowSystemProperties.override("net.dns1", "127.0.0.1");
		ContentServer.start(Integer.getInteger("http.proxyPort", 80));
		PackagedApk.use(app);
		ShadowStatFs.registerStats(app.getFilesDir().getParent(), 1000000, 500000, 500000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		newProcess();
	}

	/** As in a new process of the app: no system, home screen or USB manager of an earlier run. */
	protected void newProcess() {
		ReflectionHelpers.setStaticField(IMKSystem.class, "m_sysloaded", false);
		MKActivityEntry.mIMKSystem = null;
		ActivityMain.m_This = null;
		ActivityUsbDetect.m_UsbManager = null;
		// nor its login, app limit, user or downloads
		ReflectionHelpers.setStaticField(MKLogin.class, "m_Login", null);
		ReflectionHelpers.setStaticField(MKAppLimit.class, "m_AppLimitInstance", null);
		ReflectionHelpers.setStaticField(ApplimitQuery.class, "m_AppLimit", null);
		UserUtil.m_UserId = 0;
		UserUtil.m_UserPwd = null;
		UserUtil.m_Token = "";
		UserUtil.m_LoginStatus = UserUtil.USER_LOGIN_STATUS_LOGIN_IDLE;
		ReflectionHelpers.setStaticField(MKLogin.class, "m_UserItem", null);
		for (Class<?> download : new Class<?>[] { MKDownloadDb.class, MKDownloadMidi.class, MKDownloadBg.class })
			ReflectionHelpers.setStaticField(download, "m_ThreadStart", false);
		// nor its exit state, storage devices, audio devices, player or upload queue
		ActivityMain.m_waitExitCount = 0;
		ActivityMain.m_exitApk = false;
		IMKSystem.m_BelnoliaStorageinfo.clear();
		IMKSystem.curStoragePath = "";
		MKPlayer.m_isEmbeddedAudio = false;
		KkeDevEngine.plugOut();
		for (String f : new String[] {"m_audioKaraoke", "m_isLETVDev", "m_isYunosDev", "m_isHIDDev"})
			ReflectionHelpers.setStaticField(MKKKEDev.class, f, false);
		ReflectionHelpers.setStaticField(MKKKEDev.class, "m_curChannel", null);
		MKKKEDev.TMAudioLib = null;
		LETVJavaAudio.apiversion = 0;
		ShadowTvAudioManager.reset();
		ReflectionHelpers.setStaticField(KaraokeController.class, "sInstance", null);
		GlobalVar.handler = null;
		RecSongUploaderList.getUploaders().clear();
		ReflectionHelpers.setStaticField(KaraokeRenderer.class, "m_status", idle("m_status"));
		UserUtil.m_Uuid = null;
		UserUtil.m_UserUuid = null;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object idle(String field) {
		Class type = ReflectionHelpers.getStaticField(KaraokeRenderer.class, field).getClass();
		return Enum.valueOf(type, "idle");
	}

	/** Activities this test started, destroyed at its end as the system would on leaving the app. */
	private final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

	@After
	public void stopStandIns() {
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished by the app
			}
		}
		ContentServer.stop();
		ShadowJNIServiceLib.reset();
		ShadowReverbControlNative.reset();
		PlayerEngine.resetKnobs();
	}

	/** Sings a song with recording on through the engine and keeps it, as the player does. */
	protected String record(int songIndex, String name) {
		PlayerQuery q = new PlayerQuery(app, null);
		String rec = q.m_AddRecordSong(songIndex, 0, -1, name, "", String.valueOf(UserUtil.m_UserId), "");
		PlayerEngine.micLevel = 85;
		MKPlayer.setPlayPara("filepath", "http://cdn.example/song1/mus/10/" + songIndex + ".MUS");
		MKPlayer.setPlayPara("recpath", rec);
		MKPlayer.setPlayPara("recon", "on");
		MKPlayer.setPlayPara(MKPlayer.m_paraPlayMode, MKPlayer.m_playModeSong);
		MKPlayer.play();
		run(1500);
		MKPlayer.stop();
		q.m_UpdateRecordSongInfo(-1, -1, 85, System.currentTimeMillis() / 1000, 1500, 80, 90, 30, 20, 0, -1, -1);
		return rec;
	}

	/** Lets the app's threads and the main looper run for the given time. */
	protected void run(long millis) {
		for (long t = 0; t < millis; t += 50) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A remote key, through the window as the system delivers it (focus moves included): to a dialog while one shows. */
	protected void press(Activity a, int code) {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		android.view.Window w = d != null && d.isShowing() ? d.getWindow() : a.getWindow();
		android.view.ViewRootImpl root = w.getDecorView().getViewRootImpl();
		if (!w.getDecorView().hasWindowFocus())
			((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
		root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run(300);
	}

	/** Destroys a finished activity, as the system does. */
	protected void destroy(Activity finished) {
		for (org.robolectric.android.controller.ActivityController<?> c : started)
			if (c.get() == finished)
				c.pause().stop().destroy();
	}

	/** Starts the activity that the given one asked to start, as the system would. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		String seen = "";
		while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
			seen += " " + intent;
			intent = shadowOf(from).getNextStartedActivity();
		}
		if (intent == null) {
			throw new AssertionError("no start of " + type.getSimpleName() + ";" + seen);
		}
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent);
		started.add(c);
		return c.setup().get();
	}

	/** Launcher, splash, then the home screen once the system has loaded. */
	protected ActivityMain startHome() {
		org.robolectric.android.controller.ActivityController<ActivityUsbDetect> c = Robolectric.buildActivity(ActivityUsbDetect.class);
		started.add(c);
		ActivityUsbDetect launcher = c.setup().get();
		MKActivityEntry entry = next(launcher, MKActivityEntry.class);
		for (int i = 0; i < 1500 && shadowOf(entry).peekNextStartedActivity() == null; i++) {
			run(100);
		}
		ActivityMain home = next(entry, ActivityMain.class);
		for (int i = 0; i < 300 && !IMKSystem.m_sysloaded; i++) {
			run(100);
		}
		run(1000);
		return home;
	}
}
