/*
 * String constants for statistics reporting: a module name and two event keys, one for
 * subscription errors and one for server-closed streams.
 */
package com.alibaba.alimei.push.statistics;

public class PushConstant {
    /**
     * 统计使用的Module
     */
    public static final String MODULE = "AlimeiPushSDK";


    /**
     * 连接推送服务时订阅服务出错的统计标识
     */
    public static final String SUBSCRIBLE_SERVICE_EXCEPTION = "subscrible_service_exception";

    /**
     * 连接推送服务，服务器端主动断开连接。
     */
    public static final String SUBSCRIBLE_SERVER_STREAM_EXCETPTION = "server_stream_exception";
}
