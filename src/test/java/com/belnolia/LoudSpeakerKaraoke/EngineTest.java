/*
 * Checks what the app's start sets up beneath the home screen: values from the shipped config,
 * song, singer and search queries over the bundled catalog, the ordered-song queue behind
 * SongService, storage mount and removal broadcasts, and a paged MKSpecialList fed by a
 * SearchQuery. Every test except the demo-screen one calls startHome first and reads the static
 * MKConfig, SongService, IMKSystem and MKLocalDB state after it. The private helpers flatten
 * results into lists of song ids, storage paths, device paths or list rows, so a whole sequence is
 * compared in one assertion.
 */
package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.belnolia.BelnoliaStandard.BelnoliaStandardTest;
import com.belnolia.BelnoliaStandard.BelnoliaStorage.StorageInfo;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.dataservice.MKQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SearchQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SingerQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SongQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.SearchItem;
import com.belnolia.LoudSpeakerKaraoke.domain.SingerItem;
import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKLocalDB;
import com.belnolia.LoudSpeakerKaraoke.module.SongService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The engine stand-in behind the start: shipped config, song catalog, the ordered-song queue, storage devices. */
public class EngineTest extends AppTestBase {

	@Test
	public void startReadsShippedConfigAndCatalog() {
		startHome();
		assertTrue(IMKSystem.m_sysloaded);
		assertEquals("KK01", MKConfig.getStringValue("ChannelNum"));
		assertEquals("GENERAL", MKConfig.getStringValue("Customer"));
		assertEquals(300, MKConfig.getValue("latency"));
		assertEquals(-6, MKConfig.getMinValue("tone"));

		List<Object> bySinger = new SongQuery(app, null, SongQuery.SONG_TYPE_SINGERSONG, "", 9, 19, "").getOnePage(0);
		// All five songs on the first page of the singer-song query belong to the one singer name.
		assertEquals(5, bySinger.size());
		for (Object o : bySinger)
			assertEquals("小星星合唱团", ((SongItem) o).getM_SingerName());

		List<Object> opera = new SongQuery(app, null, SongQuery.SONG_TYPE_OPERA, "", 9, 0, "").getOnePage(0);
		assertEquals("梨园春色", ((SongItem) opera.get(0)).getM_SongName());
		assertEquals(5, opera.size());

		// Search items mix songs and singers: type 1 carries a song and any other type a singer,
		// so each name is taken from whichever item is filled.
		SearchQuery search = new SearchQuery(app, null, "HX", 9, "");
		List<String> found = new ArrayList<String>();
		for (Object o : search.getOnePage(0)) {
			SearchItem item = (SearchItem) o;
			found.add(item.getM_Type() == 1 ? item.getM_SongItem().getM_SongName() : item.getM_SingerItem().getM_SingerName());
		}
		// The results are compared as a list, so their order counts too.
		assertEquals(List.of("红星合唱团", "红星照我心"), found);

		SingerQuery bands = new SingerQuery(app, null, SingerQuery.SINGER_TYPE_BAND, "", 9, "");
		assertEquals(5, bands.GetItemCount());
		assertEquals("星光组合", ((SingerItem) bands.getOnePage(0).get(0)).getM_SingerName());
	}

	@Test
	public void queueKeepsOrderThroughAddTopDelete() {
		startHome();
		SongService.m_AddProgSong(10001, 0, "城市的星光", "陈志远");
		SongService.m_AddProgSong(10002, 0, "海边的风", "林海涛");
		SongService.m_AddProgSongTop(10003, 0, "你是我的光", "李雨欣");
		SongQuery queue = new SongQuery(app, null, SongQuery.SONG_TYPE_PROG, "", 9, 0, "");
		// The top-add jumps ahead of the two plain adds, giving 10003, 10001, 10002.
		assertEquals(List.of(10003, 10001, 10002), ids(queue));

		// Moves the row at index 2 (10002) to the front, giving 10002, 10003, 10001.
		queue.m_TopProgSong(2);
		assertEquals(List.of(10002, 10003, 10001), ids(queue));
		// Removes index 1, which is 10003; the test calls m_Refresh after each delete before it
		// reads the page again.
		queue.m_DeleteProgSong(1);
		queue.m_Refresh();
		assertEquals(List.of(10002, 10001), ids(queue));

		SongService.m_AddProgSong(10002, 0, "海边的风", "林海涛");
		// The queue is now 10002, 10001, 10002; the earlier copy goes and the one added last
		// stays, leaving 10001, 10002.
		queue.m_DeleteDuplicatesong();
		queue.m_Refresh();
		assertEquals(List.of(10001, 10002), ids(queue));
		assertEquals(2, SongService.m_GetProgSongCount());
	}

