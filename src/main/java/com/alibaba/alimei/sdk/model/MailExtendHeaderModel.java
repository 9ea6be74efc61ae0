/*
 * Carries values taken from a mail's extended headers: confidentiality identity and state, a
 * forbidden flag, an action type, encryption and watermark flags, and S/MIME receive sign and
 * encrypt values. Equality compares all eight fields, strings through StringUtils.equals and
 * booleans directly, so two models match only when every field does. Parcel writing and the
 * private Parcel constructor must keep the same field order, because a Parcel is read back
 * strictly in sequence. CREATOR hands the incoming Parcel to that constructor.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.restfulapi.utils.StringUtils;

public class MailExtendHeaderModel extends AbsBaseModel {

    public String confidentialityIdentity;

    public boolean isConfidentialityMail;
    public boolean isForbidden;

    public String actionType;
    public boolean isEncryptMail;

    public boolean hasWaterMark;
    public String smimeRecvSign;
    public String smimeRecvEncrypt;

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MailExtendHeaderModel)) {
            return false;
        }
        MailExtendHeaderModel rightModel = (MailExtendHeaderModel) obj;

        // Each check returns false at the first mismatch. The order only changes how soon a
        // difference is found, not the result.
        if (!StringUtils.equals(this.confidentialityIdentity, rightModel.confidentialityIdentity)) {
            return false;
        }
        if (this.isConfidentialityMail != rightModel.isConfidentialityMail) {
            return false;
        }

        if (this.isForbidden != rightModel.isForbidden) {
            return false;
        }

        if (!StringUtils.equals(this.actionType, rightModel.actionType)) {
            return false;
        }

        if (this.isEncryptMail != rightModel.isEncryptMail) {
            return false;
        }
        if (this.hasWaterMark != rightModel.hasWaterMark) {
            return false;
        }

        if (!StringUtils.equals(this.smimeRecvSign, rightModel.smimeRecvSign)) {
            return false;
        }
        if (!StringUtils.equals(this.smimeRecvEncrypt, rightModel.smimeRecvEncrypt)) {
            return false;
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes four values in a fixed order: identity, confidential flag as an int, forbidden
        // flag as an int, then action type. Each boolean goes through getIntValue so it fits
        // writeInt.
        dest.writeString(this.confidentialityIdentity);
        dest.writeInt(getIntValue(this.isConfidentialityMail));
        dest.writeInt(getIntValue(this.isForbidden));
        dest.writeString(this.actionType);
    }

    public MailExtendHeaderModel() {
    }

    private MailExtendHeaderModel(Parcel in) {
        // Reads must mirror writeToParcel exactly. Both flags travel as ints, so swapping the two
        // readInt lines would compile and run but silently exchange isConfidentialityMail and
        // isForbidden. For example, a confidential mail that is not forbidden would come back as
        // forbidden and not confidential.
        this.confidentialityIdentity = in.readString();
        this.isConfidentialityMail = getBooleanValue(in.readInt());
        this.isForbidden = getBooleanValue(in.readInt());
        this.actionType = in.readString();
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    public int describeContents() {
        return 0;
    }

    public String getActionType() {
        return actionType;
    }

    public String getConfidentialityIdentity() {
        return confidentialityIdentity;
    }

    public String getSmimeRecvEncrypt() {
        return smimeRecvEncrypt;
    }

    public String getSmimeRecvSign() {
        return smimeRecvSign;
    }

    public boolean isConfidentialityMail() {
        return isConfidentialityMail;
    }

    public boolean isEncryptMail() {
        return isEncryptMail;
    }

    public boolean isForbidden() {
        return isForbidden;
    }

    public boolean isHasWaterMark() {
        return hasWaterMark;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setConfidentialityIdentity(String confidentialityIdentity) {
        this.confidentialityIdentity = confidentialityIdentity;
    }

    public void setConfidentialityMail(boolean confidentialityMail) {
        isConfidentialityMail = confidentialityMail;
    }

    public void setEncryptMail(boolean encryptMail) {
        isEncryptMail = encryptMail;
    }

    public void setForbidden(boolean forbidden) {
        isForbidden = forbidden;
    }

    public void setHasWaterMark(boolean hasWaterMark) {
        this.hasWaterMark = hasWaterMark;
    }

    public void setSmimeRecvEncrypt(String smimeRecvEncrypt) {
        this.smimeRecvEncrypt = smimeRecvEncrypt;
    }

    public void setSmimeRecvSign(String smimeRecvSign) {
        this.smimeRecvSign = smimeRecvSign;
    }

    /**
     * Android uses CREATOR to unparcel instances through the private constructor; newArray returns
     * an array whose slots are all null.
     */
    public static final Parcelable.Creator<MailExtendHeaderModel> CREATOR = new Parcelable.Creator<MailExtendHeaderModel>() {
        public MailExtendHeaderModel createFromParcel(Parcel source) {
            return new MailExtendHeaderModel(source);
        }

        public MailExtendHeaderModel[] newArray(int size) {
            return new MailExtendHeaderModel[size];
        }
    };
}
