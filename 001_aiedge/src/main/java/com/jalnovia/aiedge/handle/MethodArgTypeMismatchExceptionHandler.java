/*
 * Answers a request parameter that could not be converted to its declared type with the
 * parameter-error code and the exception's own message. Key names and the code come from the
 * Environment with constant fallbacks, as in the sibling handlers. The advice is registered only
 * when MethodArgumentTypeMismatchException is on the classpath, at order 6.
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
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;

@ControllerAdvice
@Order(6)
@ConditionalOnClass(name = "org.springframework.web.method.annotation.MethodArgumentTypeMismatchException")
public class MethodArgTypeMismatchExceptionHandler
{
	private static final Logger log = LoggerFactory.getLogger(MethodArgTypeMismatchExceptionHandler.class);

	@Autowired
	private MessageUtil messageUtil;

	@Autowired
	private Environment env;

	@ExceptionHandler(value = MethodArgumentTypeMismatchException.class)
	@ResponseBody
	public String methodArgTypeMismatchException(
			MethodArgumentTypeMismatchException e)
	{
		log.error("MethodArgumentTypeMismatchException error: ", e);

		StringBuilder errorMsg = new StringBuilder();
		errorMsg.append(e.getName()).append(e.getCause().toString());
		String resultCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_CODE,
				AiedgeRestConstant.DEFAULT_RESULT_CODE);
		String resultInfo = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_INFO,
				AiedgeRestConstant.DEFAULT_RESULT_INFO);
		String errorCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_PARAM_ERROR,
				AiedgeRestConstant.ResultCode.DEFAULT_PARA_ERROR);

		JMap result = new JsonMap();
		result.put(resultCode, errorCode);
		// The body carries the exception message as it stands; no configured text for the code is
		// looked up.
		result.put(resultInfo, e.getMessage());
		return result.toString();
	}
}
