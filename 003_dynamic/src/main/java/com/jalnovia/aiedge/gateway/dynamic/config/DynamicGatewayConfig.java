/*
 * Loads the gateway routes stored in Nacos once this bean is built, then registers a listener for
 * later changes; it exists only when ipu.dynamic.route is true.
 */
package com.jalnovia.aiedge.gateway.dynamic.config;

import com.alibaba.nacos.api.exception.NacosException;
import com.jalnovia.aiedge.gateway.dynamic.service.IDynamicRouteService;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(prefix = "ipu.dynamic", name = "route", havingValue = "true")
public class DynamicGatewayConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(DynamicGatewayConfig.class);

    @Autowired
    private IDynamicRouteService dynamicRouteService;

    @PostConstruct
    private void initNacosConfig() throws NacosException {
        // A failed initial pull is only logged, so startup continues with no Nacos routes, while a
        // failure registering the listener propagates out of this init method.
        try {
            dynamicRouteService.initNacosConfig();
        } catch (Exception e) {
            LOGGER.error("从nacos拉取路由配置出错！", e);
        }
        dynamicRouteService.addNacosListener();
    }
}
