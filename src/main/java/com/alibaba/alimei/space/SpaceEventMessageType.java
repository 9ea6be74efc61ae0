/*
 * String keys for event bus messages about upload and download progress and file or directory
 * creation results. A poster and a subscriber match only when they use the same constant, so
 * changing a value breaks any listener that compares against the old string.
 */
package com.alibaba.alimei.space;

/**
 * 网盘相关event bus 消息定义
 */
public class SpaceEventMessageType {
    public static final String UploadFileProgress = "uploadProgress";
    public static final String DownloadFileProgress = "downloadProgress";
    public static final String CreateFileSuccess = "createFileSuccess";
    public static final String CreateFileFail = "createFileFail";
    public static final String CreateDirSuccess = "createDirSuccess";
}
