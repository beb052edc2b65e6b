/*
 * Console timing and heap reporting helpers; startTime gives the start value that endTime expects.
 */
package com.jalnovia.aiedge.basic.util;

import java.text.NumberFormat;

/**
 * 性能工具<br>
 */
public class PerformUtil {
	
	private static NumberFormat nf = NumberFormat.getPercentInstance();
	
	public static long startTime() {
		return System.currentTimeMillis();
	}
	
	public static double endTime(long start) {
		// Prints seconds but returns milliseconds: 1500 ms elapsed prints 1.5 and returns 1500.0.
		double duration = System.currentTimeMillis() - start;
		System.out.println("时间耗费情况(秒):"+ (duration/1000d));
		return duration;
	}
	
	public static void memoryInfo() {
		Runtime runtime = Runtime.getRuntime();
		long total = runtime.totalMemory();
		long free = runtime.freeMemory();
		// Sizes in KB; percentages are shares of the current heap from totalMemory.
		System.out.println("内存使用情况:(k)\t总计:"+(total/1024)+"\t耗用:"+((total-free)/1024)+" 百分比:"+nf.format(((double)(total-free))/total)+"\t空闲:"+(free/1024)+" 百分比:"+nf.format(((double)free)/total));
	}

}
