/*
 * Describes one participant of a mail, identified by the mail's server id, with role, address
 * kind, address, display name and status. The nested classes only hold the string and int
 * constants that these fields are meant to carry. Instances travel through a Parcel, where
 * writeToParcel and the private Parcel constructor use the same six-field order. Equality and
 * hashing both use every field except recipientName.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.Objects;

public class MailParticipantsModel extends AbsBaseModel {
    private static transient IpChange $ipChange;

    /**
     * Values for recipientType; the private constructor prevents instances of this class.
     */
    public static final class RecipientType {
        private RecipientType() {
        }

        public static final String FROM = "from";
        public static final String TO = "to";
        public static final String CC = "cc";
        public static final String BCC = "bcc";
    }

    /**
     * Int values for recipientAddressType. A model built with the no-argument constructor has 0,
     * which equals Email.
     */
    public static final class RecipientAddressType {
        private RecipientAddressType() {
        }

        public static final int Email = 0;
        public static final int OutDomain = 1;
        public static final int MailList = 2;
        public static final int Unknown = -1;
    }

    /**
     * Values for status; the private constructor prevents instances of this class.
     */
    public static final class ParticipantStatus {

        private ParticipantStatus() {
        }

        public static final String Unread = "unread";
        public static final String Read = "read";
        public static final String Fail = "fail";
        public static final String Sending = "sending";
        public static final String Sent = "sent";
        public static final String Quarantine = "quarantine";
        public static final String Unkown = "unknown";
    }

    public String mailServerId;

    public String recipientType;

    public int recipientAddressType;

    public String recipientAddress;

    public String recipientName;

    public String status;

    public MailParticipantsModel() {
    }

    /**
     * Reached only through CREATOR. It reads the six fields in the order writeToParcel writes
     * them, so adding a field means updating both in step.
     */
    private MailParticipantsModel(Parcel in) {

        mailServerId = in.readString();
        recipientType = in.readString();
        recipientAddressType = in.readInt();
        recipientAddress = in.readString();
        recipientName = in.readString();
        status = in.readString();
    }

    public static final Parcelable.Creator<MailParticipantsModel> CREATOR = new Parcelable.Creator<MailParticipantsModel>() {
        private static transient IpChange $ipChange;

        @Override
        public MailParticipantsModel createFromParcel(Parcel source) {

            final IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1401151065")) {

                return (MailParticipantsModel) ipChange.ipc$dispatch("-1401151065", new Object[]{this, source});
            }
            return new MailParticipantsModel(source);
        }

        @Override
        public MailParticipantsModel[] newArray(int size) {

            final IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1776729434")) {

                return (MailParticipantsModel[]) ipChange.ipc$dispatch("1776729434", new Object[]{this, Integer.valueOf(size)});
            }
            return new MailParticipantsModel[size];
        }
    };

    /**
     * Hashes the same five fields that equals compares and leaves out recipientName, so two models
     * that differ only in name are equal and share a hash.
     */
    @Override
    public int hashCode() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1536932801")) {

            return ((Integer) ipChange.ipc$dispatch("-1536932801", new Object[]{this})).intValue();
        }
        // Objects.hash boxes recipientAddressType and accepts null strings.
        return Objects.hash(mailServerId, recipientType, recipientAddressType, recipientAddress, status);
    }

    /**
     * Compares field by field and returns false at the first difference.
     */
    @Override
    public boolean equals(@Nullable Object obj) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1467367560")) {

            return ((Boolean) ipChange.ipc$dispatch("1467367560", new Object[]{this, obj})).booleanValue();
        }

        if (obj == null) {

            return false;
        }

        if (!(obj instanceof MailParticipantsModel)) {

            return false;
        }

        final MailParticipantsModel model = (MailParticipantsModel) obj;

        // TextUtils.equals treats two nulls as equal and treats a null and a non-null string as
        // different.
        if (!TextUtils.equals(mailServerId, model.mailServerId)) {

            return false;
        }

        if (!TextUtils.equals(recipientType, model.recipientType)) {

            return false;
        }

        if (recipientAddressType != model.recipientAddressType) {

            return false;
        }

        if (!TextUtils.equals(recipientAddress, model.recipientAddress)) {

            return false;
        }

        if (!TextUtils.equals(status, model.status)) {

            return false;
        }

        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1235218858")) {

            ipChange.ipc$dispatch("-1235218858", new Object[]{this, dest, flags});
            return;
        }

        // recipientName is written here even though equals ignores it, so it survives the parcel
        // round trip.
        dest.writeString(mailServerId);
        dest.writeString(recipientType);
        dest.writeInt(recipientAddressType);
        dest.writeString(recipientAddress);
        dest.writeString(recipientName);
        dest.writeString(status);
    }

    @Override
    public String toString() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-644569691")) {

            return (String) ipChange.ipc$dispatch("-644569691", new Object[]{this});
        }
        return "MailParticipantsModel [mailServerId=" + mailServerId + ", recipientType=" + recipientType +
                ", recipientAddressType=" + recipientAddressType + ", recipientAddress=" + recipientAddress +
                ", recipientName=" + recipientName + ", status=" + status + "]";
    }
}
