/*
 * Holds one entry of a mail list, with its header fields, flags, address data and send status, and
 * carries it between Android components as a Parcelable. Addresses are kept in two forms: parsed
 * AddressModel objects and raw strings. getFrom, getTo and getCc build the parsed form from the
 * strings on first use and keep the result. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order. copy, equals and both parcel methods each walk nearly every
 * field, so a new field has to be added to all four.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;
import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.model.enumeration.MailActionTypeEnum;

import mail.datasource.MessageDatasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.log3.CMailLogger;

import app.util6.EmailDataFormat;

/**
 * Implements Identifiable through getId and Cloneable for clone. Most fields are public and are
 * read and written directly by callers.
 */
public class MailSnippetModel extends AbsBaseModel implements Identifiable, Cloneable {

    /**
     * Values stored in statusCode. A new model starts at STATUS_NORMAL, and the stored value
     * passes unchanged through copy, equals and the parcel.
     */
    public static final int STATUS_NORMAL = 0;

    public static final int STATUS_SENDING = 1;

    public static final int STATUS_NETWORK_ERROR = 2;

    public static final int STATUS_ATTACHMENT_ERROR = 3;

    public static final int STATUS_MAXSIZE_THRESHOLD_ERROR = 4;

    public static final int STATUS_OTHER_ERROR = 5;

    public static final int STATUS_SERVER_REJECT = 6;

    public static final int STATUS_EXIT_TEAM = 7;

    public static final int STATUS_MAIL_ID_NOT_EXIST = 8;

    public static final int STATUS_FOLDER_ID_NOT_EXIST = 9;

    public static final int STATUS_MAIL_RECIPIENT_INVALID = 10;

    public static final int STATUS_MAIL_LOAD_ATTACH_ERROR = 11;

    public static final int STATUS_FROM_ROLE_STATUS_ERROR = 12;

    public static final int STATUS_FROM_SEND_INVALID = 13;

    public static final int STATUS_ITEM_ALREADY_EXIST = 14;

    public static final int STATUS_CREATOR_NOT_MATCH_TOKEN = 15;

    public static final int STATUS_REQ_PARAM_INVALID = 16;

    public static final int STATUS_TEAM_INFO_NOT_EXIST = 17;

    public static final int STATUS_SHARE_CALENDAR_UPDATE_NO_PERMISSION = 18;

    public static final int STATUS_SHARE_CALENDAR_UPDATE_FOLDER_ID_ERROR = 19;

    public static final int STATUS_CALENDAR_NOT_EXIST = 20;

    private static final String TAG = "MailSnippetModel";

    /**
     * Private, unlike the other fields, so it is changed only through the constructors, copy and
     * setId. The no-argument constructor and createTimeDivider both set it to -1.
     */
    private long id;

    public long accountId;

    public long folderId;

    public String snippet;

    public String serverId;

    public String messageId;

    /**
     * Parsed sender. When null, getFrom parses fromAddress and stores the result here, so this
     * field and fromAddress can hold the same sender in two forms.
     */
    public AddressModel from;

    /**
     * Parsed recipients. When null, getTo parses toAddress and keeps the list here. The cc field
     * works the same way with ccAddress through getCc.
     */
    public List<AddressModel> to;

    public List<AddressModel> cc;

    public String subject;

    public long timeStamp;

    public boolean isRead;

    public boolean isFavorite;

    public boolean isReminder = false;

    public boolean hasAttachment;

    public boolean hasResourceAttachment;

    public boolean hasInvite;

    public MailCalendarModel calendar;

    public boolean isConversation = false;

    public String conversationId;

    public long lastReadTimeStamp;

    public boolean hasBeenRepliedTo;

    public boolean hasBeenForwarded;

    public int itemCount;

    public boolean isTimeDivider;

    /**
     * Within this class, only toString reads it. copy does not transfer it, equals does not
     * compare it, and the parcel methods neither write nor read it, so an unparcelled instance has
     * it null.
     */
    public String calendarServerId;

