/*
 * Writes JMap values returned from @ResponseBody controller methods, first filling in the result
 * code and message entries when the controller left them out. The writing itself reuses the
 * request/response-body processor's message converters, so the map goes through the same HTTP
 * conversion as other body results. Key names, the success code and the message come from the
 * environment and MessageUtil, with the constants as fallbacks.
 */
package com.jalnovia.aiedge.method;

import com.jalnovia.aiedge.basic.string.StringUtil;
import com.jalnovia.aiedge.data.JMap;
import com.jalnovia.aiedge.util.AiedgeRestConstant;
import com.jalnovia.aiedge.util.MessageUtil;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.core.env.Environment;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.stereotype.Component;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.mvc.method.annotation.RequestResponseBodyMethodProcessor;

@Component
public class JMapReturnValueHandler extends RequestResponseBodyMethodProcessor {

    /**
     * Takes the message converters that writeWithMessageConverters uses to serialise the map.
     */
    protected JMapReturnValueHandler(List<HttpMessageConverter<?>> converters) {
        super(converters);
    }
    
    @Autowired
    private MessageUtil messageUtil;
    @Autowired
    private Environment env;

    @Override
    public boolean supportsReturnType(MethodParameter returnType) {
        // 被@ResponseBody修饰的类和方法以及返回类型需要是 JMap
        boolean classHasResponseBody = AnnotatedElementUtils.hasAnnotation(returnType.getContainingClass(), ResponseBody.class);
        // AnnotatedElementUtils also finds the annotation through meta-annotations, so a class
        // marked @RestController qualifies, and the declared return type must be JMap or a
        // subtype.
        return (classHasResponseBody
                || returnType.hasMethodAnnotation(ResponseBody.class))
                && JMap.class.isAssignableFrom(returnType.getParameterType());
    }

    @Override
    public void handleReturnValue(Object returnValue, MethodParameter returnType,
            ModelAndViewContainer mavContainer, NativeWebRequest webRequest)
                    throws IOException, HttpMediaTypeNotAcceptableException, HttpMessageNotWritableException {
        // Marking the request handled stops Spring from resolving a view, so a null return sends
        // an empty body.
        mavContainer.setRequestHandled(true);
        
        if(returnValue != null) {
            // results is the same object that is written below, so entries added here are part of
            // the response.
            JMap results = (JMap)returnValue;
            
            // 返回错误代码和错误消息对应的字段名
            String resultCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_CODE, AiedgeRestConstant.DEFAULT_RESULT_CODE);
            String resultInfo = env.getProperty(AiedgeRestConstant.ApplicationEnv.RESULT_INFO, AiedgeRestConstant.DEFAULT_RESULT_INFO);
            String succeedCode = env.getProperty(AiedgeRestConstant.ApplicationEnv.SUCCESS_CODE, AiedgeRestConstant.ResultCode.DEFAULT_SUCCESS);
            // Only absent entries are filled, so a controller that sets its own error code and
            // message keeps them.
            if(results.get(resultCode) == null) {
                results.put(resultCode, succeedCode);
            }
            if(results.get(resultInfo) == null) {
                // The success message is looked up by the success code; with defaults and no
                // message found, an untouched map gets IPU_RESULT_CODE 0 and IPU_RESULT_INFO OK.
                String result = messageUtil.getGreetingMessage(succeedCode);
                results.put(resultInfo, StringUtil.isEmpty(result)?AiedgeRestConstant.ResultInfo.DEFAULT_SUCCESS:result);
            }
            
            // 写入输出中
            writeWithMessageConverters(returnValue, returnType, webRequest);
        }
    }

    
}
