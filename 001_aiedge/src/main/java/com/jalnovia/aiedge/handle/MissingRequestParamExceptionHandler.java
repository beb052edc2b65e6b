/*
 * Answers a request that lacks a required query or form parameter with a JSON error string instead
 * of Spring's default response. The key names for the code and message come from the environment,
 * with the shared constant fallbacks, and the code defaults to the parameter-error value. The
 * message is the exception's own text, which names the missing parameter.
 */
package com.jalnovia.aiedge.handle;

import com.jalnovia.aiedge.data.JMap;
import com.jalnovia.aiedge.data.impl.JsonMap;
import com.jalnovia.aiedge.util.AiedgeRestConstant;
import com.jalnovia.aiedge.util.MessageUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Ordered at 5, after the method-not-allowed advice at 1; the class condition keeps this bean out
 * when the exception type is not on the classpath.
 */
@ControllerAdvice
@Order(value = 5)
@ConditionalOnClass(name = "org.springframework.web.bind.MissingServletRequestParameterException")
public class MissingRequestParamExceptionHandler {
	private static final Logger log = LoggerFactory.getLogger(MissingRequestParamExceptionHandler.class);
	@Autowired
	private MessageUtil messageUtil;
	@Autowired
	private Environment env;

	/**
	 * 异常：参数不全
	 */
	@ExceptionHandler(value = MissingServletRequestParameterException.class)
	@ResponseBody
	public String missingRequestParamException(MissingServletRequestParameterException e) {
		log.error("MissingServletRequestParameterException error: ", e);
		// 返回的错误消息
		String resultCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_CODE, AiedgeRestConstant.DEFAULT_RESULT_CODE);
		String resultInfo = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_INFO, AiedgeRestConstant.DEFAULT_RESULT_INFO);
		String errorCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_PARAM_ERROR, AiedgeRestConstant.ResultCode.DEFAULT_PARA_ERROR);
		JMap result = new JsonMap();
		result.put(resultCode, errorCode);
		// With defaults and a missing id parameter, IPU_RESULT_CODE maps to 1 and IPU_RESULT_INFO
		// carries Spring's text naming id and its expected type.
		result.put(resultInfo, e.getMessage());
		return result.toString();
	}

}
