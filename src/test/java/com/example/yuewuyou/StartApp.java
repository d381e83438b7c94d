/*
 * Launches the app through its launcher intent and follows each screen it starts, launching every
 * one in turn. It stops once no new screen has started for 5 s, or after 30 s in all. It then
 * prints the texts visible on the last screen and on any dialog still showing.
 */
package com.example.yuewuyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start command (README): runs only with -Dstart.app=true; launches the app and prints the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// An unmet assumption skips the test instead of failing it, so normal test runs pass over
		// it.
		Assume.assumeTrue(Boolean.getBoolean("start.app"));
		StubServer.ensureUp();
		Context ctx = RuntimeEnvironment.getApplication();
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Activity screen = TestSupport.launch(intent);
		System.out.println("started " + screen.getClass().getName());
		// The quiet deadline moves 5 s ahead on each new screen, and the loop ends at whichever
		// deadline comes first.
		long end = System.currentTimeMillis() + 30000, quiet = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < Math.min(end, quiet)) {
			// Moves the main looper's clock ahead by 100 ms so that delayed posts run; the real
			// sleep lets background threads progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				screen = TestSupport.launch(next);
				System.out.println("started " + screen.getClass().getName());
				quiet = System.currentTimeMillis() + 5000;
			}
		}
		System.out.println("Screen reached: " + screen.getClass().getName());
		for (String t : texts(screen.getWindow().getDecorView(), new ArrayList<String>())) {
			System.out.println("  " + t);
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("Dialog:");
			for (String t : texts(d.getWindow().getDecorView(), new ArrayList<String>())) {
				System.out.println("  " + t);
			}
		}
	}

	/**
	 * Walks the view tree depth-first and appends to `out` in drawing order. A view that is not
	 * shown, or has no visible area, is skipped along with its whole subtree.
	 */
	private static List<String> texts(View v, List<String> out) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return out;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field with the hint "手机号" prints as "[手机号]"; an empty field with no hint
			// prints nothing.
			String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
			if (!s.isEmpty()) {
				out.add(s.replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}
}
