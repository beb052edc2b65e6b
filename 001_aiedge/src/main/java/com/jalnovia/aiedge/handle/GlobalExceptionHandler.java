/*
 * Catch-all advice for any Exception not taken by a more specific handler; its order of 7 is the
 * highest number here. It builds the same two-entry JSON body, starting from the configured
 * general error code, then branches on the exception type. Two project exception classes may
 * supply their own code, and for a third a numeric message serves as the code. In each branch the
 * text is looked up by the final code, falling back to the exception message or, for the third
 * type, a constant default text.
 */
package com.jalnovia.aiedge.handle;

import com.jalnovia.aiedge.basic.string.StringUtil;
import com.jalnovia.aiedge.basic.util.AiedgeAbstractException;
import com.jalnovia.aiedge.basic.util.AiedgeBaseException;
import com.jalnovia.aiedge.basic.util.AiedgeException;
import com.jalnovia.aiedge.data.JMap;
import com.jalnovia.aiedge.data.impl.JsonMap;
import com.jalnovia.aiedge.util.AiedgeRestConstant;
import com.jalnovia.aiedge.util.MessageUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice
@Order(7)
public class GlobalExceptionHandler
{
	private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

	@Autowired
	private MessageUtil messageUtil;

	@Autowired
	private Environment env;

	@ExceptionHandler
	@ResponseBody
	public String handleGlobalException(Exception e)
	{
		log.error("GlobalException error: ", e);
		String resultCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_CODE,
				AiedgeRestConstant.DEFAULT_RESULT_CODE);
		String resultInfo = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_INFO,
				AiedgeRestConstant.DEFAULT_RESULT_INFO);
		String errorCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_CODE,
				AiedgeRestConstant.ResultCode.DEFAULT_ERROR);
		// The type checks run in this order, so an exception assignable to more than one of these
		// types takes the first matching branch.
		if (AiedgeBaseException.class.isAssignableFrom(e.getClass()))
		{
			JMap result = new JsonMap();
			String failedCode = ((AiedgeBaseException) e).getCode();
			// A null or empty code from the exception keeps the configured general error code.
			errorCode = StringUtil.isEmpty(failedCode) ? errorCode : failedCode;
			result.put(resultCode, errorCode);
			String failedMsg = this.messageUtil.getGreetingMessage(errorCode);
			result.put(resultInfo, StringUtil.isEmpty(failedMsg) ? e.getMessage()
					: failedMsg);
			return result.toString();
		}
		if (AiedgeAbstractException.class.isAssignableFrom(e.getClass()))
		{
			JMap result = new JsonMap();
			String failedCode = ((AiedgeAbstractException) e).getCode();
			errorCode = StringUtil.isEmpty(failedCode) ? errorCode : failedCode;
			result.put(resultCode, errorCode);
			String failedMsg = this.messageUtil.getGreetingMessage(errorCode);
			result.put(resultInfo, StringUtil.isEmpty(failedMsg) ? e.getMessage()
					: failedMsg);
			return result.toString();
		}
		if (AiedgeException.class.isAssignableFrom(e.getClass()))
		{
			JMap result = new JsonMap();
			// The message is used as the error code only when it is numeric
			String failedCode = StringUtil.isInteger(e.getMessage()) ? e.getMessage() : null;
			errorCode = StringUtil.isEmpty(failedCode) ? errorCode : failedCode;
			result.put(resultCode, errorCode);
			// Example: a message of "1002" makes 1002 the code. A non-numeric message keeps the
			// general code, and that message text never reaches the response.
			String failedMsg = this.messageUtil.getGreetingMessage(errorCode);
			result.put(resultInfo, StringUtil.isEmpty(failedMsg) ? AiedgeRestConstant.ResultInfo.DEFAULT_ERROR
					: failedMsg);
			return result.toString();
		}
		// Any other exception gets the general code, with its configured text or else the
		// exception message.
		String errorMsg = this.messageUtil.getGreetingMessage(errorCode);

		JMap result = new JsonMap();
		result.put(resultCode, errorCode);
		result
				.put(resultInfo, StringUtil.isEmpty(errorMsg) ? e.getMessage()
						: errorMsg);
		return result.toString();
	}
}
