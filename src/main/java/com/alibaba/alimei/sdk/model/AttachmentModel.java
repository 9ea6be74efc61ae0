/*
 * Describes one attachment of a mail or calendar item: database and account links, file metadata,
 * origin details, upload and download identifiers and URLs, download state and virus status. The
 * is* helpers classify it by attachmentType and objectType against the constants at the top.
 * writeToParcel and the private Parcel constructor move every field, including the nested
 * AttachExtDataModel, in one fixed order that CREATOR relies on, so a new field must go at the
 * same position in both.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;

import com.alibaba.alimei.framework.model.AbsBaseModel;

public class AttachmentModel extends AbsBaseModel {

    /**
     * Values for attachmentType, checked by isNormalAttach, isResAttach and isBigAttachment; any
     * other value makes all three return false.
     */
    public static final int TypeNormal = 0;
    public static final int TypeResource = 1;
    public static final int TypeBig = 2;

    /**
     * Values for objectType and bizType; both fields start as BizTypeMail.
     */
    public static final String BizTypeMail = "mail";
    public static final String BizTypeCalendar = "calendar";

    /**
     * Values for virusStatus, which starts as WARNING until something sets it.
     */
    public static final int SAFE = 1;
    public static final int DANGER = 2;
    public static final int WARNING = 3;

    /**
     * id in the database
     */
    public long id = -1;

    /**
     * id of message belonged to
     */
    public long messageId;

    /**
     * id of account belonged to
     */
    public long accountId;

    public long size;

    /**
     * file name
     */
    public String name;

    public String contentType;

    /**
     * attachment flags
     */
    public int flags;

    public String attachmentId;

    public String contentUri;

    /**
     * content id : used to identify the embedded-image in the body-html
     */
    public String contentId;

    /**
     * attachment type: normal, resource or big attachment
     */
    public int attachmentType;

    public String originSpaceId;

    public String originId;

    public String originToken;

    public String orgId;

    public String originAccount;

    public String encoding;

    public String partId;

    /**
     * object-id : identify the owner of this attachment
     */
    public String objectId;

    /**
     * object-type : identify the owner type of this attachment
     * e.g. type mail, calendar
     */
    public String objectType = BizTypeMail;

    /**
     * biz-type
     * e.g. type mail, calendar
     */
    public String bizType = BizTypeMail;

    /**
     * server id of the parent item
     */
    public String parentItemServerId;

    public int status;

    /**
     * Download state shown on the attachment (the entry's uiState: 3 downloaded, 1 failed, 0 none).
     */
    public int uiState;

    public String blockInfos;

    /**
     * upload id
     */
    public String uploadId;

    /**
     * attach id
     */
    public String attachId;

    /**
     * file info
     */
    public String fileInfo;

    /**
     * generated time for attach-id
     */
    public long attachIdGenTime;

    /**
     * url for attachment to download
     */
    public String downloadUrl;

    /**
     * url for attachment to preview
     */
    public String previewUrl;

    /**
     * upload and download size for big attachment
     */
    public long upDwSize;

    /**
     * extended data
     */
    public AttachExtDataModel attachExtDataModel;

    /**
     * virus-status
     */
    public int virusStatus = WARNING;

    /**
     * Leaves the field defaults in place: id -1, objectType and bizType mail, virusStatus WARNING.
     */
    public AttachmentModel() {
    }

    public boolean isBigAttachment() {
        return TypeBig == attachmentType;
    }

    /**
     * Looks at objectType, not bizType; calling equals on the constant means a null objectType
     * gives false instead of throwing.
     */
    public boolean isFromCalendar() {
        return BizTypeCalendar.equals(objectType);
    }

    public boolean isNormalAttach() {
        return attachmentType == TypeNormal;
    }

    public boolean isResAttach() {
        return attachmentType == TypeResource;
    }

    /**
     * Lists identity, origin and upload fields but leaves out encoding, partId, bizType,
     * parentItemServerId, status, uiState, blockInfos, the URLs, upDwSize, the extended data and
     * virusStatus.
     */
    @Override
    public String toString() {
        return "AttachmentModel [id=" + id + ", messageId=" + messageId + ", accountId=" + accountId + ", size=" + size
                + ", name=" + name + ", contentType=" + contentType + ", flags=" + flags + ", attachmentId=" + attachmentId
                + ", contentUri=" + contentUri + ", contentId=" + contentId + ", attachmentType=" + attachmentType + ", originSpaceId=" + originSpaceId
                + ", originId=" + originId + ", originToken=" + originToken + ", orgId=" + orgId + ", originAccount=" + originAccount
                + ", uploadId=" + uploadId + ", attachId=" + attachId + ", fileInfo=" + fileInfo + ", attachIdGenTime=" + attachIdGenTime
                + ", objectId=" + objectId + ", objectType=" + objectType + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(messageId);
        dest.writeLong(accountId);
        dest.writeLong(size);
        dest.writeString(name);
        dest.writeString(contentType);
        // The flags parameter shadows the field, so this.flags is needed to write the attachment
        // flags rather than the Parcel write flags.
        dest.writeInt(this.flags);
        dest.writeString(attachmentId);
        dest.writeString(contentUri);
        dest.writeString(contentId);
        dest.writeInt(attachmentType);
        dest.writeString(originSpaceId);
        dest.writeString(originId);
        dest.writeString(originToken);
        dest.writeString(orgId);
        dest.writeString(originAccount);
        dest.writeString(encoding);
        dest.writeString(partId);
        dest.writeString(objectId);
        // Written as stored; a null objectType or bizType comes back null from the Parcel, not as
        // the mail default.
        dest.writeString(objectType);
        dest.writeString(bizType);
        dest.writeString(parentItemServerId);
        dest.writeInt(status);
        dest.writeInt(uiState);
        dest.writeString(blockInfos);
        dest.writeString(uploadId);
        dest.writeString(attachId);
        dest.writeString(fileInfo);
        dest.writeLong(attachIdGenTime);
        dest.writeString(downloadUrl);
        dest.writeString(previewUrl);
        dest.writeLong(upDwSize);
        // The nested model is written with its class name and given the caller's Parcel flags; a
        // null value is written as null and read back as null.
        dest.writeParcelable(attachExtDataModel, flags);
        dest.writeInt(virusStatus);
    }

    /**
     * Reads each field in exactly the order writeToParcel wrote it; a change in order or type in
     * only one of the two would shift every later field. The parameter named dest is the source
     * Parcel.
     */
    private AttachmentModel(Parcel dest) {
        id = dest.readLong();
        messageId = dest.readLong();
        accountId = dest.readLong();
        size = dest.readLong();
        name = dest.readString();
        contentType = dest.readString();
        flags = dest.readInt();
        attachmentId = dest.readString();
        contentUri = dest.readString();
        contentId = dest.readString();
        attachmentType = dest.readInt();
        originSpaceId = dest.readString();
        originId = dest.readString();
        originToken = dest.readString();
        orgId = dest.readString();
        originAccount = dest.readString();
        encoding = dest.readString();
        partId = dest.readString();
        objectId = dest.readString();
        objectType = dest.readString();
        bizType = dest.readString();
        parentItemServerId = dest.readString();
        status = dest.readInt();
        uiState = dest.readInt();
        blockInfos = dest.readString();
        uploadId = dest.readString();
        attachId = dest.readString();
        fileInfo = dest.readString();
        attachIdGenTime = dest.readLong();
        downloadUrl = dest.readString();
        previewUrl = dest.readString();
        upDwSize = dest.readLong();
        // readParcelable needs a class loader that can find AttachExtDataModel, hence the one
        // taken from that class.
        attachExtDataModel = (AttachExtDataModel) dest.readParcelable(AttachExtDataModel.class.getClassLoader());
        virusStatus = dest.readInt();
    }

    /**
     * Required by the Parcelable contract; newArray only allocates, leaving every slot null.
     */
    public static final Creator<AttachmentModel> CREATOR = new Creator<AttachmentModel>() {

        public AttachmentModel[] newArray(int size) {
            return new AttachmentModel[size];
        }

        public AttachmentModel createFromParcel(Parcel in) {
            return new AttachmentModel(in);
        }
    };

}
