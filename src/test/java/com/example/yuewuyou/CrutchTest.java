/*
 * Robolectric tests for the crutch screen's track list and contacts tab, and for the crutch and
 * watch SOS number screens. home creates and logs in a new account, links persons found by card
 * number through direct posts to API, and builds the main activity from the login intent. crutch
 * then clicks the equipment tile and launches the activity it started. The view helpers search the
 * laid-out view tree for a text and wait on list rows, and call confirms the dialog and returns
 * the dialled number.
 */
package com.example.yuewuyou;

import static com.example.yuewuyou.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.example.yuewuyou.util.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 7: the crutch screen (track, contacts) and the crutch and watch SOS numbers. */
@RunWith(RobolectricTestRunner.class)
public class CrutchTest {
	static final String API = "http://www.app-server.example/ywy-app-manager/";

	/** The person's id in the server's directory. */
	static int person(String card) throws Exception {
		// Reads customerInfo.id from the search response; if customerInfo is absent, getJSONObject
		// throws and the test fails.
		return new JSONObject(post(API + "service/searchCareCustomerInfo.htm", "cardNo=" + card)).getJSONObject("customerInfo").getInt("id");
	}

	/** A fresh account logged in on LoginActivity and caring for these persons (the first is the default): its main screen. */
	static ActivityController<NewMainActivity> home(String... cards) throws Exception {
		Intent next = login(newAccount(PWD), PWD);
		for (String card : cards) {
			// Every person is linked with relate=1.
			post(API + "service/addCareCustomer.htm", "cusId=" + person(card) + "&relate=1");
		}
		// The intent produced by login is given to the main activity, so it starts as it would
		// after a real login.
		return Robolectric.buildActivity(NewMainActivity.class, next).setup();
	}

	static CrutchActivity crutch(String... cards) throws Exception {
		NewMainActivity m = home(cards).get();
		click(m, R.id.index_equipment_layout);
		return launch(nextStarted(m));
	}

	/**
	 * Depth-first: the view itself, then each child in order, so the first match in layout order
	 * is returned. For a view that is not a ViewGroup the loop ends at once.
	 */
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

