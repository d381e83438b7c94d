package com.example.yuewuyou;

import static com.example.yuewuyou.GuardianTest.ZHANG;
import static com.example.yuewuyou.GuardianTest.addDirect;
import static com.example.yuewuyou.GuardianTest.answerDialog;
import static com.example.yuewuyou.GuardianTest.click;
import static com.example.yuewuyou.GuardianTest.ctx;
import static com.example.yuewuyou.GuardianTest.loggedIn;
import static com.example.yuewuyou.GuardianTest.text;
import static com.example.yuewuyou.GuardianTest.toast;
import static com.example.yuewuyou.GuardianTest.type;
import static com.example.yuewuyou.TestSupport.launch;
import static com.example.yuewuyou.TestSupport.nextStarted;
import static com.example.yuewuyou.TestSupport.post;
import static com.example.yuewuyou.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.example.yuewuyou.util.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 8, jobs 4-5: warnings with their detail and rating, and the system messages. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
	static final String PUSH = "http://www.app-server.example/ywy-app-manager/appPush/";

	@BeforeClass
	public static void server() {
		StubServer.ensureUp();
	}

	/** The rows of an XListView (its header is row 0), once the adapter holds count items. */
	static View row(ListView lv, int i, int count) {
		waitFor(() -> lv.getAdapter() != null && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == count
				&& lv.getChildCount() >= Math.min(count, 3) + 1);
		return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
	}

	static JSONObject firstWarning() throws Exception {
		return new JSONObject(post(PUSH + "selectAll.htm", "currentPage=1")).getJSONArray("data").getJSONObject(0);
	}

	@Test
	public void warningListMarksReadOpensDetailAndRates() throws Exception {
		NewMainActivity m = loggedIn();
		addDirect(ZHANG);
		click(m, R.id.notice_more);
		ActivityController<NotifyActivity> c = Robolectric.buildActivity(NotifyActivity.class, nextStarted(m)).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.notify_listview);
		View first = row(lv, 0, 5);
		assertEquals("心率异常", text(first, R.id.home_notify_item_name));
		assertTrue(first.findViewById(R.id.home_notify_item_read).isShown());
		first.findViewById(R.id.home_container).performClick();
		Intent open = nextStarted(c.get());
		int id = open.getIntExtra("id", 0);
		assertEquals(firstWarning().getInt("id"), id);
		assertEquals("1", firstWarning().getString("readStatus"));

		ActivityController<NotifyDetailActivity> dc = Robolectric.buildActivity(NotifyDetailActivity.class, open).setup();
		NotifyDetailActivity d = dc.get();
		waitFor(() -> text(d, R.id.notify_detail_title).equals("心率异常"));
		assertTrue(text(d, R.id.notify_detail_content).startsWith("监测到心率118次/分钟"));
		click(d, R.id.comment_sure);
		CommentActivity rate = launch(nextStarted(d));
		click(rate, R.id.comment_no_help);
		click(rate, R.id.comment_betimes04);
		click(rate, R.id.comment_accuracy03);
		click(rate, R.id.comment_worth05);
		type(rate, R.id.comment_content, "提醒很及时");
		click(rate, R.id.comment_sure);
		waitFor(rate::isFinishing);
		assertEquals("提交成功", toast());
		dc.pause().resume();
		assertEquals("false", SharedPreferencesUtils.getParam(ctx(), "comment", ""));
		JSONObject detail = new JSONObject(post(PUSH + "selectDetails.htm", "id=" + id)).getJSONObject("data");
		assertEquals("0 4 3 5 提醒很及时", detail.getString("comment"));

		c.pause().resume();
		waitFor(() -> !row(lv, 0, 5).findViewById(R.id.home_notify_item_read).isShown());
		assertTrue(row(lv, 1, 5).findViewById(R.id.home_notify_item_read).isShown());
	}

	@Test
	public void ratingNeedsThreeScoresACommentAndNoEmoji() throws Exception {
		loggedIn();
		addDirect(ZHANG);
		int id = firstWarning().getInt("id");
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("id", id)).setup().get();
		String[][] steps = { { null, "请选择及时性评分等级" }, { "betimes", "请选择准确性评分等级" }, { "accuracy", "请选择价值评分等级" },
				{ "worth", "请输入评价内容" }, { "emoji", "评价内容不能输入表情或其他特殊字符" } };
		for (String[] step : steps) {
			if ("betimes".equals(step[0])) {
				click(a, R.id.comment_betimes02);
			} else if ("accuracy".equals(step[0])) {
				click(a, R.id.comment_accuracy02);
			} else if ("worth".equals(step[0])) {
				click(a, R.id.comment_worth02);
			} else if ("emoji".equals(step[0])) {
				type(a, R.id.comment_content, "很好\uD83D\uDE00");
			}
			click(a, R.id.comment_sure);
			assertEquals(step[1], toast());
		}
		assertTrue(!a.isFinishing() && new JSONObject(post(PUSH + "selectDetails.htm", "id=" + id)).getJSONObject("data").getString("comment").isEmpty());
	}

	@Test
	public void systemMessagesListThenDeleteAll() throws Exception {
		NewMainActivity m = loggedIn();
		addDirect(ZHANG);
		click(m, R.id.mine_layout);
		click(m, R.id.system_remind_layout);
		SystemMessageActivity s = launch(nextStarted(m));
		ListView lv = (ListView) s.findViewById(R.id.system_listview);
		View first = row(lv, 0, 2), second = row(lv, 1, 2);
		JSONArray data = new JSONObject(post("http://www.health-service.example/ywy-app-manager/appEquipment/getRemindHistory.htm",
				"appUserId=" + SharedPreferencesUtils.getParam(ctx(), "id", ""))).getJSONArray("data");
		for (int i = 0; i < 2; i++) {
			View r = i == 0 ? first : second;
			assertEquals("系统消息", text(r, R.id.tv_mid));
			assertEquals(data.getJSONObject(i).getString("reminderContent"), text(r, R.id.tv_content));
		}
		assertTrue(text(first, R.id.tv_content).contains("张桂兰") || text(second, R.id.tv_content).contains("张桂兰"));
		assertEquals("今天", text(first, R.id.tv_date));
		assertTrue(first.findViewById(R.id.tv_date).isShown() && !second.findViewById(R.id.tv_date).isShown());

		click(s, R.id.system_message_delete);
		assertEquals("提示|删除全部已显示消息", answerDialog());
		row(lv, 0, 0);
		click(s, R.id.system_message_delete);
		answerDialog();
		waitFor(() -> "没有可删除的消息".equals(toast()));
	}
}
