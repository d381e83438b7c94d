/*
 * Maps index 0..count-1 to the integers min..max, each formatted with a String.format pattern.
 */
package com.example.yuewuyou.timeview;

/**
 * 数字滚轮数据：min 到 max，按 format 显示
 */
public class NumericWheelAdapter {
	private int min;
	private int max;
	private String format;

	public NumericWheelAdapter(int min, int max, String format) {
		this.min = min;
		this.max = max;
		this.format = format;
	}

	public int getItemsCount() {
		return max - min + 1;
	}

	public String getItem(int index) {
		// Example: min 1, format "%02d" and index 4 give "05".
		return String.format(format, min + index);
	}
}
