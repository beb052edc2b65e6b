/*
 * Binds the properties under "aiedge.jwt" to fields. AiedgeRestConfiguration reads them when it
 * decides whether to register the token interceptor and for which paths.
 */
package com.jalnovia.aiedge.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 描述: JWT配置
 */
@Configuration
@Data
@ConfigurationProperties(prefix = "aiedge.jwt")
public class JwtConfiguration {

	/**
	 * Defaults to false, which leaves the token interceptor unregistered.
	 */
	private boolean validate;
	private String validateType;
	private String storepass;
	private String keystore;
	private String alias;
	private String keypass;
	private String publicfile;
	private String type;
	private String tokenHeader;
	private int expireSecs;
	/**
	 * excludeUris starts as an empty list. allowUris starts as null, which the interceptor setup
	 * treats like an empty list, meaning all paths.
	 */
	private List<String> excludeUris = new ArrayList<>();
	private List<String> allowUris;

}