    /**
     * copy gives the target its own list only when this list is non-empty. After unparcelling it
     * is always a list, possibly empty.
     */
    public List<String> tags;

    public int statusCode = STATUS_NORMAL;

    public String errorMsg;

    public String fromAddress;

    public String mailfrom;

    public String toAddress;

    public String ccAddress;

    public boolean shouldLoadData = false;

    /**
     * Starts at -1. isSendFolder returns true only when it equals 5.
     */
    public int folderType = -1;

    public String conversationExtension;

    public long uid;

    // chat消息的收件人邮箱地址
    public String chatMailReceiver;

    // chat消息的发送人邮箱地址
    public String chatMsgSender;

    public ExtentionDataModel extData;

    public long draftLocalId;

    public boolean hasCalendarPart;

    public boolean isCalendarBodySaveFile;

    public String localExtension;

    public String timingSend;

    /**
     * Starts at 3. isEnmergency returns true only when it equals 1.
     */
    public int priority = 3;

    public MailExtendHeaderModel headerModel;

    public boolean separatedSend;

    /**
     * 扩展flags
     */
    public int extFlags;

    /**
     * Sets isTimeDivider to false, whereas the no-argument constructor sets it to true.
     */
    public MailSnippetModel(long id) {
        this.id = id;
        this.isTimeDivider = false;
    }

    /**
     * Writes model's fields into copy and returns that same copy object. Reference fields such as
     * from, to, cc, calendar, extData and headerModel end up shared between both objects, so a
     * change made through one is seen by the other. calendarServerId is not transferred, so an
     * unrelated target keeps its own value.
     */
    public static MailSnippetModel copy(MailSnippetModel model, MailSnippetModel copy) {
        copy.id = model.id;
        copy.folderId = model.folderId;
        copy.accountId = model.accountId;
        copy.snippet = model.snippet;
        copy.serverId = model.serverId;
        copy.messageId = model.messageId;
        copy.from = model.from;
        copy.fromAddress = model.fromAddress;
        copy.mailfrom = model.mailfrom;
        copy.to = model.to;
        copy.toAddress = model.toAddress;
        copy.cc = model.cc;
        copy.ccAddress = model.ccAddress;
        copy.subject = model.subject;
        copy.timeStamp = model.timeStamp;
        copy.isRead = model.isRead;
        copy.isFavorite = model.isFavorite;
        copy.isReminder = model.isReminder;
        copy.hasAttachment = model.hasAttachment;
        copy.hasResourceAttachment = model.hasResourceAttachment;
        copy.hasInvite = model.hasInvite;
        copy.calendar = model.calendar;
        copy.isConversation = model.isConversation;
        copy.conversationId = model.conversationId;
        copy.lastReadTimeStamp = model.lastReadTimeStamp;
        copy.hasBeenRepliedTo = model.hasBeenRepliedTo;
        copy.hasBeenForwarded = model.hasBeenForwarded;
        copy.itemCount = model.itemCount;
        copy.isTimeDivider = model.isTimeDivider;
        // An empty or null tags list is skipped, leaving copy.tags as it was. After super.clone
        // that means the clone still points at the source's own (empty) list.
        if (!CollectionUtils.isEmpty(model.tags)) {
            copy.tags = new ArrayList<>(model.tags);
        }
        copy.statusCode = model.statusCode;
        copy.shouldLoadData = model.shouldLoadData;
        copy.folderType = model.folderType;
        copy.conversationExtension = model.conversationExtension;
        copy.uid = model.uid;
        copy.chatMailReceiver = model.chatMailReceiver;
        copy.chatMsgSender = model.chatMsgSender;
        copy.extData = model.extData;
        copy.draftLocalId = model.draftLocalId;
        copy.hasCalendarPart = model.hasCalendarPart;
        copy.isCalendarBodySaveFile = model.isCalendarBodySaveFile;
        copy.localExtension = model.localExtension;
        copy.priority = model.priority;
        copy.headerModel = model.headerModel;
        copy.separatedSend = model.separatedSend;
        copy.extFlags = model.extFlags;
        copy.timingSend = model.timingSend;

        copy.errorMsg = model.errorMsg;
        return copy;
    }

