package com.jalnovia.aiedge.basic.util;

/**
 * 基础常量定义
 */
public class AiedgeBasicConstant {
	// 当前系统的换行符
	public static final String LINE_SEPARATOR = System.lineSeparator();
}
