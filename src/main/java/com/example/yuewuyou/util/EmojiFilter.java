/*
 * Scans a string one code point at a time and reports whether any lies in the listed symbol ranges
 * or is a joiner or variation selector.
 */
package com.example.yuewuyou.util;

/** 表情字符检测 */
public class EmojiFilter {
	public static boolean containsEmoji(String source) {
		for (int i = 0; i < source.length(); ) {
			int cp = source.codePointAt(i);
			if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F || cp == 0x200D) {
				return true;
			}
			// Stepping by charCount skips both halves of a surrogate pair.
			i += Character.charCount(cp);
		}
		return false;
	}
}
