/*
 * Single-method debug logging contract, so a lambda or method reference can implement it.
 */
package com.ai.ipu.basic.log;

/**
 * 日志接口
 */
public interface ILogger {

    void debug(String message);
}
