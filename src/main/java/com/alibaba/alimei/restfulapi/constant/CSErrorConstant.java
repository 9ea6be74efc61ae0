/*
 * Collects integer error codes as public constants so callers can compare against one named value
 * instead of a bare literal.
 */
package com.alibaba.alimei.restfulapi.constant;

public class CSErrorConstant {

    public static final int HANDLE_DATA_EXCEPTION = 400;

    /**
     * OAUTH类型refresh token错误
     */
    public static final int OAUTH_TYPE_REFRESH_TOKEN_ERROR = 401;

    /**
     * OAUtH类型分配的token为空错误
     */
    public static final int TOKEN_NULL_ERROR = 1006;

    /**
     * OAUTH类型的ClientId为空错误
     */
    public static final int OAUTH_TYPE_CLIENTID_EMPTY = 1007;

    /**
     *重复刷新token错误
     */
    public static final int REPEAT_REFRESH_TOKEN_ERROR = 1193;
}
