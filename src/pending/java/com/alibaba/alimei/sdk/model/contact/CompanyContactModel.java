/*
 * Holds one company directory entry: email, department, names, phones, job title, company, workNo,
 * an int type and uid. It has no id field and does not implement an identifiable interface. The
 * fourteen fields go into a Parcel as thirteen strings and one int, in the order writeToParcel
 * lists them. The private constructor reads them back in that same order through CREATOR.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;

/**
 * 公司联系人Model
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

    public int type;

    public String uid;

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
     * type is the only int and sits between workNo and uid; moving it on one side only, or reading
     * it as a string, would misalign uid.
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

    /**
     * A null string written by writeToParcel comes back as null, since Parcel's writeString and
     * readString keep null.
     */
    private CompanyContactModel(Parcel in) {
        email = in.readString();
        departmentId = in.readString();
        departmentName = in.readString();
        nickName = in.readString();
        displayAlias = in.readString();
        name = in.readString();
        mobile = in.readString();
        indirectPhone = in.readString();
        jobTitle = in.readString();
        companyId = in.readString();
        companyName = in.readString();
        workNo = in.readString();
        type = in.readInt();
        uid = in.readString();
    }

    /**
     * Lists all fourteen fields, including mobile and indirectPhone, so logging this object logs
     * every contact detail it holds.
     */
    @Override
    public String toString() {
        return "CompanyContactModel [email=" + email + ", departmentId=" + departmentId + ", departmentName="
                + departmentName + ", nickName=" + nickName + ", displayAlias=" + displayAlias + ", name=" + name
                + ", mobile=" + mobile + ", indirectPhone=" + indirectPhone + ", jobTitle=" + jobTitle + ", companyId="
                + companyId + ", companyName=" + companyName + ", workNo=" + workNo + ", type=" + type + ", uid=" + uid
                + "]";
    }


}
