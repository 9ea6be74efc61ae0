/*
 * Extends FolderModel with a calendar owner address, an ACL string and a shared-account flag, and
 * appends these three values after the parent's own Parcel data.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CalendarFolderModel extends FolderModel {

    public static final Parcelable.Creator<CalendarFolderModel> CREATOR = new Parcelable.Creator<CalendarFolderModel>() {

        @Override
        public CalendarFolderModel createFromParcel(Parcel in) {
            return new CalendarFolderModel(in);
        }

        @Override
        public CalendarFolderModel[] newArray(int size) {
            return new CalendarFolderModel[size];
        }
    };
    /**
     * 文件夹当前acl
     */
    public String folderAcl;

    public boolean isSharedAccount;
    /**
     * owner 地址
     */
    public String ownerAccount;

    public CalendarFolderModel(long id) {
        super(id);
    }

    /**
     * The parent constructor must consume its data first. The three extra values are then read in
     * the order writeToParcel writes them: owner, ACL, shared flag.
     */
    protected CalendarFolderModel(Parcel in) {
        super(in);
        ownerAccount = in.readString();
        folderAcl = in.readString();
        isSharedAccount = getBooleanValue(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(ownerAccount);
        dest.writeString(folderAcl);
        // The boolean travels as an int via getIntValue and is turned back into a boolean by
        // getBooleanValue on read.
        dest.writeInt(getIntValue(isSharedAccount));
    }
}