    /**
     * For example, createTimeDivider(T, B) yields id -1, isTimeDivider true, timeStamp T and
     * lastReadTimeStamp B. In a divider, lastReadTimeStamp holds the begin timestamp that was
     * passed in, not a read time.
     */
    public static MailSnippetModel createTimeDivider(long timeStamp, long currentPositionBeginTimeStamp) {
        MailSnippetModel divider = new MailSnippetModel(-1);
        divider.isTimeDivider = true;
        divider.timeStamp = timeStamp;
        divider.lastReadTimeStamp = currentPositionBeginTimeStamp;
        return divider;
    }

    /**
     * Compares the stored fields directly, not through getters. A model whose to or cc was filled
     * lazily therefore differs from one where it is still null, even if toAddress and ccAddress
     * match. Every field except calendarServerId takes part.
     */
    @Override
    public boolean equals(@Nullable Object object) {
        if (object == null) {
            return false;
        }

        if (!(object instanceof MailSnippetModel)) {
            return false;
        }

        MailSnippetModel temp = (MailSnippetModel) object;
        if (getId() != temp.getId()) {
            return false;
        }
        if (accountId != temp.accountId) {
            return false;
        }
        if (folderId != temp.folderId) {
            return false;
        }
        if (!StringUtils.equals(snippet, temp.snippet)) {
            return false;
        }
        if (!StringUtils.equals(serverId, temp.serverId)) {
            return false;
        }
        if (!StringUtils.equals(messageId, temp.messageId)) {
            return false;
        }
        // from is compared by reference, so two separately parsed but equal senders make the
        // models unequal.
        if (from != temp.from) {
            return false;
        }
        if (!StringUtils.equals(mailfrom, temp.mailfrom)) {
            return false;
        }
        if (!Objects.equals(to, temp.to)) {
            return false;
        }
        if (!Objects.equals(cc, temp.cc)) {
            return false;
        }
        if (!StringUtils.equals(subject, temp.subject)) {
            return false;
        }
        if (timeStamp != temp.timeStamp) {
            return false;
        }
        if (isRead != temp.isRead) {
            return false;
        }
        if (isFavorite != temp.isFavorite) {
            return false;
        }
        if (isReminder != temp.isReminder) {
            return false;
        }
        if (hasAttachment != temp.hasAttachment) {
            return false;
        }
        if (hasResourceAttachment != temp.hasResourceAttachment) {
            return false;
        }
        if (hasInvite != temp.hasInvite) {
            return false;
        }
        // calendar is also compared by reference; only the same MailCalendarModel instance, or
        // null on both sides, passes.
        if (calendar != temp.calendar) {
            return false;
        }
        if (isConversation != temp.isConversation) {
            return false;
        }
        if (!StringUtils.equals(conversationId, temp.conversationId)) {
            return false;
        }
        if (lastReadTimeStamp != temp.lastReadTimeStamp) {
            return false;
        }
        if (hasBeenRepliedTo != temp.hasBeenRepliedTo) {
            return false;
        }
        if (hasBeenForwarded != temp.hasBeenForwarded) {
            return false;
        }
        if (itemCount != temp.itemCount) {
            return false;
        }
        if (isTimeDivider != temp.isTimeDivider) {
            return false;
        }
        if (!Objects.equals(tags, temp.tags)) {
            return false;
        }
        if (statusCode != temp.statusCode) {
            return false;
        }
        if (!StringUtils.equals(fromAddress, temp.fromAddress)) {
            return false;
        }
        if (!StringUtils.equals(toAddress, temp.toAddress)) {
            return false;
        }
        if (!StringUtils.equals(ccAddress, temp.ccAddress)) {
            return false;
        }
        if (shouldLoadData != temp.shouldLoadData) {
            return false;
        }
        if (folderType != temp.folderType) {
            return false;
        }
        if (!StringUtils.equals(conversationExtension, temp.conversationExtension)) {
            return false;
        }
        if (uid != temp.uid) {
            return false;
        }
        if (!StringUtils.equals(chatMailReceiver, temp.chatMailReceiver)) {
            return false;
        }
        if (!StringUtils.equals(chatMsgSender, temp.chatMsgSender)) {
            return false;
        }
        // Rejects the case where exactly one side is null. That guarantees extData is non-null
        // before equals is called on it in the next check. headerModel is handled the same way
        // further down.
        if ((extData == null && temp.extData != null) || (extData != null && temp.extData == null)) {
            return false;
        }
        if (extData != null) {
            if (!extData.equals(temp.extData)) {
                return false;
            }
        }
        if (draftLocalId != temp.draftLocalId) {
            return false;
        }
        if (hasCalendarPart != temp.hasCalendarPart) {
            return false;
        }
        if (isCalendarBodySaveFile != temp.isCalendarBodySaveFile) {
            return false;
        }
        if (!StringUtils.equals(localExtension, temp.localExtension)) {
            return false;
        }
        if (priority != temp.priority) {
            return false;
        }
        if ((headerModel == null && temp.headerModel != null) || (headerModel != null && temp.headerModel == null)) {
            return false;
        }
        if (headerModel != null) {
            if (!headerModel.equals(temp.headerModel)) {
                return false;
            }
        }
        if (separatedSend != temp.separatedSend) {
            return false;
        }
        if (!StringUtils.equals(timingSend, temp.timingSend)) {
            return false;
        }
        if (extFlags != temp.extFlags) {
            return false;
        }
        if (!StringUtils.equals(errorMsg, temp.errorMsg)) {
            return false;
        }
        return true;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later read and corrupts the rest of the
     * object.
     */
    protected MailSnippetModel(Parcel in) {
        // Class loader used to rebuild AddressModel entries, both for from and for the elements of
        // the to and cc lists.
        ClassLoader cl = AddressModel.class.getClassLoader();

        id = in.readLong();
        accountId = in.readLong();
        folderId = in.readLong();
        snippet = in.readString();
        serverId = in.readString();
        messageId = in.readString();
        from = in.readParcelable(cl);
        mailfrom = in.readString();
        // to and cc come back null when they were written as null, so getTo() and getCc() can
        // still parse the address strings. The tags list is created before readList fills it, so
        // tags is never null after this constructor.
        to = in.readArrayList(cl);
        cc = in.readArrayList(cl);
        subject = in.readString();
        timeStamp = in.readLong();
        // Booleans travel as ints, written with getIntValue and read back with getBooleanValue
        // from the base class, so both sides must keep using that pair.
        isRead = getBooleanValue(in.readInt());
        isFavorite = getBooleanValue(in.readInt());
        isReminder = getBooleanValue(in.readInt());
        hasAttachment = getBooleanValue(in.readInt());
        hasResourceAttachment = getBooleanValue(in.readInt());
        hasInvite = getBooleanValue(in.readInt());
        calendar = in.readParcelable(MailCalendarModel.class.getClassLoader());
        isConversation = getBooleanValue(in.readInt());
        conversationId = in.readString();
        lastReadTimeStamp = in.readLong();
        hasBeenRepliedTo = getBooleanValue(in.readInt());
        hasBeenForwarded = getBooleanValue(in.readInt());
        itemCount = in.readInt();
        isTimeDivider = getBooleanValue(in.readInt());
        tags = new ArrayList<>();
        in.readList(tags, String.class.getClassLoader());
        statusCode = in.readInt();
        fromAddress = in.readString();
        toAddress = in.readString();
        ccAddress = in.readString();
        shouldLoadData = getBooleanValue(in.readInt());
        folderType = in.readInt();
        conversationExtension = in.readString();
        uid = in.readLong();
        chatMailReceiver = in.readString();
        chatMsgSender = in.readString();
        extData = in.readParcelable(ExtentionDataModel.class.getClassLoader());
        draftLocalId = in.readLong();
        hasCalendarPart = getBooleanValue(in.readInt());
        isCalendarBodySaveFile = getBooleanValue(in.readInt());
        localExtension = in.readString();
        priority = in.readInt();
        headerModel = in.readParcelable(MailExtendHeaderModel.class.getClassLoader());
        separatedSend = getBooleanValue(in.readInt());
        extFlags = in.readInt();
        timingSend = in.readString();
        errorMsg = in.readString();
    }

    /**
     * Entry point the Parcel framework uses to rebuild instances. It delegates to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<MailSnippetModel> CREATOR = new Parcelable.Creator<MailSnippetModel>() {
        @Override
        public MailSnippetModel createFromParcel(Parcel in) {

            return new MailSnippetModel(in);
        }

        @Override
        public MailSnippetModel[] newArray(int size) {

            return new MailSnippetModel[size];
        }
    };

    /**
     * Lazily parses ccAddress into the cc field on the first call and returns that same list
     * afterwards. If parsing yields null, the parse is repeated on each call.
     */
    public List<AddressModel> getCc() {
        if (cc != null) {
            return cc;
        }
        return cc = EmailDataFormat.parseAddressModels(ccAddress);
    }

    public AddressModel getFrom() {
        if (from != null) {
            return from;
        }
        return from = EmailDataFormat.parseAddressModel(fromAddress);
    }

    /**
     * Resolves the sender through getFrom, storing the result in from, then prefers a non-empty
     * alias. With an empty alias and an address such as "a@b", it returns the part before the
     * first "@", here "a". An address without "@", or an empty or null one, is returned as is.
     * With no sender at all it returns an empty string.
     */
    public String getFromName() {
        from = getFrom();
        if (from != null) {
            if (TextUtils.isEmpty(from.alias)) {
                if (!TextUtils.isEmpty(from.address) && from.address.contains("@")) {
                    return from.address.substring(0, from.address.indexOf("@"));
                }
                return from.address;
            } else {
                return from.alias;
            }
        }
        return "";
    }

    public List<AddressModel> getTo() {
        if (to != null) {
            return to;
        }
        return to = EmailDataFormat.parseAddressModels(toAddress);
    }

    /**
     * True when the header model reports encryption, or otherwise when bit 2 of extFlags is set.
     * Shift binds tighter than &, so the test is extFlags & 4: a value of 5 gives 4 and returns
     * true, while 3 gives 0 and returns false.
     */
    public boolean isEncryptMail() {
        if (headerModel != null && headerModel.isEncryptMail()) {
            return true;
        }
        return (extFlags & 0x1 << 2) != 0;
    }

    /**
     * The order here defines the parcel layout that the Parcel constructor reads back. Null
     * parcelables and lists are written as null and come back null.
     */
    @Override
    public void writeToParcel(Parcel out, int i) {
        // Written through getId, which returns the private id field.
        out.writeLong(getId());
        out.writeLong(accountId);
        out.writeLong(folderId);
        out.writeString(snippet);
        out.writeString(serverId);
        out.writeString(messageId);
        out.writeParcelable(from, i);
        out.writeString(mailfrom);
        out.writeList(to);
        out.writeList(cc);
        out.writeString(subject);
        out.writeLong(timeStamp);
        out.writeInt(getIntValue(isRead));
        out.writeInt(getIntValue(isFavorite));
        out.writeInt(getIntValue(isReminder));
        out.writeInt(getIntValue(hasAttachment));
        out.writeInt(getIntValue(hasResourceAttachment));
        out.writeInt(getIntValue(hasInvite));
        out.writeParcelable(calendar, i);
        out.writeInt(getIntValue(isConversation));
        out.writeString(conversationId);
        out.writeLong(lastReadTimeStamp);
        out.writeInt(getIntValue(hasBeenRepliedTo));
        out.writeInt(getIntValue(hasBeenForwarded));
        out.writeInt(itemCount);
        out.writeInt(getIntValue(isTimeDivider));
        out.writeList(tags);
        out.writeInt(statusCode);
        out.writeString(fromAddress);
        out.writeString(toAddress);
        out.writeString(ccAddress);
        out.writeInt(getIntValue(shouldLoadData));
        out.writeInt(folderType);
        out.writeString(conversationExtension);
        out.writeLong(uid);
        out.writeString(chatMailReceiver);
        out.writeString(chatMsgSender);
        out.writeParcelable(extData, i);
        out.writeLong(draftLocalId);
        out.writeInt(getIntValue(hasCalendarPart));
        out.writeInt(getIntValue(isCalendarBodySaveFile));
        out.writeString(localExtension);
        out.writeInt(priority);
        out.writeParcelable(headerModel, i);
        out.writeInt(getIntValue(separatedSend));
        out.writeInt(extFlags);
        out.writeString(timingSend);
        out.writeString(errorMsg);
    }

    /**
     * Gives id -1 and isTimeDivider true, the same pair that createTimeDivider sets.
     */
    public MailSnippetModel() {
        this.id = -1;
        this.isTimeDivider = true;
    }

    @NonNull
    @Override
    public MailSnippetModel clone() {
        try {
            MailSnippetModel clone = (MailSnippetModel) super.clone();
            copy(this, clone);
            return clone;
        } catch (CloneNotSupportedException e) {
            CMailLogger.logErrorThrowable(TAG, e);
        }
        return this;
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * A missing header model passes null to MailActionTypeEnum.from, so the result for that case
     * depends on how from handles null.
     */
    public MailActionTypeEnum getMailActionType() {
        String actionType = headerModel == null ? null : headerModel.getActionType();
        return MailActionTypeEnum.from(actionType);
    }

    public boolean isConfientialityMail() {
        return headerModel != null && headerModel.isConfidentialityMail();
    }

    public boolean isEnmergency() {
        return priority == 1;
    }

    public boolean isForbidden() {
        return headerModel != null && headerModel.isForbidden();
    }

    public boolean isHasWaterMark() {
        return headerModel != null && headerModel.isHasWaterMark();
    }

    public boolean isSendFolder() {
        return folderType == 5;
    }

    /**
     * Passes this instance to MessageDatasource.loadSnippetData, which receives the object itself
     * rather than a copy of its fields.
     */
    public void loadData() {
        MessageDatasource.loadSnippetData(this);
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Prints only some fields. cc, the raw address strings, statusCode, folderType, extFlags
        // and a few others are left out, so two different models can print the same way.
        return "MailSnippetModel [id=" + id + ", accountId=" + accountId + ", folderId=" + folderId + ", snippet="
                + snippet + ", serverId=" + serverId + ", messageId=" + messageId + ", from=" + from + ", mailfrom="
                + mailfrom + ", to=" + to + ", subject=" + subject + ", timeStamp=" + timeStamp
                + ", isRead=" + isRead + ", isFavorite=" + isFavorite + ", hasAttachment=" + hasAttachment
                + ", hasResourceAttachment=" + hasResourceAttachment
                + ", hasInvite=" + hasInvite + ", calendar=" + calendar + ", isConversation=" + isConversation
                + ", conversationId=" + conversationId + ", lastReadTimeStamp=" + lastReadTimeStamp + ", hasBeenRepliedTo="
                + hasBeenRepliedTo + ", hasBeenForwarded=" + hasBeenForwarded + ", itemCount=" + itemCount
                + ", isTimeDivider=" + isTimeDivider + ", calendarServerId=" + calendarServerId + ", tags=" + tags
                + ", conversationExtension=" + conversationExtension + ", chatMailReceiver=" + chatMailReceiver
                + ", chatMsgSender=" + chatMsgSender + ", extData=" + extData + ", uid=" + uid
                + ", draftLocalId=" + draftLocalId + ", hasCalendarPart=" + hasCalendarPart
                + ", priority=" + priority + ", headerModel= " + headerModel + ", separatedSend=" + separatedSend
                + ", timingSend= " + timingSend + ", errorMsg= " + errorMsg + "]";
    }
}