	/** The laid-out row that shows this text, or null. */
	static View row(ListView lv, String shown) {
		// Only children that are currently laid out are searched, so rows scrolled off screen are
		// not found.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (withText(lv.getChildAt(i), shown) != null) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	/** Waits until the list shows (or no longer shows) a row with this text. */
	static View waitRow(ListView lv, String shown, boolean present) {
		// row is searched again after the wait because the lambda's result is not kept; with
		// present false this returns null.
		waitFor(() -> (row(lv, shown) != null) == present);
		return row(lv, shown);
	}

	/** Confirms the DeleteDialog and returns the Intent.ACTION_CALL the screen started. */
	static String call(Activity a, View icon) {
		icon.performClick();
		// The dialog text is checked in title|message form before the started intent is read.
		assertTrue(answerDialog().startsWith("提示|是否拨打"));
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getData().toString();
	}

	@Test
	public void trackByPeriodWithLoadMorePushRefreshAndFullMap() throws Exception {
		CrutchActivity c = crutch(ZHANG, WANG);
		ListView mv = (ListView) c.findViewById(R.id.home_mv);
		waitFor(() -> text(c, R.id.main_name).equals("张桂兰") && rows(mv) >= 0);
		click(c, R.id.main_name);
		View pop = popup().getContentView();
		// The name wheel at index 1 picks the second person; the time wheel at index 3 stores
		// crutchType "4".
		roll(pop.findViewById(R.id.roller_name), 1);
		roll(pop.findViewById(R.id.roller_time), 3);
		pop.findViewById(R.id.single_sure).performClick();
		assertEquals("4", SharedPreferencesUtils.getParam(ctx(), "crutchType", ""));
		waitFor(() -> rows(mv) == 10);
		assertEquals("王秀英", text(c, R.id.main_name));
		// The last position's view, built fresh from the adapter, is clicked to load more rows
		// beyond the first 10. Each row past 10 must then have one map marker.
		mv.getAdapter().getView(mv.getCount() - 1, null, mv).performClick();
		waitFor(() -> rows(mv) > 10);
		assertEquals(rows(mv) - 10, ((MapView) c.findViewById(R.id.bmapView)).getMap().getMapScreenMarkers().size());
		// A "MainActivity" broadcast with this content makes the screen reload, back to the first
		// 10 rows.
		c.sendBroadcast(new Intent("MainActivity").putExtra("content", "拐杖位置已更新"));
		waitFor(() -> rows(mv) == 10);
		click(c, R.id.loc_rel);
		assertEquals(LocationActivity.class.getName(), className(nextStarted(c)));
	}

	@Test
	public void contactsAddedListedCalledAndDeleted() throws Exception {
		NewMainActivity m = home(ZHANG).get();
		click(m, R.id.index_equipment_layout);
		// The first crutch screen's adapter is remembered before it is destroyed. After a contact
		// is added on a new screen, that adapter and its 3 rows must be unchanged.
		ActivityController<CrutchActivity> closed = Robolectric.buildActivity(CrutchActivity.class, nextStarted(m)).setup();
		ListView old = (ListView) closed.get().findViewById(R.id.crutch_list);
		waitFor(() -> rows(old) == 3);
		ListAdapter shown = old.getAdapter();
		closed.pause().stop().destroy();
		CrutchActivity c = crutch(WANG);
		ListView list = (ListView) c.findViewById(R.id.crutch_list);
		waitFor(() -> list.getAdapter() != null);
		((ViewPager) c.findViewById(R.id.viewpager)).setCurrentItem(1);
		assertEquals("通讯录", text(c, R.id.title_tv));
		assertEquals(View.VISIBLE, c.findViewById(R.id.crutch_layout).getVisibility());
		click(c, R.id.crutch_right_add);
		Intent add = nextStarted(c);
		// The add screen receives the current person's id as cid.
		assertEquals(person(WANG), add.getIntExtra("cid", 0));
		AddContactActivity a = launch(add);
		String phone = freshPhone();
		type(a, R.id.add_contact_name, "陈静");
		type(a, R.id.add_contact_number, phone);
		click(a, R.id.add_contact_confirm);
		waitFor(a::isFinishing);
		View row = waitRow(list, phone, true);
		assertEquals("陈静", text(row, R.id.contact_item_name));
		assertTrue(old.getAdapter() == shown && rows(old) == 3);
		assertEquals("tel:" + phone, call(c, row.findViewById(R.id.contact_item_call)));
		row.findViewById(R.id.contact_item_delete).performClick();
		assertEquals("提示|是否删除该联系人?", answerDialog());
		waitRow(list, phone, false);
	}

	@Test
	public void crutchSosNumbersAddedCalledAndSwipedAway() throws Exception {
		home(WANG);
		Activity set = Robolectric.setupActivity(SosSetActivity.class);
		click(set, R.id.sos_set_crutch);
		CrutchSOSActivity s = launch(nextStarted(set));
		assertEquals("拐杖SOS管理", text(s, R.id.sos_title));
		ListView lv = (ListView) s.findViewById(R.id.sos_lv);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("https", StubServer.scheme("www.server.example/ywy-app-manager/appEquipment/getTfSosByEquipId.htm"));
		assertEquals(0, rows(lv));
		String[] numbers = { freshPhone(), freshPhone(), freshPhone() };
		for (int i = 0; i < numbers.length; i++) {
			click(s, R.id.sos_add);
			assertTrue(s.findViewById(R.id.sos_name).isEnabled());
			type(s, R.id.sos_name, numbers[i]);
			click(s, R.id.sos_y);
			// Only the first two additions succeed, and after each one the name field is disabled
			// until sos_add is clicked again. The third addition is refused with the limit dialog.
			if (i < 2) {
				waitRow(lv, numbers[i], true);
				assertFalse(s.findViewById(R.id.sos_name).isEnabled());
			}
		}
		assertEquals("很抱歉，修改失败|最多只能设置两个SOS号码", answerDialog());
		assertEquals("tel:" + numbers[1], call(s, row(lv, numbers[1]).findViewById(R.id.sos_phone)));
		for (int i = 0; i < 2; i++) {
			// Each number is removed through the swipe menu's first item and the confirm dialog,
			// and must leave the list with a success toast.
			swipeMenu(lv, row(lv, numbers[i]), 0, "删除");
			assertEquals("提示|是否删除该sos号码？", answerDialog());
			waitRow(lv, numbers[i], false);
			assertEquals("删除成功", toast());
		}
		assertEquals(0, rows(lv));
	}

	@Test
	public void watchSosNumbersAddedEditedCalledAndSwipedAway() throws Exception {
		home(WANG);
		Activity set = Robolectric.setupActivity(SosSetActivity.class);
		click(set, R.id.sos_set_watch);
		SOSActivity s = launch(nextStarted(set));
		ListView lv = (ListView) s.findViewById(R.id.sos_lv);
		// The watch list starts with a number the server already holds for this person.
		waitRow(lv, "13800001031", true);
		assertEquals("https", StubServer.scheme("sos-server.example/app-manager/sos/selectSos.htm"));
		String n = freshPhone(), edited = freshPhone();
		click(s, R.id.sos_add);
		type(s, R.id.sos_name, n);
		click(s, R.id.sos_y);
		View row = waitRow(lv, n, true);
		// Tapping a row opens AddSOSActivity for that number, and its start intent is kept for
		// passing the result back.
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		Intent edit = nextStarted(s);
		AddSOSActivity a = launch(edit);
		assertEquals(n, text(a, R.id.sos_phone1));
		type(a, R.id.sos_phone1, edited);
		click(a, R.id.add);
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result is handed to the list screen by hand with receiveResult, which makes it
		// reload.
		shadowOf(s).receiveResult(edit, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		waitRow(lv, n, false);
		assertEquals("tel:" + edited, call(s, row(lv, edited).findViewById(R.id.sos_phone)));
		swipeMenu(lv, row(lv, edited), 0, "删除");
		assertEquals("提示|是否删除该sos号码？", answerDialog());
		waitRow(lv, edited, false);
		assertEquals("删除成功", toast());
		assertTrue(row(lv, "13800001031") != null);
	}

	@Test
	public void watchSosListEmptiedFromAnotherPhoneShowsNoRows() throws Exception {
		home(LI);
		SOSActivity s = Robolectric.setupActivity(SOSActivity.class);
		ListView lv = (ListView) s.findViewById(R.id.sos_lv);
		lv.performItemClick(waitRow(lv, "13800001021", true), 0, 0);
		Intent edit = nextStarted(s);
		AddSOSActivity a = launch(edit);
		click(a, R.id.add);
		waitFor(a::isFinishing);
		post("http://sos-server.example/app-manager/sos/updateSos.htm", "sosNumber="); // meanwhile cleared from another phone
		// The reload after the result must show the server's now empty list, not the rows shown
		// before.
		shadowOf(s).receiveResult(edit, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		waitRow(lv, "13800001021", false);
		assertEquals(0, rows(lv));
	}

	@Test
	public void refusalsShowTheirMessages() throws Exception {
		crutch(ZHAO);
		// A person without a bound crutch gets the refusal dialog as soon as the crutch screen
		// opens.
		assertEquals("很抱歉，操作失败|赵德明尚未绑定天福拐杖", answerDialog());
		AddContactActivity a = Robolectric.buildActivity(AddContactActivity.class, new Intent().putExtra("cid", person(ZHANG))).setup().get();
		click(a, R.id.add_contact_confirm);
		assertEquals("请输入联系人姓名", toast());
		type(a, R.id.add_contact_name, "刘洋");
		click(a, R.id.add_contact_confirm);
		assertEquals("请输入联系人电话", toast());
		type(a, R.id.add_contact_number, "13800001011");
		click(a, R.id.add_contact_confirm);
		// The number is already in the person's contacts, so the server refuses it and the screen
		// stays open.
		assertEquals("很抱歉，操作失败|该号码已在通讯录中", answerDialog());
		assertFalse(a.isFinishing());
		CrutchSOSActivity cs = Robolectric.setupActivity(CrutchSOSActivity.class);
		assertEquals("很抱歉，修改失败|赵德明尚未绑定天福拐杖", answerDialog());
		click(cs, R.id.sos_add);
		click(cs, R.id.sos_y);
		assertEquals("SOS号码不能为空!", toast());
		home(WANG);
		SOSActivity s = Robolectric.setupActivity(SOSActivity.class);
		ListView lv = (ListView) s.findViewById(R.id.sos_lv);
		waitRow(lv, "13800001031", true);
		click(s, R.id.sos_add);
		click(s, R.id.sos_y);
		assertEquals("SOS号码不能为空!", toast());
		type(s, R.id.sos_name, "13800001031");
		click(s, R.id.sos_y);
		// A number already in the watch list is refused with a dialog, while an empty one is
		// caught earlier with a toast.
		assertEquals("很抱歉，修改失败|该号码已存在", answerDialog());
		lv.performItemClick(row(lv, "13800001031"), 0, 0);
		AddSOSActivity e = launch(nextStarted(s));
		type(e, R.id.sos_phone1, "");
		click(e, R.id.add);
		// Clearing the number while editing is rejected with a toast.
		assertEquals("SOS手机号码不可为空", toast());
	}
}
