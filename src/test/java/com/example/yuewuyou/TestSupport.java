package com.example.yuewuyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Shared test steps: wait for the stand-in server's replies, follow started screens, make an account. */
public final class TestSupport {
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
}
