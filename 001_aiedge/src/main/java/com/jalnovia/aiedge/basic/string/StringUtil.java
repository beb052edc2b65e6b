/*
 * Static string helpers: emptiness, a signed-digits integer check, and positional {n} placeholder
 * substitution.
 */
package com.jalnovia.aiedge.basic.string;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 字符串是否为空(null或长度为0)
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 字符串是否为整数，如"12"、"-3"
	 */
	public static boolean isInteger(String str) {
		// Only digits with an optional sign, no range check, so "99999999999" passes though it
		// exceeds int.
		return !isEmpty(str) && str.matches("[-+]?\\d+");
	}

	/**
	 * 占位参数替换：{0}替换为matcher[0]，{1}替换为matcher[1]，依此类推
	 */
	public static String bind(String msg, String... matcher) {
		for (int i = 0; i < matcher.length; i++) {
			msg = msg.replace("{" + i + "}", String.valueOf(matcher[i]));
		}
		return msg;
	}
}
