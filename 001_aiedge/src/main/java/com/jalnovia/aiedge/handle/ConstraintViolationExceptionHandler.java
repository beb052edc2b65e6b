/*
 * Answers a javax.validation ConstraintViolationException with the same two-entry JSON body as the
 * other handlers. The code is the configured parameter-error code. The message is the text
 * MessageUtil gives for that code, or the exception's own message when that text is empty. The
 * per-violation details therefore appear only in the fallback. It is registered only when the
 * exception class is present, at order 4.
 */
package com.jalnovia.aiedge.handle;

import com.jalnovia.aiedge.basic.string.StringUtil;
import com.jalnovia.aiedge.data.JMap;
import com.jalnovia.aiedge.data.impl.JsonMap;
import com.jalnovia.aiedge.util.AiedgeRestConstant;
import com.jalnovia.aiedge.util.MessageUtil;

import javax.validation.ConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice
@Order(4)
@ConditionalOnClass(name = "javax.validation.ConstraintViolationException")
public class ConstraintViolationExceptionHandler
{
	private static final Logger log = LoggerFactory.getLogger(ConstraintViolationExceptionHandler.class);

	@Autowired
	private MessageUtil messageUtil;

	@Autowired
	private Environment env;

	@ExceptionHandler(value = ConstraintViolationException.class)
	@ResponseBody
	public String constraintViolationException(ConstraintViolationException e)
	{
		log.error("ConstraintViolationException error: ", e);

		String resultCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_CODE,
				AiedgeRestConstant.DEFAULT_RESULT_CODE);
		String resultInfo = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_INFO,
				AiedgeRestConstant.DEFAULT_RESULT_INFO);
		String errorCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_PARAM_ERROR,
				AiedgeRestConstant.ResultCode.DEFAULT_PARA_ERROR);
		// The lookup is keyed by the code itself, so every violation maps to the same configured
		// text whatever the constraint was.
		String errorMsg = this.messageUtil.getGreetingMessage(errorCode);

		JMap result = new JsonMap();
		result.put(resultCode, errorCode);
		result.put(resultInfo, StringUtil.isEmpty(errorMsg) ? e.getMessage()
				: errorMsg);
		return result.toString();
	}
}
