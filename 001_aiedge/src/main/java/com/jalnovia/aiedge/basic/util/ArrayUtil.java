package com.jalnovia.aiedge.basic.util;

/**
 * 数组工具<br>
 */
public class ArrayUtil {

	/**
	 * 数组是否为空
	 * 
	 * @param ba
	 * @return 是否为空(true为空)
	 */
	public static boolean isEmpty(byte[] ba) {
		// Null and zero-length arrays both count as empty.
		return ((ba == null) || (ba.length == 0));
	}
}
