/*
 * Handles validation failures on controller arguments reported as MethodArgumentNotValidException,
 * with order 0, the lowest number among these handlers. With no binding errors it returns the
 * default parameter-error code with the configured text or the exception message. Otherwise it
 * reports the configured parameter-error code and a message built from the binding result. The
 * result is the usual two-entry JSON body under the configured key names.
 */
package com.jalnovia.aiedge.handle;

import com.jalnovia.aiedge.basic.string.StringUtil;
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
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice
@Order(0)
@ConditionalOnClass(name = "org.springframework.web.bind.MethodArgumentNotValidException")
public class MethodArgNotValidExceptionHandler
{
	private static final Logger log = LoggerFactory.getLogger(MethodArgNotValidExceptionHandler.class);

	@Autowired
	private MessageUtil messageUtil;

	@Autowired
	private Environment env;

	@ExceptionHandler(value = MethodArgumentNotValidException.class)
	@ResponseBody
	public String methodArgNotValidException(MethodArgumentNotValidException e)
	{
		log.error("MethodArgumentNotValidException error: ", e);

		String resultCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_CODE,
				AiedgeRestConstant.DEFAULT_RESULT_CODE);
		String resultInfo = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_INFO,
				AiedgeRestConstant.DEFAULT_RESULT_INFO);
		String errorCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_PARAM_ERROR,
				AiedgeRestConstant.ResultCode.DEFAULT_PARA_ERROR);
		BindingResult bindingResult = e.getBindingResult();
		// With no binding errors the code is always DEFAULT_PARA_ERROR, not the configured parameter
		// error code.
		if (!bindingResult.hasErrors())
		{
			JMap result = new JsonMap();
			result.put(resultCode, AiedgeRestConstant.ResultCode.DEFAULT_PARA_ERROR);

			// The text is looked up by the configured code even though the body carries the
			// default constant, so the two can differ when configuration overrides the code.
			String errorMsg = this.messageUtil.getGreetingMessage(errorCode);
			result.put(resultInfo, StringUtil.isEmpty(errorMsg) ? e
					.getMessage() : errorMsg);
			return result.toString();
		}

		// Prefer field errors, then all error messages, then the exception message
		String errorMsg = bindingResult
				.getFieldErrors()
				.stream()
				.map(
						fieldError -> (fieldError.getDefaultMessage().startsWith(
								fieldError.getField())) ? fieldError.getDefaultMessage()
								: fieldError.getField() + ": " + fieldError.getDefaultMessage())
				.collect(Collectors.joining("; "));
		// This covers object-level errors as well as field errors, without field prefixes. It is
		// used only when the field message is empty, that is, when there are no field errors.
		String simpleErrorMsg = bindingResult.getAllErrors().stream()
				.map(error -> error.getDefaultMessage())
				.collect(Collectors.joining("; "));
		JMap result = new JsonMap();
		result.put(resultCode, errorCode);
		// Example: a class-level constraint "passwords must match" with no field errors leaves
		// errorMsg empty, so the body carries "passwords must match". With no messages at all it
		// carries e.getMessage().
		result
				.put(resultInfo,
						StringUtil.isEmpty(errorMsg) ? StringUtil
								.isEmpty(simpleErrorMsg) ? e.getMessage()
								: simpleErrorMsg : errorMsg);
		return result.toString();
	}
}
