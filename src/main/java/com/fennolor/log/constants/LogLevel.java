/*
 * Declaration order is the severity order, since ZLLog compares ordinals.
 */
package com.fennolor.log.constants;

/**
 * Log levels of ZLLog, lowest first. Entries below the level set with ZLLog.setLogLevel are dropped.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
