/*
 * Abstract mail service that AliEasSDK.getMailService hands out. Every operation returns void, so
 * anything it yields has to come back through the callback passed in. The callback type differs by
 * operation, and the delete, move, flag and read-status callbacks declare no methods. Most
 * operations address a message by account, folder and serverId.
 */
package com.alibaba.alimei.eas.jni;

public abstract class EasRpcMailService {
    /**
     * Writes the attachment with this id to the local path, reporting through the callback.
     * downloadAttachmentV2 is the same call of the later library version.
     */
    public abstract void downloadAttachment(String attachmentId, String path, long size, EasRpcSyncBoolProgressCallback callback);

    public abstract void downloadAttachmentV2(String attachmentId, String path, long size, EasRpcSyncBoolProgressCallback callback);

    public abstract void deleteMail(String account, String folder, String serverId, boolean deleteit, EasRpcDeleteMailCallback callback);

    public abstract void fetchMailDetail(String account, String folder, String serverId, EasRpcMailDetailCallback callback);

    /**
     * Unlike fetchMailDetail, this takes a timestamp and reports sizes and an attachment id
     * through EasRpcMailDetailCallbackV2.
     */
    public abstract void fetchMailDetailV2(String account, String folder, String serverId, long timestamp, EasRpcMailDetailCallbackV2 callback);

    public abstract void moveMail(String account, String folder, String serverId, EasRpcMoveMailCallback callback);

    public abstract void respondToMeeting(String account, String folder, String serverId, EasMailCalendar easMailCalendar, EasMeetingResponse easMeetingResponse, EasRpcSyncStringCallback callback);

    /**
     * Takes no account argument, only the mail and the target folder.
     */
    public abstract void saveMail(EasMail easMail, String folder, EasRpcSyncStringCallback callback);

    /**
     * The options carry the NORMAL, SMART_REPLY or SMART_FORWARD mode plus the source item and
     * folder ids.
     */
    public abstract void sendMail(EasMail easMail, EasSendMailOptions easSendMailOptions, EasRpcSyncStringCallback callback);

    public abstract void setReadStatus(String account, String folder, String serverId, boolean readed, EasRpcMailReadStatusCallback callback);

    /**
     * The callback's onJsonResponse hands back the folder's next sync key together with the mail
     * changes.
     */
    public abstract void syncMails(String account, String folder, boolean needUpdate, String keyIn, EasRpcSyncMailCallback callback);

    /**
     * syncMailsBefore and syncMailsSince both report through the same progress callback type that
     * the attachment downloads use.
     */
    public abstract void syncMailsBefore(String account, String folder, long timestamp, EasRpcSyncBoolProgressCallback callback);

    public abstract void syncMailsSince(String account, String folder, long timestamp, EasRpcSyncBoolProgressCallback callback);

    public abstract void updateMailFlag(String account, String folder, String serverId, boolean favorite, EasRpcMailFlagCallback callback);
}
