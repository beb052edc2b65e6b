/*
 * Checked exception whose constructors pass message, cause and stack-trace options straight to
 * Exception.
 */
package com.jalnovia.aiedge.basic.util;

/**
 * 业务异常(可预知、可恢复异常，被调用方无法处理,告知调用方处理,无需重试) <br>
 */
public class AiedgeException extends Exception {

	private static final long serialVersionUID = 4173673581094101833L;

	public AiedgeException() {
		super();
	}

	public AiedgeException(String message) {
		super(message);
	}

	public AiedgeException(String message, Throwable cause) {
		super(message, cause);
	}

	public AiedgeException(Throwable cause) {
		super(cause);
	}

	/**
	 * Protected, so only subclasses and this package can disable suppression or a writable stack
	 * trace.
	 */
	protected AiedgeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
