/*
 * Extends the mail summary model with full recipient lists, HTML and text bodies, attachments and
 * draft data. An instance can be built from a summary by copying its fields, or rebuilt from a
 * Parcel once the superclass has read its own part. writeToParcel writes the superclass part
 * first, so both sides stay aligned. canCheckSecondSpam and getContentInfo derive simple checks
 * from the folder, flags, age and body fields.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

/**
 * 邮件详细信息模型
 */
public class MailDetailModel extends MailSnippetModel {

    public List<AddressModel> cc;

    public List<AddressModel> bcc;

    public List<AddressModel> replyTo;

    public String htmlContent;

    public String textContent;

    public List<AttachmentModel> attachments;

    public List<AttachmentModel> bigAttacments;

    public boolean hasMailHtmlBodyLoaded = false;

    public boolean includeQuotedText = false;

    public String draftBrief;

    public MailDetailModel(long id) {
        super(id);
    }

    /**
     * Age is measured against the device clock at call time, so the same model can switch from
     * true to false later. A mail timestamped ten days ago (864000000 ms) passes the age test.
     * extFlags is carried through both the parcel and the copy constructor.
     */
    public boolean canCheckSecondSpam() {
        // only inbox mails younger than 31 days whose lowest ext flag bit is unset
        return FolderModel.isInboxFolder(folderType)
                && (extFlags & 1) == 0
                && (System.currentTimeMillis() - timeStamp < 2678400000l);
    }

    /**
     * Reports only whether each body is present, never its text. TextUtils.isEmpty counts null and
     * empty as absent, so an instance with only htmlContent yields "hasHtmlContent: true,
     * hasTextContent: false".
     */
    public String getContentInfo() {

        StringBuilder infoBuilder = new StringBuilder();

        boolean hasHtmlContent = !TextUtils.isEmpty(htmlContent);
        boolean hasTextContent = !TextUtils.isEmpty(textContent);

        infoBuilder.append("hasHtmlContent: " + hasHtmlContent + ", hasTextContent: " + hasTextContent);

        return infoBuilder.toString();
    }

    /**
     * 复制基本信息构造成一个详情对象模型
     *
     * @param model 基本信息
     */
    public MailDetailModel(MailSnippetModel model) {
        // A null model leaves every field as the implicit superclass constructor set it.
        // Assignments copy references, so list fields such as to, cc and tags are shared with the
        // source. Detail-only fields such as bcc, htmlContent and attachments keep their defaults,
        // which leaves hasMailHtmlBodyLoaded false.
        if (model != null) {
            this.setId(model.getId());
            this.accountId = model.accountId;
            this.folderId = model.folderId;
            this.snippet = model.snippet;
            this.serverId = model.serverId;
            this.messageId = model.messageId;
            this.from = model.from;
            this.fromAddress = model.fromAddress;
            this.mailfrom = model.mailfrom;
            this.to = model.to;
            this.toAddress = model.toAddress;
            this.cc = model.cc;
            this.ccAddress = model.ccAddress;
            this.subject = model.subject;
            this.timeStamp = model.timeStamp;
            this.isRead = model.isRead;
            this.isFavorite = model.isFavorite;
            this.isReminder = model.isReminder;
            this.hasAttachment = model.hasAttachment;
            this.hasResourceAttachment = model.hasResourceAttachment;
            this.hasInvite = model.hasInvite;
            this.calendar = model.calendar;
            this.isConversation = model.isConversation;
            this.conversationId = model.conversationId;
            this.lastReadTimeStamp = model.lastReadTimeStamp;
            this.hasBeenRepliedTo = model.hasBeenRepliedTo;
            this.hasBeenForwarded = model.hasBeenForwarded;
            this.itemCount = model.itemCount;
            this.isTimeDivider = model.isTimeDivider;
            this.calendarServerId = model.calendarServerId;
            this.tags = model.tags;
            this.statusCode = model.statusCode;
            this.shouldLoadData = model.shouldLoadData;
            this.folderType = model.folderType;
            this.conversationExtension = model.conversationExtension;
            this.uid = model.uid;
            this.draftLocalId = model.draftLocalId;
            this.isCalendarBodySaveFile = model.isCalendarBodySaveFile;
            this.extFlags = model.extFlags;
            this.timingSend = model.timingSend;
            this.errorMsg = model.errorMsg;
        }
    }

    /**
     * super(in) must run first because the superclass fields come before these in the stream. The
     * reads then follow the order in writeToParcel exactly, with the body-loaded flag passed as an
     * int.
     */
    protected MailDetailModel(Parcel in) {
        super(in);
        this.cc = in.readArrayList(AddressModel.class.getClassLoader());
        this.bcc = in.readArrayList(AddressModel.class.getClassLoader());
        this.replyTo = in.readArrayList(AddressModel.class.getClassLoader());
        this.htmlContent = in.readString();
        this.textContent = in.readString();
        this.attachments = in.readArrayList(AttachmentModel.class.getClassLoader());
        this.hasMailHtmlBodyLoaded = getBooleanValue(in.readInt());
        this.draftBrief = in.readString();
        this.extFlags = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the superclass part first matches the super(in) call in the constructor;
        // reordering either side would shift every later read.
        super.writeToParcel(dest, flags);
        dest.writeList(this.cc);
        dest.writeList(this.bcc);
        dest.writeList(this.replyTo);
        dest.writeString(this.htmlContent);
        dest.writeString(this.textContent);
        dest.writeList(this.attachments);
        dest.writeInt(getIntValue(this.hasMailHtmlBodyLoaded));
        dest.writeString(this.draftBrief);
        dest.writeInt(this.extFlags);
    }

    public static final Parcelable.Creator<MailDetailModel> CREATOR = new Parcelable.Creator<MailDetailModel>() {
        @Override
        public MailDetailModel createFromParcel(Parcel source) {
            return new MailDetailModel(source);
        }

        @Override
        public MailDetailModel[] newArray(int size) {
            return new MailDetailModel[size];
        }
    };
}
