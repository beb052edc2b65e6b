/*
 * Static holder for Spring settings needed outside the container. At class load it reads
 * application.yml, or application.properties when the YAML cannot be loaded, so at most one of the
 * two file helpers is non-null. It also keeps the environment and server port that the startup
 * runner records, and both stay null until the runner stores them.
 */
package com.jalnovia.aiedge.spring;

import com.jalnovia.aiedge.basic.file.PropertiesHelper;
import com.jalnovia.aiedge.common.yml.YamlHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;

public class SpringBootUtil {
    protected static transient Logger log = LoggerFactory.getLogger(SpringBootUtil.class);
    private static PropertiesHelper proHelper;
    private static YamlHelper yamlHelper;
    private static String SPRING_MVC_STATIC_PATH_PATTERN = "spring.mvc.static-path-pattern";
    private static String SERVER_SERVLET_PATH = "server.servlet-path";
    public static final String STATIC_PATH;
    static {
        try {
            yamlHelper = new YamlHelper("application.yml");
        }catch(Exception e) {
            try {
                proHelper = new PropertiesHelper("application.properties");
            }catch(Exception e1) {
                // If both files fail to load, the failure is logged at debug level only and both
                // helpers stay null.
                log.debug(e.getMessage(), e);
            }
        }
        STATIC_PATH = getSpringMvcStaticPathPattern()!=null?getSpringMvcStaticPathPattern().replace("/**", "/"):"/";
    }

    public static String getSpringMvcStaticPathPattern() {
        if(proHelper != null) {
            return proHelper.getProperty(SPRING_MVC_STATIC_PATH_PATTERN);
        }else if(yamlHelper != null) {
            return yamlHelper.getString(SPRING_MVC_STATIC_PATH_PATTERN);
        }
        return null;
    }

    public static String getServerServletPath() {
        if(proHelper != null) {
            // A missing servlet path gives an empty string from either source; null is returned
            // only when no file was loaded.
            return proHelper.getProperty(SERVER_SERVLET_PATH, "");
        }else if(yamlHelper != null) {
            String servletPath = yamlHelper.getString(SERVER_SERVLET_PATH);
            return servletPath==null ? "" : servletPath;
        }
        return null;
    }
    
    private static String serverPort;
    public static void recordServerPort(String serverPort) {
        SpringBootUtil.serverPort = serverPort;
    }
    public static String getServerPort() {
        return serverPort;
    }

    private static Environment env;
    public static void recordEnvironment(Environment env) {
        SpringBootUtil.env = env;
    }
    public static Environment getEnvironment() {
        return SpringBootUtil.env;
    }
}
