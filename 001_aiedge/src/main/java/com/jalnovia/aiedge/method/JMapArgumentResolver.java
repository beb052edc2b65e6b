/*
 * Supplies any controller parameter typed as JMap, or a subtype of it, by parsing the JSON text in
 * the request parameter named data. A request without that parameter gets an empty map. A parse
 * failure is logged and rethrown, so the request fails.
 */
package com.jalnovia.aiedge.method;

import com.jalnovia.aiedge.basic.util.AiedgeUtility;
import com.jalnovia.aiedge.data.JMap;
import com.jalnovia.aiedge.data.impl.JsonMap;
import com.jalnovia.aiedge.util.AiedgeRestConstant;

import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

@Component
public class JMapArgumentResolver implements HandlerMethodArgumentResolver {
	/**
	 * 判断Controller的方法参数中是否有需要处理的类型 如果return true。则去执行resolveArgument方法
	 */
	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		return JMap.class.isAssignableFrom(parameter.getParameterType());
	}

	/**
	 * 将request中请求参数解析到对应方法的参数上
	 */
	@Override
	public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
		try {
			Object data = webRequest.getParameter(AiedgeRestConstant.INPUT_JSON);
			// For ?data={"a":1} the argument holds a=1; other request parameters are not copied
			// into it.
			return data==null ? new JsonMap() : new JsonMap(data.toString());
		} catch (Exception e) {
            AiedgeUtility.error(e);
			throw e;
		}
	}
}
