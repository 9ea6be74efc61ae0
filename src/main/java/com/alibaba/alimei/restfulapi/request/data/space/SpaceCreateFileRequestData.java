/*
 * Request data for creating a file under a parent directory, holding the name, a file info string
 * and an autoRename flag alongside a default SpaceUser.
 */
package com.alibaba.alimei.restfulapi.request.data.space;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SpaceUser;

public class SpaceCreateFileRequestData extends RestfulBaseRequestData {

    public String parentDirItemId;

    public String fileName;

    /**
     * The constructor sets this to true and there is no setter, so callers can change it only
     * through the public field.
     */
    public boolean autoRename;

    /**
     * Stored as given, with no parsing or validation in this class.
     */
    public String fileInfo;

    public SpaceUser user = new SpaceUser();

    public SpaceCreateFileRequestData(String parentDirItemId, String fileName, String fileInfo) {
        super();
        this.parentDirItemId = parentDirItemId;
        this.fileName = fileName;
        this.fileInfo = fileInfo;
        this.autoRename = true;
    }

    public String getFileInfo() {
        return fileInfo;
    }

    public String getFileName() {
        return fileName;
    }

    public String getParentDirItemId() {
        return parentDirItemId;
    }

    public SpaceUser getUser() {
        return user;
    }

    public void setFileInfo(String fileInfo) {
        this.fileInfo = fileInfo;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setParentDirItemId(String parentDirItemId) {
        this.parentDirItemId = parentDirItemId;
    }

    public void setUser(SpaceUser user) {
        this.user = user;
    }

}
