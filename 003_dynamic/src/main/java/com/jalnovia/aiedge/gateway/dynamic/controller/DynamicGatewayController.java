/*
 * Exposes HTTP endpoints under /dynamic/gateway that change the running gateway's routes and
 * mirror each successful change into the Nacos route list. Each change is first applied locally
 * through the route service. It is written to Nacos only when that local step reports success.
 * Reads return the current definitions as JSON strings.
 */
package com.jalnovia.aiedge.gateway.dynamic.controller;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.aiedge.gateway.dynamic.service.IDynamicRouteService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@RestController
@RequestMapping("/dynamic/gateway")
@ConditionalOnProperty(prefix = "ipu.dynamic", name = "route", havingValue = "true")
public class DynamicGatewayController {
    private static final transient ILogger LOGGER = IpuLoggerFactory.createLogger(DynamicGatewayController.class);

    @Autowired
    private IDynamicRouteService dynamicRouteService;


    @ResponseBody
    @RequestMapping(value = {"/addGateway"}, method = {RequestMethod.GET, RequestMethod.POST})
    public Mono<String> addGateway(@RequestBody(required = true) JSONObject gatewayInfo) throws Exception {
        LOGGER.debug("input gatewayInfo:" + gatewayInfo);
        String result;
        // The Nacos write runs after the local add; if Nacos already holds a route with the same
        // id (ignoring case) that call throws, the local route stays added and the request ends in
        // an error instead of returning "succeed".
        if (dynamicRouteService.addGateway(gatewayInfo.toJSONString())) {
            result = "succeed";
            dynamicRouteService.addRouteToNacos(gatewayInfo.toJSONString());
        } else {
            result = "failed";
        }
        return Mono.just(result);

    }


    @ResponseBody
    @RequestMapping(value = {"/updateGatewayById"}, method = {RequestMethod.GET, RequestMethod.POST})
    public Mono<String> updateGatewayById(String gatewayId, @RequestBody(required = true) JSONObject gatewayInfo) throws Exception {
        LOGGER.debug("input gatewayId:" + gatewayId + "\t gatewayInfo:" + gatewayInfo);
        String result;
        // gatewayId picks the route to delete and replace both locally and in Nacos, while the
        // replacement is stored under the id inside the request body.
        if (dynamicRouteService.updateGatewayById(gatewayId, gatewayInfo.toJSONString())) {
            result = "succeed";
            dynamicRouteService.updateRouteToNacos(gatewayId, gatewayInfo.toJSONString());
        } else {
            result = "failed";
        }
        return Mono.just(result);
    }

    @ResponseBody
    @RequestMapping(value = {"/getAllGateways"}, method = {RequestMethod.GET, RequestMethod.POST})
    public Flux<String> getAllGateways() throws Exception {
        // getGateways subscribes to the locator and waits about a second, so this call takes at
        // least that long.
        List<String> result = dynamicRouteService.getGateways();
        LOGGER.debug("get gatewayInfo: " + result);
        return Flux.fromIterable(result);
    }
}
