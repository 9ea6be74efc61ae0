/*
 * A request body for downloading a contact's avatar. It carries a file id, an avatar spec and,
 * optionally, an email, and it gives the base request class the endpoint to use.
 */
package com.alibaba.almpush.syncapi.entity.contact;

import com.alibaba.almpush.common.api.ApiEndpoints;
import com.alibaba.almpush.syncapi.entity.BaseRequestJsonEntity;

public class AvatarDownloadRequestEntity extends BaseRequestJsonEntity {

	@Override
    public String getBaseUri() {
        // The address is looked up in ApiEndpoints on every call; the entity does not store it.
        return ApiEndpoints.getAvatarDownloadUri();
    }

    private String fileId;
    private int avatarSpec;
    private String email;

    public AvatarDownloadRequestEntity(String fileId, int avatarSpec) {
        this.fileId = fileId;
        this.avatarSpec = avatarSpec;
    }

    /**
     * This constructor also sets email. The two-argument constructor leaves email null until
     * setEmail is called.
     */
    public AvatarDownloadRequestEntity(String email, String fileId, int avatarSpec) {
        this.fileId = fileId;
        this.avatarSpec = avatarSpec;
        this.email = email;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getAvatarSpec() {
        return avatarSpec;
    }

    public void setAvatarSpec(int avatarSpec) {
        this.avatarSpec = avatarSpec;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
