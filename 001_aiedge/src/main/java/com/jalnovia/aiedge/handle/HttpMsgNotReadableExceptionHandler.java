/*
 * Answers a request whose body could not be read or converted, signalled by
 * HttpMessageNotReadableException. The reply uses the parameter-error code and a message built
 * from the configured text for that code, four spaces, and the exception message. Key names and
 * the code come from the Environment with constant fallbacks, and the advice is registered only
 * when the exception class is present, at order 3.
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
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice
@Order(3)
@ConditionalOnClass(name = "org.springframework.http.converter.HttpMessageNotReadableException")
public class HttpMsgNotReadableExceptionHandler
{
	private static final Logger log = LoggerFactory.getLogger(HttpMsgNotReadableExceptionHandler.class);

	@Autowired
	private MessageUtil messageUtil;

	@Autowired
	private Environment env;

	@ExceptionHandler(value = HttpMessageNotReadableException.class)
	@ResponseBody
	public String httpMsgNotReadableException(HttpMessageNotReadableException e)
	{
		log.error("HttpMessageNotReadableException error: ", e);
		String resultCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_CODE,
				AiedgeRestConstant.DEFAULT_RESULT_CODE);
		String resultInfo = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_INFO,
				AiedgeRestConstant.DEFAULT_RESULT_INFO);
		String errorCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_PARAM_ERROR,
				AiedgeRestConstant.ResultCode.DEFAULT_PARA_ERROR);
		// Unlike the sibling handlers, this text does not replace the exception message; both
		// always appear in the response.
		String errorMsg = this.messageUtil.getGreetingMessage(errorCode);

		JMap result = new JsonMap();
		result.put(resultCode, errorCode);
		// Both parts are always joined; a missing configured message is an empty string, so only the
		// separator comes before the exception text.
		result.put(resultInfo, errorMsg + "    " + e.getMessage());
		return result.toString();
	}
}
