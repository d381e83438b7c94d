/*
 * Robolectric tests of the devices tab, the add-device flow, watch care settings, medicine
 * reminders and calendar event rows, run after StubServer is brought up. They reuse
 * CrutchTest.home and person to get a logged-in account caring for chosen persons. They drive
 * screens through finger drags, wheel pickers and popups from TestSupport. The helpers here wait
 * for a grid or list to show an exact item count, tap an item, and turn a WheelView by dragging a
 * computed distance; time combines two wheels to set an HH:mm field.
 */
package com.example.yuewuyou;

import static com.example.yuewuyou.CrutchTest.home;
import static com.example.yuewuyou.CrutchTest.person;
import static com.example.yuewuyou.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.example.yuewuyou.adapter.MyListAdapter;
import com.example.yuewuyou.model.Good;
import com.example.yuewuyou.timeview.WheelView;
import com.example.yuewuyou.util.SharedPreferencesUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 6: the devices tab, adding a device, watch settings with care devices, medicine reminders, calendar events. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	@BeforeClass
	public static void server() {
		StubServer.ensureUp();
	}

	/** The grid or list once it shows this many laid-out items. */
	static AbsListView items(Activity a, int id, int count) {
		AbsListView v = (AbsListView) a.findViewById(id);
		// Both the adapter count and the laid-out child count must match, so the items are bound
		// and laid out, not just loaded.
		waitFor(() -> v.getAdapter() != null && v.getAdapter().getCount() == count && v.getChildCount() == count);
		return v;
	}

	static void tap(AbsListView v, int position) {
		// Uses the child at the index as the clicked view and passes the position as both position
		// and id. This holds only while the first visible item is item 0.
		v.performItemClick(v.getChildAt(position), position, position);
	}

	/** Turns a wheel by finger to this value. */
	static void wheel(WheelView w, int value) {
		// Each wheel item is taken as 40 dp tall, and dragging upward moves forward. Going from 3
		// to 8 at density 2 is a drag of 5 * 80 = 400 px upward.
		float item = 40 * ctx().getResources().getDisplayMetrics().density;
		float y = w.getHeight() / 2f;
		drag(w, 10, y, 10, y - (value - w.getCurrentItem()) * item);
		// The wheel must land exactly on the value, so a change in item height shows up here.
		assertEquals(value, w.getCurrentItem());
	}

	/** Sets a reminder time through the hour/minute wheels. */
	static void time(Activity a, int id, int h, int m) {
		click(a, id);
		View v = popup().getContentView();
		assertEquals("请设置时间段", text(v, R.id.time_dialog_title));
		wheel((WheelView) v.findViewById(R.id.hour), h);
		wheel((WheelView) v.findViewById(R.id.min), m);
		v.findViewById(R.id.sex_dialog_album).performClick();
		// The field shows zero-padded time, e.g. 8 and 5 become 08:05.
		assertEquals(String.format("%02d:%02d", h, m), text(a, id));
	}

	@Test
	public void devicesTabPicksPersonRefreshesAndOpensDetail() throws Exception {
		NewMainActivity m = home(ZHANG, LI).get();
		click(m, R.id.equip_layout);
		// Four tiles for the first person; the last tile, at index 3, is the add tile.
		AbsListView grid = items(m, R.id.equip_gridview, 4);
		assertEquals("张桂兰", text(m, R.id.equip_name));
		assertEquals("智能手表", text(grid.getChildAt(0), R.id.equip_item_name));
		View recycledAddTile = grid.getAdapter().getView(3, null, grid);
		// Position 0 is bound into the add tile's recycled view, and equip_add must then be
		// VISIBLE.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, recycledAddTile, grid).findViewById(R.id.equip_add).getVisibility());
		click(m, R.id.equip_name);
		roll(popup().getContentView().findViewById(R.id.roller_report_name), 1);
		popup().getContentView().findViewById(R.id.single_sure).performClick();
		assertEquals("李建国", text(m, R.id.equip_name));
		assertEquals("李建国", SharedPreferencesUtils.getParam(ctx(), "cusName", ""));
		// The grid is refilled in the background after the person changes, so the wait checks the
		// new first device number.
		waitFor(() -> grid.getAdapter().getCount() == 4 && ((Good) grid.getAdapter().getItem(0)).getEquipNo().equals("860000000000102"));
		View refresh = m.findViewById(R.id.refresh_view);
		// A 400 px downward drag from near the top puts the refresh view into its refreshing
		// state. After the grid reloads and 3 seconds pass on the main looper, the state text
		// shows success.
		drag(refresh, 100, 20, 100, 420);
		assertEquals(m.getString(R.string.refreshing), text(refresh, R.id.state_tv));
		items(m, R.id.equip_gridview, 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(m.getString(R.string.refresh_succeed), text(refresh, R.id.state_tv));
		tap(grid, 0);
		Intent detail = nextStarted(m);
		// The detail intent carries the device type value, the device number and the image
		// resource id.
		assertEquals("1|860000000000102", detail.getStringExtra("value") + "|" + detail.getStringExtra("equipNo"));
		assertEquals(R.drawable.wristband, detail.getIntExtra("imgUrl", 0));
		EquipDetailActivity d = launch(detail);
		waitFor(() -> text(d, R.id.equip_detail_name).equals("智能手表"));
		assertEquals("860000000000102", text(d, R.id.equip_detail_num));
		assertFalse(text(d, R.id.equip_detail_feature).isEmpty());
	}

	@Test
	public void addedDeviceIsCheckedBoundAndListed() throws Exception {
		ActivityController<NewMainActivity> c = home(WANG, ZHAO);
		NewMainActivity m = c.get();
		click(m, R.id.equip_layout);
		AbsListView devices = items(m, R.id.equip_gridview, 4);
		// The current adapter is remembered so the wait can tell that a new one was set after
		// switching person; the second person has only one tile.
		Object shown = devices.getAdapter();
		HomeTest.pick(m, R.id.equip_name, R.id.roller_report_name, 1);
		waitFor(() -> devices.getAdapter() != shown);
		items(m, R.id.equip_gridview, 1);
		HomeTest.pick(m, R.id.equip_name, R.id.roller_report_name, 0);
		tap(items(m, R.id.equip_gridview, 4), 3);
		AddEquipListActivity list = launch(nextStarted(m));
		tap(items(list, R.id.add_equip_gridview, 3), 2);
		Intent next = nextStarted(list);
		assertEquals("天福拐杖|3", next.getStringExtra("equipName") + "|" + next.getStringExtra("equipValue"));
		AddEquipmentActivity a = launch(next);
		assertEquals("天福拐杖", text(a, R.id.add_equip_type));
		assertEquals("王秀英", text(a, R.id.add_equip_name));
		type(a, R.id.add_equip_name, "赵德明");
		click(a, R.id.scan_btn);
		Intent scan = nextStarted(a);
		assertEquals(ScanActivity.class.getName(), className(scan));
		// Feeds back the scan screen's result with result code 1 and the scanned number.
		shadowOf(a).receiveResult(scan, 1, new Intent().putExtra("result", "TF00000201"));
		assertEquals("TF00000201", text(a, R.id.add_equip_num));
		click(a, R.id.add_equip_search);
		waitFor(() -> text(a, R.id.add_equip_state).equals("已开通服务"));
		// The main screen is paused while the device is added, so the refreshEquip flag can be
		// read as "true". On resume the flag is reset to "false" and the grid reloads with a new
		// adapter.
		c.pause();
		click(a, R.id.add_equip_confirm);
		waitFor(() -> a.isFinishing() && list.isFinishing());
		assertEquals("true", SharedPreferencesUtils.getParam(ctx(), "refreshEquip", ""));
		AbsListView grid = (AbsListView) m.findViewById(R.id.equip_gridview);
		Object before = grid.getAdapter();
		c.resume();
		assertEquals("false", SharedPreferencesUtils.getParam(ctx(), "refreshEquip", ""));
		waitFor(() -> grid.getAdapter() != before);
		items(m, R.id.equip_gridview, 4);
		HomeTest.pick(m, R.id.equip_name, R.id.roller_report_name, 1);
		items(m, R.id.equip_gridview, 2);
		// The new device is listed first for the second person, next to the add tile.
		assertEquals("TF00000201|天福拐杖", ((Good) grid.getAdapter().getItem(0)).getEquipNo() + "|" + text(grid.getChildAt(0), R.id.equip_item_name));
	}

	@Test
	public void watchSettingsAddCarePersonByDeviceAndListTheirDevices() throws Exception {
		// Starting StartActivity fills the relate dictionary that the relation picker reads later.
		Robolectric.setupActivity(StartActivity.class);
		waitFor(() -> !SharedPreferencesUtils.getParam(ctx(), "relate", "").isEmpty());
		login(newAccount(PWD), PWD);
		Activity set = Robolectric.setupActivity(CommonSetActivity.class);
		click(set, R.id.common_set_watch);
		WatchActivity w = launch(nextStarted(set));
		click(w, R.id.care_add);
		CareDeviceActivity d = launch(nextStarted(w));
		assertEquals("添加被监护人", text(d, R.id.care_title));
		click(d, R.id.scan_btn);
		shadowOf(d).receiveResult(nextStarted(d), 1, new Intent().putExtra("result", "860000000000102"));
		click(d, R.id.care_relation);
		assertEquals("关系", text(popup().getContentView(), R.id.sex_tv));
		roll(popup().getContentView().findViewById(R.id.roller_sex), 1);
		popup().getContentView().findViewById(R.id.sex_dialog_album).performClick();
		// The chosen relation text must equal entry 1 of the stored relate list, matching wheel
		// index 1.
		String relation = new JSONObject(SharedPreferencesUtils.getParam(ctx(), "relate", "")).getJSONArray("list").getJSONObject(1).getString("text");
		assertEquals(relation, text(d, R.id.care_relation));
		type(d, R.id.care_remark, "父亲");
		click(d, R.id.care_btn);
		waitFor(d::isFinishing);
		// Adding a care person sets the guard preference to "true".
		assertEquals("true", SharedPreferencesUtils.getParam(ctx(), "guard", ""));
		click(w, R.id.care_item_layout);
		CareActivity care = launch(nextStarted(w));
		ListView cards = (ListView) items(care, R.id.careListView, 3);
		assertEquals("智能手表|使用者: 李建国", text(cards.getChildAt(0), R.id.care_item_equip) + "|" + text(cards.getChildAt(0), R.id.care_item_name));
		assertEquals("携康一体机", text(cards.getChildAt(2), R.id.care_item_equip));
		// Opening the care list stores the linked person's id as cusId.
		assertEquals(String.valueOf(person(LI)), SharedPreferencesUtils.getParam(ctx(), "cusId", ""));
	}

	@Test
	public void medicineReminderSavedSwitchedAndKept() {
		login(newAccount(PWD), PWD);
		Activity set = Robolectric.setupActivity(CommonSetActivity.class);
		click(set, R.id.common_set_medicine);
		MedicineRemindActivity r = launch(nextStarted(set));
		// The first time field is loaded from the server as 11:30.
		waitFor(() -> text(r, R.id.remind_two_time1).equals("11:30"));
		assertEquals("https", StubServer.scheme("www.app-server.example/ywy-app-manager/appEquipment/getReminderRange.htm"));
		time(r, R.id.remind_two_time1, 8, 15);
		time(r, R.id.remind_two_time2, 20, 45);
		click(r, R.id.remind_two_min);
		assertEquals("时间提醒间隔", text(popup().getContentView(), R.id.sex_tv));
		// Wheel index 2 gives an interval of 20.
		roll(popup().getContentView().findViewById(R.id.roller_sex), 2);
		popup().getContentView().findViewById(R.id.sex_dialog_album).performClick();
		assertEquals("20", text(r, R.id.remind_two_min));
		click(r, R.id.remind_two_btn);
		waitFor(() -> "吃药提醒已开启".equals(toast()));
		// The button's tag holds the switch state, 1 on and 0 off; while it is on, the time fields
		// are not clickable.
		assertEquals(1, r.findViewById(R.id.remind_two_btn).getTag());
		assertFalse(r.findViewById(R.id.remind_two_time1).isClickable());
		// A new screen must load back the saved times and interval.
		MedicineRemindActivity again = Robolectric.setupActivity(MedicineRemindActivity.class);
		waitFor(() -> text(again, R.id.remind_two_time1).equals("08:15"));
		assertEquals("20:45|20", text(again, R.id.remind_two_time2) + "|" + text(again, R.id.remind_two_min));
		assertEquals(1, again.findViewById(R.id.remind_two_btn).getTag());
		click(again, R.id.remind_two_btn);
		waitFor(() -> "吃药提醒已关闭".equals(toast()));
		assertEquals(0, again.findViewById(R.id.remind_two_btn).getTag());
		assertTrue(again.findViewById(R.id.remind_two_time1).isClickable());
	}

	@Test
	public void calendarEventOpensDetailAndSwipesAway() throws Exception {
		login(newAccount(PWD), PWD);
		String history = "http://www.health-service.example/ywy-app-manager/appEquipment/getRemindHistory.htm";
		String user = "appUserId=" + SharedPreferencesUtils.getParam(ctx(), "id", "");
		JSONObject h = new JSONObject(post(history, user)).getJSONArray("data").getJSONObject(0);
		// The event is built from the first history entry with category 4. It is held in a mutable
		// HashMap and ArrayList because Map.of and List.of are immutable and the adapter removes
		// the event on delete.
		Map<String, Object> event = new HashMap<String, Object>(Map.of("category", "4", "title", "系统消息", "id", h.getString("id"),
				"content", h.getString("reminderContent"), "start", h.getString("pushTime"), "end", h.getString("pushTime")));
		List<Map<String, Object>> events = new ArrayList<Map<String, Object>>(List.of(event));
		// A bare Activity hosts the list, so MyListAdapter is tested outside its usual screen.
		Activity host = Robolectric.setupActivity(Activity.class);
		ListView lv = new ListView(host);
		lv.setId(View.generateViewId());
		host.setContentView(lv);
		lv.setAdapter(new MyListAdapter(host, events));
		View row = items(host, lv.getId(), 1).getChildAt(0);
		View scroll = row.findViewById(R.id.scll);
		// A drag of 2 px across and 1 px down on the row's scroll view acts as a tap and opens the
		// event detail.
		drag(scroll, 100, 20, 102, 21);
		Intent open = nextStarted(host);
		assertEquals("4|" + h.getString("id"), open.getStringExtra("category") + "|" + open.getStringExtra("id"));
		EventDetialsActivity e = launch(open);
		assertEquals("系统消息|" + h.getString("reminderContent"), text(e, R.id.tv_title) + "|" + text(e, R.id.tv_context));
		assertEquals(h.getString("pushTime"), text(e, R.id.tv_startime));
		// A 240 px leftward drag scrolls the row open to show item_delete.
		drag(scroll, 300, 20, 60, 20);
		waitFor(() -> scroll.getScrollX() > 0);
		row.findViewById(R.id.item_delete).performClick();
		// Idles the looper in 100 ms steps until the row is removed locally and the history no
		// longer contains the id followed by a comma.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return events.isEmpty() && !post(history, user).contains("\"id\":" + h.optInt("id") + ",");
		});
		assertEquals(0, lv.getAdapter().getCount());
		// The same event, already deleted on the server, is put back to check that deleting it
		// again shows the retry toast.
		events.add(event);
		((MyListAdapter) lv.getAdapter()).notifyDataSetChanged();
		View stale = items(host, lv.getId(), 1).getChildAt(0);
		drag(stale.findViewById(R.id.scll), 300, 20, 60, 20);
		waitFor(() -> stale.findViewById(R.id.scll).getScrollX() > 0);
		stale.findViewById(R.id.item_delete).performClick();
		waitFor(() -> "删除失败，请重试".equals(toast()));
	}

	@Test
	public void refusalsShowTheirMessages() throws Exception {
		home(ZHAO);
		AddEquipmentActivity a = Robolectric.buildActivity(AddEquipmentActivity.class,
				new Intent().putExtra("equipName", "携康一体机").putExtra("equipValue", "2")).setup().get();
		// The checks run in order: name, then number, on both confirm and search. An unknown
		// number is then refused on both buttons, and an already bound one on confirm.
		type(a, R.id.add_equip_name, "");
		click(a, R.id.add_equip_confirm);
		assertEquals("请输入被监测人姓名", toast());
		type(a, R.id.add_equip_name, "赵德明");
		click(a, R.id.add_equip_confirm);
		assertEquals("请输入设备编号", toast());
		click(a, R.id.add_equip_search);
		assertEquals("请输入设备编号", toast());
		type(a, R.id.add_equip_num, "XK00000201");
		click(a, R.id.add_equip_search);
		waitFor(() -> text(a, R.id.add_equip_state).equals("未开通服务"));
		type(a, R.id.add_equip_num, "XK99999999");
		click(a, R.id.add_equip_search);
		assertEquals("很抱歉，操作失败|设备号不存在", answerDialog());
		click(a, R.id.add_equip_confirm);
		assertEquals("很抱歉，操作失败|设备号不存在", answerDialog());
		type(a, R.id.add_equip_num, "XK00000101");
		click(a, R.id.add_equip_confirm);
		assertEquals("很抱歉，操作失败|该设备已被绑定", answerDialog());
		assertFalse(a.isFinishing());
		// An unknown type value 9 is refused when the detail screen opens.
		Robolectric.buildActivity(EquipDetailActivity.class, new Intent().putExtra("value", "9")).setup();
		assertEquals("很抱歉，操作失败|设备类型不存在", answerDialog());
		CareDeviceActivity d = Robolectric.buildActivity(CareDeviceActivity.class, new Intent().putExtra("title", "添加被监护人")).setup().get();
		click(d, R.id.care_btn);
		assertEquals("设备号不能为空", toast());
		type(d, R.id.care_eq_num, "XK00000201");
		click(d, R.id.care_btn);
		assertEquals("关系不能为空", toast());
		click(d, R.id.care_relation);
		// Confirming the relation popup without turning the wheel leaves a relation set, so the
		// input checks pass and the server's refusal is shown.
		popup().getContentView().findViewById(R.id.sex_dialog_album).performClick();
		click(d, R.id.care_btn);
		assertEquals("很抱歉，登录失败|该设备尚未绑定被监护人", answerDialog());
		assertFalse(d.isFinishing());
	}
}
