/*
 * Binds the ipu.authority properties to a bean whose Lombok getters and setters let code read the
 * allow list and replace it at runtime.
 */
package com.jalnovia.aiedge.gateway.authority.config;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 默认鉴权配置：用户名、密码和免鉴权的IP或网段
 */
@Configuration
@Data
@ConfigurationProperties(prefix = "ipu.authority")
public class DefaultAuthorityConfig {

    private String username;
    private String password;
    private List<String> allowList;

}
