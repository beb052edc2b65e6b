/*
 * Checks requests against configured values: accessAllow matches the client IP against allow-list
 * entries, either exact addresses or CIDR subnets handed to IpUtil, and validate compares username
 * and password query parameters with the configured pair.
 */
package com.jalnovia.aiedge.gateway.authority.service.impl;

import com.jalnovia.aiedge.gateway.authority.config.DefaultAuthorityConfig;
import com.jalnovia.aiedge.gateway.authority.service.IAuthorityService;
import com.jalnovia.aiedge.gateway.authority.util.IpUtil;

import io.netty.util.internal.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(prefix = "ipu.authority", name = "useDefaultAuthority", havingValue = "true")
public class DefaultAuthorityService implements IAuthorityService {

    @Autowired
    DefaultAuthorityConfig authorityConfig;

    @Override
    public boolean validate(ServerHttpRequest request) {
        // Fails when either configured or supplied credential is missing or empty, so an
        // unconfigured pair never matches.
        if (StringUtil.isNullOrEmpty(authorityConfig.getUsername()) || StringUtil.isNullOrEmpty(authorityConfig.getPassword()) ||
            StringUtil.isNullOrEmpty(request.getQueryParams().getFirst("username")) || StringUtil.isNullOrEmpty(request.getQueryParams().getFirst("password"))) {
            return false;
        }
        // Username compares trimmed and case-insensitive; password compares case-sensitive, with
        // only the configured value trimmed.
        if (authorityConfig.getUsername().trim().equalsIgnoreCase(request.getQueryParams().get("username").get(0).trim()) &&
            authorityConfig.getPassword().trim().equals(request.getQueryParams().get("password").get(0))) {
            return true;
        }
        return false;
    }

    @Override
    public boolean accessAllow(String ip) {
        for (String allowIp : authorityConfig.getAllowList()) {
            if (IpUtil.isSubnet(allowIp)) {
                if (IpUtil.isIpInSubnet(ip, allowIp)) {
                    return true;
                }
            } else {
                if (ip.trim().equalsIgnoreCase(allowIp.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

}
