/*
 * Adapts the slf4j logger of a class into an ILogger whose debug forwards to slf4j debug.
 */
package com.ai.ipu.basic.log;

import org.slf4j.LoggerFactory;

/**
 * 创建通过slf4j输出的日志
 */
public class IpuLoggerFactory {

    public static ILogger createLogger(Class<?> clazz) {
        return LoggerFactory.getLogger(clazz)::debug;
    }
}
