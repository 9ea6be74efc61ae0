/*
 * Holds the mail SDK's switches, limits and paths as plain fields with defaults, each read through
 * its getter or the public field. Most values change only through their setters. The public fields
 * (syncEnabled, encryptEnabled, retryCount, autoSyncOnStartFlag, keyState, mailShownType) can also
 * be assigned directly. Several private fields have no setter here, so their getters always return
 * the initial value. A few methods combine state rather than echo one field:
 * shouldSyncCalendarOnPush and shouldSyncContactOnPush AND two flags each, and
 * isSyncAllowedForFolder folds a null-folder check into the push-sync flag.
 */
package app.account4;

import com.alibaba.alimei.sdk.model.FolderModel;

import java.io.File;

/**
 * sdk 配置
 *
 */
public class SdkConfig {

    /**
     * Mail SDK log enable flag.
     *
     */
    private boolean enableNormalLog = true;

    /**
     * Mail SDK log local storage enable flag
     *
     */
    private boolean enableFileLog = true;

    /**
     * 登录后，自动同步文件夹
     */
    private boolean autoSyncFolderWhenLogin = true;
    /**
     * 自动同步收件箱
     */
    private boolean autoSyncInbox = true;
    /**
     * 邮件sync是否启用
     *
     */
    public boolean syncEnabled = true;
    /**
     * End-to-end encrypted mail (the Ept API and the encrypted send/draft commands); off unless
     * the host turns it on.
     */
    public boolean encryptEnabled = false;
    /**
     * 自动同步联系人
     */
    private boolean autoSyncContact = false;
    /**
     * 自动同步通知日历
     */
    private boolean autoSyncCalendar = true;

    /**
     * 自动同步联系人
     */
    private boolean contactSyncEnabled = false;

    /**
     * 是否启用push邮件同步
     */
    private boolean pushSyncEnabled = true;

    /**
     * Null until setAttachmentDownloadDir is called; the getter and toString pass that null
     * through, so callers must handle a missing directory.
     */
    private File attachmentDownloadDir = null;

    /**
     * 写入已发送（默认为否）
     */
    private boolean autoSaveIntoSentbox = false;

    /**
     * 接收到push后，是否自动同步邮件（默认是）
     */
    private boolean autoSyncMailWhenPushArrived = true;

    /**
     * 邮件列表本地分页条数
     */
    private int mailListLocalPageSize = 100;

    /**
     * 邮件列表最大存储条数
     */
    private int mailListMaxSize = 500;

    /**
     * 是否拆解邮件地址
     */
    private boolean unpackMailAddress = true;

    /**
     * This private field has no setter in this class, so getAttachmentSizeLimit returns 3 for
     * every instance.
     */
    private int attachmentSizeLimit = 3;

    /**
     * 邮件首次同步多少封邮件
     */
    private int mailInitSyncTotal = -1;

    /**
     * 重试次数
     */
    public int retryCount = 0;

    /**
     * 云盘空间访问目录
     */
    private String spaceLocation;

    /**
     * 文件临时目录
     */
    private String fileTempLocation;

    /**
     * 帐号名
     */
    private String accountName;

    /**
     * log日志目录
     */
    private String logDirectory;

    /**
     * fcm渠道是否默认开启提醒
     */
    private boolean fcmDefaultOn;

    /**
     * Defaults to false; setSyncOnWifiOnly and isSyncOnWifiOnly are its only accessors here.
     */
    private boolean syncOnWifiOnlyFlag;

    /**
     * Defaults to false, so sync notifications stay off until setShowSyncNotification(true) is
     * called.
     */
    private boolean showSyncNotification;

    /**
     * The default-state and current-state flags for showing attachments in the mail list are kept
     * apart, each with its own setter and getter, and both start false.
     */
    private boolean attachDefaultShowMailList;
    private boolean attachShowMailList;

    /**
     * 启动时是否自动同步
     */
    public boolean autoSyncOnStartFlag = false;

    /**
     * 是否启用重要邮件标识
     */
    private boolean enableImportantTag;

    /**
     * Session key state read by the mail list: 0 applies read/delete changes to the whole
     * conversation.
     */
    public int keyState;

    /**
     * The avatar scale transition of mail rows; off unless the host turns it on.
     */
    private boolean newAnimationEnabled;

    /**
     * The mail list's shown type (settings' shown type: 1 tiled, other values by conversation);
     * AbsMailProxyDisplayer sets it when the settings change.
     */
    public int mailShownType;

