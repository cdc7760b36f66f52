package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;

import java.io.File;

/** The start: launcher, splash with the system bring-up, then the home screen. */
public class AppStartTest extends AppTestBase {

	@Test
	public void launcherReachesHome() {
		ActivityMain home = startHome();
		assertTrue(IMKSystem.m_sysloaded);
		run(2000);
		assertTrue(home.findViewById(R.id.viewPager) != null);
	}

	/** The first start after a reinstall unpacks the karaoke folder's assets beside what an earlier install kept there. */
	@Test
	public void firstStartKeepsTheRecordingsOfAnEarlierInstall() throws Exception {
		File kept = new File(Environment.getExternalStorageDirectory(), "Karaoke/Rec/kept.wav");
		kept.getParentFile().mkdirs();
		assertTrue(kept.createNewFile());
		startHome();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Karaoke").getPath(), IMKSystem.KaraokeFilePath);
		assertTrue(new File(IMKSystem.KaraokeFilePath, "BgPic/default.png").exists());
		assertTrue(kept.exists());
	}
}
