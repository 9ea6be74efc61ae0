/*
 * Holds a mail's extra data: encrypted body and attachment payloads plus an enterprise
 * confidentiality setting, read and replaced through plain getters and setters. Whether the mail
 * counts as confidential is not stored here; it is derived on demand from the confidentiality
 * object.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.restfulapi.data.encrypt.AttachEptData;
import com.alibaba.alimei.restfulapi.data.encrypt.BodyEptData;

public class MailExtDataModel extends AbsBaseModel {

    /**
     * Android calls CREATOR to rebuild instances from a Parcel; newArray only sizes the array,
     * leaving every slot null.
     */
    public static final Parcelable.Creator<MailExtDataModel> CREATOR = new Parcelable.Creator<MailExtDataModel>() {
        public MailExtDataModel createFromParcel(Parcel source) {
            return new MailExtDataModel(source);
        }

        public MailExtDataModel[] newArray(int size) {
            return new MailExtDataModel[size];
        }
    };
    public BodyEptData bodyEptData;
    public AttachEptData attachEptData;
    public ConfidentialityForSaveModel confidentiality;// 企业私密

    public MailExtDataModel() {
        super();
    }

    private MailExtDataModel(Parcel parcel) {
    }

    public AttachEptData getAttachEptData() {
        return this.attachEptData;
    }

    public void setAttachEptData(AttachEptData attachEptData) {
        this.attachEptData = attachEptData;
    }

    public BodyEptData getBodyEptData() {
        return this.bodyEptData;
    }

    public void setBodyEptData(BodyEptData bodyEptData) {
        this.bodyEptData = bodyEptData;
    }

    public ConfidentialityForSaveModel getConfidentiality() {
        return confidentiality;
    }

    public void setConfidentiality(ConfidentialityForSaveModel confidentiality) {
        this.confidentiality = confidentiality;
    }

    public boolean isConfidentialityMail() {
        // A null confidentiality means not confidential; otherwise the result is whatever the
        // object's confidential-mode flag reports.
        return confidentiality != null ? confidentiality.isConfidentialMode() : false;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
