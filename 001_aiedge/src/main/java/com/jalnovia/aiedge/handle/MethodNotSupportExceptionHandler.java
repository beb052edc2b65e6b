/*
 * Turns a request whose HTTP method the mapped handler does not accept into a JSON error string
 * instead of Spring's default error response. The key names for the code and the message, and the
 * code itself, come from the Spring environment, with the shared constants as fallbacks. The
 * message text is looked up by that code, falls back to a fixed prefix, and has the supported
 * methods appended to it.
 */
package com.jalnovia.aiedge.handle;

import com.jalnovia.aiedge.basic.string.StringUtil;
import com.jalnovia.aiedge.data.JMap;
import com.jalnovia.aiedge.data.impl.JsonMap;
import com.jalnovia.aiedge.util.AiedgeRestConstant;
import com.jalnovia.aiedge.util.MessageUtil;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.Environment;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice
@Order(value = 1)
@ConditionalOnClass(name = "org.springframework.web.HttpRequestMethodNotSupportedException")
public class MethodNotSupportExceptionHandler {
	private static final Logger log = LoggerFactory.getLogger(MethodNotSupportExceptionHandler.class);
	@Autowired
	private MessageUtil messageUtil;
	@Autowired
	private Environment env;

	/**
	 * 异常：请求类型错误
	 */
	@ExceptionHandler(value = HttpRequestMethodNotSupportedException.class)
	@ResponseBody
	public String methodNotSupportException(HttpRequestMethodNotSupportedException e) {
		log.error("HttpRequestMethodNotSupportedException error: ", e);
		// 返回的错误消息
		String resultCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_CODE, AiedgeRestConstant.DEFAULT_RESULT_CODE);
		String resultInfo = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_INFO, AiedgeRestConstant.DEFAULT_RESULT_INFO);
		String errorCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_METHOD_NOT_ALLOW, AiedgeRestConstant.ResultCode.DEFAULT_METHOD_NOT_ALLOWED);
		// Looks up the message text by the error code; an empty result selects the built-in text
		// on the next line.
		String errorMsg = messageUtil.getGreetingMessage(errorCode);
		errorMsg = StringUtil.isEmpty(errorMsg)?AiedgeRestConstant.ResultInfo.DEFAULT_METHOD_NOT_ALLOWED:errorMsg;
		JMap result = new JsonMap();
		result.put(resultCode, errorCode);
		// With every default and a GET-only endpoint, IPU_RESULT_CODE maps to 2 and
		// IPU_RESULT_INFO to "Method not allowed, only support [GET]"; a null method array is
		// rendered by Arrays.toString as "null".
		result.put(resultInfo, errorMsg + Arrays.toString(e.getSupportedMethods()));
		return result.toString();
	}
}
