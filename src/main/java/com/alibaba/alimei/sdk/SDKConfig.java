/*
 * Mutable settings object for the SDK: sync switches, feature switches, logging switches,
 * attachment directories and the mail displayer kind. Callers build one with setters and hand it
 * to AlimeiSdk.setSDKConfig; readers call the getters, two of which combine fields rather than
 * return them raw. The copy constructor lets a caller start from an existing config and change
 * fields without touching the source.
 */
package com.alibaba.alimei.sdk;

import android.text.TextUtils;

import java.io.File;

public class SDKConfig {

    /**
     * Fallback returned by getFileTempLocation when no location was set or it was set to an empty
     * string.
     */
    private static final String DEFAULT_FILE_TEMP_LOCATION = "alimei";

    /**
     * Read by MailBundle at login to decide whether folder sync starts immediately.
     */
    private boolean autoSyncFolderWhenLogin = true;

    //自动同步收件箱
    private boolean autoSyncInbox = true;

    //自动同步联系人
    private boolean autoSyncContact = false;

    //自动同步日历
    private boolean autoSyncCalendar = true;

    //附件下载目录
    private File attachmentDownloadDir = null;

    //开启联系人
    private boolean ennableContact = false;

    //开启日历
    private boolean ennableCalendar = true;

    //附件临时目录
    private String fileTempLocation;

    //是否开启文件log
    private boolean enableFileLog = true;

    //是否开启普通log
    private boolean enableNormalLog = true;

    // 发送之后是否自动保存到发件箱中
    private boolean autoSaveIntoSentbox = false;

    /**
     * Selects which mail displayer class AlimeiSdk.getMailDisplayer instantiates; defaults to
     * Normal.
     */
    private Displayer displayer = Displayer.Normal;

    public SDKConfig() {
    }

    /**
     * Copies each flag, the download directory and the temp location from the given config; the
     * File object itself is shared rather than duplicated.
     */
    public SDKConfig(SDKConfig sdkConfig) {
        this.autoSyncFolderWhenLogin = sdkConfig.autoSyncFolderWhenLogin;
        this.autoSyncInbox = sdkConfig.autoSyncInbox;
        this.autoSyncContact = sdkConfig.autoSyncContact;
        this.autoSyncCalendar = sdkConfig.autoSyncCalendar;
        this.attachmentDownloadDir = sdkConfig.attachmentDownloadDir;
        this.ennableContact = sdkConfig.ennableContact;
        this.ennableCalendar = sdkConfig.ennableCalendar;
        this.fileTempLocation = sdkConfig.fileTempLocation;
        this.enableFileLog = sdkConfig.enableFileLog;
        this.enableNormalLog = sdkConfig.enableNormalLog;
        this.autoSaveIntoSentbox = sdkConfig.autoSaveIntoSentbox;
    }

    public boolean isAutoSyncInbox() {
        return autoSyncInbox;
    }

    public void setAutoSyncInbox(boolean autoSyncInbox) {
        this.autoSyncInbox = autoSyncInbox;
    }

    /**
     * May return null; nothing here supplies a default directory, unlike the temp location.
     */
    public File getAttachmentDownloadDir() {
        return attachmentDownloadDir;
    }

    public void setAttachmentDownloadDir(File attachmentDownloadDir) {
        this.attachmentDownloadDir = attachmentDownloadDir;
    }

    public String getFileTempLocation() {
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the default; a blank
        // string such as " " is returned as is.
        return TextUtils.isEmpty(fileTempLocation) ? DEFAULT_FILE_TEMP_LOCATION : fileTempLocation;
    }

    public void setFileTempLocation(String fileTempLocation) {
        this.fileTempLocation = fileTempLocation;
    }

    public boolean isEnnableContact() {
        return ennableContact;
    }

    /**
     * Also gates isAutoSyncContact, so turning contacts off disables contact sync regardless of
     * its own switch.
     */
    public void setEnnableContact(boolean ennableContact) {
        this.ennableContact = ennableContact;
    }

    public boolean isEnnableCalendar() {
        return ennableCalendar;
    }

    public void setEnnableCalendar(boolean ennableCalendar) {
        this.ennableCalendar = ennableCalendar;
    }

    public boolean isAutoSyncFolderWhenLogin() {
        return autoSyncFolderWhenLogin;
    }

    public void setAutoSyncFolderWhenLogin(boolean autoSyncFolderWhenLogin) {
        this.autoSyncFolderWhenLogin = autoSyncFolderWhenLogin;
    }

    public boolean isAutoSyncContact() {
        // Contact sync needs both switches: for example, setAutoSyncContact(true) alone still
        // reads false because ennableContact defaults to false.
        return ennableContact && autoSyncContact;
    }

    public void setAutoSyncContact(boolean autoSyncContact) {
        this.autoSyncContact = autoSyncContact;
    }

    public boolean isAutoSyncCalendar() {
        // With the defaults (true, true) this returns true. Under AlimeiSdk's default config,
        // calendar is disabled, so it returns false there.
        return ennableCalendar && autoSyncCalendar;
    }

    public void setAutoSyncCalendar(boolean autoSyncCalendar) {
        this.autoSyncCalendar = autoSyncCalendar;
    }

    public void setEnableFileLog(boolean isEnableFileLog) {
        this.enableFileLog = isEnableFileLog;
    }

    public boolean isEnableFileLog() {
        return enableFileLog;
    }

    public void setEnableNormalLog(boolean isEnableLog) {
        this.enableNormalLog = isEnableLog;
    }

    public boolean isEnableNormalLog() {
        return enableNormalLog;
    }

    public boolean isAutoSaveIntoSentbox() {
        return autoSaveIntoSentbox;
    }

    public void setAutoSaveIntoSentbox(boolean autoSaveIntoSentbox) {
        this.autoSaveIntoSentbox = autoSaveIntoSentbox;
    }

    public void setDisplayer(Displayer displayer) {
        this.displayer = displayer;
    }

    public Displayer getDisplayer() {
        return displayer;
    }

    @Override
    public String toString() {
        // Prints the stored fields, not the combined results, so autoSyncContact here can be true
        // while isAutoSyncContact returns false, and fileTempLocation may show null where the
        // getter would give the default.
        return "SDKConfig [autoSyncFolderWhenLogin=" + autoSyncFolderWhenLogin +
                ", autoSyncInbox=" + autoSyncInbox +
                ", autoSyncContact=" + autoSyncContact +
                ", autoSyncCalendar=" + autoSyncCalendar +
                ", attachmentDownloadDir=" + attachmentDownloadDir +
                ", ennableContact=" + ennableContact +
                ", ennableCalendar=" + ennableCalendar +
                ", fileTempLocation=" + fileTempLocation +
                ", enableFileLog=" + enableFileLog +
                ", enableNormalLog=" + enableNormalLog +
                ", autoSaveIntoSentbox=" + autoSaveIntoSentbox +
                ", displayer = " + displayer + "]";
    }

    /**
     * AlimeiSdk maps Session to MailSessionDisplayer and Normal to MailDisplayer.
     */
    public static enum Displayer {
        // MailSessionDisplayer类型
        Session,

        // MailDisplayer类型
        Normal,

    }
}
