package com.example.yuewuyou;

import static com.example.yuewuyou.TestSupport.launch;
import static com.example.yuewuyou.TestSupport.nextStarted;
import static com.example.yuewuyou.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yuewuyou.util.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 5, jobs 1-2: the home tab's weather, city choice, warnings, today's summary and tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	static final String ZHANG = "110105194603120046", LI = "310104194208200135", ZHAO = "510107194805180351";
	static final String API = "http://www.service.example/ywy-app-manager/";

	@BeforeClass
	public static void server() {
		StubServer.ensureUp();
	}

	/** Set-up only: a new account logged in on the server with these directory persons, then the main screen. */
	static NewMainActivity home(String... cards) {
		String phone = TestSupport.newAccount("secret1");
		TestSupport.post(API + "appUser/loginAppUser.htm", "account=" + phone + "&pwd=secret1&clientId=");
		for (String card : cards) {
			TestSupport.post(API + "service/addCareCustomer.htm", "relate=1&cusId=" + json("service/searchCareCustomerInfo.htm",
					"cardNo=" + card).optJSONObject("customerInfo").optInt("id"));
		}
		SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "account", phone);
		return Robolectric.setupActivity(NewMainActivity.class);
	}

	static JSONObject json(String path, String form) {
		try {
			return new JSONObject(TestSupport.post(API + path, form));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Class<?> opened(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return Class.forName(nextStarted(a).getComponent().getClassName());
	}

	static View row(Activity a, int list, int count) {
		ListView lv = (ListView) a.findViewById(list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count && lv.getChildCount() >= count);
		return lv.getChildAt(0);
	}

	@Test
	public void weatherOfLocatedCityThenOfChosenCity() {
		NewMainActivity m = home();
		waitFor(() -> text(m, R.id.weather_text).equals("晴"));
		assertEquals("北京", text(m, R.id.location_name));
		assertEquals("26°|风力3级", text(m, R.id.weather_temp) + "|" + text(m, R.id.weather_power));
		ImageView icon = (ImageView) m.findViewById(R.id.weather_img);
		assertEquals(R.drawable.weather_fine, shadowOf(icon.getDrawable()).getCreatedFromResId());

		m.findViewById(R.id.location).performClick();
		Intent pick = nextStarted(m);
		CityListActivity cities = launch(pick);
		((TextView) cities.findViewById(R.id.city_search)).setText("shang");
		shadowOf((ListView) cities.findViewById(R.id.city)).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		shadowOf(m).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		waitFor(() -> text(m, R.id.weather_text).equals("多云"));
		assertEquals("上海|28°", text(m, R.id.location_name) + "|" + text(m, R.id.weather_temp));
		assertEquals(R.drawable.weather_cloudy, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void dashboardShowsTodayAndUnreadWarningsAndOpensScreens() throws Exception {
		NewMainActivity m = home(ZHANG);
		String q = "queryType=1&currentPage=1&equipNo=860000000000101";
		String avg = json("heartRate/getHeartRate.htm", q).optString("heartrateAvg");
		int rate = (int) Double.parseDouble(avg.isEmpty() ? "0" : avg);
		waitFor(() -> avg.isEmpty() || text(m, R.id.home_rate).equals("心率：" + rate));
		if (!avg.isEmpty()) {
			assertEquals(rate >= 70 && rate <= 110 ? "正常" : "异常", text(m, R.id.home_rate_state));
		}
		waitFor(() -> text(m, R.id.home_sport).equals("运动量：" + json("sport/getSportData.htm", q).optString("sportTotalsteps")));
		JSONObject sleep = json("sleep/getSleepData.htm", q).optJSONObject("currentDaySleep");
		waitFor(() -> text(m, R.id.home_sleep).equals(sleep == null ? "睡眠：--" : "睡眠：" + sleep.optString("sleepData")));

		JSONObject first = json("appPush/getUnReadPushList.htm", "currentPage=1").getJSONArray("data").getJSONObject(0);
		int unread = json("appPush/getUnReadPushList.htm", "currentPage=1").getJSONArray("data").length();
		View warning = row(m, R.id.home_notify_list, 3);
		assertEquals(first.getString("title"), ((TextView) warning.findViewById(R.id.home_notify_item_name)).getText());
		warning.findViewById(R.id.home_container).performClick();
		Intent detail = nextStarted(m);
		assertEquals(NotifyDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.getInt("id"), detail.getIntExtra("id", 0));
		assertEquals(unread - 1, json("appPush/getUnReadPushList.htm", "currentPage=1").getJSONArray("data").length());

		assertEquals(GuardianActivity.class, opened(m, R.id.index_pupil_layout));
		assertEquals(CrutchActivity.class, opened(m, R.id.index_equipment_layout));
		assertEquals(ReportActivity.class, opened(m, R.id.index_report_layout));
		assertEquals(MainActivity.class, opened(m, R.id.index_data_layout));
		assertEquals(NotifyActivity.class, opened(m, R.id.notice_more));
	}

	@Test
	public void refusedReadShowsTheServersMessage() throws Exception {
		NewMainActivity m = home(ZHANG);
		View warning = row(m, R.id.home_notify_list, 3);
		int id = json("service/getCareCustomer.htm", "").getJSONArray("careList").getJSONObject(0).getInt("id");
		json("service/deleteCareCustomer.htm", "cusId=" + id);
		warning.findViewById(R.id.home_container).performClick();
		waitFor(() -> "该预警不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(m).getNextStartedActivity());
	}
}
