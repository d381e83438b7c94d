/*
 * Keeps one process-wide list of registered activities; exit() calls finish() on each and then
 * clears the list, so later registrations start from empty.
 */
package com.example.yuewuyou.activity;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/** 记录打开的 Activity，exit() 时全部关闭（不结束进程） */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activities = new LinkedList<Activity>();

	/**
	 * Being synchronized, the lazy creation happens once even if several threads call this first.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
