/*
 * Spring MVC interceptor that decides before each handler runs whether the request may proceed.
 * Handler methods or controller classes carrying @IgnoreToken pass unchecked; otherwise the header
 * named by JwtConfiguration.getTokenHeader must hold a token that JwtUtils.validateJwt accepts. A
 * rejected request gets a JSON body whose key names and code come from the Spring Environment with
 * constant fallbacks, and false is returned so the handler is skipped.
 */
package com.jalnovia.aiedge.interceptor;

import com.jalnovia.aiedge.annotation.IgnoreToken;
import com.jalnovia.aiedge.basic.string.StringUtil;
import com.jalnovia.aiedge.config.JwtConfiguration;
import com.jalnovia.aiedge.data.JMap;
import com.jalnovia.aiedge.data.impl.JsonMap;
import com.jalnovia.aiedge.spring.SpringBootUtil;
import com.jalnovia.aiedge.util.AiedgeRestConstant;
import com.jalnovia.aiedge.util.JwtUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 校验请求头中的token：标注了@IgnoreToken的方法或类直接放行，token有效时放行，否则返回需要token的错误
 */
public class ValidateTokenInterceptor implements HandlerInterceptor {
    private static final Logger log = LoggerFactory.getLogger(ValidateTokenInterceptor.class);

    private JwtUtils jwtUtils;
    private JwtConfiguration jwtConfig;

    public ValidateTokenInterceptor(JwtUtils jwtUtils, JwtConfiguration jwtConfig) {
        this.jwtUtils = jwtUtils;
        this.jwtConfig = jwtConfig;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Handlers that are not HandlerMethod instances, such as static resource handlers, skip
        // the annotation check and always need a token.
        if (handler instanceof HandlerMethod) {
            HandlerMethod handlerMethod = (HandlerMethod) handler;
            if (handlerMethod.hasMethodAnnotation(IgnoreToken.class)
                    || handlerMethod.getBeanType().isAnnotationPresent(IgnoreToken.class)) {
                return true;
            }
        }
        String token = request.getHeader(jwtConfig.getTokenHeader());
        try {
            // An empty or missing header fails without calling validateJwt; only
            // IllegalStateException from it counts as an invalid token, while other exceptions
            // leave preHandle.
            if (!StringUtil.isEmpty(token) && jwtUtils.validateJwt(token)) {
                return true;
            }
        } catch (IllegalStateException e) {
            // validateJwt抛出异常表示token无法解析，按无效token处理
            log.debug(e.getMessage());
        }
        // 返回需要token的错误代码和错误消息
        Environment env = SpringBootUtil.getEnvironment();
        JMap result = new JsonMap();
        result.put(env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_CODE, AiedgeRestConstant.DEFAULT_RESULT_CODE),
                env.getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_NEED_TOKEN, AiedgeRestConstant.ResultCode.DEFAULT_NEED_TOKEN_ERROR));
        // Only the info key name is configurable here; its text is always the constant.
        result.put(env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_INFO, AiedgeRestConstant.DEFAULT_RESULT_INFO),
                AiedgeRestConstant.ResultInfo.DEFAULT_NEED_TOKEN_ERROR);
        // Encoding and content type must be set before getWriter, or the writer keeps the default
        // charset.
        response.setCharacterEncoding(AiedgeRestConstant.ENCODE);
        response.setContentType("application/json");
        response.getWriter().write(result.toString());
        return false;
    }
}
