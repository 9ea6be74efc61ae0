package com.alibaba.alimei.restfulapi.v2.data;

/**
 * A file of a space as the v2 file sync returns it and the file update answers with it.
 */
public class File extends ItemV2 {
    private String name;
    private String fileType;
    private String downloadId;
    private String linkId;
    private String versionType;
    private long size;
    private long createTime;
    private long modifiedTime;
    private Creator creator;

    public String getName() {
        return name;
    }

    public String getFileType() {
        return fileType;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getVersionType() {
        return versionType;
    }

    public long getSize() {
        return size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public Creator getCreator() {
        return creator;
    }
}
