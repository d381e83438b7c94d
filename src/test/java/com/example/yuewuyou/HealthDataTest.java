/*
 * Walks the health data screen's six pages, comparing each list and header with the same pages
 * fetched straight from the stub endpoints. Each test opens the home screen with two linked
 * persons, moves to the data tab, switches period or person through roller pickers, then loads a
 * second page and checks the rows grow to match both pages. The pulse page also checks that a row
 * bound in one period is rebound correctly in another. The @After hook clears the screen's flag so
 * its animation thread stops between tests.
 */
package com.example.yuewuyou;

import static com.example.yuewuyou.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.example.yuewuyou.util.SharedPreferencesUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Issue 5, job 3: the health data screen's person and period pickers and its six pages, each with a load-more. */
@RunWith(RobolectricTestRunner.class)
public class HealthDataTest {
	/**
	 * Equipment number of the first person, used to fetch expected readings.
	 */
	static final String WATCH = "860000000000101";
	private MainActivity a;

	@After
	public void stopPulseAnimation() {
		// the pulse header's animation thread spins until this flag drops, which the app does only on pull-to-refresh
		if (a != null) {
			ReflectionHelpers.setField(a, "flag", false);
		}
	}

	/**
	 * type is the period code passed as queryType; these replies are the expected data the screen
	 * must match.
	 */
	static JSONObject q(String path, String type, int page, String equipNo) {
		return HomeTest.json(path, "queryType=" + type + "&currentPage=" + page + "&equipNo=" + equipNo);
	}

	void waitRows(String rowKey, String key, String field, JSONObject... pages) {
		// Each row is read as a map, and its rowKey entry is compared with field across the given
		// pages' key arrays.
		HomeTest.waitRows(a.getWindow().getDecorView(), R.id.home_mv, o -> ((Map<?, ?>) o).get(rowKey), key, field, pages);
	}

