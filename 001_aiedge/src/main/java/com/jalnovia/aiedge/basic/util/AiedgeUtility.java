/*
 * Static helpers that walk a cause chain to its deepest exception, plus helpers that always throw:
 * plain messages and wrapped causes become AiedgeBaseException, codes are set on a new
 * AiedgeBaseException or passed to a chosen exception class, and registration calls go straight to
 * AiedgeBaseException.
 */
package com.jalnovia.aiedge.basic.util;

import com.jalnovia.aiedge.basic.reflect.ReflectUtil;

import java.util.Map;

public class AiedgeUtility {

	/**
	 * 获取异常根源部的message
	 * 
	 * @return: String
	 */
	public static String getBottomMessage(Throwable exception) {
		Throwable throwable = getBottomException(exception);
		if (throwable != null) {
			return throwable.getMessage();
		} 
		// Reached only for a null argument, since getBottomException returns null for nothing
		// else.
		return "";
	}

	/**
	 * 获取异常根源部
	 * 
	 * @return: Throwable
	 */
	public static Throwable getBottomException(Throwable exception) {
		if (exception == null) {
			return null;
		} 
		if (exception.getCause() != null) {
			return getBottomException(exception.getCause());
		} 
		return exception;
	}
	
	/**
	 * Rethrows an AiedgeBaseException unchanged instead of wrapping it a second time.
	 */
	public static void error(Throwable throwable) {
		if (throwable instanceof AiedgeBaseException) {
			throw (AiedgeBaseException) throwable;
		}
		throw new AiedgeBaseException(throwable);
	}

	public static void error(String message, Throwable throwable) {
		throw new AiedgeBaseException(message, throwable);
	}

	public static void error(String message) {
		throw new AiedgeBaseException(message);
	}

	public static void errorCode(String code) {
		AiedgeBaseException e = new AiedgeBaseException();
		e.setCode(code);
		throw e;
	}
	
	public static void errorCode(String code, String... matcher) {
		AiedgeBaseException e = new AiedgeBaseException();
		e.setCode(code, matcher);
		throw e;
	}

	public static void errorCode(Class<? extends RuntimeException> clazz, String code) {
		RuntimeException excep = null;
		try {
			// error always throws, so a creation failure surfaces as AiedgeBaseException carrying
			// only the failure's message, without its cause.
			excep = (RuntimeException) ReflectUtil.newInstance(clazz, new Object[]{code});
		} catch (Exception e) {
			error(e.getMessage());
		}
		throw excep;
	}
	
	public static void errorCode(Class<? extends RuntimeException> clazz, String code, String... matcher) {
		RuntimeException excep = null;
		try {
			// The matcher array travels as one argument after the code.
			excep = (RuntimeException) ReflectUtil.newInstance(clazz, new Object[]{code, matcher});
		} catch (Exception e) {
			error(e.getMessage());
		}
		throw excep;
	}

	public static void registerCode(String messagesConfig) {
		AiedgeBaseException.registerCode(messagesConfig);
	}
	
	public static void registerCode(Map<String, String> messages) {
		AiedgeBaseException.registerCode(messages);
	}
	
	public static void deregisterCode(Map<String, String> messages) {
		AiedgeBaseException.deregisterCode(messages);
	}

}
