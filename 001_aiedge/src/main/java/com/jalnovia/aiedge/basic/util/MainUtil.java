/*
 * Keeps one class in a static field; takeMainClass returns null before any save.
 */
package com.jalnovia.aiedge.basic.util;

public class MainUtil {

	private static Class<?> mainClass;

	public static void saveMainClass(Class<?> mainClass) {
		MainUtil.mainClass = mainClass;
	}

	public static Class<?> takeMainClass() {
		return mainClass;
	}

}
