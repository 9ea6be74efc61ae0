/*
 * Collects the parameters for downloading a mail attachment. One constructor takes a caller-given
 * file type for offline files. The other fixes the type to FILE_TYPE_COMMON_FILE and the
 * presentation to PRESENT_ATTACHMENT for album or cloud-drive files, and also records group and
 * space ids. Every field can be changed later through setters.
 */
package com.alibaba.alimei.restfulapi.request.data;

/**
 * 附件下载请求参数对象
 *
 */
public class AttachmentDownloadRequestData extends RestfulBaseRequestData {
    /**
     * 附件类型为：相册
     */
    public static final int TYPE_ALBUM = 3;
    /**
     * 附件类型为：网盘文件
     */
    public static final int TYPE_FILE = 4;

    /**
     * 相册和网盘文件，类型为0
     */
    public static final String FILE_TYPE_COMMON_FILE = "0";
    /**
     * 离线文件，类型为2
     */
    public static final String FILE_TYPE_TEMP_FILE = "2";

    /**
     * 附件的呈现方式：作为 attachment 呈现
     */
    public static final String PRESENT_ATTACHMENT = "attachment";

    /**
     * 附件的呈现方式：作为 inline 呈现
     */
    public static final String PRESENT_INNER = "inline";

    /**
     * 邮件id (必选)
     */
    private String mailId;

    /**
     * 附件id (必选)
     */
    private String fileId;

    /**
     * 本地文件名 (可选)
     */
    private String fileName;

    /**
     * 资源标识类型（可选）0-(相册和网盘文件)，2-（离线文件）
     */
    private String fileType;

    /**
     * （可选）相册中图片分组id，非相册文件时，可不传。
     */
    private String groupId;

    /**
     * （可选）相册所属空间id，非相册文件时，可不传
     */
    private String spaceId;

    /**
     * （可选）附件的呈现方式
     */
    private String presentMethod;

    /**
     * 涉密邮件开关
     */
    private String secretConfidentiality;

    /**
     * Leaves every field null, so callers must set at least mailId and fileId through setters
     * before use.
     */
    public AttachmentDownloadRequestData() {

    }

    /**
     * 下载离线文件附件构造函数
     *
     * @param mailId
     * @param fileId
     * @param fileName
     * @param fileType      0 or 2
     */
    public AttachmentDownloadRequestData(String mailId, String fileId, String fileName, String fileType) {
        // groupId, spaceId and presentMethod stay null here, so this form carries no presentation
        // unless setPresentMethod is called.
        this.mailId = mailId;
        this.fileId = fileId;
        this.fileName = fileName;
        this.fileType = fileType;
        this.secretConfidentiality = secretConfidentiality;
    }

    /**
     * 下载相册/网盘附件请求参数构造函数
     *
     * @param mailId
     * @param fileId
     * @param fileName
     * @param groupId
     * @param spaceId
     */
    public AttachmentDownloadRequestData(String mailId, String fileId, String fileName, String groupId,
            String spaceId) {
        // Both constructors begin with three strings; passing a fifth argument selects this one,
        // so giving groupId and spaceId always yields file type "0".
        this.mailId = mailId;
        this.fileId = fileId;
        this.fileName = fileName;
        this.groupId = groupId;
        this.spaceId = spaceId;
        // Album and cloud-drive files share file type "0", so the caller supplies no type here,
        // and presentation defaults to attachment rather than inline.
        this.fileType = FILE_TYPE_COMMON_FILE;
        this.presentMethod = PRESENT_ATTACHMENT;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMailId() {
        return mailId;
    }

    public String getPresentMethod() {
        return presentMethod;
    }

    public String getSecretConfidentiality() {
        return secretConfidentiality;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    /**
     * Meant for PRESENT_ATTACHMENT or PRESENT_INNER, but any string is stored unchecked.
     */
    public void setPresentMethod(String presentMethod) {
        this.presentMethod = presentMethod;
    }

    public void setSecretConfidentiality(String secretConfidentiality) {
        this.secretConfidentiality = secretConfidentiality;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }
}
