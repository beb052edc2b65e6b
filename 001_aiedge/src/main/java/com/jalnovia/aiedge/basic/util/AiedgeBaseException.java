/*
 * Runtime exception that can carry a message code, resolved against a shared static code-to-text
 * table that registerCode fills from resource bundles or maps and deregisterCode trims. getMessage
 * prefers the registered text, bound with any matcher arguments, and falls back to the constructor
 * message. Static helpers render a stack trace as a string in the same layout as Throwable's
 * printed trace, including the cause chain.
 */
package com.jalnovia.aiedge.basic.util;

import com.jalnovia.aiedge.basic.instance.InstanceUtil;
import com.jalnovia.aiedge.basic.string.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * 处理平台异常
 */
public class AiedgeBaseException extends RuntimeException {

	private static final long serialVersionUID = -6785077853905531741L;

	private static final String LINE_SEPARATOR = AiedgeBasicConstant.LINE_SEPARATOR;
	
	/**
	 * Shared by every instance and read at call time, so registration and removal change what
	 * getMessage returns for exceptions already thrown.
	 */
	protected static Map<String, String> messages = new HashMap<String, String>();
	/**
	 * Names of bundles already loaded; only bundle registration records here, map registration
	 * does not.
	 */
	protected static Set<String> messagesConfigs = new HashSet<String>();

	protected String code;

	protected String[] matcher;

	public AiedgeBaseException() {
		super();
	}

	public AiedgeBaseException(String detailMessage) {
		super(detailMessage);
	}

	public AiedgeBaseException(Throwable throwable) {
		super(throwable);
	}

	public AiedgeBaseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	@Override
	public String getMessage() {
		// A code with no registered text, or no code at all, yields the plain constructor message,
		// which may be null.
		if (getCode() != null) {
			String msg = messages.get(code);
			if (msg != null) {
				if (matcher != null) {
					return StringUtil.bind(msg, matcher);
				}
				return msg;
			}
		}
		return super.getMessage();
	}

	public static String getStackTraceMessage(Throwable throwable) {
		return appendStackTrace(throwable);
	}

	private static String appendStackTrace(Throwable thr) {
		StringBuilder msg = new StringBuilder();
		// 第一行
		msg.append(getToString(thr)).append(LINE_SEPARATOR);
		// Append stack trace of "thr"
		StackTraceElement[] trace = thr.getStackTrace();
		for (int i = 0; i < trace.length; i++) {
			msg.append("\tat " + trace[i]).append(LINE_SEPARATOR);
		}

		// If the exception has a cause, construct cause message
		Throwable ourCause = thr.getCause();
		if (ourCause != null) {
			appendStackTraceAsCause(ourCause, msg, trace);
		}
		return msg.toString();
	}

	private static void appendStackTraceAsCause(Throwable cause, StringBuilder msg, StackTraceElement[] causedTrace) {
		// Compute number of frames to print
		StackTraceElement[] trace = cause.getStackTrace();
		int m = trace.length - 1;
		int n = causedTrace.length - 1;
		// Walks both traces from their outermost frame while they match; example: a 10-frame cause
		// under an 8-frame trace sharing its last 6 frames ends with m = 3, printing frames 0 to 3
		// and "... 6 more".
		while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n])) {
			m--;
			n--;
		}
		int framesInCommon = trace.length - 1 - m;

		msg.append("Caused by: " + getToString(cause)).append(LINE_SEPARATOR);
		for (int i = 0; i <= m; i++) {
			msg.append("\tat " + trace[i]).append(LINE_SEPARATOR);
		}
		if (framesInCommon != 0) {
			msg.append("\t... " + framesInCommon + " more").append(LINE_SEPARATOR);
		}

		// If the exception has a cause, construct cause message
		Throwable ourCause = cause.getCause();
		if (ourCause != null) {
			appendStackTraceAsCause(ourCause, msg, trace);
		}
	}

	/**
	 * Same form as Throwable.toString: class name, then ": " and the localized message when one
	 * exists.
	 */
	private static String getToString(Throwable thr) {

		String s = thr.getClass().getName();
		String message = thr.getLocalizedMessage();
		return (message != null) ? (s + ": " + message) : s;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCode(String code, String... matcher) {
		this.code = code;
		this.matcher = matcher;
	}

	public static void registerCode(String messagesConfig) {
		registerCode(messagesConfig, false);
	}

	public static void registerCode(String messagesConfig, boolean isOverride) {
		if (messagesConfigs.contains(messagesConfig)) {
			AiedgeUtility.error("[" + messagesConfig + "]已经注册");
		}
		
		// getBundle throws MissingResourceException if the bundle cannot be found.
		ResourceBundle messageBundle = ResourceBundle.getBundle(messagesConfig, new Locale("zh", "CN"));
		Iterator<String> it = messageBundle.keySet().iterator();
		while (it.hasNext()) {
			String code = it.next();
			// Without override a repeated code throws mid-loop; codes put before it stay
			// registered and the bundle name is not recorded.
			if ((!isOverride) && messages.containsKey(code)) {
				AiedgeUtility.error("[" + code + "]编码已经存在");
			}
			try {
				messages.put(code, messageBundle.getString(code));
			} catch (Exception e) {
				AiedgeUtility.error(e);
			}
		}
		messagesConfigs.add(messagesConfig);
	}

	public static void registerCode(Map<String, String> messageMap) {
		registerCode(messageMap, false);
	}

	public static void registerCode(Map<String, String> messageMap, boolean isOverride) {

		for (Map.Entry<String, String> entry : messageMap.entrySet()) {
			String code = entry.getKey();
			if ((!isOverride) && messages.containsKey(code)) {
				AiedgeUtility.error("[" + code + "]编码已经存在");
			}
			messages.put(code, entry.getValue());
		}
	}

	@SuppressWarnings("unchecked")
	public static void deregisterCode(Map<String, String> messageMap) {

		// Removes from a deep copy and swaps it in only at the end, so a single unknown code
		// throws before the shared table is touched.
		Map<String, String> map = (Map<String, String>) InstanceUtil.deepClone(messages);
		for (Map.Entry<String, String> entry : messageMap.entrySet()) {
			String code = entry.getKey();
			if (map.containsKey(code)) {
				map.remove(code);
			} else {
				AiedgeUtility.error("[" + code + "]编码不存在");
			}
		}
		messages = map;
	}

}
