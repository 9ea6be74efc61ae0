/*
 * Holds one entry of the company address book, with its department, company, job and phone
 * details, and moves it through an Android Parcel. writeToParcel and the private Parcel
 * constructor, invoked by CREATOR, handle all fourteen fields in one fixed sequence. toString
 * prints every field.
 */
package com.alibaba.alimei.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;

/**
 * 公司通讯录信息 对象
 */
public class CompanyContactModel extends AbsBaseModel {

    public String email;
    public String departmentId;
    public String departmentName;
    public String nickName;
    public String displayAlias;
    public String name;
    public String mobile;
    public String indirectPhone;
    public String jobTitle;
    public String companyId;
    public String companyName;
    public String workNo;
    /**
     * This is the only non-string field. It sits thirteenth in the parcel, between workNo and uid,
     * so both sides must use writeInt/readInt at that position.
     */
    public int type;
    public String uid;

    /**
     * Writes thirteen strings and one int. A new field must be added at the same position here and
     * in the Parcel constructor, or every later read picks up the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(departmentId);
        dest.writeString(departmentName);
        dest.writeString(nickName);
        dest.writeString(displayAlias);
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(indirectPhone);
        dest.writeString(jobTitle);
        dest.writeString(companyId);
        dest.writeString(companyName);
        dest.writeString(workNo);
        dest.writeInt(type);
        dest.writeString(uid);
    }

    public static final Parcelable.Creator<CompanyContactModel> CREATOR = new Parcelable.Creator<CompanyContactModel>() {

        @Override
        public CompanyContactModel createFromParcel(Parcel source) {
            return new CompanyContactModel(source);
        }

        @Override
        public CompanyContactModel[] newArray(int size) {
            return new CompanyContactModel[size];
        }
    };

    public CompanyContactModel() {

    }

    /**
     * Mirrors writeToParcel step by step; a Parcel carries no field names, so values are assigned
     * purely by the order in which they were written.
     */
    private CompanyContactModel(Parcel in) {

        this.email = in.readString();
        this.departmentId = in.readString();
        this.departmentName = in.readString();
        this.nickName = in.readString();
        this.displayAlias = in.readString();
        this.name = in.readString();
        this.mobile = in.readString();
        this.indirectPhone = in.readString();
        this.jobTitle = in.readString();
        this.companyId = in.readString();
        this.companyName = in.readString();
        this.workNo = in.readString();
        this.type = in.readInt();
        this.uid = in.readString();
    }

    @Override
    public String toString() {
        // Null fields appear as the text null, because string concatenation converts them that
        // way.
        return "CompanyContactModel [email=" + email + ", departmentId=" + departmentId + ", departmentName="
                + departmentName + ", nickName=" + nickName + ", displayAlias=" + displayAlias + ", name=" + name
                + ", mobile=" + mobile + ", indirectPhone=" + indirectPhone + ", jobTitle=" + jobTitle + ", companyId="
                + companyId + ", companyName=" + companyName + ", workNo=" + workNo + ", type=" + type + ", uid=" + uid
                + "]";
    }
}
