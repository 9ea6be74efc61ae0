/*
 * Holds string keys and labels for recording request statistics: counter names, cost and error
 * fields, transport labels and a module name. Only the string values are defined here.
 */
package com.alibaba.alimei.restfulapi.constant;

public class RpcMailStatistics {

    /**
     * Counter keys use lower snake case while Cost, ErrCode and ErrMsg use mixed case; changing a
     * value renames the key everywhere it is recorded.
     */
    public static final String SUCCESS_COUNT = "success_count";
    public static final String OKHTTP_NETWORK = "okhttp_network";
    public static final String USE_IP_COUNT = "use_ip_count";

    public static final String REMOVE_CONNECTION_CONFIG = "remove_connection_config";
    public static final String RPC_COST = "rpc_cost";
    public static final String HANDLE_COST = "handle_cost";
    public static final String USE_IPV4_COUNT = "use_ipv4_count";
    public static final String USE_IPV6_COUNT = "use_ipv6_count";
    /**
     * OKHTTP's value differs from OKHTTP_NETWORK's in case and suffix, so the two are separate
     * labels.
     */
    public static final String OKHTTP = "OKHttp";
    public static final String LWP = "lwp";
    public static final String MODULE = "AliMail";
    public static final String Cost = "cost";
    public static final String PATH = "path";
    public static final String ErrCode = "errCode";
    public static final String ErrMsg = "errMsg";
    public static final String HTTP_CLIENT = "httpClient";

    public static final String GZIP = "gzip";
    public static final String CONTENT_LENGTH = "content_length";
}
