/*
 * Holds the parameters for fetching an avatar: a file id, a size spec and an email. All three are
 * set through setters after default construction, so avatarSpec is 0 until set.
 */
package com.alibaba.alimei.restfulapi.request.data;

/**
 * 获取头像请求参数
 *
 */
public class AvatarDownloadRequestData extends RestfulBaseRequestData {
    /**
     * 头像文件id
     */
    private String fileId;

    /**
     * 头像文件规格
     */
    private int avatarSpec;

    private String email;

    public int getAvatarSpec() {
        return avatarSpec;
    }

    public String getEmail() {
        return email;
    }

    public String getFileId() {
        return fileId;
    }

    public void setAvatarSpec(int avatarSpec) {
        this.avatarSpec = avatarSpec;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
