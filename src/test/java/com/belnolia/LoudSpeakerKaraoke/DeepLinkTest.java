package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.belnolia.LoudSpeakerKaraoke.dataservice.SongQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

/** loudSpeakerKaraoke:// links of another app, opened through MKActivityEntry; only on channel KK26. */
public class DeepLinkTest extends AppTestBase {

	/** Opens the link and waits until the entry has routed it; returns the screen it started. */
	private Intent open(String link) {
		MKActivityEntry entry = Robolectric.buildActivity(MKActivityEntry.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
		// Up to 1500 rounds of run(100), so the entry gets at most 150 s of app time to route the
		// link and finish.
		for (int i = 0; i < 1500 && !entry.isFinishing(); i++) {
			run(100);
		}
		assertTrue(entry.isFinishing());
		return shadowOf(entry).getNextStartedActivity();
	}

	@Test
	public void eachLinkReachesItsScreenOnKK26() {
		MKConfig.setStringValue("ChannelNum", "KK26");
		Intent i = open("loudSpeakerKaraoke://playsong?SONG_ID=10002&SONG_NAME=海边的风&SONG_SINGER=林海涛");
		assertEquals(ActivityPlayer.class.getName(), i.getComponent().getClassName());
		// The first row of a type-1 song query now holds the linked song id, so opening the link
		// also put song 10002 first in that list.
		SongItem top = (SongItem) new SongQuery(app, null, 1, "", 1, 0, "").getOnePage(0).get(0);
		assertEquals(10002, top.getM_SongIndex());

		i = open("loudSpeakerKaraoke://rank?RANK_TYPE=1&RANK_ID=1");
		assertEquals(ActivityCmpShareSongList.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("rankId", 0));
		// A negative rank type leads to the rank list itself rather than to one rank.
		i = open("loudSpeakerKaraoke://rank?RANK_TYPE=-1");
		assertEquals(ActivityRankList.class.getName(), i.getComponent().getClassName());

		i = open("loudSpeakerKaraoke://enjoysong?SONG_ID=10001&SHARESONG_ID=1&SHARESONG_URL=http://cdn.example/files/rec/1.mp3");
		assertEquals(ActivityPlayerKK.class.getName(), i.getComponent().getClassName());

		i = open("loudSpeakerKaraoke://topic?RANK_TYPE=2");
		assertEquals(ActivityNetSongCategory.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("SONG_CATEGORY_TYPE", -1));

		i = open("loudSpeakerKaraoke://search?SONG_SINGER=李雨欣&SONG_NAME=你是我的光");
		assertEquals(ActivityNetSearch.class.getName(), i.getComponent().getClassName());
		assertEquals("你是我的光", i.getStringExtra("songName"));
	}

	@Test
	public void linkClosesOnAnotherChannel() {
		assertEquals("KK01", MKConfig.getStringValue("ChannelNum"));
		// null means the entry finished without starting any screen.
		assertNull(open("loudSpeakerKaraoke://search?SONG_NAME=你是我的光"));
	}
}
