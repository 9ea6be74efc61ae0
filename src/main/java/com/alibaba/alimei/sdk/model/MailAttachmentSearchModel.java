/*
 * One search hit pairing mail header data (sender, recipients, subject, date, read and attachment
 * flags, folder and mailbox) with an AttachmentModel, passed between components as a Parcelable.
 * writeToParcel and the private Parcel constructor must agree on field order, and that constructor
 * can only be reached through CREATOR. The nested comparator sorts hits by date, newest first.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MailAttachmentSearchModel extends AbsBaseModel implements Identifiable {

    /**
     * Orders by date descending with nulls last. For dates 200 and 100, compare returns -1, so the
     * newer hit sorts ahead. A null left side returns 1, which puts it after every non-null entry.
     * Equal dates give 0, so a stable sort keeps their incoming order.
     */
    public static class MailAttachmentSearchModelCompare implements Comparator<MailAttachmentSearchModel> {

        /**
         * Shared instance; the comparator holds no state, so one object can serve every sort.
         */
        public static final MailAttachmentSearchModelCompare instance = new MailAttachmentSearchModelCompare();

        @Override
        public int compare(MailAttachmentSearchModel lhsVal, MailAttachmentSearchModel rhsVal) {

            if (lhsVal == rhsVal) {
                return 0;
            }

            if (lhsVal == null) {
                return 1;
            }

            if (rhsVal == null) {
                return -1;
            }

            if (lhsVal.date > rhsVal.date) {
                return -1;
            } else if (lhsVal.date < rhsVal.date) {
                return 1;
            }

            return 0;
        }
    }

    public List<String> tags;

    public String subject;

    public String summary;

    public boolean hasAttach;

    public long date;

    public AddressModel from;

    public List<AddressModel> to;

    public MailExtendHeaderModel headerModel;

    public boolean read;

    public long mailboxId;

    public String serverId;

    public int folderType;

    public String folderId;

    public AttachmentModel attachmentModel;

    public MailAttachmentSearchModel() {
    }

    /**
     * Reads mirror the order in writeToParcel: ids, folder type, mailbox, recipients, sender,
     * subject, date, read flag, summary, tags, attachment flag, then the attachment. Each list is
     * created fresh before readList fills it.
     */
    private MailAttachmentSearchModel(Parcel parcel) {
        ClassLoader cl = AddressModel.class.getClassLoader();
        serverId = parcel.readString();
        folderId = parcel.readString();
        folderType = parcel.readInt();
        mailboxId = parcel.readLong();
        this.to = new ArrayList<AddressModel>();
        parcel.readList(this.to, cl);
        this.from = parcel.readParcelable(cl);
        subject = parcel.readString();
        date = parcel.readLong();
        read = getBooleanValue(parcel.readInt());
        summary = parcel.readString();
        this.tags = new ArrayList<String>();
        parcel.readList(tags, String.class.getClassLoader());
        hasAttach = getBooleanValue(parcel.readInt());
        attachmentModel = parcel.readParcelable(AttachmentModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<MailAttachmentSearchModel> CREATOR = new Parcelable.Creator<MailAttachmentSearchModel>() {
        @Override
        public MailAttachmentSearchModel createFromParcel(Parcel source) {
            return new MailAttachmentSearchModel(source);
        }

        @Override
        public MailAttachmentSearchModel[] newArray(int size) {
            return new MailAttachmentSearchModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serverId);
        dest.writeString(this.folderId);
        dest.writeInt(this.folderType);
        dest.writeLong(this.mailboxId);
        dest.writeList(this.to);
        dest.writeParcelable(this.from, flags);
        dest.writeString(this.subject);
        dest.writeLong(this.date);
        // Booleans are written as ints through getIntValue and restored with getBooleanValue in
        // the constructor.
        dest.writeInt(getIntValue(read));
        dest.writeString(summary);
        dest.writeList(tags);
        dest.writeInt(getIntValue(hasAttach));
        dest.writeParcelable(attachmentModel, flags);
    }

    @Override
    public long getId() {
        return 0;
    }

}
