/*
 * Represents one project member (account, project id, display name, email alias and first
 * character) or, when modelType is set accordingly, a divider entry in a member list.
 * writeToParcel and the Parcel constructor share one field order that starts with id and ends with
 * modelType. toString prints every field except id.
 */
package com.alibaba.alimei.big.model;

import android.os.Parcel;

public class ProjectMemberModel extends BaseModel {

    /**
     * These are the values for modelType; new instances default to NormalMember.
     */
    public static final int NormalMember = 1;

    public static final int MemberDivider = 2;

    public static final Creator<ProjectMemberModel> CREATOR = new Creator<ProjectMemberModel>() {
        @Override
        public ProjectMemberModel createFromParcel(Parcel source) {
            return new ProjectMemberModel(source);
        }

        @Override
        public ProjectMemberModel[] newArray(int size) {
            return new ProjectMemberModel[size];
        }
    };

    /**
     * This field is parceled last, after the text fields, so a restored divider keeps its type.
     */
    public int modelType = NormalMember;

    public long accountId;
    public String projectId;

    public String displayName;
    public String aliasEmail;
    public String firstChar;

    public ProjectMemberModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(accountId);
        dest.writeString(projectId);
        dest.writeString(displayName);
        dest.writeString(aliasEmail);
        dest.writeString(firstChar);
        dest.writeInt(modelType);
    }

    protected ProjectMemberModel(Parcel in) {
        id = in.readLong();
        accountId = in.readLong();
        projectId = in.readString();
        displayName = in.readString();
        aliasEmail = in.readString();
        firstChar = in.readString();
        modelType = in.readInt();
    }

    /**
     * The output is a bracketed, comma-separated dump such as ProjectMemberModel [modelType=1,
     * accountId=5, projectId=p, ...]; id is left out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ProjectMemberModel [");
        sb.append("modelType=").append(modelType);
        sb.append(", accountId=").append(accountId);
        sb.append(", projectId=").append(projectId);
        sb.append(", displayName=").append(displayName);
        sb.append(", aliasEmail=").append(aliasEmail);
        sb.append(", firstChar=").append(firstChar);
        sb.append(']');
        return sb.toString();
    }
}
