package com.beltetor.sdk.transaction;

public final class StringUtil {

	/**
	 * Determine if a string is null or has length 0
	 * 
	 * @param s
	 *            - the string to evaluate
	 * @return true if string is null or has length 0
	 */
	public static boolean isEmpty(String s) {
		// Whitespace-only strings such as " " count as non-empty.
		return s == null || s.length() == 0;
	}
}
