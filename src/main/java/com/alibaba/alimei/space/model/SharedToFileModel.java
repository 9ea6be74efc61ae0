/*
 * Holds a list of FileModel items together with a separately stored total count. Both pass through
 * a Parcel, with the list read back through FileModel's class loader. The structure matches
 * SearchFileModel, so a change to one of the two parcel layouts does not carry over to the other.
 */
package com.alibaba.alimei.space.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;

import java.util.ArrayList;
import java.util.List;

public class SharedToFileModel extends AbsBaseModel implements Parcelable, Identifiable {

    private List<FileModel> mFileModels;
    private int mTotalCount;

    /**
     * Creates the list lazily even for a null argument, so after any call getFileModels no longer
     * returns null; null models are not added.
     */
    public void add(FileModel fileModel) {
        if (mFileModels == null) {
            mFileModels = new ArrayList<FileModel>();
        }
        if (fileModel != null) {
            mFileModels.add(fileModel);
        }
    }

    public SharedToFileModel() {
    }

    public List<FileModel> getFileModels() {
        return mFileModels;
    }

    /**
     * Returns 0 for every instance, so this id cannot tell two results apart.
     */
    @Override
    public long getId() {
        return 0;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count follows the list, and the Parcel constructor must read them in that order.
        dest.writeList(mFileModels);
        dest.writeInt(mTotalCount);
    }

    public void setFileModels(List<FileModel> fileModels) {
        this.mFileModels = fileModels;
    }

    public void setTotalCount(int mTotalCount) {
        this.mTotalCount = mTotalCount;
    }

    public static final Creator<SharedToFileModel> CREATOR = new Creator<SharedToFileModel>() {
        @Override
        public SharedToFileModel createFromParcel(Parcel in) {
            return new SharedToFileModel(in);
        }

        @Override
        public SharedToFileModel[] newArray(int size) {
            return new SharedToFileModel[size];
        }
    };

    private SharedToFileModel(Parcel in) {
        // readArrayList uses FileModel's class loader so elements come back as FileModel.
        mFileModels = in.readArrayList(FileModel.class.getClassLoader());
        mTotalCount = in.readInt();
    }

}