	@Test
	public void pulsePageWithPeriodAndPersonPickersAndLoadMore() {
		a = HomeTest.open(HomeTest.home(ZHANG, LI), R.id.index_data_layout);
		waitFor(() -> text(a, R.id.main_name).equals("张桂兰"));
		assertEquals("https", StubServer.scheme("www.service.example/ywy-app-manager/service/getCareCustomer.htm"));
		JSONObject today = q("heartRate/getHeartRate.htm", "1", 1, WATCH);
		waitRows("Average", "heartrateList", "heartrateAvg", today);
		ListView rows = (ListView) a.findViewById(R.id.home_mv);
		// a row bound in today's mode, as the list hands it back for reuse after the period changes
		View row = today.optJSONArray("heartrateList").length() == 0 ? null : ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(0, null, rows);
		// Picker index 3 selects the yearly period, stored as pType 4 with label 本年.
		HomeTest.pick(a, R.id.main_name, R.id.roller_time, 3);
		JSONObject p1 = q("heartRate/getHeartRate.htm", "4", 1, WATCH), p2 = q("heartRate/getHeartRate.htm", "4", 2, WATCH);
		waitRows("Average", "heartrateList", "heartrateAvg", p1);
		if (row != null) {
			((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(0, row, rows);
			assertEquals(View.VISIBLE + "|" + View.VISIBLE, row.findViewById(R.id.avgPulse).getVisibility() + "|" + row.findViewById(R.id.minPulse).getVisibility());
		}
		assertEquals("4|本年", SharedPreferencesUtils.getParam(a, "pType", "") + "|" + SharedPreferencesUtils.getParam(a, "tPulse", ""));
		// The average is rounded to a whole number, e.g. 72.6 shows as 73.
		assertEquals(String.valueOf(Math.round(Float.valueOf(p1.optString("heartrateAvg")))), text(a, R.id.pulse_num));
		HomeTest.loadMore((ListView) a.findViewById(R.id.home_mv));
		waitRows("Average", "heartrateList", "heartrateAvg", p1, p2);

		// Changing person resets the period to 1, so the new person's daily readings are expected.
		HomeTest.pick(a, R.id.main_name, R.id.roller_name, 1);
		waitFor(() -> text(a, R.id.main_name).equals("李建国"));
		waitRows("Average", "heartrateList", "heartrateAvg", q("heartRate/getHeartRate.htm", "1", 1, "860000000000102"));
		assertEquals("1", SharedPreferencesUtils.getParam(a, "pType", ""));
	}

	@Test
	public void otherPagesShowTheirHeadersAndLoadMore() {
		a = HomeTest.open(HomeTest.home(ZHANG, LI), R.id.index_data_layout);
		// Columns: page index, period preference key, endpoint, list key, compared field, row key,
		// page title.
		String[][] pages = { { "3", "lType", "location/getLocation.htm", "pageList", "address", "Address", "定位" },
				{ "1", "sType", "sleep/getSleepData.htm", "sleepDate", "sleepStartTime", "Etime", "睡眠" },
				{ "2", "qType", "sport/getSportData.htm", "pageList", "sportTotalsteps", "Totalsteps", "运动量" },
				{ "4", "sugarType", "appEquipment/getBloodSugar.htm", "data", "data", "data", "血糖" },
				{ "5", "pressureType", "appEquipment/getBloodPressure.htm", "data", "systolic", "systolic", "血压" } };
		waitRows("Average", "heartrateList", "heartrateAvg", q("heartRate/getHeartRate.htm", "1", 1, WATCH));
		for (String[] p : pages) {
			int page = Integer.parseInt(p[0]);
			// The period is stored as 4 before switching, so the page opens in yearly mode.
			SharedPreferencesUtils.setParam(a, p[1], "4");
			((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(page);
			assertEquals(p[6], text(a, R.id.title_tv));
			JSONObject p1 = q(p[2], "4", 1, WATCH), p2 = q(p[2], "4", 2, WATCH);
			waitRows(p[5], p[3], p[4], p1);
			header(page, p1, null);
			HomeTest.loadMore((ListView) a.findViewById(R.id.home_mv));
			waitRows(p[5], p[3], p[4], p1, p2);
			// The header follows the further page only when it brought rows.
			header(page, p1, p2.optJSONArray(p[3]).length() > 0 ? p2.optJSONArray(p[3]) : null);
		}
		LocationActivity l = HomeTest.open(a, R.id.loc_rel);
		JSONObject now = q("location/getLocation.htm", "1", 1, WATCH).optJSONArray("pageList").optJSONObject(0);
		waitFor(() -> text(l, R.id.tv_tip).endsWith(now == null ? "暂无定位数据" : " " + now.optString("address")));
		if (now != null) {
			// The camera latitude must sit 0.006 below the latest record's, within 1e-4.
			assertEquals(now.optDouble("latitude") - 0.006, ((MapView) l.findViewById(R.id.map)).getMap().getCameraPosition().target.latitude, 1e-4);
		}
		// the pressure arcs follow each new pair of averages, here after the person changes
		waitFor(() -> text(a, R.id.pressure_num).equals(arcs()));
		HomeTest.pick(a, R.id.main_name, R.id.roller_name, 1);
		JSONObject bp = q("appEquipment/getBloodPressure.htm", "1", 1, "860000000000102");
		// After the person changes, the arcs must show the second person's averages, cut to whole
		// numbers.
		waitFor(() -> arcs().equals((int) bp.optDouble("diastolicAvg") + "/" + (int) bp.optDouble("systolicAvg")));
	}

	String arcs() {
		// Reads the private progress of the large and small arcs, joined as large/small.
		return ReflectionHelpers.getField(a.findViewById(R.id.arcProgressBar), "progress") + "/" + ReflectionHelpers.getField(a.findViewById(R.id.arcProgressBar_small), "progress");
	}

	/** The page's header after its first page (more == null) or after a non-empty further page. */
	void header(int page, JSONObject p1, JSONArray more) {
		// Sleep shows the first further-page entry, or else currentDaySleep; when neither exists
		// the wait passes at once.
		if (page == 1) {
			JSONObject s = more != null ? more.optJSONObject(0) : p1.optJSONObject("currentDaySleep");
			waitFor(() -> s == null || (text(a, R.id.sleep_time) + text(a, R.id.rise_time) + text(a, R.id.sleepnum))
					.equals(s.optString("sleepStartTime") + s.optString("sleepEndTime") + s.optString("sleepData")));
		} else if (page == 2) {
			// Steps and distance come from the first page only, with the distance suffixed by m.
			assertEquals(p1.optString("sportTotalsteps") + "|" + p1.optString("sportTotaldis") + "m", text(a, R.id.totalSteps) + "|" + text(a, R.id.totalDistance));
		} else if (page == 3) {
			JSONArray pts = more != null ? more : p1.optJSONArray("pageList");
			LatLng at = ((MapView) a.findViewById(R.id.bmapView)).getMap().getCameraPosition().target;
			JSONObject last = pts.optJSONObject(pts.length() - 1);
			// The map must centre on the last shown point shifted by 0.006 latitude and 0.0065
			// longitude, the summed error under 1e-4.
			assertEquals(0, Math.abs(at.latitude - last.optDouble("latitude") + 0.006) + Math.abs(at.longitude - last.optDouble("longitude") + 0.0065), 1e-4);
		} else {
			// Sugar shows its average as a double; pressure shows diastolic/systolic averages cut
			// to whole numbers.
			waitFor(() -> text(a, page == 4 ? R.id.sugarnum : R.id.pressure_num).equals(page == 4 ? String.valueOf(p1.optDouble("sugarAvg"))
					: (int) p1.optDouble("diastolicAvg") + "/" + (int) p1.optDouble("systolicAvg")));
		}
	}
}
