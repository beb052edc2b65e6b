/*
 * Starts the Spring Boot web application on behalf of a caller's main method: start checks the
 * arguments for a server port option, records the class that called it, then runs Spring with this
 * class as the primary source. Extending SpringBootServletInitializer also lets the class boot the
 * application inside a servlet container.
 */
package com.jalnovia.aiedge.boot;

import com.jalnovia.aiedge.basic.util.AiedgeUtility;
import com.jalnovia.aiedge.basic.util.MainUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

@SpringBootApplication
@ServletComponentScan
public class AiedgeRestApplication extends SpringBootServletInitializer  {

	private static final Logger log = LoggerFactory.getLogger(AiedgeRestApplication.class);
 
    public static void start(String[] args){
    		boolean hasServerPort = false;
    		for(String arg:args) {
    			// The test is a substring match, so "--server.port=8080" counts as having the
    			// option.
    			if(arg.contains("--server.port")) hasServerPort = true;
    			log.debug(arg);
    		}
    		if(!hasServerPort) AiedgeUtility.error("需要指定[--server.port]参数");
    		init();
        SpringApplication springApp = new SpringApplication(AiedgeRestApplication.class);
        springApp.run(args);
    }
    
    private static void  init() {
    		Throwable throwable = new Throwable();
    		StackTraceElement[] stackElements = throwable.getStackTrace();
    		if (stackElements != null && stackElements.length > 2) {
    			try {
    				// Index 0 is init, 1 is start and 2 is the class that called start, so init
    				// must be called directly from start for this index to hold.
    				MainUtil.saveMainClass(Class.forName(stackElements[2].getClassName()));
    			}catch(ClassNotFoundException e) {
    				AiedgeUtility.error(e);
    			}
    		}
    }
}
