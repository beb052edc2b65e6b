/*
 * Static helpers for the platform line separator and for collecting a request's input into one
 * map. getCRLF relies on getOs, which classifies the os.name property. getParameter merges the
 * plain request parameters with a JSON object taken from the caller or from the data parameter.
 */
package com.jalnovia.aiedge.util;

import com.alibaba.fastjson.JSONObject;
import com.jalnovia.aiedge.basic.util.AiedgeUtility;
import com.jalnovia.aiedge.data.JMap;
import com.jalnovia.aiedge.data.impl.JsonMap;
import com.jalnovia.aiedge.util.AiedgeRestConstant.CRLF;
import com.jalnovia.aiedge.util.AiedgeRestConstant.OS;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;

/**
 * 通用工具
 *
 */
public class CommonUtil {

	/**
	 * 获取系统类型
	 * @return
	 */
	public static String getOs() {
		String os;
		// Upper-casing both sides makes the match case-insensitive, and because Windows is tested
		// first, a name is classified by the first label it contains.
		String osType = System.getProperty(OS.OS_TYPE).toUpperCase();
		if (osType.contains(OS.WINDOWS.toUpperCase())) {
			os = OS.WINDOWS;	// 系统是window
		} else if (osType.contains(OS.LINUX.toUpperCase())) {
			os = OS.LINUX;	// 系统是Linux
		} else if (osType.contains(OS.MAC.toUpperCase())) {
			os = OS.MAC;	// 系统是MAC
		} else {
			os = OS.OTHER;	// 其他操作系统
		}
		return os;
	}
	
	/**
	 * 获取不同操作系统的换行符
	 * @return
	 */
	public static String getCRLF() {
		// Linux's \n is the default, kept for Linux and for Other.
		String crlf = CRLF.LINUX;
		String os = getOs();
		if (OS.WINDOWS.equalsIgnoreCase(os)) {
			// Windows系统
			crlf = CRLF.WINDOWS;
		} else if (OS.MAC.equalsIgnoreCase(os)) {
			// MAC系统
			crlf = CRLF.MAC;
		}
		return crlf;
	}

    public static Map<String, Object> getParameter(HttpServletRequest request) {
        return getParameter(request, null);
    }

    public static Map<String, Object> getParameter(HttpServletRequest request, JSONObject jsonData) {
        Map<String,Object> param = new HashMap<String,Object>();
        Map<String, String[]> input = request.getParameterMap();
        Iterator<Entry<String, String[]>> it = input.entrySet().iterator();
        while(it.hasNext()) {
            Entry<String, String[]> entry = it.next();
            // A key that starts with ? loses that character, so ?id becomes id, and only the first
            // value of a repeated parameter is kept.
            if(entry.getKey().startsWith("?")) {
                param.put(entry.getKey().substring(1), entry.getValue()[0]);
            }else {
                param.put(entry.getKey(), entry.getValue()[0]);
            }
        }

        try {
            Object data = request.getParameter(AiedgeRestConstant.INPUT_JSON);
            JMap params;
            // A non-empty jsonData takes precedence over the data parameter.
            if(jsonData != null && jsonData.size()>0) {
                params = new JsonMap(jsonData.toJSONString());
            }else {
                params = data==null ? new JsonMap() : new JsonMap(data.toString());
            }

            // With two or more plain parameters, the parsed JSON is nested under data and replaces
            // the raw text copied above, so ?x=1&data={"a":1} gives x=1 and data={a=1}. With one
            // parameter or none, a non-empty parsed map becomes the whole result, so ?data={"a":1}
            // gives just a=1.
            if(param.size()>1) {
                if(params.size()>0) {
                    param.put(AiedgeRestConstant.INPUT_JSON, params);
                }
            }else {
                if(params.size()>0) {
                    param = params;
                }
            }
        } catch (Exception e) {
            // Parse failures are logged before being rethrown to the caller.
            AiedgeUtility.error(e);
            throw e;
        }
        return param;
    }
}
