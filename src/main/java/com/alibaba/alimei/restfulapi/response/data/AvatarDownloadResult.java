package com.alibaba.alimei.restfulapi.response.data;

/**
 * An avatar download: its status (1 downloaded, 4 not modified since the ETag sent), the
 * image bytes and the ETag the server gave.
 */
public class AvatarDownloadResult {

    private final int status;

    private byte[] bytes;

    private String eTag;

    public AvatarDownloadResult(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }
}
