/*
 * Converts density-independent pixels to pixels for the given display metrics, e.g. 10dp at
 * density 2 is 20px.
 */
package com.example.yuewuyou.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {
	public static float dp2px(Resources resources, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}
}
