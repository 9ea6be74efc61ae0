/*
 * Holds the FileModel results of a search plus a total count that is stored separately from the
 * list size, and passes both through a Parcel. The list is written with writeList and read back
 * with FileModel's class loader, followed by the count.
 */
package com.alibaba.alimei.space.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;

import java.util.ArrayList;
import java.util.List;

public class SearchFileModel extends AbsBaseModel implements Parcelable, Identifiable {

    private List<FileModel> mFileModels;
    private int mTotalCount;

    /**
     * The list is created on the first call even when fileModel is null, so getFileModels is
     * non-null after any add; null items are skipped.
     */
    public void add(FileModel fileModel) {
        if (mFileModels == null) {
            mFileModels = new ArrayList<FileModel>();
        }
        if (fileModel != null) {
            mFileModels.add(fileModel);
        }
    }

    public SearchFileModel() {
    }

    public List<FileModel> getFileModels() {
        return mFileModels;
    }

    /**
     * Always 0; instances carry no identity of their own.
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
        // The list is written before the count, the order the Parcel constructor reads.
        dest.writeList(mFileModels);
        dest.writeInt(mTotalCount);
    }

    public void setFileModels(List<FileModel> fileModels) {
        this.mFileModels = fileModels;
    }

    public void setTotalCount(int mTotalCount) {
        this.mTotalCount = mTotalCount;
    }

    public static final Creator<SearchFileModel> CREATOR = new Creator<SearchFileModel>() {
        @Override
        public SearchFileModel createFromParcel(Parcel in) {
            return new SearchFileModel(in);
        }

        @Override
        public SearchFileModel[] newArray(int size) {
            return new SearchFileModel[size];
        }
    };

    private SearchFileModel(Parcel in) {
        // FileModel's class loader is needed so the list elements can be rebuilt through
        // FileModel.CREATOR.
        mFileModels = in.readArrayList(FileModel.class.getClassLoader());
        mTotalCount = in.readInt();
    }

}
