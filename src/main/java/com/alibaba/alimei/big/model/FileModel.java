/*
 * Holds one file's metadata (space, parent, creator, timestamps, local path, image size, link and
 * flags) and passes it between components as a Parcelable. writeToParcel flattens the fields in a
 * fixed sequence that starts with the inherited id. The Parcel constructor, reached through
 * CREATOR, reads them back in that same sequence. getId and setId wrap the public id field from
 * BaseModel.
 */
package com.alibaba.alimei.big.model;

import android.os.Parcel;

public class FileModel extends BaseModel {

    /**
     * These are the codes kept in the status field, numbered 0 through 3.
     */
    public static final int STATUS_UPLOADING = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_WAITING = 2;
    public static final int STATUS_RETRY = 3;

    public long accountKey;
    public String spaceId;
    public String fileId;
    public String fileName;
    public long parentId;
    public long size;
    public String creatorId;
    public String creatorNick;
    public long createTime;
    public long modifiedTime;
    public String fileType;
    public String localUrl;
    public String downloadId;
    public String creatorEmail;
    public long mineId;
    public String mineType;
    public String contentId;
    public int width;
    public int height;
    public String linkId;
    public String versionType;
    public String tempUrl;
    /**
     * This flag is an int rather than a boolean; BaseModel's getBooleanValue and getIntValue can
     * convert it, and any nonzero value counts as true.
     */
    public int isWifiOnly;
    public int status;

    public FileModel() {
        super();
    }

    /**
     * Android calls CREATOR to rebuild instances from a Parcel; newArray only allocates an empty
     * array of the requested length.
     */
    public static final Creator<FileModel> CREATOR = new Creator<FileModel>() {

        @Override
        public FileModel createFromParcel(Parcel source) {
            return new FileModel(source);
        }

        @Override
        public FileModel[] newArray(int size) {
            return new FileModel[size];
        }
    };

    /**
     * Strings, longs and ints are written in a fixed order, and the Parcel constructor must read
     * the same type at the same position, or every later field is read misaligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(id);
        dest.writeLong(accountKey);
        dest.writeString(spaceId);
        dest.writeString(fileId);
        dest.writeString(fileName);
        dest.writeLong(parentId);
        dest.writeLong(size);
        dest.writeString(creatorId);
        dest.writeString(creatorNick);
        dest.writeLong(createTime);
        dest.writeLong(modifiedTime);
        dest.writeString(fileType);
        dest.writeString(localUrl);
        dest.writeString(downloadId);
        dest.writeString(creatorEmail);
        dest.writeLong(mineId);
        dest.writeString(mineType);
        dest.writeString(contentId);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(linkId);
        dest.writeString(versionType);
        dest.writeString(tempUrl);
        dest.writeInt(isWifiOnly);
    }

    /**
     * Fields are read back in exactly the order writeToParcel wrote them, so a new field must be
     * added at the same position in both methods.
     */
    protected FileModel(Parcel in) {

        id = in.readLong();
        accountKey = in.readLong();
        spaceId = in.readString();
        fileId = in.readString();
        fileName = in.readString();
        parentId = in.readLong();
        size = in.readLong();
        creatorId = in.readString();
        creatorNick = in.readString();
        createTime = in.readLong();
        modifiedTime = in.readLong();
        fileType = in.readString();
        localUrl = in.readString();
        downloadId = in.readString();
        creatorEmail = in.readString();
        mineId = in.readLong();
        mineType = in.readString();
        contentId = in.readString();
        width = in.readInt();
        height = in.readInt();
        linkId = in.readString();
        versionType = in.readString();
        tempUrl = in.readString();
        isWifiOnly = in.readInt();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}
