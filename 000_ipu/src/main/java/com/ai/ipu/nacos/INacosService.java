package com.ai.ipu.nacos;

import com.alibaba.nacos.api.config.listener.Listener;
import com.alibaba.nacos.api.exception.NacosException;

/**
 * Nacos配置服务
 */
public interface INacosService {

    /**
     * 监听配置变化
     */
    void addListener(String dataId, String group, Listener listener) throws NacosException;

    /**
     * 从服务端读取配置，没有配置时返回null
     */
    String pullFromServer(String dataId, String group, long timeoutMs) throws NacosException;

    /**
     * 发布配置到服务端，服务端没有接收时抛出NacosException
     */
    void pushConfigToServer(String dataId, String group, String content) throws NacosException;
}