    /**
     * Days of mail the IMAP detail download looks back over.
     */
    private int syncDays = 3;

    /**
     * Whether the IMAP detail download also fetches the mail's attachments; off unless the host
     * turns it on.
     */
    private boolean attachmentDownloadEnabled;

    public void setAttachmentDownloadDir(File attachmentDownloadDir) {
        this.attachmentDownloadDir = attachmentDownloadDir;
    }

    /**
     * Only half of the contact gate: shouldSyncContactOnPush also needs
     * setContactSyncEnabled(true).
     */
    public void setAutoSyncContact(boolean autoSyncContact) {
        this.autoSyncContact = autoSyncContact;
    }

    public void setAutoSaveIntoSentbox(boolean autoSaveIntoSentbox){
        this.autoSaveIntoSentbox = autoSaveIntoSentbox;
    }

    public void setAutoSyncFolderWhenLogin(boolean autoSyncFolderWhenLogin) {
        this.autoSyncFolderWhenLogin = autoSyncFolderWhenLogin;
    }

    public void setAutoSyncInbox(boolean autoSyncInbox) {
        this.autoSyncInbox = autoSyncInbox;
    }


    /**
     * 接收到push后，是否自动同步邮件（默认是）
     */
    public void setAutoSyncMailWhenPushArrived(boolean autoSyncMailWhenPushArrived){
        this.autoSyncMailWhenPushArrived = autoSyncMailWhenPushArrived;
    }

    public void setShowSyncNotification(boolean showNotification) {
        showSyncNotification = showNotification;
    }

    public void setEnableImportantTag(boolean enable) {
        enableImportantTag = enable;
    }

    public void setContactSyncEnabled(boolean contactSyncEnabled) {
        this.contactSyncEnabled = contactSyncEnabled;
    }

    public void setFcmDefaultOn(boolean fcmDefaultOn) {
        this.fcmDefaultOn = fcmDefaultOn;
    }

    /**
     * 设置账户名
     */
    public void setAccountName(String accountName){
        this.accountName = accountName;
    }

    public void setSyncOnWifiOnly(boolean wifiOnly) {
        syncOnWifiOnlyFlag = wifiOnly;
    }

    /**
     * Stored without range checks; with the defaults a local page of 100 fits five times into the
     * 500-mail maximum.
     */
    public void setMailListLocalPageSize(int mailListLocalPageSize) {
        this.mailListLocalPageSize = mailListLocalPageSize;
    }

    public void setMailListMaxSize(int mailListMaxSize) {
        this.mailListMaxSize = mailListMaxSize;
    }

    /**
     * Writes the same public field that other code may also assign directly; the default is 0.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setUnpackMailAddress(boolean unpack) {
        this.unpackMailAddress = unpack;
    }

    /**
     * 文件夹为空时不同步，否则取决于接收到push后是否自动同步邮件
     */
    public boolean isSyncAllowedForFolder(FolderModel folder) {
        // A null folder is refused before the push flag is read, and no property of a non-null
        // folder is consulted. For example, null gives false even with the flag true, and any
        // folder gives false after setAutoSyncMailWhenPushArrived(false).
        if (folder == null) {
            return false;
        }
        return autoSyncMailWhenPushArrived;
    }

    public File getAttachmentDownloadDir() {
        return attachmentDownloadDir;
    }

    public int getAttachmentSizeLimit() {
        return attachmentSizeLimit;
    }

    public String getAccountName(){
        return accountName;
    }

    public String getLogDirectory(){
        return logDirectory;
    }

    /**
     * Always -1 here, because the private field has no setter in this class.
     */
    public int getMailInitSyncTotal(){
        return mailInitSyncTotal;
    }

    public int getMailListLocalPageSize(){
        return mailListLocalPageSize;
    }

