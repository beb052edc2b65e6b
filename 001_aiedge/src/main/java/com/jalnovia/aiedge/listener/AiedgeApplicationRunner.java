/*
 * Runs once after the application has started. It copies the environment and the bound server port
 * into the static holder, so code outside the container can read them, and then writes the process
 * id to a pid file.
 */
package com.jalnovia.aiedge.listener;

import com.jalnovia.aiedge.basic.string.StringUtil;
import com.jalnovia.aiedge.spring.SpringBootUtil;

import java.io.File;
import java.lang.management.ManagementFactory;

import org.aspectj.util.FileUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 服务启动完毕之后的处理方法
 *
 */
@Component
@Order(value = 0)
public class AiedgeApplicationRunner implements ApplicationRunner {
    
    @Autowired
    Environment environment;
    
    @Override
    public void run(ApplicationArguments args) throws Exception {
        SpringBootUtil.recordEnvironment(environment);
        // local.server.port is set only after the embedded server has bound, so reading it after
        // startup gives the real port even when a random one was assigned.
        SpringBootUtil.recordServerPort(getServerPort());
        recordPid();
    }
    
    public String getServerPort() {
        return environment.getProperty("local.server.port");
    }
    
    private void recordPid() {
        String pidFileName = environment.getProperty("aiedge.service.pid");
        if(StringUtil.isEmpty(pidFileName)) {
            // Without aiedge.service.pid the file is named after the application, e.g.
            // /tmp/edge.pid for the name edge; an unset name gives /tmp/null.pid.
            pidFileName = "/tmp/"+environment.getProperty("spring.application.name")+".pid";
        }
        String pName = ManagementFactory.getRuntimeMXBean().getName();  
        // On common JVMs the runtime name has the form pid@hostname, so the text before @ is the
        // process id.
        String pid = pName.split("@")[0];
        System.out.println("Pid :" + pid);
        try {
            FileUtil.writeAsString(new File(pidFileName), pid);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
