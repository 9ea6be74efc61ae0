/*
 * Parcelable pair of a selection target string and the chosen file model, so a selection can
 * travel inside a Bundle or Intent. writeToParcel writes the target and then the file model, and
 * the private Parcel constructor reads them back in that same order. CREATOR wraps that
 * constructor so the platform can rebuild single objects and arrays.
 */
package com.alibaba.space.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.space.model.FileModel;

public class SelectFileModel extends AbsBaseModel {
    public static final Parcelable.Creator<SelectFileModel> CREATOR = new Parcelable.Creator<SelectFileModel>() {
        @Override
        public SelectFileModel createFromParcel(Parcel source) {
            return new SelectFileModel(source);
        }

        @Override
        public SelectFileModel[] newArray(int size) {
            return new SelectFileModel[size];
        }
    };

    public String mTarget;      // 选择的目标
    public FileModel mFileModel; // 选择的文件

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTarget);
        dest.writeParcelable(mFileModel, flags);
    }

    public SelectFileModel(String target, FileModel model) {
        mTarget = target;
        mFileModel = model;
    }

    private SelectFileModel(Parcel source) {
        mTarget = source.readString();
        mFileModel = source.readParcelable(FileModel.class.getClassLoader());
    }
}
