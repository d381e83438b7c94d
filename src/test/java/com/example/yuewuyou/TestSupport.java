package com.example.yuewuyou;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared test steps: wait for the stand-in server's replies, follow started screens, make an account, work the views. */
public final class TestSupport {
	public static final String PWD = "secret1";
	/** ID card numbers of persons in the stand-in server's directory. */
	public static final String ZHANG = "110105194603120046", LI = "310104194208200135", WANG = "440106195011050248", ZHAO = "510107194805180351";
	private static final AtomicInteger SEQ = new AtomicInteger();

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds (at most 15 s); fails otherwise. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another screen and returns the intent it used. */
	public static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Creates and shows the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A mobile number no earlier test run used. */
	public static String freshPhone() {
		long n = (System.currentTimeMillis() / 10 * 100 + SEQ.incrementAndGet() % 100) % 1_000_000_000L;
		return "13" + String.format("%09d", n);
	}

	/** Registers a new account on the stand-in server (set-up only: the register screen has its own test). */
	public static String newAccount(String password) {
		StubServer.ensureUp();
		String phone = freshPhone();
		post("http://www.app-server.example/ywy-app-manager/appUser/registerAppUser.htm", "account=" + phone);
		post("http://www.app-server.example/ywy-app-manager/appUser/verifyRegister.htm",
				"account=" + phone + "&pwd=" + password + "&clientId=&verifyCode=" + StubServer.code(phone));
		return phone;
	}

	/** A plain form POST to the stand-in server; returns the reply body. */
	public static String post(String url, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
				return s.hasNext() ? s.next() : "";
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	public static String className(Intent i) {
		return i.getComponent().getClassName();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The text of the TextView with this id in a view or an activity. */
	public static String text(Object viewOrActivity, int id) {
		return ((TextView) (viewOrActivity instanceof Activity ? ((Activity) viewOrActivity).findViewById(id) : ((View) viewOrActivity).findViewById(id)))
				.getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The shown CustomDialog or DeleteDialog, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(R.id.txt_msg) != null ? d : null;
	}

	/** Waits for a CustomDialog or DeleteDialog, returns "title|msg" and presses its button. */
	public static String answerDialog() {
		waitFor(() -> dialog() != null);
		Dialog d = dialog();
		String text = ((TextView) d.findViewById(R.id.txt_title)).getText() + "|" + ((TextView) d.findViewById(R.id.txt_msg)).getText();
		d.findViewById(R.id.btn_pos).performClick();
		return text;
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Slides a finger over the view from one point to another. */
	public static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Drags a roller up by this many items, as a finger would. */
	public static void roll(View roller, int items) {
		float step = 40 * ctx().getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		roller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		roller.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 300 - items * step, 0));
	}

	/** The rows a list's adapter holds, without header and footer rows; -1 while it has no adapter. */
	public static int rows(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		return ad == null ? -1 : ad.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Slides a swipe-menu row left by finger and taps the menu item at index, which must be shown and read item. */
	public static void swipeMenu(ListView lv, View row, int index, String item) {
		float y = row.getTop() + row.getHeight() / 2f, x = lv.getWidth() - 5;
		drag(lv, x, y, x - 300, y);
		ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
		assertTrue(menu.getLeft() < row.getWidth() && item.equals(((TextView) menu.getChildAt(index)).getText().toString()));
		menu.getChildAt(index).performClick();
	}

	/** Starts the app with this stored state (first run or not, the stored log-in) and lets its start screen run for a second. */
	public static StartActivity start(boolean firstRun, String phone, String pwd) {
		ctx().getSharedPreferences("Open", 0).edit().putString("isFirstIn", firstRun ? "true" : "false")
				.putString("phone", phone).putString("password", pwd).putString("isLogin", phone.isEmpty() ? "false" : "true").commit();
		StartActivity a = Robolectric.setupActivity(StartActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return a;
	}

	/** Logs in on LoginActivity and returns the intent it starts. */
	public static Intent login(String phone, String pwd) {
		Activity a = Robolectric.setupActivity(LoginActivity.class);
		type(a, R.id.phone, phone);
		type(a, R.id.password, pwd);
		click(a, R.id.login_btn);
		return nextStarted(a);
	}

	/** Logs a fresh account in through LoginActivity and shows NewMainActivity. */
	public static NewMainActivity loggedIn(String phone) {
		return launch(login(phone, PWD));
	}
}
