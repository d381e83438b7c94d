package com.example.yuewuyou;

import static com.example.yuewuyou.TestSupport.launch;
import static com.example.yuewuyou.TestSupport.nextStarted;
import static com.example.yuewuyou.TestSupport.post;
import static com.example.yuewuyou.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yuewuyou.util.SharedPreferencesUtils;

import java.time.LocalDate;
import java.time.Period;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8, jobs 1-3: the cared-for persons, adding one by ID card, and a person's detail. */
@RunWith(RobolectricTestRunner.class)
public class GuardianTest {
	static final String ZHANG = "110105194603120046", LI = "310104194208200135";
	static final String CARE = "http://app.example/ywy-app-manager/service/";

	@BeforeClass
	public static void server() {
		StubServer.ensureUp();
	}

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a CustomDialog or DeleteDialog, returns "title|msg" and confirms it. */
	static String answerDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		String s = ((TextView) d.findViewById(R.id.txt_title)).getText() + "|" + ((TextView) d.findViewById(R.id.txt_msg)).getText();
		d.findViewById(R.id.btn_pos).performClick();
		return s;
	}

	/** A new account logged in through the log-in screen, on the main screen. */
	static NewMainActivity loggedIn() {
		String phone = TestSupport.newAccount("secret1");
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.phone, phone);
		type(login, R.id.password, "secret1");
		click(login, R.id.login_btn);
		return launch(nextStarted(login));
	}

	/** Set-up only (the search screen has its own test): links the directory's person to the logged-in account. */
	static int addDirect(String card) {
		try {
			int id = new JSONObject(post(CARE + "searchCareCustomerInfo.htm", "cardNo=" + card)).getJSONObject("customerInfo").getInt("id");
			post(CARE + "addCareCustomer.htm", "cusId=" + id + "&relate=1");
			return id;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static View rowOf(ListView lv, int position, int count) {
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count && lv.getChildCount() >= count);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static View withText(View v, String s) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), s);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Slides the row left by touch and taps the menu item. */
	static void swipeMenu(ListView lv, View row, String item) {
		float y = row.getTop() + row.getHeight() / 2f, x = lv.getWidth() - 5;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 6; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * 50, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, x - 300, y, 0));
		View button = withText(row, item);
		assertTrue(((View) button.getParent()).getLeft() < row.getWidth());
		button.performClick();
	}

	static void search(SearchGuardianActivity s, String card) {
		type(s, R.id.search_guardian_content, card);
		click(s, R.id.seach_guardian_search);
	}

	static void pickFirstRelation(SearchGuardianActivity s) {
		click(s, R.id.pil_relation);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.single_sure).performClick();
	}

	@Test
	public void addByCardThenListSetDefaultAndUnbind() {
		Robolectric.setupActivity(StartActivity.class);
		waitFor(() -> !SharedPreferencesUtils.getParam(ctx(), "relate", "").isEmpty());
		NewMainActivity m = loggedIn();
		click(m, R.id.index_pupil_layout);
		ActivityController<GuardianActivity> c = Robolectric.buildActivity(GuardianActivity.class, nextStarted(m)).setup();
		GuardianActivity g = c.get();
		ListView lv = (ListView) g.findViewById(R.id.guard_lv);
		String[][] persons = { { ZHANG, "张桂兰" }, { LI, "李建国" } };
		for (int i = 0; i < persons.length; i++) {
			click(g, R.id.add);
			SearchGuardianActivity s = launch(nextStarted(g));
			search(s, persons[i][0]);
			waitFor(() -> !text(s, R.id.pil_name).isEmpty());
			assertEquals(persons[i][1], text(s, R.id.pil_name));
			pickFirstRelation(s);
			assertEquals("子女", text(s, R.id.pil_relation));
			click(s, R.id.search_guardian_add);
			waitFor(s::isFinishing);
			assertEquals("添加成功", toast());
			c.pause().resume();
			View row = rowOf(lv, i, i + 1);
			assertEquals(persons[i][1], text(row, R.id.gr_name));
		}
		View zhang = lv.getChildAt(0), li = lv.getChildAt(1);
		assertEquals("[子女]", text(zhang, R.id.gr_relation));
		assertEquals("兰", text(zhang, R.id.gr_img));
		assertEquals("158.0", text(zhang, R.id.gr_height));
		assertEquals(String.valueOf(Period.between(LocalDate.of(1946, 3, 12), LocalDate.now()).getYears()), text(zhang, R.id.gr_age));
		assertTrue(zhang.findViewById(R.id.gr_default).isShown() && !li.findViewById(R.id.gr_default).isShown());

		swipeMenu(lv, li, "设为默认");
		waitFor(() -> "修改成功".equals(toast()));
		waitFor(() -> lv.getChildAt(1).findViewById(R.id.gr_default).isShown() && !lv.getChildAt(0).findViewById(R.id.gr_default).isShown());
		assertEquals(LI, SharedPreferencesUtils.getParam(ctx(), "changeDefaultCardNo", ""));

		swipeMenu(lv, lv.getChildAt(0), "删除");
		assertEquals("提示|您确定要解除被监护人绑定吗", answerDialog());
		View left = rowOf(lv, 0, 1);
		assertEquals("李建国", text(left, R.id.gr_name));
		assertEquals("true", SharedPreferencesUtils.getParam(ctx(), "reportRefresh", ""));
		assertTrue(post(CARE + "getCareCustomer.htm", "").matches("(?s)(?!.*张桂兰).*李建国.*"));
	}

	@Test
	public void addRefusesWithoutSearchOrRelationAndUnknownOrKnownCards() {
		loggedIn();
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
	public void personDetailShowsDataAndLastWarningsThatOpen() {
		loggedIn();
		addDirect(ZHANG);
		GuardianActivity g = Robolectric.setupActivity(GuardianActivity.class);
		ListView lv = (ListView) g.findViewById(R.id.guard_lv);
		lv.performItemClick(rowOf(lv, 0, 1), 0, 0);
		PupilActivity p = launch(nextStarted(g));
		waitFor(() -> text(p, R.id.pil_name).equals("张桂兰"));
		assertEquals("女", text(p, R.id.pil_gender));
		assertEquals("子女", text(p, R.id.pil_relation));
		assertEquals(ZHANG, text(p, R.id.pil_peopleNumber));
		assertEquals("860000000000101", text(p, R.id.pil_equipment));
		assertTrue(text(p, R.id.pil_age).startsWith("1946-03-12、"));
		ListView warnings = (ListView) p.findViewById(R.id.pupil_health_list);
		View first = rowOf(warnings, 0, 3);
		assertEquals("心率异常", text(first, R.id.home_notify_item_name));
		click(p, R.id.pupil_info_arrow);
		assertEquals(View.GONE, p.findViewById(R.id.pupil_info).getVisibility());
		first.findViewById(R.id.home_container).performClick();
		NotifyDetailActivity d = launch(nextStarted(p));
		waitFor(() -> text(d, R.id.notify_detail_title).equals("心率异常"));
	}
}
