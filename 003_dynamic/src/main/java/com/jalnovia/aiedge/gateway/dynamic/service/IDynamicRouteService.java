/*
 * Declares the route operations the gateway uses and builds JSON-facing helpers on top of them.
 * Each default method parses its fastjson input into RouteDefinition objects, runs the matching
 * abstract operation, calls publishRoute and returns the operation's result. The Nacos methods
 * keep a remote copy of the route list in step with local changes.
 */
package com.jalnovia.aiedge.gateway.dynamic.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.nacos.api.exception.NacosException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.cloud.gateway.route.RouteDefinition;

public interface IDynamicRouteService {

    /**
     * 删除单个路由
     */
    boolean deleteRouteById(String id);

    default boolean deleteGatewayById(String id) {
        boolean isDeleted = deleteRouteById(id);
        publishRoute();
        return isDeleted;
    }


    /**
     * 清空所有路由
     */
    boolean clearAllRoutes();

    default boolean clearAllGateways() {
        boolean isDeleted = clearAllRoutes();
        publishRoute();
        return isDeleted;
    }


    /**
     * 更新路由
     */
    boolean updateRouteList(List<RouteDefinition> definitions);

    /**
     * 更新路由
     */
    boolean updateRouteById(String id, RouteDefinition definition);
    /**
     * 更新路由
     */
    default boolean updateGateway(String configInfo) {
        // Expects a JSON array; the result replaces every current route rather than adding to
        // them, since updateRouteList deletes the existing ones first.
        List<RouteDefinition> definitionList = JSON.parseArray(configInfo, RouteDefinition.class);
        boolean isUpdated = updateRouteList(definitionList);
        publishRoute();
        return isUpdated;
    }

    default boolean updateGatewayById(String id, String configInfo) {
        RouteDefinition definition = JSON.parseObject(configInfo, RouteDefinition.class);
        boolean isUpdated = updateRouteById(id, definition);
        publishRoute();
        return isUpdated;
    }


    /**
     * 增加路由
     */
    boolean addRoute(RouteDefinition definition);

    default boolean addGateway(String configInfo) {
        // publishRoute runs once addRoute returns, whether it returned true or false, so the
        // gateway reloads routes either way.
        RouteDefinition definition = JSON.parseObject(configInfo, RouteDefinition.class);
        boolean isAdded = addRoute(definition);
        publishRoute();
        return isAdded;
    }

    /**
     * 增加路由
     */
    boolean addRoutes(List<RouteDefinition> definitions);

    default boolean addGateways(String configInfo) {
        List<RouteDefinition> definitionList = JSON.parseArray(configInfo, RouteDefinition.class);
        boolean isAdded = addRoutes(definitionList);
        publishRoute();
        return isAdded;
    }


    /**
     * 查询路由
     */
    List<RouteDefinition> getRoutes();

    default List<String> getGateways() {
        List<String> routes = new ArrayList<>();
        // Each definition is serialized separately, so callers get one JSON object string per
        // route rather than a single array.
        for (RouteDefinition definition : getRoutes()) {
            routes.add(JSON.toJSONString(definition));
        }
        return routes;
    }

    /**
     * 路由变更监听
     */
    void addNacosListener() throws NacosException;

    void initNacosConfig() throws NacosException;

    void addRouteToNacos(String routeConfig) throws NacosException;

    void updateRouteToNacos(String routeId,String routeConfig) throws NacosException;

    /**
     * 路由变更通知
     */
    void publishRoute();
}
