package com.alibaba.alimei.restfulapi.response.data;

/**
 * Answer to a spam report: the server's result code (200 when taken) and its message.
 */
public class ReportResult {
    public int resultCode;
    public String resultMsg;
}
