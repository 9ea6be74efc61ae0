/*
 * Request body naming a photo by file id and avatar size code, optionally with an email.
 */
package com.alibaba.alimei.contacts.model;

public class PhotoGetModel extends BaseJsonModel {
    public String fileId;
    public String email;
    public int avatarSpec;

    public PhotoGetModel(String fileId, int avatarSpec) {
        this.fileId = fileId;
        this.avatarSpec = avatarSpec;
    }

    /**
     * The emailId argument is stored in fileId rather than a field of its own. Only this form sets
     * email.
     */
    public PhotoGetModel(String email, String emailId, int spec) {
        this.fileId = emailId;
        this.avatarSpec = spec;
        this.email = email;

    }
}
