/*
 * Stores strings in one private preferences file that each call reopens through the context;
 * writes use commit, so they finish before the method returns.
 */
package com.example.yuewuyou.util;

import android.content.Context;
import android.content.SharedPreferences;

/** 用户数据存储（文件 yuewuyou，与 "Open" 分开） */
public class SharedPreferencesUtils {
	private static final String FILE_NAME = "yuewuyou";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void setParam(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}

	public static String getParam(Context context, String key, String defaultValue) {
		return sp(context).getString(key, defaultValue);
	}

	/** 清除用户数据；启动时取得的关系字典 relate 保留 */
	public static void clearData(Context context) {
		String relate = getParam(context, "relate", "");
		SharedPreferences.Editor editor = sp(context).edit().clear();
		// An empty relate value is not put back, so afterwards it reads as the caller's default.
		if (!relate.equals("")) {
			editor.putString("relate", relate);
		}
		// The clear and the re-added relate go out in the same commit.
		editor.commit();
	}
}
