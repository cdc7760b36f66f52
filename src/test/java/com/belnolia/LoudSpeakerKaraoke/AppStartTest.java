package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: launcher, splash with the system bring-up, then the home screen. */
public class AppStartTest extends AppTestBase {

	@Test
	public void launcherReachesHome() {
		ActivityMain home = startHome();
		assertTrue(IMKSystem.m_sysloaded);
		run(2000);
		assertTrue(home.findViewById(R.id.viewPager) != null);
	}
}
