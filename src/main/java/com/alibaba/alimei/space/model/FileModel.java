/*
 * Holds the metadata and transfer state of one entry in a space: name, path, item id, local
 * content URI, sizes, times, creator, owner, share list and status. mType tells a directory from a
 * file, and mStatus holds one of the upload codes 1 to 5 or the download codes 6 to 10, which the
 * is… methods test. Progress and the downloaded check compare mRangePos or the local file length
 * against mSize. The object crosses process boundaries as a Parcelable, written and read field by
 * field in one fixed order.
 */
package com.alibaba.alimei.space.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileModel extends AbsBaseModel implements Parcelable, Identifiable {

    /**
     * Set only through setId or unparceling; getId returns it as the Identifiable id.
     */
    private long mId;

    public String mName;

    public String mPath;

    //0 文件夹 1 文件
    public int mType;

    public String mItemId;

    public String mContentUri;

    /**
     * 文件的大小
     */
    public long mSize;

    /**
     * 文件创建的时间
     */
    public long mCreateTime;

    /**
     * 文件更新的时间
     */
    public long mModifyTime;

    //创建人
    public String mCreator;

    public String mOwner;

    public String mSummary;

    /**
     * Position compared against mSize by getProgress.
     */
    public long mRangePos;

    /**
     * Holds one of the STATUS_ constants; isUploadStatus treats 1 to 5 as upload states.
     */
    public int mStatus;

    public List<String> mShareList;

    public static final int DIR = 0;
    public static final int FILE = 1;

    public static final int STATUS_UPLOAD_START = 1;  // 排队中
    public static final int STATUS_UPLOADING = 2;  // 上传中
    public static final int STATUS_PAUSE_UPLOADING = 3;  // 暂停上传
    public static final int STATUS_UPLOAD_FINISH = 4;  // 上传成功
    public static final int STATUS_UPLOAD_FAILED = 5;   //上传失败

    public static final int STATUS_DOWNLOAD_START = 6;  // 排队中
    public static final int STATUS_DOWNLOADING = 7; // 下载中
    public static final int STATUS_PAUSE_DOWNLOADING = 8;  //暂停下载
    public static final int STATUS_DOWNLOAD_FINISH = 9; // 下载完成
    public static final int STATUS_DOWNLOAD_FAILED = 10;  //下载失败

    public FileModel() {
    }

    public void setId(long id) {
        this.mId = id;
    }

    @Override
    public long getId() {
        return mId;
    }

    /**
     * Never returns null; a missing name gives an empty string.
     */
    public String getName() {
        return mName == null ? "" : mName;
    }

    /**
     * Example: mSize 200 and mRangePos 50 give 50*100.0/200 = 25; the int cast truncates, and a
     * size of 0 gives 100, which avoids dividing by zero.
     */
    public int getProgress() {
        return 0L == mSize ? 100 : (int) (mRangePos * 100.0 / mSize);
    }

    public boolean isDirectory() {
        return DIR == mType;
    }

    public boolean isDownloading() {
        return STATUS_DOWNLOADING == mStatus;
    }

    public boolean isFile() {
        return FILE == mType;
    }

    public boolean isPauseDownload() {
        return STATUS_PAUSE_DOWNLOADING == mStatus;
    }

    /**
     * Covers queued, uploading, paused, finished and failed uploads alike; FileComparator uses it
     * to put these items first.
     */
    public boolean isUploadStatus() {
        return mStatus >= STATUS_UPLOAD_START && mStatus <= STATUS_UPLOAD_FAILED;
    }

    /**
     * A paused upload counts as uploading, but a queued one does not.
     */
    public boolean isUploading() {
        return STATUS_UPLOADING == mStatus || STATUS_PAUSE_UPLOADING == mStatus;
    }

    public boolean isWaitingUpload() {
        return STATUS_UPLOAD_START == mStatus;
    }

    /**
     * True only if the path from mContentUri names an existing regular file whose length equals
     * mSize, so a partly written file returns false; an empty or null URI returns false without
     * touching the file system.
     */
    public boolean hasDownload() {
        if (TextUtils.isEmpty(mContentUri)) {
            return false;
        }
        Uri uri = Uri.parse(mContentUri);
        File file = new File(uri.getPath());
        long length = file.length();
        return file.isFile() && file.exists() && length == mSize;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the reads in the Parcel constructor field for field.
        out.writeLong(mId);
        out.writeString(mName);
        out.writeInt(mType);
        out.writeString(mPath);
        out.writeString(mItemId);
        out.writeString(mContentUri);
        out.writeLong(mSize);
        out.writeLong(mCreateTime);
        out.writeLong(mModifyTime);
        out.writeString(mCreator);
        out.writeString(mOwner);
        out.writeString(mSummary);
        out.writeLong(mRangePos);
        out.writeInt(mStatus);
        out.writeStringList(mShareList);
    }

    @Override
    public String toString() {
        return "[name: " + mName + ", path: " + mPath + "]";
    }

    public static final Creator<FileModel> CREATOR = new Creator<FileModel>() {
        @Override
        public FileModel createFromParcel(Parcel in) {
            return new FileModel(in);
        }

        @Override
        public FileModel[] newArray(int size) {
            return new FileModel[size];
        }
    };

    private FileModel(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mType = in.readInt();
        mPath = in.readString();
        mItemId = in.readString();
        mContentUri = in.readString();
        mSize = in.readLong();
        mCreateTime = in.readLong();
        mModifyTime = in.readLong();
        mCreator = in.readString();
        mOwner = in.readString();
        mSummary = in.readString();
        mRangePos = in.readLong();
        mStatus = in.readInt();
        // A fresh list is handed to readStringList to fill.
        List<String> shareList = new ArrayList<String>();
        in.readStringList(shareList);
        mShareList = shareList;
    }

}
