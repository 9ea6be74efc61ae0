package com.alibaba.alimei.restfulapi.response.data;

/**
 * The account's watermark image as the server sends it.
 */
public class WaterMarkResult {
    private byte[] bytes;

    public WaterMarkResult() {
    }

    public WaterMarkResult(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
