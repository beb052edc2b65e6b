/*
 * Boots the gateway as a Spring Boot application, scanning both com.jalnovia.aiedge.gateway and
 * com.ai.ipu so beans from both packages are registered.
 */
package com.jalnovia.aiedge.gateway;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = {"com.jalnovia.aiedge.gateway", "com.ai.ipu"})
public class DynamicGatewayApplication {

    public static void main(String[] args) {
        SpringApplication.run(DynamicGatewayApplication.class, args);
    }
}
