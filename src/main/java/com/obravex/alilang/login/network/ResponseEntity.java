/*
 * Shared envelope for server replies: a result code, success flag, reason, name, and data as a raw
 * string.
 */
package com.obravex.alilang.login.network;

/**
 * 服务器返回时的统一结构
 */
public class ResponseEntity implements ResponseData {
    public int code;
    public boolean success;
    public String reason;
    public String name;
    public String data;
    public String __originBody;
}
