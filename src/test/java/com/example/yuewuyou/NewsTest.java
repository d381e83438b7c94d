/*
 * Robolectric tests of the news tab, each of which logs a fresh account in, opens the third tab
 * and checks the screens it reaches. Every expectation is read from the server by a direct `post`
 * just before the check, because liking, viewing and deleting in earlier steps or tests change the
 * server's data. The helpers turn data-row indexes into adapter positions past the header views,
 * collect titles, and drive taps and a pull gesture. Asynchronous screen updates are awaited with
 * `waitFor`, which keeps idling the main looper.
 */
package com.example.yuewuyou;

import static com.example.yuewuyou.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yuewuyou.net.NetUrl;
import com.example.yuewuyou.news.activity.NewsClassifyActivity;
import com.example.yuewuyou.news.activity.NewsInfoActivity;
import com.example.yuewuyou.news.activity.NewsNullActivity;
import com.example.yuewuyou.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 9: the news tab, a category, an article, and an item that is gone. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Runs once for the class, so the port check and any server start are not repeated for each
	 * test.
	 */
	@BeforeClass
	public static void server() {
		StubServer.ensureUp();
	}

	/** What the stand-in server answers now, to compare the screens with. */
	static JSONArray data(String url, String form) {
		try {
			// Any failure (no connection, a reply that is not JSON, or no "data" array) becomes an
			// AssertionError carrying the cause, so the test fails at this point.
			return new JSONObject(post(url, form)).getJSONArray("data");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String str(JSONArray a, int i, String key) {
		// `optJSONObject` gives null for an index past the end, so `i` must be in range or the
		// chained `optString` throws a NullPointerException.
		return a.optJSONObject(i).optString(key);
	}

	static View row(ListView lv, int i) {
		// Adapter positions count the header views first, so with two header views, row 0 is
		// adapter position 2; the tests call this again inside `waitFor` so that each check reads
		// the adapter's current data.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	static View header(ListView lv) {
		// The last header view, the one directly above the first data row.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() - 1, null, lv);
	}

	static View footer(ListView lv) {
		// Takes the last adapter position, which these screens fill with the load-more footer.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	static List<String> titles(ListView lv) {
		List<String> l = new ArrayList<String>();
		// `rows` leaves out headers and footers, so only data rows are read; while the list has no
		// adapter, `rows` is -1 and the result is empty.
		for (int i = 0; i < rows(lv); i++) {
			l.add(text(row(lv, i), R.id.tv_title));
		}
		return l;
	}

	static List<String> titles(JSONArray a) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			l.add(str(a, i, "title"));
		}
		return l;
	}

	static void tapRow(ListView lv, int i) {
		// Passes the adapter position, header offset included, so the item-click listener receives
		// the same position a real tap would.
		lv.performItemClick(row(lv, i), lv.getHeaderViewsCount() + i, 0);
	}

	/** A fresh account logged in, on the third tab, with the 最新 list loaded. */
	static NewMainActivity newsTab() {
		NewMainActivity m = loggedIn(newAccount(PWD));
		m.findViewById(R.id.report_layout).performClick();
		ListView lv = m.findViewById(R.id.newslistview);
		// Returns only once the default list has rows, so each test starts from loaded data.
		waitFor(() -> rows(lv) > 0);
		return m;
	}

	static void pull(View v, float from, float to) {
		// One DOWN, ten evenly spaced MOVEs 10 ms apart, and an UP at 200 ms; from 10 to 600 the
		// moves land at y = 69, 128, … 600.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, to, 0));
	}

	@Test
	public void newsTabShowsCategoriesBothListsCarouselAndRefreshes() {
		NewMainActivity m = newsTab();
		ListView lv = m.findViewById(R.id.newslistview);
		View h = header(lv);
		JSONArray cats = data(NetUrl.getHListViewData, "");
		AdapterView<?> strip = h.findViewById(R.id.horizontal_listview);
		// The strip fills asynchronously, so the test waits until its count matches the number of
		// categories the server returns.
		waitFor(() -> strip.getAdapter().getCount() == cats.length());
		assertEquals(str(cats, 0, "name"), text(strip.getAdapter().getView(0, null, strip), R.id.tv));
		// The default list is the param=2 list (最新), compared title by title and in order.
		assertEquals(titles(data(NetUrl.getAllNewsInfo, "param=2")), titles(lv));

		JSONArray ads = data(NetUrl.getViewPagerImageUrl, "");
		// One dot per carousel image; with images present, the carousel is shown and the single
		// fallback image is hidden.
		waitFor(() -> ((ViewGroup) h.findViewById(R.id.dots_ll)).getChildCount() == ads.length());
		assertEquals(View.VISIBLE, h.findViewById(R.id.roll_view).getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.rollImageView).getVisibility());

		// `ll_hot` switches the list to param=1, whose titles must replace the current ones.
		h.findViewById(R.id.ll_hot).performClick();
		List<String> hot = titles(data(NetUrl.getAllNewsInfo, "param=1"));
		waitFor(() -> titles(lv).equals(hot));

		// pull-to-refresh brings back a count changed on the server meanwhile
		int likes = Integer.parseInt(text(row(lv, 0), R.id.tv_good_count));
		JSONArray first = data(NetUrl.getAllNewsInfo, "param=1");
		post(NetUrl.NewsGood, "appUserId=" + SharedPreferencesUtils.getParam(m, "id", "") + "&advertId=" + str(first, 0, "id"));
		pull(lv, 10, 600);
		// Position 0 is the pull-to-refresh header, whose hint reads the loading text right after
		// the pull.
		TextView refreshHint = lv.getAdapter().getView(0, null, lv).findViewById(R.id.xlistview_header_hint_textview);
		assertEquals(m.getString(R.string.xlistview_header_hint_loading), refreshHint.getText().toString());
		// The first row must show the earlier count plus one, for example 7 becoming "8".
		waitFor(() -> text(row(lv, 0), R.id.tv_good_count).equals((likes + 1) + ""));
		waitFor(() -> refreshHint.getText().toString().equals(m.getString(R.string.xlistview_header_hint_normal)));

		// load-more fetches nothing and stops after a while
		View f = footer(lv);
		// The footer's loading text uses the header's loading string resource, and the assertion
		// below expects exactly that.
		f.performClick();
		TextView moreHint = f.findViewById(R.id.xlistview_footer_hint_textview);
		assertEquals(m.getString(R.string.xlistview_header_hint_loading), moreHint.getText().toString());
		waitFor(() -> moreHint.getText().toString().equals(m.getString(R.string.xlistview_footer_hint_normal)));
		// Load-more adds no rows: the count stays at the size of the hot list.
		assertEquals(hot.size(), rows(lv));
	}

	@Test
	public void openingAnItemChecksThatItExists() {
		NewMainActivity m = newsTab();
		ListView lv = m.findViewById(R.id.newslistview);
		JSONArray good = data(NetUrl.getAllNewsInfo, "param=2");
		tapRow(lv, 1);
		Intent i = nextStarted(m);
		assertEquals(NewsInfoActivity.class.getName(), className(i));
		assertEquals(good.optJSONObject(1).optInt("id"), i.getIntExtra("account_id", 0));
		// A tap from the news-tab list passes 1 here; the category screen passes 2 (see the
		// category test).
		assertEquals(1, i.getIntExtra("news_good_select", 0));

		// a carousel page opens its article without the check
		JSONArray ads = data(NetUrl.getViewPagerImageUrl, "");
		// The first child of `top_news_viewpager_ll` holds the pages; which image comes first is
		// not fixed, so the started id only has to be one of the carousel ids.
		ViewGroup pager = (ViewGroup) ((ViewGroup) header(lv).findViewById(R.id.top_news_viewpager_ll)).getChildAt(0);
		waitFor(() -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		Intent ad = nextStarted(m);
		assertEquals(NewsInfoActivity.class.getName(), className(ad));
		List<Integer> ids = new ArrayList<Integer>();
		for (int k = 0; k < ads.length(); k++) {
			ids.add(ads.optJSONObject(k).optInt("id"));
		}
		assertTrue(ids.contains(ad.getIntExtra("account_id", 0)));
	}

	@Test
	public void categoryShowsTopItemsAndItsList() {
		NewMainActivity m = newsTab();
		ListView lv0 = m.findViewById(R.id.newslistview);
		AdapterView<?> strip = header(lv0).findViewById(R.id.horizontal_listview);
		waitFor(() -> strip.getAdapter().getCount() > 0);
		JSONArray cats = data(NetUrl.getHListViewData, "");
		strip.performItemClick(strip.getAdapter().getView(0, null, strip), 0, 0);
		Intent i = nextStarted(m);
		assertEquals(NewsClassifyActivity.class.getName(), className(i));
		String value = str(cats, 0, "value");
		assertEquals(value, i.getStringExtra("NewsClassifyValue"));

		Activity c = launch(i);
		// The title bar joins the category name with "资讯".
		assertEquals(str(cats, 0, "name") + "资讯", text(c.getWindow().getDecorView(), R.id.tv_title_name));
		ListView lv = c.findViewById(R.id.listview);
		JSONArray list = data(NetUrl.getNewsClassifyData, "advertType=" + value);
		JSONArray top = data(NetUrl.getTopNewsClassifyData, "typeId=" + value);
		waitFor(() -> rows(lv) == list.length());
		assertEquals(titles(list), titles(lv));
		View h = header(lv);
		waitFor(() -> h.findViewById(R.id.ll_one).getVisibility() == View.VISIBLE);
		// At most four dots: six top items give 4 dots, two give 2.
		assertEquals(Math.min(4, top.length()), ((ViewGroup) h.findViewById(R.id.dots_ll)).getChildCount());
		// The block under `ll_one` shows the fifth top item (index 4), so this check needs the
		// server to return at least five top items.
		assertEquals(str(top, 4, "title"), text(h, R.id.tv_news_title_one));

		// a tap on the header beside its rows is no list item and opens nothing
		lv.performItemClick(h, lv.getHeaderViewsCount() - 1, 0);
		assertNull(shadowOf(c).getNextStartedActivity());

		h.findViewById(R.id.ll_one).performClick();
		Intent info = nextStarted(c);
		assertEquals(NewsInfoActivity.class.getName(), className(info));
		assertEquals(top.optJSONObject(4).optInt("id"), info.getIntExtra("account_id", 0));
		assertEquals(2, info.getIntExtra("news_good_select", 0));
	}

	@Test
	public void articleCountsAViewAndTogglesLikesFromDetailAndRow() {
		NewMainActivity m = newsTab();
		ListView lv = m.findViewById(R.id.newslistview);
		JSONObject a = data(NetUrl.getAllNewsInfo, "param=2").optJSONObject(0);
		// Counts are captured before the article opens; every later expectation is one of these or
		// one more.
		int views = a.optInt("pageViews"), likes = a.optInt("likes");
		tapRow(lv, 0);
		NewsInfoActivity d = launch(nextStarted(m));
		View w = d.getWindow().getDecorView();
		waitFor(() -> text(w, R.id.tv_news_title).equals(a.optString("title")));
		assertEquals((views + 1) + "", text(w, R.id.tv_page_count));
		// The shadow records the last `loadDataWithBaseURL` call, so the article body must have
		// been loaded as HTML beginning with "<p>".
		assertTrue(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.startsWith("<p>"));
		// the view is counted on the server, and the list shows it again
		waitFor(() -> text(row(lv, 0), R.id.tv_browse_count).equals((views + 1) + ""));

		d.findViewById(R.id.iv_good).performClick();
		waitFor(() -> text(w, R.id.tv_good_count).equals((likes + 1) + ""));
		assertEquals(R.drawable.news_good_red, shadowOf(((ImageView) d.findViewById(R.id.iv_good)).getDrawable()).getCreatedFromResId());
		waitFor(() -> text(row(lv, 0), R.id.tv_good_count).equals((likes + 1) + ""));
		d.findViewById(R.id.iv_good).performClick();
		// A second tap removes the like, and the detail count returns to the starting value.
		waitFor(() -> text(w, R.id.tv_good_count).equals(likes + ""));

		// and from the list row
		waitFor(() -> text(row(lv, 0), R.id.tv_good_count).equals(likes + ""));
		row(lv, 0).findViewById(R.id.iv_good).performClick();
		waitFor(() -> text(row(lv, 0), R.id.tv_good_count).equals((likes + 1) + ""));
		// The server's own count confirms that the tap on the row was sent, not just drawn.
		assertEquals(likes + 1, data(NetUrl.getAllNewsInfo, "param=2").optJSONObject(0).optInt("likes"));
	}

	@Test
	public void goneItemShowsPlaceholderAndEmptyCategoryShowsNoRows() {
		// Category "99" is expected to have no items; the extras are the same two the category
		// strip passes.
		Intent empty = new Intent(ctx(), NewsClassifyActivity.class)
				.putExtra("NewsClassifyName", "无").putExtra("NewsClassifyValue", "99");
		Activity c = launch(empty);
		ListView lv = c.findViewById(R.id.listview);
		// The row count is 0 both before and after loading, so the visible footer content is what
		// shows that loading has finished.
		waitFor(() -> footer(lv).findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(lv));
		// With no top items, the fallback image is shown and the carousel is hidden.
		assertEquals(View.VISIBLE, header(lv).findViewById(R.id.rollImageview).getVisibility());
		assertEquals(View.GONE, header(lv).findViewById(R.id.roll_view).getVisibility());

		// a listed article withdrawn meanwhile opens the placeholder screen
		NewMainActivity m = newsTab();
		ListView news = m.findViewById(R.id.newslistview);
		int gone = data(NetUrl.getAllNewsInfo, "param=2").optJSONObject(1).optInt("id");
		// The item is deleted on the server after the list has loaded, so the list still shows it
		// but the existence check on tap leads to the placeholder screen.
		post("http://www.app-server.example/app-manager/appEquipment/deleteInformation.htm", "id=" + gone);
		tapRow(news, 1);
		assertEquals(NewsNullActivity.class.getName(), className(nextStarted(m)));

		// an article that is gone shows nothing and counts no view
		NewsInfoActivity d = launch(new Intent(ctx(), NewsInfoActivity.class).putExtra("account_id", 99));
		// There is no change to wait for, so this idles the looper for a fixed 1.5 s and then
		// checks that both fields are still empty.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals("", text(d.getWindow().getDecorView(), R.id.tv_page_count));
		assertEquals("", text(d.getWindow().getDecorView(), R.id.tv_news_title));

		// offline, a category sends no request, so its list stays empty
		ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored once the offline screen has been
		// created.
		NetworkInfo online = cm.getActiveNetworkInfo();
		Intent cat = new Intent(ctx(), NewsClassifyActivity.class).putExtra("NewsClassifyName", "养生保健").putExtra("NewsClassifyValue", "1");
		shadowOf(cm).setActiveNetworkInfo(null);
		ListView off = ((Activity) launch(cat)).findViewById(R.id.listview);
		shadowOf(cm).setActiveNetworkInfo(online);
		ListView on = ((Activity) launch(cat)).findViewById(R.id.listview);
		// Waiting for the online screen also gives the offline screen time to load, so its empty
		// list means no reply arrived.
		waitFor(() -> rows(on) > 0);
		// 0 and not -1: the offline screen has an adapter, and it holds no rows.
		assertEquals(0, rows(off));
	}
}
