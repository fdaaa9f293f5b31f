package com.valdanix.common.util;

/**
 * Stand-in for the maker's platform string helper (stubs/core).
 */
public class StringUtils {

	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}
}
