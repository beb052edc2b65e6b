/*
 * Wraps one nacos-client ConfigService, created at construction from the nacos.config.server-addr
 * property, and forwards listen, read and publish calls to it. Publishing turns a false result
 * into a NacosException, so callers see a refused publish as an exception rather than a boolean.
 */
package com.ai.ipu.nacos;

import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.config.ConfigService;
import com.alibaba.nacos.api.config.listener.Listener;
import com.alibaba.nacos.api.exception.NacosException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 基于nacos-client ConfigService的配置服务，服务端地址取自nacos.config.server-addr
 */
@Service
public class NacosService implements INacosService {

    private final ConfigService configService;

    public NacosService(@Value("${nacos.config.server-addr}") String serverAddr) throws NacosException {
        this.configService = NacosFactory.createConfigService(serverAddr);
    }

    @Override
    public void addListener(String dataId, String group, Listener listener) throws NacosException {
        configService.addListener(dataId, group, listener);
    }

    @Override
    public String pullFromServer(String dataId, String group, long timeoutMs) throws NacosException {
        return configService.getConfig(dataId, group, timeoutMs);
    }

    @Override
    public void pushConfigToServer(String dataId, String group, String content) throws NacosException {
        // publishConfig returns false when the server does not accept the content; the dataId is
        // put into the message.
        if (!configService.publishConfig(dataId, group, content)) {
            throw new NacosException(NacosException.SERVER_ERROR, "发布配置" + dataId + "到nacos失败");
        }
    }
}
