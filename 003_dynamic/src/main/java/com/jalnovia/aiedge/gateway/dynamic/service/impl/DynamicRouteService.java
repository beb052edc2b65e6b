/*
 * Applies route changes through Spring Cloud Gateway's route writer and keeps a JSON array of the
 * same RouteDefinitions in one Nacos data id and group. At startup initNacosConfig pulls that
 * array and adds its routes. Afterwards the listener replaces all local routes with each newly
 * received array. addRouteToNacos and updateRouteToNacos read the array, edit it and push it back
 * to the same data id and group the listener watches. Writer calls are blocked on with join, so
 * each method returns only after the change is stored.
 */
package com.jalnovia.aiedge.gateway.dynamic.service.impl;

import com.ai.ipu.nacos.INacosService;
import com.alibaba.fastjson.JSON;
import com.alibaba.nacos.api.config.listener.AbstractListener;
import com.alibaba.nacos.api.exception.NacosException;
import com.jalnovia.aiedge.gateway.dynamic.service.IDynamicRouteService;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.helper.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.gateway.event.RefreshRoutesEvent;
import org.springframework.cloud.gateway.route.RouteDefinition;
import org.springframework.cloud.gateway.route.RouteDefinitionLocator;
import org.springframework.cloud.gateway.route.RouteDefinitionWriter;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import reactor.core.publisher.Mono;

/**
 * 路由变化只进行增加，如果存在更新则先删，再增
 * */
@Service
@ConditionalOnProperty(prefix = "ipu.dynamic", name = "route", havingValue = "true")
public class DynamicRouteService implements ApplicationEventPublisherAware, IDynamicRouteService {

    private final static Logger LOGGER = LoggerFactory.getLogger(DynamicRouteService.class);

    @Autowired
    private RouteDefinitionWriter routeDefinitionWriter;

    @Autowired
    private RouteDefinitionLocator routeDefinitionLocator;

    @Autowired
    private INacosService service;

    /**
     * Data id and group name the single Nacos entry used by every read, write and listener in this
     * class.
     */
    @Value("${nacos.config.data-id}")
    private String gatewayDataId;

    @Value("${nacos.config.group}")
    private String gatewayGroupId;

    /**
     * Passed to each pull from Nacos; it is 10000 when the property is not set.
     */
    @Value("${ipu.nacos.timeout:10000}")
    private long nacosTimeout;

    /**
     * Filled both by injection and by the setApplicationEventPublisher callback; publishRoute
     * needs it set.
     */
    @Autowired
    private ApplicationEventPublisher publisher;

