/*
 * Checks strings against fixed regular expressions, with an extra checksum test for 18-character
 * ID numbers.
 */
package com.example.yuewuyou.util;

import java.util.regex.Pattern;

/** 手机号、身份证号、姓名校验 */
public class Validator {
	/**
	 * Eleven digits: a leading 1, then 3 to 9, then nine more digits.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * One or more CJK ideographs or ASCII letters; an empty string fails.
	 */
	private static final Pattern CHINESE_EN = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z]+$");
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public static boolean isMobile(String mobile) {
		return MOBILE.matcher(mobile).matches();
	}

	/** 15 位全数字，或 18 位且末位校验码正确 */
	public static boolean isIDCard(String idCard) {
		if (idCard.matches("^\\d{15}$")) {
			return true;
		}
		if (!idCard.matches("^\\d{17}[\\dXx]$")) {
			return false;
		}
		// Weighted sum of the first 17 digits; its remainder mod 11 indexes CHECK_CODES for the
		// expected last character, e.g. remainder 2 expects 'X'.
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
		}
		// toUpperCase lets a lowercase x match.
		return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES.charAt(sum % 11);
	}

	public static boolean isChinese_EN(String str) {
		return CHINESE_EN.matcher(str).matches();
	}
}
