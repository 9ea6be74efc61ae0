/*
 * Logging contract where each call names a target file and the text.
 */
package com.alibaba.alimei.emailcommon.utils.log;

/**
 * 通用日志接口
 */
public interface ICommonFileLogger
{
    void log(String fileName, String logString);
}