	/**
	 * Song ids of the query's first page, in list order.
	 */
	private static List<Integer> ids(SongQuery query) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Object o : query.getOnePage(0))
			ids.add(((SongItem) o).getM_SongIndex());
		return ids;
	}

	/** A storage device mounted and removed reaches IMKSystem's listener and the engine's device list. */
	@Test
	public void storageEventsReachTheSystem() {
		startHome();
		File usb = new File(app.getCacheDir(), "usb0");
		usb.mkdirs();
		// A media-mounted broadcast for a plain directory under the cache; after 500 ms the path
		// must be a known storage path and, with SongSaveFirstPath appended, a device row in the
		// local DB.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
		run(500);
		assertTrue(paths().contains(usb.getPath()));
		assertTrue(devices().contains(usb.getPath() + IMKSystem.SongSaveFirstPath));

		// Removal must take the path out of both places again.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(usb)));
		run(500);
		assertFalse(paths().contains(usb.getPath()));
		assertFalse(devices().contains(usb.getPath() + IMKSystem.SongSaveFirstPath));
	}

	/** The platform library's demo screen watches the storage devices until it closes. */
	@Test
	public void storageDemoScreenWatchesUntilItCloses() {
		Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(app.getCacheDir()));
		// Not setup(): the screen's own 0 ms timer keeps the looper from settling after the layout pass.
		ActivityController<BelnoliaStandardTest> demo = Robolectric.buildActivity(BelnoliaStandardTest.class).create().start().resume();
		// Exactly one media-mounted receiver while the screen is resumed and none once it is
		// destroyed, so the screen registers on its way up and unregisters by destroy.
		assertEquals(1, shadowOf(app).getReceiversForIntent(mounted).size());
		demo.pause().stop().destroy();
		assertEquals(0, shadowOf(app).getReceiversForIntent(mounted).size());
	}

	private static List<String> paths() {
		List<String> paths = new ArrayList<String>();
		for (StorageInfo info : IMKSystem.m_BelnoliaStorageinfo)
			paths.add(info.path);
		return paths;
	}

	private static List<String> devices() {
		List<String> devs = new ArrayList<String>();
		// initDbQuery returns the row count n for query 40, and initDbQueryRecord loads rows 0 to
		// n before any getDbQueryString read; each read takes one row's device path.
		int n = MKLocalDB.initDbQuery(40, 0, "", 0);
		MKLocalDB.initDbQueryRecord(40, 0, n);
		for (int i = 0; i < n; i++)
			devs.add(MKLocalDB.getDbQueryString(40, MKQuery.QUERYDB_DEV_PATH, i));
		return devs;
	}

	/** A list screen's paging: setData with the first page, then notifyDataChanged with the next, as the song lists do. */
	@Test
	public void specialListShowsEachPage() {
		ActivityMain home = startHome();
		MKSpecialList list = new MKSpecialList(home);
		// The list is configured and then built by gernate before it gets a query and data.
		list.setColumnCount(2, true);
		list.setSizePerPage(9);
		list.setIconViewType(1);
		list.setListParam(R.dimen.px1135, R.dimen.px828);
		list.setTitle("歌曲名称", "操作");
		list.setTitleGaps(R.dimen.px50, R.dimen.px75);
		list.setColumnWidth(R.dimen.px888);
		list.gernate();
		SearchQuery all = new SearchQuery(home, null, "", 9, "");
		list.setQuery(all);
		List<CommonListEntity> rows = new ArrayList<CommonListEntity>();
		// This same rows list is later refilled in place by page and handed to notifyDataChanged.
		list.setData(rows);
		page(all, 0, rows);
		list.setTotalPage(all.GetPageCount());
		// List pages count from 1 while query pages count from 0, so query page 0 is list page 1.
		list.setCurrentPage(1);
		list.notifyDataChanged(rows);
		ListView view = ReflectionHelpers.getField(list, "listView");
		assertEquals(9, view.getAdapter().getCount());
		assertEquals("城市的星光", ((CommonListEntity) view.getAdapter().getItem(0)).getColStrings().get(0));

		// Query page 4 is list page 5: with 42 results at 9 per page, pages 0 to 3 hold 36 rows,
		// which leaves 6 here.
		page(all, 4, rows);
		list.setCurrentPage(5);
		list.notifyDataChanged(rows);
		assertEquals(42 - 36, view.getAdapter().getCount());
		assertEquals("梨园春色", ((CommonListEntity) view.getAdapter().getItem(1)).getColStrings().get(0));
		assertEquals("5", ReflectionHelpers.<android.widget.TextView>getField(list, "tv_currentPage").getText().toString());
	}

	private static void page(SearchQuery query, int page, List<CommonListEntity> rows) {
		// Clears rows and refills them with one single-column row per song of the query page,
		// keeping each song's data index.
		rows.clear();
		for (Object o : query.getOnePage(page)) {
			SongItem song = ((SearchItem) o).getM_SongItem();
			CommonListEntity row = new CommonListEntity();
			row.setColStrings(new ArrayList<String>(List.of(song.getM_SongName())));
			row.setDataIndex(song.getM_DataIndex());
			rows.add(row);
		}
	}
}
