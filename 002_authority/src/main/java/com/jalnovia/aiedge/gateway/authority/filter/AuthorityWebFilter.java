/*
 * Gates each WebFlux request on an optional IAuthorityService. With no such bean the request
 * passes untouched. Otherwise a false answer from authentication ends the exchange with 401 and no
 * body.
 */
package com.jalnovia.aiedge.gateway.authority.filter;

import com.jalnovia.aiedge.gateway.authority.service.IAuthorityService;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebFilter;
import org.springframework.web.server.WebFilterChain;

import reactor.core.publisher.Mono;

/**
 * 有鉴权服务时，每个请求先经过authentication，不通过则返回401
 */
@Component
public class AuthorityWebFilter implements WebFilter {

    /**
     * An ObjectProvider rather than a direct bean, so the filter is created even when no
     * IAuthorityService exists and the lookup happens on each request.
     */
    private final ObjectProvider<IAuthorityService> authorityService;

    public AuthorityWebFilter(ObjectProvider<IAuthorityService> authorityService) {
        this.authorityService = authorityService;
    }

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, WebFilterChain chain) {
        IAuthorityService service = authorityService.getIfAvailable();
        if (service == null || service.authentication(exchange.getRequest())) {
            return chain.filter(exchange);
        }
        // setComplete ends the response without calling the chain, so no route or handler runs.
        exchange.getResponse().setStatusCode(HttpStatus.UNAUTHORIZED);
        return exchange.getResponse().setComplete();
    }
}
