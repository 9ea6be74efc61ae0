/*
 * Stand-in for the TLog SDK (a vendor SDK with no public artifact): its log levels.
 */
package com.taobao.tao.log;

public enum LogLevel {
    ALL, V, D, I, W, E, N
}
