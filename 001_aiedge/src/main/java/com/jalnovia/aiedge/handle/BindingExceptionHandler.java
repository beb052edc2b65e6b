/*
 * Turns a Spring BindException into a JSON response body with two entries: a code under the
 * configured result-code key and a message under the configured result-info key. The key names and
 * the parameter-error code come from the Environment, each with a constant fallback. The message
 * joins every field error. The advice is registered only when BindException is on the classpath,
 * at order 2 among the handlers here.
 */
package com.jalnovia.aiedge.handle;

import com.jalnovia.aiedge.data.JMap;
import com.jalnovia.aiedge.data.impl.JsonMap;
import com.jalnovia.aiedge.util.AiedgeRestConstant;
import com.jalnovia.aiedge.util.MessageUtil;

import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.Environment;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice
@Order(2)
@ConditionalOnClass(name = "org.springframework.validation.BindException")
public class BindingExceptionHandler
{
	private static final Logger log = LoggerFactory.getLogger(BindingExceptionHandler.class);

	@Autowired
	private MessageUtil messageUtil;

	@Autowired
	private Environment env;

	@ExceptionHandler(value = BindException.class)
	@ResponseBody
	public String bindingException(BindException e)
	{
		log.error("BindException error: ", e);
		BindingResult bindingResult = e.getBindingResult();

		String resultCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_CODE,
				AiedgeRestConstant.DEFAULT_RESULT_CODE);
		String resultInfo = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_INFO,
				AiedgeRestConstant.DEFAULT_RESULT_INFO);
		String errorCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_PARAM_ERROR,
				AiedgeRestConstant.ResultCode.DEFAULT_PARA_ERROR);
		JMap result = new JsonMap();

		// Prefix each message with its field name unless it already starts with it
		String errorMsg = bindingResult
				.getFieldErrors()
				.stream()
				.map(
						fieldError -> (fieldError.getDefaultMessage().startsWith(
								fieldError.getField())) ? fieldError.getDefaultMessage()
								: fieldError.getField() + ": " + fieldError.getDefaultMessage())
				.collect(Collectors.joining("; "));
		result.put(resultCode, errorCode);
		result.put(resultInfo, errorMsg);
		// The body is the JSONObject's text, so the caller receives a JSON string rather than a
		// map.
		return result.toString();
	}
}
