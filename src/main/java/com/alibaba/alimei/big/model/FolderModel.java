/*
 * Describes a folder in a space, with its server id, name, parent id, type, system flag, creator
 * and timestamps, and parcels it for passing between components. writeToParcel and the Parcel
 * constructor walk the same field sequence, which starts with the inherited id, and CREATOR
 * connects that constructor to Android's unparceling.
 */
package com.alibaba.alimei.big.model;

import android.os.Parcel;

public class FolderModel extends BaseModel {

    /**
     * These are fixed folder-name strings; each starts with '#' except the last, which is a
     * Chinese-language name.
     */
    public static final String SERVER_ROOT_FOLDER_NAME = "#root";
    public static final String SERVER_DEFAULT_FOLDER_NAME = "#default";

    public static final String SERVER_HISTORY_FOLDER_NAME = "#history";

    public static final String SERVER_RECYCLE_FOLDER_NAME = "#recycle";

    public static final String SERVER_RECYCLE_FOLDER_NAME_CN = "已删除";

    public static final Creator<FolderModel> CREATOR = new Creator<FolderModel>() {
        @Override
        public FolderModel createFromParcel(Parcel source) {
            return new FolderModel(source);
        }

        @Override
        public FolderModel[] newArray(int size) {
            return new FolderModel[size];
        }
    };

    public int folderType;
    public String spaceId;
    public String folderId;
    public String folderName;
    /**
     * Unlike FileModel.parentId, which is a long, this parent id is a String and is parceled with
     * writeString.
     */
    public String parentId;
    public int isSystem;
    public String creatorId;
    public String creatorNick;
    public long createTime;
    public long modifiedTime;
    public long accountKey;

    public FolderModel() {

    }

    /**
     * The write order must match the Parcel constructor field for field; for example, folderType
     * is an int in the second slot, right after the long id.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(folderType);
        dest.writeString(spaceId);
        dest.writeString(folderId);
        dest.writeString(folderName);
        dest.writeString(parentId);
        dest.writeInt(isSystem);
        dest.writeString(creatorId);
        dest.writeString(creatorNick);
        dest.writeLong(createTime);
        dest.writeLong(modifiedTime);
        dest.writeLong(accountKey);
    }

    /**
     * Fields are read in the same order and with the same types that writeToParcel used.
     */
    protected FolderModel(Parcel in) {
        id = in.readLong();
        folderType = in.readInt();
        spaceId = in.readString();
        folderId = in.readString();
        folderName = in.readString();
        parentId = in.readString();
        isSystem = in.readInt();
        creatorId = in.readString();
        creatorNick = in.readString();
        createTime = in.readLong();
        modifiedTime = in.readLong();
        accountKey = in.readLong();
    }
}
