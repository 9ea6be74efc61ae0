package com.alibaba.android.dingtalk.diagnosis.log;

/**
 * 日志打印的级别
 */
public enum DiagnosisLog$Logger$LogLevel {
    /**
     * 调试模式的日志
     */
    Debug,
    /**
     * 正常日志
     */
    Info,
    /**
     * 警告日志
     */
    Warning,
    /**
     * 错误日志
     */
    Error
}
