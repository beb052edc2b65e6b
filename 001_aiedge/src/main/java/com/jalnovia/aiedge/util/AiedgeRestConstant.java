/*
 * Gathers the string constants shared by the REST layer. These are the fallback names for the
 * result-code and result-info keys in each JSON response, the name of the request parameter
 * carrying the JSON input, line separators, operating-system labels, default result codes and
 * messages, and the configuration property names that override them. Handlers read each property
 * from the Spring environment and fall back to the matching default here, so changing a default
 * affects every response whose property is unset. A code and its message share the same field name
 * in ResultCode and ResultInfo.
 */
package com.jalnovia.aiedge.util;

/**
 * 常量定义
 *
 */
public class AiedgeRestConstant {
	// 编码：UTF-8
	public static final String ENCODE = "UTF-8";
	
	// 默认返回的错误代码的类型定义
	public static final String DEFAULT_RESULT_CODE = "IPU_RESULT_CODE";
    // 默认返回的错误消息的类型定义
	public static final String DEFAULT_RESULT_INFO = "IPU_RESULT_INFO";
	
	// 默认输入参数定义
    public static final String INPUT_JSON = "data";
	
	// 常见操作系统换行符
	public static class CRLF{
		// Window系统是“\r\n”,Linux系统是“\n”,Mac系统是“\r"
		public static final String WINDOWS = "\r\n";
		/**
		 * getCRLF returns this for Linux and for any system that is neither Windows nor Mac.
		 */
		public static final String LINUX = "\n";
		/**
		 * Chosen when the upper-cased OS name contains MAC, such as Mac OS X.
		 */
		public static final String MAC = "\r";
	}
	
	/**
	 * The labels below are matched without regard to case, as substrings of the os.name system
	 * property, and are tried in the order Windows, Linux, Mac.
	 */
	public static class OS {
		// 系统类型：Windows, Linux, Mac, Other
        public static final String OS_TYPE = "os.name";
		public static final String WINDOWS = "Windows";
		public static final String LINUX = "Linux";
		public static final String MAC = "Mac";
		/**
		 * Returned by getOs when none of the three labels occurs in the OS name.
		 */
		public static final String OTHER = "Other";
	}

	// 返回错误代码
	public static class ResultCode {
	    // 默认成功的错误代码
        public static final String DEFAULT_SUCCESS = "0";
	    // 默认错误的错误代码
        public static final String DEFAULT_ERROR = "-1";
	    // 参数错误，错误代码
        public static final String DEFAULT_PARA_ERROR = "1";
	    // 调用方法错误
        public static final String DEFAULT_METHOD_NOT_ALLOWED = "2";
        // Token错误，需要重新登录
        public static final String DEFAULT_NEED_TOKEN_ERROR = "3";
        // 没有登录错误
        public static final String DEFAULT_NEED_LOGIN_ERROR = "401";
        // Redis不可用错误
        public static final String DEFAULT_REDIS_UNAVAILABLE_ERROR = "300";
		
	}

    // 返回错误消息
    public static class ResultInfo {
        // 默认成功的错误消息
        public static final String DEFAULT_SUCCESS = "OK";
        // 默认错误的错误消息
        public static final String DEFAULT_ERROR = "Internal error";
        // 参数错误，错误消息
        public static final String DEFAULT_PARA_ERROR = "Illegal parameter";
        // 调用方法错误
        public static final String DEFAULT_METHOD_NOT_ALLOWED = "Method not allowed, only support ";
        // Token错误，需要重新登录
        public static final String DEFAULT_NEED_TOKEN_ERROR = "Permission denied.Check token, please.";
        // 没有登录错误
        public static final String DEFAULT_NEED_LOGIN_ERROR = "Please log in and try again";
        // Redis不可用
        public static final String DEFAULT_REDIS_UNAVAILABLE_ERROR = "Redis is not available";
    }
    
    // 应用Resource中的配置变量
    public static class ApplicationEnv {
        // 返回错误代码对应的关键字
        public static final String RESULT_CODE = "aiedge.restful.resultCode";
        // 返回错误消息对应的关键字
        public static final String RESULT_INFO = "aiedge.restful.resultInfo";
        // 成功的错误代码定义
        public static final String SUCCESS_CODE = "aiedge.restful.successCode";
        // 错误的错误代码定义
        public static final String ERROR_CODE = "aiedge.restful.errorCode";
        // 参数错误的错误代码定义
        public static final String ERROR_PARAM_ERROR = "aiedge.restful.paramErrorCode";
        // 请求的方法不正确的错误代码定义
        public static final String ERROR_METHOD_NOT_ALLOW = "aiedge.restful.methodNotAllowCode";
        // Token错误的错误代码定义
        public static final String ERROR_NEED_TOKEN = "aiedge.restful.needTokenErrorCode";
        // 没有登录的错误代码定义
        public static final String ERROR_NEED_LOGIN = "aiedge.restful.needLoginErrorCode";
        // Redis不可用错误代码
        public static final String ERROR_REDIS_UNAVAILABLE = "aiedge.restful.redisUnavailableErrorCode";
    }
}
