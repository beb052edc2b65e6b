/*
 * Runtime exception whose message comes from a resource bundle: each constructor stores a code,
 * then init looks the code up in the subclass's bundle, binds any placeholder arguments and keeps
 * the result for getMessage.
 */
package com.jalnovia.aiedge.basic.util;

import com.jalnovia.aiedge.basic.string.StringUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * 基于资源文件编码的自定义异常
 */
public abstract class AiedgeAbstractException extends RuntimeException {

	private static final long serialVersionUID = 6243214863764333599L;

	/**
	 * One zh_CN bundle per concrete exception class, loaded on its first construction and reused
	 * afterwards.
	 */
	protected static Map<Class<?>, ResourceBundle> messages = new HashMap<Class<?>, ResourceBundle>();

	private String code;

	private String detailMessage;

	/**
	 * 构造
	 */
	public AiedgeAbstractException(final String code) {
		this.code = code;
		this.init();
	}

	/**
	 * 获取异常信息，进行占位参数替换
	 */
	public AiedgeAbstractException(final String code, final String... matcher) {
		this.code = code;
		this.init(matcher);
	}

	/**
	 * 初始化异常描述信息
	 */
	private void init(final String... matcher) {

		final Class<?> exceptionType = this.getClass();
		ResourceBundle messageBundle = AiedgeAbstractException.messages.get(exceptionType);

		if (null == messageBundle) {
			messageBundle = ResourceBundle.getBundle(this.getMessagesConfig(), new Locale("zh", "CN"));
			AiedgeAbstractException.messages.put(exceptionType, messageBundle);
		}

		// ResourceBundle.getString throws MissingResourceException when the code has no entry, so
		// an unknown code fails during construction.
		String msg = messageBundle.getString(this.getCode());
		this.detailMessage = StringUtil.bind(msg, matcher);
	}

	/**
	 * 获取资源文件信息
	 */
	protected abstract String getMessagesConfig();

	/**
	 * Returns the detail message string of this throwable.
	 */
	@Override
	public String getMessage() {
		return this.detailMessage;
	}

	/**
	 * 获取异常编码
	 */
	public String getCode() {
		return this.code;
	}
}