    @Override
    public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
        this.publisher = applicationEventPublisher;
    }

    /**
     * 删除单个路由
     */
    @Override
    public boolean deleteRouteById(String id) {
        boolean isDeleted = true;
        try {
            LOGGER.info("gateway delete route id {}", id);
            // join blocks until the writer's delete completes; any error it raises, wrapped or
            // not, is caught and reported as false.
            this.routeDefinitionWriter.delete(Mono.just(id)).toFuture().join();
            LOGGER.debug("delete route success");
        } catch (Exception e) {
            isDeleted = false;
            LOGGER.error("delete route fail", e);
        }
        return isDeleted;
    }

    @Override
    public boolean clearAllRoutes() {
        boolean isDeleted = true;
        // Stops at the first failed delete and returns false; an empty route list leaves the
        // result true.
        List<RouteDefinition> routes = getRoutes();
        for (RouteDefinition definition : routes) {
            isDeleted = deleteRouteById(definition.getId());
            if (!isDeleted) break;
        }
        return isDeleted;
    }


    /**
     * 更新路由
     */
    @Override
    public boolean updateRouteList(List<RouteDefinition> definitions) {
        boolean isUpdated = true;
        LOGGER.debug("gateway update route {}", definitions);
        // buffer gathers every emitted definition into one list and blockFirst waits for it; when
        // the locator emits nothing the result is null, which isEmpty also accepts.
        List<RouteDefinition> existingRouteDefinitions = this.routeDefinitionLocator.getRouteDefinitions().buffer().blockFirst();
        if (!CollectionUtils.isEmpty(existingRouteDefinitions)) {
            for (RouteDefinition definition : existingRouteDefinitions) {
                LOGGER.debug("delete routeDefinition:{}", definition);
                isUpdated = this.deleteRouteById(definition.getId());
                if (!isUpdated) break;
            }
        }
        // New routes are added only after all deletes succeed. Example: with existing a and b and
        // new c, if deleting b fails, a is gone, b remains and c is never added.
        if (isUpdated) {
            for (RouteDefinition definition : definitions) {
                isUpdated = addRoute(definition);
                if (!isUpdated) break;
            }
        }
        return isUpdated;
    }


    /**
     * 更新路由
     */
    @Override
    public boolean updateRouteById(String id, RouteDefinition definition) {
        boolean isUpdated = true;
        try {
            LOGGER.debug("gateway update route {}", definition);
            // Delete comes first; if it reports false the new definition is never saved.
            isUpdated = this.deleteRouteById(id);
        } catch (Exception e) {
            LOGGER.error("update route fail,not find route routeId: " + id, e);
            return false;
        }
        if (!isUpdated) {
            return isUpdated;
        }
        try {
            // The saved route is keyed by the definition's own id, which may differ from the id
            // just deleted.
            addRoute(definition);
            LOGGER.debug("update route success");
        } catch (Exception e) {
            isUpdated = false;
            LOGGER.error("update route fail", e);
        }
        return isUpdated;
    }


    /**
     * 增加路由
     */
    @Override
    public boolean addRoute(RouteDefinition definition) {
        LOGGER.debug("gateway add route {}", definition);
        // Blocks until the save finishes; an error surfaces as an exception from join, so this
        // method returns true or throws.
        routeDefinitionWriter.save(Mono.just(definition)).toFuture().join();
        LOGGER.debug("add route success");
        return true;
    }


    /**
     * 增加路由
     */
    @Override
    public boolean addRoutes(List<RouteDefinition> definitions) {
        boolean isAdded = true;
        LOGGER.debug("gateway add routes {}", definitions);
        for (RouteDefinition definition : definitions) {
            // A thrown exception ends the loop and leaves the routes saved so far in place.
            isAdded = addRoute(definition);
            if (!isAdded) break;
        }
        return isAdded;
    }

    /**
     * 查询路由
     */
    @Override
    public List<RouteDefinition> getRoutes() {
        List<RouteDefinition> result = new ArrayList<>();
        // Definitions are collected asynchronously into the list, and the one-second sleep gives
        // the subscription time to fill it; the list is returned with whatever has arrived by
        // then.
        routeDefinitionLocator.getRouteDefinitions().subscribe(definition -> result.add(definition));
        try {
            Thread.sleep(1000);
        } catch (Exception e) {

        }
        LOGGER.info("result:\n\r{}", result);
        return result;
    }

    /**
     * 路由变更监听
     */
    @Override
    public void addNacosListener() throws NacosException {
        service.addListener(gatewayDataId, gatewayGroupId, new AbstractListener() {
            @Override
            public void receiveConfigInfo(String configInfo) {
                LOGGER.info("进行网关更新:\n\r{}", configInfo);
                // Blank text, an empty object and an array holding one empty object are ignored,
                // so clearing the Nacos entry leaves the current routes in place.
                if (StringUtil.isBlank(configInfo) || "{}".equalsIgnoreCase(configInfo) || "[{}]".equalsIgnoreCase(configInfo)) {

                } else if (!StringUtil.isBlank(configInfo)) {
                    // updateGateway replaces all local routes with the received array and
                    // publishes a refresh.
                    updateGateway(configInfo);
                }
            }
        });
    }


    @Override
    public void initNacosConfig() throws NacosException {
        String configInfo = service.pullFromServer(gatewayDataId, gatewayGroupId, nacosTimeout);
        LOGGER.info("读取网关信息:\n\r{}", configInfo);
        if (StringUtil.isBlank(configInfo) || "{}".equalsIgnoreCase(configInfo) || "[{}]".equalsIgnoreCase(configInfo)) {
        } else if (!StringUtil.isBlank(configInfo)) {
            // Startup adds the stored routes to whatever is already loaded rather than replacing
            // them, unlike the listener.
            addGateways(configInfo);
        }
    }

    @Override
    public void addRouteToNacos(String routeConfig) throws NacosException {
        String configInfo = service.pullFromServer(gatewayDataId, gatewayGroupId, nacosTimeout);
        if (StringUtil.isBlank(configInfo) || "{}".equalsIgnoreCase(configInfo) || "[{}]".equalsIgnoreCase(configInfo)) {
            // With no usable list stored, the new route is wrapped in brackets to start a
            // one-element array.
            service.pushConfigToServer(gatewayDataId, gatewayGroupId, "[" + routeConfig + "]");
        } else {
            RouteDefinition route = JSON.parseObject(routeConfig, RouteDefinition.class);
            List<RouteDefinition> configList = JSON.parseArray(configInfo, RouteDefinition.class);
            for (RouteDefinition definition : configList) {
                // Ids are compared ignoring case, so adding "Orders" when "orders" is stored
                // throws instead of pushing.
                if (definition.getId().equalsIgnoreCase(route.getId())) {
                    LOGGER.info(route.getId() + " 已经存在，不能添加");
                    throw new NacosException(NacosException.SERVER_ERROR, route.getId() + " 已经存在，不能添加");
                }
            }
            configList.add(route);
            String configs = JSON.toJSONString(configList);
            service.pushConfigToServer(gatewayDataId, gatewayGroupId, configs);
        }
    }

    @Override
    public void updateRouteToNacos(String routeId, String routeConfig) throws NacosException {
        String configInfo = service.pullFromServer(gatewayDataId, gatewayGroupId, nacosTimeout);
        if (StringUtil.isBlank(configInfo) || "{}".equalsIgnoreCase(configInfo) || "[{}]".equalsIgnoreCase(configInfo)) {
            throw new NacosException(501, gatewayDataId + "在nacos里没有配置，无法修改！");
        } else {
            RouteDefinition route = JSON.parseObject(routeConfig, RouteDefinition.class);
            List<RouteDefinition> configList = JSON.parseArray(configInfo, RouteDefinition.class);
            int idx = -1;
            // Only the first entry whose id matches, ignoring case, is replaced.
            for (RouteDefinition definition : configList) {
                if (definition.getId().equalsIgnoreCase(routeId)) {
                    LOGGER.debug(routeId + "存在，可以修改");
                    idx = configList.indexOf(definition);
                    break;
                }
            }
            if (idx >= 0) {
                // The replacement goes to the end of the array, so the order changes: updating b
                // in a,b,c gives a,c,b.
                configList.remove(idx);
                configList.add(route);
                String configs = JSON.toJSONString(configList);
                service.pushConfigToServer(gatewayDataId, gatewayGroupId, configs);
            } else {
                throw new NacosException(NacosException.SERVER_ERROR, routeId + "在nacos中没有配置信息，不能修改");
            }
        }
    }

    /**
     * 路由变更通知
     */
    @Override
    public void publishRoute() {
        // The refresh event makes the gateway rebuild its routes from the definitions now stored.
        publisher.publishEvent(new RefreshRoutesEvent(this));
    }
}
