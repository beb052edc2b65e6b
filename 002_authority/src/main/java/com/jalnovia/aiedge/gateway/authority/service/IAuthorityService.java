/*
 * Decides whether a gateway request may pass by combining an IP allow-list check with a credential
 * check that implementations supply.
 */
package com.jalnovia.aiedge.gateway.authority.service;

import org.springframework.http.server.reactive.ServerHttpRequest;

public interface IAuthorityService {

    boolean validate(ServerHttpRequest request);
    boolean accessAllow(String ip);
    default boolean authentication(ServerHttpRequest request) {
        // An allowed IP skips validate; any other IP must pass it.
        if (!accessAllow(getClientIp(request))) {
            return validate(request);
        }
        return true;
    }
    default String getClientIp(ServerHttpRequest request) {
        String remoteAddr = "";
        if (request != null) {
            remoteAddr = request.getRemoteAddress().getAddress().getHostAddress();
        }
        return remoteAddr;
    }

}
