package com.alibaba.alimei.restfulapi.response.data;

/**
 * The answer to an avatar upload: the id of the stored picture.
 */
public class AvatarUploadResult {

    private String fileId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