    public int getMailListMaxSize(){
        return mailListMaxSize;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isUnpackMailAddress() {
        return unpackMailAddress;
    }

    public boolean isAttachDefaultShowMailList() {
        return attachDefaultShowMailList;
    }

    public boolean isAttachShowMailList() {
        return attachShowMailList;
    }

    /**
     * Reads the public field, so direct assignments to encryptEnabled elsewhere show up here too.
     */
    public boolean isEncryptEnabled() {
        return encryptEnabled;
    }

    public boolean isSyncEnabled(){
        return syncEnabled;
    }

    public boolean isAutoSaveIntoSentbox(){
        return autoSaveIntoSentbox;
    }

    /**
     * Whether a folder sync that finds new folders also syncs the calendar: gated by
     * pushSyncEnabled and autoSyncCalendar. Neither field has a setter and both start true, so
     * this returns true.
     */
    public boolean shouldSyncCalendarOnPush() {
        return pushSyncEnabled && autoSyncCalendar;
    }

    /**
     * Both flags start false. After setContactSyncEnabled(true) alone this still returns false,
     * and it returns true only once setAutoSyncContact(true) has also been called.
     */
    public boolean shouldSyncContactOnPush() {
        return contactSyncEnabled && autoSyncContact;
    }

    public boolean isAutoSyncFolderWhenLogin() {
        return autoSyncFolderWhenLogin;
    }

    public boolean isAutoSyncInbox(){
        return autoSyncInbox;
    }

    public boolean isShowSyncNotification() {
        return showSyncNotification;
    }

    /**
     * pushSyncEnabled has no setter, so this returns its initial true.
     */
    public boolean isPushSyncEnabled() {
        return pushSyncEnabled;
    }

    // The settings datasource mirrors the avatar-in-list preference here, next to attachShowMailList.
    private boolean avatarShowMailList = true;

    /**
     * Stored only: this class has no getter for avatarShowMailList, and toString leaves it out.
     */
    public void setAvatarShowMailList(boolean avatarShowMailList) {
        this.avatarShowMailList = avatarShowMailList;
    }

    /**
     * Includes nineteen fields. syncEnabled, encryptEnabled, retryCount, keyState, mailShownType,
     * syncDays and the other later flags are not printed. The page-size, max-size and unpack
     * entries use m-prefixed labels rather than the field names, which matters when searching
     * logs.
     */
    @Override
    public String toString(){
        return "SDKConfig [autoSyncFolderWhenLogin="+autoSyncFolderWhenLogin+", "
                + "autoSyncInbox="+autoSyncInbox+", "
                + "autoSyncContact="+autoSyncContact+", "
                + "autoSyncCalendar="+autoSyncCalendar+", "
                + "attachmentDownloadDir="+attachmentDownloadDir+", "
                + "fileTempLocation="+fileTempLocation+", "
                + "spaceLocation="+spaceLocation+", "
                + "enableFileLog="+enableFileLog+", "
                + "enableNormalLog="+enableNormalLog+", "
                + "mailInitSyncTotal="+mailInitSyncTotal+", "
                + "autoSaveIntoSentbox="+autoSaveIntoSentbox+", "
                + "autoSyncMailWhenPushArrived="+autoSyncMailWhenPushArrived+ ", "
                + "mMaiListLocalPageSize=" + mailListLocalPageSize + ", "
                + "mMailListMaxSize=" + mailListMaxSize + ", "
                + "mUnpackMailAddress=" + unpackMailAddress + ", "
                + "fcmDefaultOn=" + fcmDefaultOn + ", "
                + "attachDefaultShowMailList=" + attachDefaultShowMailList + ", "
                + "attachShowMailList=" + attachShowMailList + ", "
                + "enableImportantTag=" + enableImportantTag
                + "]";
    }

    public boolean isEnableImportantTag() {
        return enableImportantTag;
    }

    public boolean isFcmDefaultOn() {
        return fcmDefaultOn;
    }

    public boolean isSyncOnWifiOnly() {
        return syncOnWifiOnlyFlag;
    }

    /**
     * autoSyncOnStartFlag has no setter and changes only by direct assignment to the public field.
     */
    public boolean isAutoSyncOnStart() {
        return autoSyncOnStartFlag;
    }

    public void setAttachDefaultShowMailList(boolean attachDefaultShowMailList) {
        this.attachDefaultShowMailList = attachDefaultShowMailList;
    }

    public void setAttachShowMailList(boolean attachShowMailList) {
        this.attachShowMailList = attachShowMailList;
    }

    /**
     * mailShownType is also public, so this setter and direct writes update the same field.
     */
    public void setMailShownType(int mailShownType) {
        this.mailShownType = mailShownType;
    }

    /**
     * The private fields behind this getter and the next two have no setters, so they return
     * false, 3 and false.
     */
    public boolean isNewAnimationEnabled() {
        return newAnimationEnabled;
    }

    public int getSyncDays() {
        return syncDays;
    }

    public boolean isAttachmentDownloadEnabled() {
        return attachmentDownloadEnabled;
    }
}
