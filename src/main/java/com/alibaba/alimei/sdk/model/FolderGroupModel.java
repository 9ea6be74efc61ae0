/*
 * Groups the folder changes for one account into added, changed and deleted lists and moves them
 * across a Parcel. writeToParcel turns each list into a FolderModel array through getModelArrays.
 * The Parcel constructor turns each array back into a list through getParcelables, reading the
 * account id, the name and the three arrays in the same order. isEmpty reports whether all three
 * lists are null or empty.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.datasource.DataGroupModel;

import java.util.ArrayList;
import java.util.List;

public class FolderGroupModel extends DataGroupModel {
    private long mAccountId;
    private String mAccountName;
    private List<FolderModel> addedFolders;
    private List<FolderModel> changedFolders;
    private List<FolderModel> deletedFolders;

    public FolderGroupModel(long accountId, String accountName) {
        this.mAccountId = accountId;
        this.mAccountName = accountName;
    }

    /**
     * A null list and a list of size zero count the same; isEmpty() applies this check to each of
     * the three lists.
     */
    public boolean isEmpty(List<FolderModel> folders) {
        return folders == null || folders.size() == 0;
    }


    /**
     * A null list becomes a one-slot array holding null, and an empty list becomes a zero-length
     * array. getParcelables maps these back to an empty list and to null respectively, so null and
     * empty trade places across a parcel; isEmpty treats both alike.
     */
    static final FolderModel[] getModelArrays(List<FolderModel> folders) {
        return folders == null ?  new FolderModel[1] :
                folders.toArray(new FolderModel[folders.size()]);
    }


    /**
     * Keeps only FolderModel entries, dropping null slots and other Parcelable types, and returns
     * null for a null or zero-length array. Example: a one-element array holding null passes the
     * length check and yields an empty list with capacity 1.
     */
    static final List<FolderModel> getParcelables(Parcelable[] parcelables) {
        if (parcelables != null && parcelables.length > 0) {
            List<FolderModel> parcelableList = new ArrayList<FolderModel>(parcelables.length);
            for (Parcelable parcelable : parcelables) {
                if (parcelable instanceof FolderModel) {
                    parcelableList.add((FolderModel) parcelable);
                }
            }
            return parcelableList;
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mAccountId);
        dest.writeString(mAccountName);
        dest.writeParcelableArray(getModelArrays(getAddedFolders()), flags);
        dest.writeParcelableArray(getModelArrays(getChangedFolders()), flags);
        dest.writeParcelableArray(getModelArrays(getDeletedFolders()), flags);
    }

    private FolderGroupModel(Parcel in) {
        this.mAccountId = in.readLong();
        this.mAccountName = in.readString();
        // readParcelableArray needs a class loader that can find FolderModel's CREATOR; the three
        // reads must follow the write order added, changed, deleted.
        final ClassLoader folderLoader = FolderModel.class.getClassLoader();
        addedFolders = getParcelables(in.readParcelableArray(folderLoader));
        changedFolders = getParcelables(in.readParcelableArray(folderLoader));
        deletedFolders = getParcelables(in.readParcelableArray(folderLoader));
    }

    public static final Parcelable.Creator<FolderGroupModel> CREATOR = new Parcelable.Creator<FolderGroupModel>() {
        @Override
        public FolderGroupModel createFromParcel(Parcel source) {
            return new FolderGroupModel(source);
        }

        @Override
        public FolderGroupModel[] newArray(int size) {
            return new FolderGroupModel[size];
        }
    };

    public long getAccountId() {
        return mAccountId;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public List<FolderModel> getAddedFolders() {
        return addedFolders;
    }

    public List<FolderModel> getChangedFolders() {
        return changedFolders;
    }

    public List<FolderModel> getDeletedFolders() {
        return deletedFolders;
    }

    public void setAddedFolders(List<FolderModel> addedFolders) {
        this.addedFolders = addedFolders;
    }

    public void setChangedFolders(List<FolderModel> changedFolders) {
        this.changedFolders = changedFolders;
    }

    public void setDeletedFolders(List<FolderModel> deletedFolders) {
        this.deletedFolders = deletedFolders;
    }

    /**
     * True only when all three lists are null or empty; the account id and name play no part.
     */
    public boolean isEmpty() {
        return isEmpty(getAddedFolders()) && isEmpty(getChangedFolders()) && isEmpty(deletedFolders);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FolderGroupModel [");
        builder.append("mAccountId=").append(mAccountId);
        builder.append(", mAccountName=").append(mAccountName);
        builder.append(", addedFolders size =").append(addedFolders == null ? 0 : addedFolders.size());
        builder.append(", changedFolders size=").append(changedFolders == null ? 0 : changedFolders.size());
        builder.append(", deletedFolders=").append(deletedFolders == null ? 0 : deletedFolders.size());
        builder.append("]");
        return builder.toString();
    }
}
