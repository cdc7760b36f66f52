/*
 * Drives the community screens end to end. Each test writes a device account file, starts the app
 * through the launcher, clicks a home tile, and follows the activity start that the click
 * requested. It then checks visible texts, toasts, popups and the extras of the next activity
 * started. Before the class runs, an extended copy of the stub server data is written to a temp
 * file and named in the stub.data system property, which is cleared afterwards. The helpers walk
 * view trees depth first, and every action is followed by run() so that the main looper and the
 * app's threads can deliver replies before anything is checked.
 */
package com.belnolia.LoudSpeakerKaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.util.MD5;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Community screens reached from the K-center and My-zone tiles, on a 1920x1080 TV screen. */
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class CommunityTest extends AppTestBase {

	/** The shipped data plus notices and more works. */
	@BeforeClass
	public static void communityData() throws Exception {
		// The path is relative, so it resolves against the working directory, which must be the
		// project directory.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server-data.json").toPath()), StandardCharsets.UTF_8));
		// Adds five works, share indexes 7 to 11, all by user 10002; the scores are 60+i, giving
		// 67 to 71, and the ages are 107 to 111 days.
		for (int i = 7; i <= 11; i++)
			data.getJSONArray("works").put(new JSONObject().put("shareSongIndex", i).put("songIndex", 10002).put("userId", 10002)
					.put("score", 60 + i).put("daysAgo", 100 + i));
		// Adds three notices for user 10001 (a flower, a follow and a comment) with notifyType 2,
		// 9 and 3.
		data.getJSONArray("notices").put(notice(2, 1, 10003, 3, "Mia 给你的《城市的星光》送了一朵鲜花"))
				.put(notice(9, 0, 10002, 4, "阿杰 关注了你")).put(notice(3, 4, 10002, 5, "阿杰 评论了你的《等一场雨》"));
		// The data goes to a fresh temp file, so the shipped data file is left as it is.
		File file = File.createTempFile("community", ".json");
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("stub.data", file.getPath());
	}

	@AfterClass
	public static void shippedData() {
		// Clears the property so that it does not outlive this class in the same JVM.
		System.clearProperty("stub.data");
	}

	/** A fresh process: no home screen and no account left by an earlier test. */
	private static JSONObject notice(int type, int owner, int from, int daysAgo, String content) throws Exception {
		// Every notice goes to user 10001; owner, sender, type and age in days vary with each
		// call.
		return new JSONObject().put("userId", 10001).put("notifyType", type).put("owner", owner).put("fromUserId", from)
				.put("daysAgo", daysAgo).put("content", content);
	}

	/** The device account is the given user (as after a phone synced its account). */
	protected void signIn(int uid, String pwd) throws Exception {
		// The file holds the user id on its first line and the hex MD5 of the password on its
		// second, each line ending in a newline.
		File dir = new File(app.getFilesDir().getParent(), "Android");
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, ".user3"));
		w.write(uid + "\n" + MD5.md5string(pwd) + "\n");
		w.close();
	}

	/** Clicks the tile with the given banner action on a home tab grid once the banners came. */
	protected void tile(ActivityMain home, int gridId, int action) {
		// Banners arrive after the home screen shows, so the grid is polled up to 100 times with
		// 200 ms of run between polls (about 20 s) before the test fails.
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(gridId);
		for (int t = 0; t < 100; t++) {
			for (int i = 0; i < grid.getAdapter().getCount(); i++)
				if (((Banner) grid.getAdapter().getItem(i)).getAction() == action) {
					// The child at index i is passed as the clicked view, which matches position i
					// only while the grid's first child is its first item.
					grid.performItemClick(grid.getChildAt(i), i, i);
					return;
				}
			run(200);
		}
		throw new AssertionError("no tile " + action);
	}

	/** Home, then the tile, then the screen it opens with its data loaded. */
	protected <T extends Activity> T open(int uid, String pwd, int gridId, int action, Class<T> type) throws Exception {
		// The account is written before startHome, so the app start that follows sees it.
		signIn(uid, pwd);
		ActivityMain home = startHome();
		tile(home, gridId, action);
		T screen = next(home, type);
		// Three seconds of run let the screen fetch and show its data before the caller reads it.
		run(3000);
		return screen;
	}

	/** Visible text of a view tree, in order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// An invisible or gone view hides its whole subtree, so nothing below it is collected.
		if (v.getVisibility() != View.VISIBLE)
			return out;
		// Empty texts are skipped; a parent's text comes before its children's texts, in child
		// order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	protected static ListView listOf(View v) {
		// Returns the first ListView found depth first, or null if the tree has none.
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = listOf(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	protected void clickRow(View list, int row) {
		ListView l = listOf(list);
		// row is an adapter position; subtracting the first visible position turns it into a child
		// index, so row 3 with first visible position 2 clicks child 1.
		l.performItemClick(l.getChildAt(row - l.getFirstVisiblePosition()), row, row);
		run(500);
	}

	protected void popup(int buttonId) {
		// Takes the popup the app showed last, so the row click before this call must have opened
		// it.
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		p.getContentView().findViewById(buttonId).performClick();
		run(3000);
	}

	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Joins all visible texts of the latest toast's view, or gives an empty string when no
		// toast was shown.
		return t == null ? "" : String.join("", texts(t.getView()));
	}

	protected static Intent started(Activity from, Class<?> type) {
		Intent i;
		// Starts that do not match are taken off the queue and are lost to later checks.
		while ((i = shadowOf(from).getNextStartedActivity()) != null)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
				return i;
		throw new AssertionError("no start of " + type.getSimpleName());
	}

	/** Clicks the last clickable picture under the view: the "next page" arrow of a list. */
	protected void nextPage(View root) {
		List<View> arrows = new ArrayList<View>();
		clickables(root, arrows);
		// Takes the last clickable ImageView in depth-first order, so the arrow must come after
		// every other clickable picture in the tree.
		arrows.get(arrows.size() - 1).performClick();
		run(3000);
	}

	private static void clickables(View v, List<View> out) {
		if (v instanceof android.widget.ImageView && v.hasOnClickListeners())
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				clickables(((ViewGroup) v).getChildAt(i), out);
	}

	/** Clicks the grid cell of the given position (cells carry their position as tag). */
	protected static boolean clickCell(View v, int position) {
		// The position is boxed and compared with the tag, so a tag of any other type never
		// matches; the first match that has a click listener is clicked, and its result is
		// returned.
		if (Integer.valueOf(position).equals(v.getTag()) && v.hasOnClickListeners())
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickCell(((ViewGroup) v).getChildAt(i), position))
					return true;
		return false;
	}

	protected static String extra(Intent i, String label) {
		return i.getStringExtra(label);
	}

	protected static List<String> screenTexts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	@Test
	public void newestUploadsPageByPageAndPlayInKkPlayer() throws Exception {
		// Tile action 201 on the K-center grid opens the newest uploads.
		ActivityNewestUpload screen = open(10001, "alice-pwd", R.id.kkcenter_index_gridview, 201, ActivityNewestUpload.class);
		View list = screen.findViewById(R.id.specialList);
		List<String> page1 = texts(list);
		assertTrue(page1.toString(), page1.containsAll(Arrays.asList("追梦少年", "Mia", "90", "白色的信", "阿杰", "69")));
		// The last three visible texts are the pager: current page, slash, page count.
		assertEquals(Arrays.asList("1", "/", "2"), page1.subList(page1.size() - 3, page1.size()));
		nextPage(list);
		List<String> page2 = texts(list);
		// The second page has the added works, such as the one scored 71, and none of the first
		// page's titles.
		assertTrue(page2.toString(), page2.containsAll(Arrays.asList("海边的风", "71", "2", "/")));
		assertFalse(page2.contains("追梦少年"));
		clickRow(list, 0);
		Intent play = started(screen, ActivityPlayerKK.class);
		// Row 0 of page 2 plays share index 10, and its file URL travels in the extras.
		assertEquals("10", extra(play, "MK_MSG_CUR_PLAYSHAREINDEX"));
		assertEquals("http://cdn.example/files/rec/10.mp3", extra(play, "MK_MSG_CUR_SONGPATH"));
	}

	@Test
	public void classicRecommendShowsClassicWorksAndPlays() throws Exception {
		ActivityClassicRecommend screen = open(10001, "alice-pwd", R.id.kkcenter_index_gridview, 204, ActivityClassicRecommend.class);
		assertTrue(screenTexts(screen).containsAll(Arrays.asList("共2首", "晚风", "Mia", "城市的星光", "小雨")));
		// The cell tagged 1 plays share index 1.
		assertTrue(clickCell(screen.findViewById(R.id.fixedGridView), 1));
		assertEquals("1", extra(started(screen, ActivityPlayerKK.class), "MK_MSG_CUR_PLAYSHAREINDEX"));
	}

	@Test
	public void chorusSingsTheOtherPartOfAWaitingDuet() throws Exception {
		ActivityChorus screen = open(10001, "alice-pwd", R.id.kkcenter_index_gridview, 17, ActivityChorus.class);
		assertTrue(screenTexts(screen).containsAll(Arrays.asList("共1首", "追梦少年", "Mia")));
		clickRow(screen.findViewById(R.id.specialList), 0);
		Intent sing = started(screen, ActivityPlayer.class);
		// A waiting duet opens the singing player rather than the KK player, in together mode,
		// with the duet's share index.
		assertEquals("together", extra(sing, "MK_MSG_CUR_PLAYTYPE"));
		assertEquals("5", extra(sing, "MK_MSG_CUR_PLAYSHAREINDEX"));
	}

	@Test
	public void myWorksPlayAndDelete() throws Exception {
		ActivityMyWork screen = open(10001, "alice-pwd", R.id.myspace_banner_gridview, 101, ActivityMyWork.class);
		View list = screen.findViewById(R.id.specialList);
		assertTrue(screenTexts(screen).containsAll(Arrays.asList("共2首", "等一场雨", "城市的星光")));
		clickRow(list, 0);
		// btn1 of the row's popup plays the work; btn2 below deletes it, after which the count
		// drops from 2 to 1.
		popup(R.id.btn1);
		assertEquals("4", extra(started(screen, ActivityPlayerKK.class), "MK_MSG_CUR_PLAYSHAREINDEX"));
		clickRow(list, 0);
		popup(R.id.btn2);
		assertEquals("删除成功", toast());
		assertTrue(screenTexts(screen).contains("共1首"));
		assertFalse(screenTexts(screen).contains("等一场雨"));
	}

	@Test
	public void myCollectPlayAndUncollect() throws Exception {
		ActivityMyCollect screen = open(10001, "alice-pwd", R.id.myspace_banner_gridview, 105, ActivityMyCollect.class);
		View list = screen.findViewById(R.id.specialList);
		assertTrue(screenTexts(screen).containsAll(Arrays.asList("共1首", "晚风", "Mia")));
		clickRow(list, 0);
		popup(R.id.btn1);
		assertEquals("2", extra(started(screen, ActivityPlayerKK.class), "MK_MSG_CUR_PLAYSHAREINDEX"));
		clickRow(list, 0);
		popup(R.id.btn2);
		// The collected texts are the failure message, so a failure shows what was on screen.
		assertFalse(screenTexts(screen).toString(), screenTexts(screen).contains("晚风"));
	}

	@Test
	public void noticesPlayShowQrOpenSenderAndClear() throws Exception {
		ActivityMyNotice screen = open(10001, "alice-pwd", R.id.myspace_banner_gridview, 103, ActivityMyNotice.class);
		assertTrue(screenTexts(screen).containsAll(Arrays.asList("4", "Mia 给你的《城市的星光》送了一朵鲜花", "阿杰 关注了你", "系统维护将于周日凌晨进行")));
		ListView notices = (ListView) screen.findViewById(R.id.myspace_notice_list);
		// Rows 1 to 3 are the three notices added in communityData, in the order they were added.
		clickRow(notices, 1); // flower: plays the work
		run(2000);
		assertEquals("1", extra(started(screen, ActivityPlayerKK.class), "MK_MSG_CUR_PLAYSHAREINDEX"));
		clickRow(notices, 2); // follow: the sender's page
		// The follow notice opens the sender's page and passes the sender id 10002 as a long
		// extra.
		assertEquals(10002L, started(screen, ActivityWorks.class).getLongExtra("userId", 0));
		clickRow(notices, 3); // comment: QR of the comment page
		PopupWindow qr = shadowOf(app).getLatestPopupWindow();
		assertTrue(qr.isShowing());
		// The comment notice shows a QR popup instead of starting an activity.
		assertTrue(texts(qr.getContentView()).contains("“扫一扫” 查看评论"));
		qr.dismiss();
		screen.findViewById(R.id.myspace_notice_clear).performClick();
		run(3000);
		// After clearing, only the empty-list text remains.
		assertTrue(screenTexts(screen).toString(), screenTexts(screen).contains("暂无通知"));
	}

	@Test
	public void noticeBannerPhoneFormSendsANumberAndRefusesNone() throws Exception {
		ActivityMyNotice notices = open(10001, "alice-pwd", R.id.myspace_banner_gridview, 103, ActivityMyNotice.class);
		ListView banners = (ListView) notices.findViewById(R.id.ad_listview);
		clickRow(banners, 0);
		ActivityDescribe form = next(notices, ActivityDescribe.class);
		// Submitting with an empty number only shows a prompt toast.
		form.findViewById(R.id.phoneSubmit).performClick();
		run(1000);
		assertEquals("请填写手机号码", toast());
		((TextView) form.findViewById(R.id.phoneView)).setText("13800001111");
		form.findViewById(R.id.phoneSubmit).performClick();
		run(3000);
		// With a number filled in, the form sends it and the reply's success text shows as a
		// toast.
		assertEquals("操作成功", toast());
	}

	@Test
	public void phoneFormRefusedNumberEndsTheProgress() throws Exception {
		ActivityMyNotice notices = open(10001, "alice-pwd", R.id.myspace_banner_gridview, 103, ActivityMyNotice.class);
		clickRow(notices.findViewById(R.id.ad_listview), 0);
		ActivityDescribe form = next(notices, ActivityDescribe.class);
		((TextView) form.findViewById(R.id.phoneView)).setText("1380");
		form.findViewById(R.id.phoneSubmit).performClick();
		run(3000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void followedUserPageShowsThatUserFollowsAndDuets() throws Exception {
		// Tile 104 on the My-zone grid is the followed-users list, here with one user.
		ActivityAttention mine = open(10001, "alice-pwd", R.id.myspace_banner_gridview, 104, ActivityAttention.class);
		assertTrue(screenTexts(mine).containsAll(Arrays.asList("我的关注", "1人", "Mia")));
		assertTrue(clickCell(mine.findViewById(R.id.fixedGridView), 0));
		ActivityWorks page = next(mine, ActivityWorks.class);
		run(3000);
		List<String> seen = screenTexts(page);
		assertTrue(seen.toString(), seen.containsAll(Arrays.asList("Mia", "晚风", "追梦少年")));
		// The page shows only that user's works; 小雨's works are absent.
		assertFalse(seen.contains("小雨"));
		TextView follow = (TextView) page.findViewById(R.id.subscribe);
		String following = follow.getText().toString();
		follow.performClick();
		run(2000);
		// The page is reopened from the attention grid so the follow button's text is read afresh;
		// it must differ from the text before the click.
		assertTrue(clickCell(mine.findViewById(R.id.fixedGridView), 0));
		ActivityWorks again = next(mine, ActivityWorks.class);
		run(3000);
		assertNotEquals(following, ((TextView) again.findViewById(R.id.subscribe)).getText().toString());
		// The duets that user started; joining one opens the singing player in together mode, as
		// on the chorus screen.
		again.findViewById(R.id.chorus_launched).performClick();
		ActivityChorusLaunched duets = next(again, ActivityChorusLaunched.class);
		run(3000);
		assertTrue(screenTexts(duets).containsAll(Arrays.asList("TA发起的合唱", "追梦少年")));
		clickRow(duets.findViewById(R.id.specialList), 0);
		Intent join = started(duets, ActivityPlayer.class);
		assertEquals("together", extra(join, "MK_MSG_CUR_PLAYTYPE"));
		assertEquals("5", extra(join, "MK_MSG_CUR_PLAYSHAREINDEX"));
		// The list of users that user follows, which includes 小雨.
		again.findViewById(R.id.his_attention).performClick();
		ActivityAttention hers = next(again, ActivityAttention.class);
		run(3000);
		assertTrue(screenTexts(hers).containsAll(Arrays.asList("小雨")));
	}

	@Test
	public void launchedDuetsOwnerPlaysAndDeletes() throws Exception {
		// Signed in as user 10003, who started the waiting duet with share index 5, so btn1 and
		// btn2 are offered for it.
		ActivityChorusLaunched screen = open(10003, "carol-pwd", R.id.myspace_banner_gridview, 102, ActivityChorusLaunched.class);
		View list = screen.findViewById(R.id.specialList);
		assertTrue(screenTexts(screen).containsAll(Arrays.asList("我发起的合唱", "共1首", "追梦少年")));
		clickRow(list, 0);
		popup(R.id.btn1);
		assertEquals("5", extra(started(screen, ActivityPlayerKK.class), "MK_MSG_CUR_PLAYSHAREINDEX"));
		clickRow(list, 0);
		popup(R.id.btn2);
		assertEquals("删除成功", toast());
		// With its only duet deleted, the list shows its empty text.
		assertTrue(screenTexts(screen).contains("暂无作品"));
	}

	@Test
	public void webBannerOpensItsPage() throws Exception {
		// No account file is written here; tile 301 opens a web view, and the URL it loaded last
		// is checked.
		ActivityMain home = startHome();
		tile(home, R.id.kkcenter_index_gridview, 301);
		ActivityWebView page = next(home, ActivityWebView.class);
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertEquals("http://cdn.example/files/page/help.html", shadowOf(web).getLastLoadedUrl());
	}

	/** My-zone card: my profile; on the TMall box the Taobao sign-in, which refuses here. */
	protected ActivityMyData profile(String channel) throws Exception {
		signIn(10001, "alice-pwd");
		ActivityMain home = startHome();
		// The channel is set after the home screen has loaded and before the card click; KK26 and
		// KK25 lead to different sign-in and pay paths in the tests below.
		MKConfig.setStringValue("ChannelNum", channel);
		home.findViewById(R.id.myspace_user_card).performClick();
		ActivityMyData me = next(home, ActivityMyData.class);
		run(3000);
		return me;
	}

	@Test
	public void profileTaobaoBindingRefusedAndCoinRulesWithWechatQr() throws Exception {
		ActivityMyData me = profile("KK26");
		List<String> seen = screenTexts(me);
		assertTrue(seen.toString(), seen.containsAll(Arrays.asList("小雨", "当前未绑定账号")));
		me.findViewById(R.id.profile_honor_tmalllogin).performClick();
		run(2000);
		assertTrue(toast(), toast().startsWith("登陆失败"));
		// The refused Taobao sign-in leaves the device account 10001 signed in.
		assertEquals(10001L, UserUtil.m_UserId);
		me.findViewById(R.id.profile_honor_coin).performClick();
		ActivityHonorCoinExplain coins = next(me, ActivityHonorCoinExplain.class);
		run(3000);
		seen = screenTexts(coins);
		assertTrue(seen.toString(), seen.containsAll(Arrays.asList("勋章说明", "金币说明", "歌王", "花魁", "1", "/", "2")));
		LinearLayout coinPage = (LinearLayout) coins.findViewById(R.id.coin_explain);
		// The coin page is made visible by hand because texts() skips hidden views.
		coinPage.setVisibility(View.VISIBLE);
		assertTrue(texts(coinPage).toString(), texts(coinPage).containsAll(Arrays.asList("如何获得金币", "金币的用途")));
		coins.findViewById(R.id.honor_coin_qr_code).performClick();
		PopupWindow qr = shadowOf(app).getLatestPopupWindow();
		assertTrue(qr.isShowing());
		assertTrue(texts(qr.getContentView()).contains("\"扫一扫\" 购买金币"));
	}

	@Test
	public void damaiPayGetsTheServersOrderAndStaysUnpaid() throws Exception {
		ActivityMyData me = profile("KK25");
		me.findViewById(R.id.profile_honor_coin).performClick();
		ActivityHonorCoinExplain coins = next(me, ActivityHonorCoinExplain.class);
		run(2000);
		coins.findViewById(R.id.honor_coin_qr_code).performClick();
		run(3000);
		// On this channel the QR button starts a pay activity for result instead of showing a
		// popup; its intent carries the amount and an order token beginning with the user id.
		Intent pay = shadowOf(coins).getNextStartedActivityForResult().intent;
		assertEquals("com.hiveview.pay.cashpay", pay.getAction());
		assertEquals("15.00", pay.getStringExtra("cashAmt"));
		assertTrue(pay.getStringExtra("token").startsWith("order-10001-"));
	}
}
