/*
 * Robolectric tests that drive the home screen, the report list and the report detail against a
 * stub server reached through TestSupport's post helper. Each test builds its own state with
 * home(...), which logs in on the server, links directory persons by card number and stores the
 * account in shared preferences before it starts NewMainActivity. Expected values are fetched
 * straight from the server endpoints. Because screens load asynchronously, waitFor and waitRows
 * poll until the views match. pick and loadMore stand in for a user on the roller popup and the
 * list footer.
 */
package com.example.yuewuyou;

import static com.example.yuewuyou.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yuewuyou.fragment.HomeFragment;
import com.example.yuewuyou.fragment.ReportFragment;
import com.example.yuewuyou.model.Report;
import com.example.yuewuyou.roller.RollerView;
import com.example.yuewuyou.util.SharedPreferencesUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5, jobs 1, 2 and 4: weather and city, the home dashboard, health-check reports; a refused and an empty reply. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Base for every server call in this class; json and reports append an endpoint path to it.
	 */
	static final String API = "http://www.service.example/ywy-app-manager/";

	/** Set-up only: a new account logged in on the server with these directory persons, then the main screen. */
	static NewMainActivity home(String... cards) {
		String phone = newAccount(PWD);
		post(API + "appUser/loginAppUser.htm", "account=" + phone + "&pwd=" + PWD + "&clientId=");
		for (String card : cards) {
			// If the search reply has no customerInfo object, optJSONObject returns null and the
			// chained optInt throws, so an unknown card fails set-up here.
			int id = json("service/searchCareCustomerInfo.htm", "cardNo=" + card).optJSONObject("customerInfo").optInt("id");
			post(API + "service/addCareCustomer.htm", "relate=1&cusId=" + id);
		}
		// Must come before setupActivity, which runs create, start and resume at once, so the
		// screen's first reads already see this account.
		SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "account", phone);
		return Robolectric.setupActivity(NewMainActivity.class);
	}

	/**
	 * Turns any post or parse failure, including a reply that is not JSON, into an AssertionError,
	 * so callers need no checked exceptions and a bad reply fails at the call.
	 */
	static JSONObject json(String path, String form) {
		try {
			return new JSONObject(post(API + path, form));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The return type is inferred from the caller's variable, so a click that opens a different
	 * screen shows up as a ClassCastException at the caller.
	 */
	static <T extends Activity> T open(Activity a, int id) {
		a.findViewById(id).performClick();
		return launch(nextStarted(a));
	}

	/** Waits until the list's rows (read by read) are the rows (by field) of these reply pages. */
	static void waitRows(View root, int list, Function<Object, Object> read, String key, String field, JSONObject... pages) {
		// The expected values keep page order; for example, pages of 10 and 3 entries give 13
		// strings with page 1's first.
		List<String> want = new ArrayList<String>();
		for (JSONObject p : pages) {
			for (int i = 0; i < p.optJSONArray(key).length(); i++) {
				want.add(p.optJSONArray(key).optJSONObject(i).optString(field));
			}
		}
		waitFor(() -> {
			ListView lv = (ListView) root.findViewById(list);
			// The list carries header or footer views, so its adapter is a HeaderViewListAdapter
			// and the data rows come from the wrapped adapter; a missing view or adapter just
			// means "not ready yet" and the poll goes on.
			ListAdapter ad = lv == null || lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
			List<String> got = new ArrayList<String>();
			for (int i = 0; ad != null && i < ad.getCount(); i++) {
				// String.valueOf lets numeric ids match the optString values; for example, id 42
				// becomes "42".
				got.add(String.valueOf(read.apply(ad.getItem(i))));
			}
			// Count and order must match exactly; even an empty expected list needs an adapter to
			// be present.
			return ad != null && got.equals(want);
		});
	}

	/** Opens the picker popup with a tap on the title, taps the roller's item and confirms. */
	static void pick(Activity a, int title, int roller, int item) {
		a.findViewById(title).performClick();
		// Gives the popup time to appear before its content view is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View pop = popup().getContentView();
		RollerView r = (RollerView) pop.findViewById(roller);
		// Aims at the centre of the roller plus item rows of 40 dp each; for example, with height
		// 200 px, density 1.0 and item 1, y = 100 + 40 = 140.
		float y = r.getHeight() / 2f + item * 40 * r.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart make a tap, not a drag, so the roller picks
		// the row under the finger.
		r.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		r.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		// Lets the settle animation run, then computeScroll applies its last step before the
		// selected index is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		r.computeScroll();
		assertEquals(item, r.getCurrentItem());
		// Confirms only after the assertion, so a wrong pick fails before any reload.
		pop.findViewById(R.id.single_sure).performClick();
	}

	/** Taps the list's footer ("load more"). */
	static void loadMore(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		// The footer is the last position of the outer adapter, so getView at getCount() - 1
		// returns it, and clicking it fires the list's load-more handling.
		ad.getView(ad.getCount() - 1, null, lv).performClick();
	}

	static JSONObject reports(String card, int page) {
		// The time and phone filters are left empty; page numbers start at 1.
		return json("detection/getXkDetections.htm", "detectionTime=&phone=&cardNo=" + card + "&currentPage=" + page);
	}

	static void waitReports(View root, JSONObject... pages) {
		// Compares each Report's id with the "id" field of every "data" entry.
		waitRows(root, R.id.report_listview, o -> ((Report) o).getId(), "data", "id", pages);
	}

	@Test
	public void weatherOfLocatedCityThenOfChosenCity() {
		NewMainActivity m = home();
		// The located city's weather must show first, before a city is chosen by hand.
		waitFor(() -> text(m, R.id.weather_text).equals("晴"));
		assertEquals("北京|26°|风力3级", text(m, R.id.location_name) + "|" + text(m, R.id.weather_temp) + "|" + text(m, R.id.weather_power));
		ImageView icon = (ImageView) m.findViewById(R.id.weather_img);
		assertEquals(R.drawable.weather_fine, shadowOf(icon.getDrawable()).getCreatedFromResId());
		m.findViewById(R.id.location).performClick();
		Intent pick = nextStarted(m);
		CityListActivity cities = launch(pick);
		((TextView) cities.findViewById(R.id.city_search)).setText("shang");
		// Row 0 of the list as filtered by the search text.
		shadowOf((ListView) cities.findViewById(R.id.city)).performItemClick(0);
		// Robolectric does not pass results between activities on its own, so the picker's result
		// is handed to the main screen explicitly.
		shadowOf(m).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		waitFor(() -> text(m, R.id.weather_text).equals("多云"));
		assertEquals("上海|28°", text(m, R.id.location_name) + "|" + text(m, R.id.weather_temp));
		assertEquals(R.drawable.weather_cloudy, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void dashboardShowsTodayAndUnreadWarningsAndOpensScreens() throws Exception {
		NewMainActivity m = home(ZHANG);
		// avg is empty when the server has no heart-rate average for this device.
		String q = "queryType=1&currentPage=1&equipNo=860000000000101", avg = json("heartRate/getHeartRate.htm", q).optString("heartrateAvg");
		// Parses as a double and truncates; for example, "72.6" gives 72, and an empty value gives
		// 0.
		int rate = (int) Double.parseDouble(avg.isEmpty() ? "0" : avg);
		waitFor(() -> text(m, R.id.home_rate).equals(avg.isEmpty() ? "心率：--" : "心率：" + rate));
		// No label without an average; otherwise the bounds 70..110 are both inclusive, so 110
		// counts as normal and 69 as abnormal.
		assertEquals(avg.isEmpty() ? "" : rate >= 70 && rate <= 110 ? "正常" : "异常", text(m, R.id.home_rate_state));
		waitFor(() -> text(m, R.id.home_sport).equals("运动量：" + json("sport/getSportData.htm", q).optString("sportTotalsteps")));
		JSONObject sleep = json("sleep/getSleepData.htm", q).optJSONObject("currentDaySleep");
		// A missing currentDaySleep object shows as "--".
		waitFor(() -> text(m, R.id.home_sleep).equals(sleep == null ? "睡眠：--" : "睡眠：" + sleep.optString("sleepData")));

		JSONArray unread = json("appPush/getUnReadPushList.htm", "currentPage=1").getJSONArray("data");
		ListView list = (ListView) m.findViewById(R.id.home_notify_list);
		// Polls for three rendered rows before reading the first one.
		waitFor(() -> list.getChildCount() == 3);
		assertEquals(unread.getJSONObject(0).getString("title"), ((TextView) list.getChildAt(0).findViewById(R.id.home_notify_item_name)).getText());
		list.getChildAt(0).findViewById(R.id.home_container).performClick();
		Intent detail = nextStarted(m);
		// Joining class name and id checks both in one assertion.
		assertEquals(NotifyDetailActivity.class.getName() + unread.getJSONObject(0).getInt("id"), detail.getComponent().getClassName() + detail.getIntExtra("id", 0));
		// Opening the warning marks it read on the server, so the unread list shrinks by one.
		assertEquals(unread.length() - 1, json("appPush/getUnReadPushList.htm", "currentPage=1").getJSONArray("data").length());
		// tiles[i] must open screens[i].
		int[] tiles = { R.id.index_pupil_layout, R.id.index_equipment_layout, R.id.index_report_layout, R.id.index_data_layout, R.id.notice_more };
		Class<?>[] screens = { GuardianActivity.class, CrutchActivity.class, ReportActivity.class, MainActivity.class, NotifyActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			m.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(m).getComponent().getClassName());
		}
	}

	@Test
	public void refusedReadShowsTheServersMessage() throws Exception {
		NewMainActivity m = home(ZHANG);
		ListView list = (ListView) m.findViewById(R.id.home_notify_list);
		waitFor(() -> list.getChildCount() == 3);
		// Removes the first care relation after the warning list has loaded, so tapping that
		// warning now makes the server refuse the read.
		json("service/deleteCareCustomer.htm", "cusId=" + json("service/getCareCustomer.htm", "").getJSONArray("careList").getJSONObject(0).getInt("id"));
		list.getChildAt(0).findViewById(R.id.home_container).performClick();
		waitFor(() -> "该预警不存在".equals(ShadowToast.getTextOfLatestToast()));
		// A refused read must start no detail screen.
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void reportsPageByPersonAndOpenTheirDetail() throws Exception {
		ReportActivity r = open(home(ZHANG, LI), R.id.index_report_layout);
		View root = r.getWindow().getDecorView();
		waitReports(root, reports(ZHANG, 1));
		assertEquals("张桂兰", text(r, R.id.report_name));
		loadMore((ListView) r.findViewById(R.id.report_listview));
		// Load-more appends page 2 after page 1 instead of replacing it.
		waitReports(root, reports(ZHANG, 1), reports(ZHANG, 2));
		// Choosing roller item 1 switches to the second person, and the list restarts at that
		// person's page 1.
		pick(r, R.id.report_name, R.id.roller_report_name, 1);
		waitReports(root, reports(LI, 1));
		assertEquals("李建国", text(r, R.id.report_name));
		((ListView) r.findViewById(R.id.report_listview)).performItemClick(null, 1, 0);
		Intent i = nextStarted(r);
		JSONObject first = reports(LI, 1).getJSONArray("data").getJSONObject(0);
		assertEquals(first.getInt("id") + "|" + first.getInt("detectionType"), i.getIntExtra("id", 0) + "|" + i.getIntExtra("detectionType", 0));
		ReportDetailActivity d = launch(i);
		JSONObject data = json("detection/getXkDetectionDetail.htm", "detectionType=1&id=" + first.getInt("id")).getJSONObject("data");
		waitFor(() -> text(d, R.id.report_heart_rate).equals(data.optString("pulse")));
		assertEquals(data.optString("age") + "|" + data.optString("bmi") + "|" + data.optString("ecg"),
				text(d, R.id.report_age) + "|" + text(d, R.id.report_weight_number) + "|" + text(d, R.id.report_electrocardio));
		// The urine block stays hidden for this detection type.
		assertEquals(View.GONE, d.findViewById(R.id.Urine_module_layout).getVisibility());
		// Asks the stub server which scheme reached the detail endpoint; it must be https.
		assertEquals("https", StubServer.scheme("www.server.example/app-manager/detection/getXkDetectionDetail.htm"));

		// The same list inside ReportFragment, on a bare host activity, must show the first
		// person's first page.
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReportFragment()).commit();
		waitReports(host.getWindow().getDecorView(), reports(ZHANG, 1));
		assertEquals("https", StubServer.scheme("app-server.example/ywy-app-manager/detection/getXkDetections.htm"));
	}

	@Test
	public void reportScreensWithoutPersonsOrLeftEarly() {
		home();
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReportFragment()).commit();
		waitFor(() -> host.findViewById(R.id.report_name) != null);
		click(host, R.id.report_name);
		// With no persons on the roller, confirming only closes the popup.
		popup().getContentView().findViewById(R.id.single_sure).performClick();
		assertFalse(popup().isShowing());

		// An id the server is not expected to know.
		Intent gone = new Intent(ctx(), ReportDetailActivity.class).putExtra("id", 999999).putExtra("detectionType", 1);
		ActivityController<ReportDetailActivity> c = Robolectric.buildActivity(ReportDetailActivity.class, gone).create();
		// The progress dialog shown on create is cancelled, then the screen is left and destroyed
		// before any reply.
		Dialog progress = ShadowDialog.getLatestDialog();
		progress.cancel();
		click(c.get(), R.id.report_detail_back);
		c.destroy();
		// waitFor serves here as a 1.5 s wait, giving a late reply time to arrive; the latest
		// dialog must still be the cancelled progress dialog, so no new dialog was opened.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void homeStopsLocatingWhenItsViewGoes() {
		// The stub location provider starts with an empty city.
		System.setProperty("stub.location.city", "");
		try {
			home();
			FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
			HomeFragment f = new HomeFragment();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
			waitFor(() -> host.findViewById(R.id.location_name) != null);
			TextView city = (TextView) host.findViewById(R.id.location_name);
			String before = city.getText().toString();
			host.getSupportFragmentManager().beginTransaction().remove(f).commit();
			shadowOf(Looper.getMainLooper()).idle();
			// The city becomes available only after the fragment is removed; three idle seconds
			// give any pending location work time to write to the detached view.
			System.setProperty("stub.location.city", "上海市");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(before, city.getText().toString());
		} finally {
			// Cleared in finally so later tests get the default stub location.
			System.clearProperty("stub.location.city");
		}
	}

	@Test
	public void personWithoutDevicesGetsEmptyReplies() {
		NewMainActivity m = home(ZHAO);
		open(m, R.id.index_data_layout);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		// The data tile reports the missing device in a failure dialog.
		assertEquals("很抱歉，操作失败|未绑定设备", ((TextView) d.findViewById(R.id.txt_title)).getText() + "|" + ((TextView) d.findViewById(R.id.txt_msg)).getText());
		ReportActivity r = open(m, R.id.index_report_layout);
		waitReports(r.getWindow().getDecorView(), reports(ZHAO, 1));
		assertEquals("赵德明", text(r, R.id.report_name));
		// An empty reply must hide the load-more footer.
		assertEquals(View.GONE, r.findViewById(R.id.xlistview_footer_content).getVisibility());
	}
}
