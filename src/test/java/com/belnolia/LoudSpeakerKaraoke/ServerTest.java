/*
 * Drives the app's query classes against ContentServer once the home screen has started and the
 * login has finished. Each asynchronous query works in two steps: the first call returns null and
 * starts a request, the listener then gets a type code (10 on success), and the same call
 * afterwards returns the data. Replies collects those listener calls in order, and next and await
 * advance the app with run(50) until something arrives, giving up after 200 rounds. The tests
 * cover registration, paged lists, follow counts and the mapping of error codes to text.
 */
package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnolia.LoudSpeakerKaraoke.dataservice.ApplimitQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.BannerQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.NotifyQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.PayQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.RankQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.ShareSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UserInfoQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.AppLimit;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.domain.NotifyItem;
import com.belnolia.LoudSpeakerKaraoke.domain.RankItem;
import com.belnolia.LoudSpeakerKaraoke.domain.ShareSongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;
import com.belnolia.stub.server.ContentServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/** The app's own query classes against the stand-in content server, after the start has logged the box in. */
public class ServerTest extends AppTestBase {

	/** What a query reports to its listener: {type, object}. */
	static class Replies implements MyListener {
		/**
		 * A LinkedBlockingQueue can be added to from any thread and keeps replies in arrival
		 * order. Each entry is {type, object}, with object null for the one-argument callback.
		 */
		final LinkedBlockingQueue<Object[]> got = new LinkedBlockingQueue<Object[]>();

		public void onMsgNotify(int type) {
			got.add(new Object[] { type, null });
		}

		/**
		 * desc is dropped because the tests compare only the type and the object.
		 */
		public void onMsgNotify(int type, Object object, String desc) {
			got.add(new Object[] { type, object });
		}
	}

	/** Runs the app until the listener hears something, and gives {type, object}. */
	private Object[] next(Replies replies) {
		// Polls before running, so a reply that is already queued comes back without advancing the
		// app. 200 rounds of run(50) bound the wait, and after that the test fails with "no
		// reply".
		for (int i = 0; i < 200; i++) {
			Object[] r = replies.got.poll();
			if (r != null)
				return r;
			run(50);
		}
		throw new AssertionError("no reply");
	}

	/**
	 * Uses the same bounded pump as next, but for a condition. The final assertTrue checks again,
	 * so a timeout fails the test instead of returning silently.
	 */
	private void await(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			run(50);
		assertTrue(done.getAsBoolean());
	}

	private void startLoggedIn() {
		startHome();
		// Login completes after the start, so the tests wait on the static login status before
		// they use the id or the token.
		await(() -> UserUtil.m_LoginStatus == UserUtil.USER_LOGIN_STATUS_LOGIN_ED);
	}

	@Test
	public void startRegistersAndLogsInUnpaid() {
		startLoggedIn();
		// A new registration must get an id above 10003 and a 16-character token, and the request
		// log must show both the register call and the login call.
		assertTrue(UserUtil.m_UserId > 10003);
		assertEquals(16, UserUtil.m_Token.length());
		String seen = String.join("\n", ContentServer.requests());
		assertTrue(seen, seen.contains("m=User&a=register") && seen.contains("m=User&a=login"));

		// the start's app limit check has asked the server already
		AppLimit limit = new ApplimitQuery(app, null, "").getAppLimit("KK01");
		assertEquals(1, limit.getLimit());
		assertEquals(60000, limit.getTime());

		Replies replies = new Replies();
		PayQuery pay = new PayQuery(app, replies, "");
		// The first call is null and starts the fetch. After reply type 10, the same call returns
		// the pay info, with a cash amount of 15.00.
		assertNull(pay.getPayInfo(false));
		assertEquals(10, next(replies)[0]);
		assertEquals("15.00", pay.getPayInfo(false).getCashAmt());
	}

