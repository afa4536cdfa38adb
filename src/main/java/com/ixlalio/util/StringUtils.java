package com.ixlalio.util;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * null and "" are empty. Blanks count as content, so callers trim first where they must.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
