/*
 * Drives the cared-for person, warning, rating and system-message screens under Robolectric
 * against a stub server, checking each screen's views, toasts and dialogs, the preferences they
 * leave behind, and which scheme the app used per host. Most tests log in a fresh account and link
 * persons straight through the stub API before opening a screen, so only the screen under test is
 * exercised through the UI. Results are then cross-checked by posting to the same endpoints the
 * app uses.
 */
package com.example.yuewuyou;

import static com.example.yuewuyou.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.example.yuewuyou.util.SharedPreferencesUtils;

import java.time.LocalDate;
import java.time.Period;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8: cared-for persons (list, add by ID card, default, unbind, detail), warnings with rating, system messages. */
@RunWith(RobolectricTestRunner.class)
public class GuardianTest {
	/**
	 * The test's own direct posts use these plain http bases, while the scheme assertions below
	 * check separately what the app itself sent.
	 */
	static final String CARE = "http://app.example/ywy-app-manager/service/", PUSH = "http://www.app-server.example/ywy-app-manager/appPush/";
	/** A directory person whose height and weight are not recorded. */
	static final String SUN = "120101195503030022";

	@BeforeClass
	public static void server() {
		// Runs once per class so every test shares one running stub server.
		StubServer.ensureUp();
	}

	/**
	 * An absent key reads as the empty string, which the non-empty waits below rely on.
	 */
	static String pref(String key) { return SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), key, ""); }

	/** Set-up only (the search screen has its own test): links a directory person to the logged-in account. */
	static int addDirect(String card) throws Exception {
		// The directory lookup by card number yields the person's id, which the add call then
		// links with relation code 1; the id is returned for later unbind or detail calls.
		int id = new JSONObject(post(CARE + "searchCareCustomerInfo.htm", "cardNo=" + card)).getJSONObject("customerInfo").getInt("id");
		post(CARE + "addCareCustomer.htm", "cusId=" + id + "&relate=1");
		return id;
	}

	/** No progress spinner (or other dialog) is left showing. */
	static boolean noDialogShown() {
		// Also true when no dialog was ever shown, so it only proves that nothing is still
		// visible.
		return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
	}

	/** Row i of a list once its adapter holds count items; XListViews have a header row first. */
	static View row(ListView lv, int i, int count) {
		// Header rows sit before the adapter's items, so child indexes are shifted by this count.
		int head = lv.getHeaderViewsCount();
		// Waiting for at least min(count, 3) laid-out item views ensures the requested child
		// exists; with count 0 only the header is required.
		waitFor(() -> rows(lv) == count && lv.getChildCount() >= head + Math.min(count, 3));
		// Converts an adapter position to a child index, e.g. head 1, i 0, first visible 0 gives
		// child 1.
		return lv.getChildAt(i + head - lv.getFirstVisiblePosition());
	}

	static void search(SearchGuardianActivity s, String card) { type(s, R.id.search_guardian_content, card); click(s, R.id.seach_guardian_search); }

	static void pickFirstRelation(SearchGuardianActivity s) {
		click(s, R.id.pil_relation);
		// Confirming without scrolling accepts the picker's first entry, which the test expects to
		// be 子女.
		popup().getContentView().findViewById(R.id.single_sure).performClick();
	}

	@Test
	public void addByCardThenListSetDefaultAndUnbind() {
		Robolectric.setupActivity(StartActivity.class);
		// Waits until the start screen has stored a non-empty relate value before the account logs
		// in.
		waitFor(() -> !pref("relate").isEmpty());
		NewMainActivity m = loggedIn(newAccount(PWD));
		click(m, R.id.index_pupil_layout);
		// Built from the intent the main screen started, so the screen receives the same extras as
		// in the app.
		ActivityController<GuardianActivity> c = Robolectric.buildActivity(GuardianActivity.class, nextStarted(m)).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.guard_lv);
		String[][] persons = { { ZHANG, "张桂兰" }, { LI, "李建国" } };
		// Each pass adds one person through search, so after pass i the list must hold i + 1 rows.
		for (int i = 0; i < persons.length; i++) {
			click(c.get(), R.id.add);
			SearchGuardianActivity s = launch(nextStarted(c.get()));
			search(s, persons[i][0]);
			waitFor(() -> !text(s, R.id.pil_name).isEmpty());
			assertEquals("https", StubServer.scheme("app.example/ywy-app-manager/service/searchCareCustomerInfo.htm"));
			assertEquals(persons[i][1], text(s, R.id.pil_name));
			pickFirstRelation(s);
			assertEquals("子女", text(s, R.id.pil_relation));
			click(s, R.id.search_guardian_add);
			waitFor(s::isFinishing);
			assertEquals("添加成功", toast());
			// Pausing and resuming makes the list screen reload, which is what shows the newly
			// added person.
			c.pause().resume();
			assertEquals(persons[i][1], text(row(lv, i, i + 1), R.id.gr_name));
			assertEquals("https", StubServer.scheme("api.example/ywy-app-manager/service/getCareCustomer.htm"));
		}
		View zhang = lv.getChildAt(0), li = lv.getChildAt(1);
		assertEquals("[子女] 兰 158.0", text(zhang, R.id.gr_relation) + " " + text(zhang, R.id.gr_img) + " " + text(zhang, R.id.gr_height));
		// Age is derived from the birth date at run time, e.g. born 1946-03-12 and checked in a
		// year before that day gives one less than the year difference.
		assertEquals(String.valueOf(Period.between(LocalDate.of(1946, 3, 12), LocalDate.now()).getYears()), text(zhang, R.id.gr_age));
		// Only the first person added carries the default marker.
		assertTrue(zhang.findViewById(R.id.gr_default).isShown() && !li.findViewById(R.id.gr_default).isShown());

		// Menu item 0 on the second row sets it as default; the marker must then move and the card
		// number is stored.
		swipeMenu(lv, li, 0, "设为默认");
		waitFor(() -> "修改成功".equals(toast()));
		waitFor(() -> lv.getChildAt(1).findViewById(R.id.gr_default).isShown() && !lv.getChildAt(0).findViewById(R.id.gr_default).isShown());
		assertEquals(LI, pref("changeDefaultCardNo"));

		swipeMenu(lv, lv.getChildAt(0), 1, "删除");
		// answerDialog returns the dialog as title|message and confirms it.
		assertEquals("提示|您确定要解除被监护人绑定吗", answerDialog());
		assertEquals("李建国", text(row(lv, 0, 1), R.id.gr_name));
		// Unbinding leaves reportRefresh set to true.
		assertEquals("true", pref("reportRefresh"));
		// DOTALL lets the pattern span lines; the lookahead at the start rejects the reply if the
		// unbound name appears anywhere in it.
		assertTrue(post(CARE + "getCareCustomer.htm", "").matches("(?s)(?!.*张桂兰).*李建国.*"));
	}

	@Test
	public void listLoadsOnceShowsAPersonWithoutHeightAndEmptiesWhenNoPersonIsLeft() throws Exception {
		loggedIn(newAccount(PWD));
		int id = addDirect(SUN);
		// The guard flag set to true is what makes the list load on start and again on resume.
		SharedPreferencesUtils.setParam(ctx(), "guard", "true"); // as after adding a person on the watch screen
		ActivityController<GuardianActivity> c = Robolectric.buildActivity(GuardianActivity.class).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.guard_lv);
		View sun = row(lv, 0, 1);
		waitFor(GuardianTest::noDialogShown);
		// A person with no recorded height or weight shows 0.0 for both.
		assertEquals("孙淑珍 0.0 0.0", text(sun, R.id.gr_name) + " " + text(sun, R.id.gr_height) + " " + text(sun, R.id.gr_weight));

		post(CARE + "deleteCareCustomer.htm", "cusId=" + id); // unbound on another phone of the account
		SharedPreferencesUtils.setParam(ctx(), "guard", "true");
		c.pause().resume();
		// Once the server has no person left, the list must empty and no spinner may be left
		// showing.
		waitFor(() -> lv.getChildCount() == 0 && noDialogShown());
	}

	@Test
	public void addRefusesWithoutSearchOrRelationAndUnknownOrKnownCards() throws Exception {
		loggedIn(newAccount(PWD));
		addDirect(ZHANG);
		SearchGuardianActivity s = Robolectric.setupActivity(SearchGuardianActivity.class);
		click(s, R.id.search_guardian_add);
		assertEquals("没有搜索到该被监护人，无法添加", toast());
		search(s, "110101190001010000");
		assertEquals("很抱歉，操作失败|未找到该被监护人信息", answerDialog());
		search(s, ZHANG);
		waitFor(() -> !text(s, R.id.pil_name).isEmpty());
		click(s, R.id.search_guardian_add);
		assertEquals("请选择关系", toast());
		pickFirstRelation(s);
		click(s, R.id.search_guardian_add);
		assertEquals("很抱歉，操作失败|您已添加过该被监护人", answerDialog());
	}

	@Test
	public void personDetailShowsDataAndLastWarningsThatOpen() throws Exception {
		loggedIn(newAccount(PWD));
		addDirect(ZHANG);
		GuardianActivity g = Robolectric.setupActivity(GuardianActivity.class);
		ListView lv = (ListView) g.findViewById(R.id.guard_lv);
		lv.performItemClick(row(lv, 0, 1), 0, 0);
		PupilActivity p = launch(nextStarted(g));
		// The detail screen fills its fields asynchronously, so the name is waited for before the
		// other fields are read.
		waitFor(() -> text(p, R.id.pil_name).equals("张桂兰"));
		assertEquals("女 子女 " + ZHANG + " 860000000000101", text(p, R.id.pil_gender) + " " + text(p, R.id.pil_relation) + " "
				+ text(p, R.id.pil_peopleNumber) + " " + text(p, R.id.pil_equipment));
		// The age field starts with the birth date followed by 、.
		assertTrue(text(p, R.id.pil_age).startsWith("1946-03-12、"));
		// The detail list is expected to hold this person's last three warnings.
		View first = row((ListView) p.findViewById(R.id.pupil_health_list), 0, 3);
		assertEquals("心率异常", text(first, R.id.home_notify_item_name));
		click(p, R.id.pupil_info_arrow);
		// The arrow collapses the information panel.
		assertEquals(View.GONE, p.findViewById(R.id.pupil_info).getVisibility());
		first.findViewById(R.id.home_container).performClick();
		NotifyDetailActivity d = launch(nextStarted(p));
		waitFor(() -> text(d, R.id.notify_detail_title).equals("心率异常"));
	}

	@Test
	public void warningListMarksReadOpensDetailAndRates() throws Exception {
		NewMainActivity m = loggedIn(newAccount(PWD));
		addDirect(ZHANG);
		click(m, R.id.notice_more);
		ActivityController<NotifyActivity> c = Robolectric.buildActivity(NotifyActivity.class, nextStarted(m)).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.notify_listview);
		View first = row(lv, 0, 5);
		assertEquals("https", StubServer.scheme("www.app-server.example/ywy-app-manager/appPush/selectAll.htm"));
		assertEquals("心率异常", text(first, R.id.home_notify_item_name));
		// A new warning shows its unread marker until it is opened.
		assertTrue(first.findViewById(R.id.home_notify_item_read).isShown());
		first.findViewById(R.id.home_container).performClick();
		Intent open = nextStarted(c.get());
		// The warning's id is kept so the stored rating can be read back from the server.
		int id = open.getIntExtra("id", 0);

		ActivityController<NotifyDetailActivity> dc = Robolectric.buildActivity(NotifyDetailActivity.class, open).setup();
		waitFor(() -> text(dc.get(), R.id.notify_detail_title).equals("心率异常"));
		assertTrue(text(dc.get(), R.id.notify_detail_content).startsWith("监测到心率118次/分钟"));
		click(dc.get(), R.id.comment_sure);
		CommentActivity rate = launch(nextStarted(dc.get()));
		// Tapping no-help records 0, then the three stars give 4, 3 and 5, which with the text
		// form the stored comment 0 4 3 5 提醒很及时.
		for (int star : new int[] { R.id.comment_no_help, R.id.comment_betimes04, R.id.comment_accuracy03, R.id.comment_worth05 }) {
			click(rate, star);
		}
		type(rate, R.id.comment_content, "提醒很及时");
		click(rate, R.id.comment_sure);
		waitFor(rate::isFinishing);
		assertEquals("https", StubServer.scheme("www.api.example/ywy-app-manager/appPush/insertPush.htm"));
		assertEquals("提交成功", toast());
		dc.pause().resume();
		// After a submitted rating the detail screen leaves the comment preference at false.
		assertEquals("false", pref("comment"));
		assertEquals("0 4 3 5 提醒很及时", new JSONObject(post(PUSH + "selectDetails.htm", "id=" + id)).getJSONObject("data").getString("comment"));

		c.pause().resume();
		// After a reload only the opened warning loses its unread marker; the second keeps it.
		waitFor(() -> !row(lv, 0, 5).findViewById(R.id.home_notify_item_read).isShown());
		assertTrue(row(lv, 1, 5).findViewById(R.id.home_notify_item_read).isShown());
	}

	@Test
	public void warningListOpenedAfterAReadLoadsOnce() throws Exception {
		loggedIn(newAccount(PWD));
		addDirect(ZHANG);
		// With readAppPush already true, opening the list must still fetch it exactly once.
		SharedPreferencesUtils.setParam(ctx(), "readAppPush", "true"); // a warning read from this list before the phone was turned
		String url = "https://www.app-server.example/ywy-app-manager/appPush/selectAll.htm";
		long before = StubServer.calls(url);
		ListView lv = (ListView) Robolectric.setupActivity(NotifyActivity.class).findViewById(R.id.notify_listview);
		row(lv, 0, 5);
		waitFor(GuardianTest::noDialogShown);
		assertEquals(before + 1, StubServer.calls(url));
		assertEquals(5, rows(lv));
	}

	@Test
	public void ratingLeftWhileItIsSentShowsNoDialog() throws Exception {
		loggedIn(newAccount(PWD));
		addDirect(ZHANG);
		int id = new JSONObject(post(PUSH + "selectAll.htm", "currentPage=1")).getJSONArray("data").getJSONObject(0).getInt("id");
		// The rating already exists on the server before this screen submits its own.
		post(PUSH + "insertPush.htm", "pushId=" + id + "&helpful=1&timelyScore=5&accuracyScore=5&valueScore=5&comment=ok"); // rated on another phone
		String url = "https://www.api.example/ywy-app-manager/appPush/insertPush.htm";
		long before = StubServer.calls(url);
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("id", id)).setup().get();
		for (int star : new int[] { R.id.comment_betimes03, R.id.comment_accuracy03, R.id.comment_worth03 }) {
			click(a, star);
		}
		type(a, R.id.comment_content, "很准");
		click(a, R.id.comment_sure);
		// Cancelling the spinner and leaving with back means the reply arrives after the screen is
		// closed.
		ShadowDialog.getLatestDialog().cancel();
		click(a, R.id.comment_back);
		waitFor(() -> StubServer.calls(url) > before);
		// About thirty idle rounds of 30 ms each give the late reply time to try showing a dialog;
		// none may appear.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(noDialogShown());
			Thread.sleep(30);
		}
	}

	@Test
	public void warningListLoadsTheNextPageOfTen() throws Exception {
		loggedIn(newAccount(PWD));
		for (String card : new String[] { ZHANG, LI, WANG }) {
			addDirect(card);
		}
		int total = new JSONObject(post(PUSH + "selectAll.htm", "currentPage=1")).getInt("total");
		// Two pages are only reachable when the three persons have more than ten warnings.
		assertTrue("the readings data needs more than 10 warnings for these persons", total > 10);
		ListView lv = (ListView) Robolectric.setupActivity(NotifyActivity.class).findViewById(R.id.notify_listview);
		row(lv, 0, 10);
		// The adapter's last view is clicked to load the next page, after which the list must hold
		// all total rows.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		row(lv, 0, total);
	}

	@Test
	public void ratingNeedsThreeScoresACommentAndNoEmoji() throws Exception {
		loggedIn(newAccount(PWD));
		addDirect(ZHANG);
		int id = new JSONObject(post(PUSH + "selectAll.htm", "currentPage=1")).getJSONArray("data").getJSONObject(0).getInt("id");
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("id", id)).setup().get();
		// A 0 means no tap on that pass, so pass 0 taps nothing, passes 1 to 3 add one score each,
		// and pass 4 adds nothing new.
		int[] taps = { 0, R.id.comment_betimes02, R.id.comment_accuracy02, R.id.comment_worth02, 0 };
		String[] refusals = { "请选择及时性评分等级", "请选择准确性评分等级", "请选择价值评分等级", "请输入评价内容", "评价内容不能输入表情或其他特殊字符" };
		for (int i = 0; i < taps.length; i++) {
			if (taps[i] != 0) {
				click(a, taps[i]);
			}
			// Passes 0 to 3 leave the text empty; pass 4 types text ending in an emoji, given as a
			// surrogate pair.
			type(a, R.id.comment_content, i < 4 ? "" : "很好\uD83D\uDE00");
			click(a, R.id.comment_sure);
			assertEquals(refusals[i], toast());
		}
		// Every refusal keeps the screen open, and nothing is stored on the server.
		assertTrue(!a.isFinishing() && new JSONObject(post(PUSH + "selectDetails.htm", "id=" + id)).getJSONObject("data").getString("comment").isEmpty());
	}

	@Test
	public void systemMessagesListThenDeleteAll() throws Exception {
		NewMainActivity m = loggedIn(newAccount(PWD));
		addDirect(ZHANG);
		click(m, R.id.mine_layout);
		click(m, R.id.system_remind_layout);
		SystemMessageActivity s = launch(nextStarted(m));
		ListView lv = (ListView) s.findViewById(R.id.system_listview);
		JSONArray data = new JSONObject(post("http://www.health-service.example/ywy-app-manager/appEquipment/getRemindHistory.htm",
				"appUserId=" + pref("id"))).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			View r = row(lv, i, data.length());
			JSONObject d = data.getJSONObject(i);
			// Each row reads 系统消息 when mid is 0, else 吃药提醒, then td, a space, time and the
			// reminder text.
			assertEquals((d.getInt("mid") == 0 ? "系统消息" : "吃药提醒") + d.getString("td") + " " + d.getString("time") + d.getString("reminderContent"),
					text(r, R.id.tv_mid) + text(r, R.id.tv_time) + text(r, R.id.tv_content));
			// The date header shows on the first row and wherever ytd differs from the previous
			// row's.
			assertEquals(i == 0 || !d.getString("ytd").equals(data.getJSONObject(i - 1).getString("ytd")), r.findViewById(R.id.tv_date).isShown());
		}
		click(s, R.id.system_message_delete);
		assertEquals("提示|删除全部已显示消息", answerDialog());
		// With count 0 this only waits for the list to empty.
		row(lv, 0, 0);
		click(s, R.id.system_message_delete);
		answerDialog();
		// A second delete on an empty list answers with a toast instead of deleting.
		waitFor(() -> "没有可删除的消息".equals(toast()));
	}
}