	@Test
	public void listsComeFromServerData() {
		startLoggedIn();
		Replies replies = new Replies();
		ShareSongQuery classics = new ShareSongQuery(app, replies, ShareSongQuery.SHARESONG_CLASSICAL, "", 9, 0, 0, 0, "");
		// Paged lists follow the same pattern: getOnePage(0) stays null until type 10 arrives. The
		// share indices must then come back as 2 and then 1.
		assertNull(classics.getOnePage(0));
		assertEquals(10, next(replies)[0]);
		List<Integer> works = new ArrayList<Integer>();
		for (Object o : classics.getOnePage(0))
			works.add(((ShareSongItem) o).getM_ShareSongIndex());
		assertEquals(List.of(2, 1), works);

		// All four queries share one Replies. Each query is awaited before the next one starts, so
		// each next() takes that query's own reply.
		RankQuery ranks = new RankQuery(app, replies, RankQuery.RANKQURE_TYPE_RANK_ING, 9, "");
		assertNull(ranks.getOnePage(0));
		assertEquals(10, next(replies)[0]);
		assertEquals("校园好声音", ((RankItem) ranks.getOnePage(0).get(0)).getM_RankName());

		NotifyQuery notices = new NotifyQuery(app, replies, NotifyQuery.NOTIFY_TYPE_MY, "", 9, "");
		assertNull(notices.getOnePage(0));
		assertEquals(10, next(replies)[0]);
		assertTrue(((NotifyItem) notices.getOnePage(0).get(0)).getM_Content().startsWith("欢迎来到K歌"));

		BannerQuery banners = new BannerQuery(app, replies, BannerQuery.BANNER_TYPE_KKCENTER, 30, "");
		// The result of this first call is ignored because it only starts the fetch. The second
		// call must return the eight tips in the order given.
		banners.getBanners();
		assertEquals(10, next(replies)[0]);
		List<String> tips = new ArrayList<String>();
		for (Banner b : banners.getBanners())
			tips.add(b.getM_Tip());
		assertEquals(List.of("最新上传", "排行榜", "正在进行的活动", "经典推荐", "热门作品", "随便听听", "等你合唱", "帮助"), tips);
	}

	@Test
	public void followAndUnfollowChangeFans() {
		startLoggedIn();
		Replies replies = new Replies();
		UserInfoQuery users = new UserInfoQuery(app, replies, "");
		// fans() fetches and waits each time, so every count is read fresh after the follow or
		// unfollow.
		assertEquals(0, fans(users, replies, 10002));
		users.m_Follow(10002);
		// List.of spreads the returned Object[] into its elements. This checks type 10 with object
		// 21 for a follow, and the unfollow below answers 22.
		assertEquals(List.of(10, 21), List.of(next(replies)));
		assertEquals(1, fans(users, replies, 10002));
		users.m_Unfollow(10002);
		assertEquals(List.of(10, 22), List.of(next(replies)));
		assertEquals(0, fans(users, replies, 10002));
	}

	private int fans(UserInfoQuery users, Replies replies, int userId) {
		// The two-argument form, with 1 as its second argument, starts the request. After type 10,
		// the one-argument form returns the stored count.
		users.m_GetFans(userId, 1);
		assertEquals(10, next(replies)[0]);
		return users.m_GetFans(userId);
	}

	/** A wrong token and an unknown id come back as error codes, which the app turns into text. */
	@Test
	public void badRequestsComeBackAsErrors() {
		startLoggedIn();
		Replies replies = new Replies();
		UserInfoQuery users = new UserInfoQuery(app, replies, "");
		// Following the unknown id 99999 answers with type 1 and an error code as the object,
		// which GetErrorString turns into the user-missing text.
		users.m_Follow(99999);
		Object[] unknown = next(replies);
		assertEquals(1, unknown[0]);
		assertEquals("用户不存在或密码错误", UrlControl.GetErrorString(unknown[1].toString()));

		// After the static token is overwritten with a fixed 16-character value, following 10002
		// comes back as type 1, mapped to the please-login text.
		UserUtil.m_Token = "0123456789abcdef";
		users.m_Follow(10002);
		Object[] wrong = next(replies);
		assertEquals(1, wrong[0]);
		assertEquals("请先登录", UrlControl.GetErrorString(wrong[1].toString()));
	}
}
