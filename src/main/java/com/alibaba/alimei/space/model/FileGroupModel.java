/*
 * Collects added, changed and deleted file lists per target for one account so the whole set can
 * pass between components as a Parcelable. Each target string is first run through
 * SpaceUtils.getTarget, and the result keys a map of ChildGroupFileModel holders. Each setter
 * creates the holder for its key on first use, while the getters return null for a key that was
 * never set. Parceling writes the account fields and then the map, whose values write their three
 * lists as arrays. Those arrays are rebuilt into lists on the way back.
 */
package com.alibaba.alimei.space.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.space.utils.SpaceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileGroupModel extends DataGroupModel {

    /**
     * Keyed by the normalized target; a holder exists only after a setter has been called for that
     * key.
     */
    private HashMap<String, ChildGroupFileModel> mGroupMap = new HashMap<String, ChildGroupFileModel>();
    private String mAccountName;
    private long mAccountId;

    /**
     * Returns null when no setter has run for this target; otherwise it returns the holder's list,
     * which may itself be null.
     */
    public List<FileModel> getAddedFiles(String target) {
        target = SpaceUtils.getTarget(target);
        ChildGroupFileModel groupFileModel = mGroupMap.get(target);
        if (groupFileModel == null) {
            return null;
        }
        return groupFileModel.getAddedFiles();
    }

    public List<FileModel> getChangedFiles(String target) {
        target = SpaceUtils.getTarget(target);
        ChildGroupFileModel groupFileModel = mGroupMap.get(target);
        if (groupFileModel == null) {
            return null;
        }
        return groupFileModel.getChangedFiles();
    }

    public List<FileModel> getDeletedFiles(String target) {
        target = SpaceUtils.getTarget(target);
        ChildGroupFileModel groupFileModel = mGroupMap.get(target);
        if (groupFileModel == null) {
            return null;
        }
        return groupFileModel.getDeletedFiles();
    }

    /**
     * True when the map has no holders or every holder has all three lists null or empty; a target
     * that was set to empty lists still counts as empty.
     */
    public boolean isEmpty() {
        Set<Map.Entry<String, ChildGroupFileModel>> entrySet = mGroupMap.entrySet();
        for (Map.Entry<String, ChildGroupFileModel> entry : entrySet) {
            ChildGroupFileModel groupFileModel = entry.getValue();
            if (!groupFileModel.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns HashMap's key set view, so it reflects later setter calls; the keys are targets
     * after normalization.
     */
    public Set<String> getKeys() {
        return mGroupMap.keySet();
    }

    /**
     * The given list reference is stored, not copied or merged, and it replaces any earlier added
     * list for the target.
     */
    public void setAddedFiles(String target, List<FileModel> addedFiles) {
        target = SpaceUtils.getTarget(target);
        ChildGroupFileModel groupFileModel = mGroupMap.get(target);
        if (groupFileModel == null) {
            groupFileModel = new ChildGroupFileModel();
            mGroupMap.put(target, groupFileModel);
        }
        groupFileModel.setAddedFiles(addedFiles);
    }

    public void setChangedFiles(String target, List<FileModel> changedFiles) {
        target = SpaceUtils.getTarget(target);
        ChildGroupFileModel groupFileModel = mGroupMap.get(target);
        if (groupFileModel == null) {
            groupFileModel = new ChildGroupFileModel();
            mGroupMap.put(target, groupFileModel);
        }
        groupFileModel.setChangedFiles(changedFiles);
    }

    public void setDeletedFiles(String target, List<FileModel> deletedFiles) {
        target = SpaceUtils.getTarget(target);
        ChildGroupFileModel groupFileModel = mGroupMap.get(target);
        if (groupFileModel == null) {
            groupFileModel = new ChildGroupFileModel();
            mGroupMap.put(target, groupFileModel);
        }
        groupFileModel.setDeletedFiles(deletedFiles);
    }

    /**
     * The account id, the account name and mGroupMap are written in that order. The order must
     * match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mAccountId);
        dest.writeString(mAccountName);
        dest.writeMap(mGroupMap);
    }

    /**
     * The account name stays null with this constructor.
     */
    public FileGroupModel(long accountId) {
        this.mAccountId = accountId;
    }

    public FileGroupModel(long accountId, String accountName) {
        this.mAccountId = accountId;
        this.mAccountName = accountName;
    }

    public long getAccountId() {
        return mAccountId;
    }

    public static final Parcelable.Creator<FileGroupModel> CREATOR = new Parcelable.Creator<FileGroupModel>() {

        @Override
        public FileGroupModel[] newArray(int size) {
            return new FileGroupModel[size];
        }

        @Override
        public FileGroupModel createFromParcel(Parcel source) {
            return new FileGroupModel(source);
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them; ChildGroupFileModel's class loader
     * resolves the map values.
     */
    private FileGroupModel(Parcel in) {
        mAccountId = in.readLong();
        mAccountName = in.readString();
        in.readMap(mGroupMap, ChildGroupFileModel.class.getClassLoader());
    }

    /**
     * Holds the three change lists for one target; each list may be null.
     */
    public static class ChildGroupFileModel extends DataGroupModel {

        private List<FileModel> addedFiles;

        private List<FileModel> changedFiles;

        private List<FileModel> deletedFiles;

        /**
         * A list counts as empty when it is null or has size zero, so null and empty lists give
         * the same result.
         */
        public boolean isEmpty() {
            boolean addedFilesIsEmpty = isEmpty(getAddedFiles());
            boolean changedFilesIsEmpty = isEmpty(getChangedFiles());
            boolean deletedFilesIsEmpty = isEmpty(getDeletedFiles());
            return addedFilesIsEmpty && changedFilesIsEmpty & deletedFilesIsEmpty;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The fixed order added, changed, deleted must match the reads in the Parcel
            // constructor.
            dest.writeParcelableArray(getModelArrays(getAddedFiles()), flags);
            dest.writeParcelableArray(getModelArrays(getChangedFiles()), flags);
            dest.writeParcelableArray(getModelArrays(getDeletedFiles()), flags);
        }

        public static final Parcelable.Creator<ChildGroupFileModel> CREATOR = new Parcelable.Creator<ChildGroupFileModel>() {

            @Override
            public ChildGroupFileModel[] newArray(int size) {
                return new ChildGroupFileModel[size];
            }

            @Override
            public ChildGroupFileModel createFromParcel(Parcel source) {
                return new ChildGroupFileModel(source);
            }
        };

        /**
         * A list that was null before writing comes back as an empty list, and a list that was
         * empty comes back as null (see getModelArrays and getParcelables).
         */
        private ChildGroupFileModel(Parcel in) {
            ClassLoader classLoader = FileModel.class.getClassLoader();
            Parcelable[] addParcelables = in.readParcelableArray(classLoader);
            addedFiles = getParcelables(addParcelables);
            Parcelable[] changedParcelables = in.readParcelableArray(classLoader);
            changedFiles = getParcelables(changedParcelables);
            Parcelable[] deleteParcelables = in.readParcelableArray(classLoader);
            deletedFiles = getParcelables(deleteParcelables);
        }

        public boolean isEmpty(List<FileModel> modelList) {
            return modelList == null || modelList.size() == 0;
        }

        /**
         * A null list becomes a one-element array holding null, so the written array is never
         * null.
         */
        static final FileModel[] getModelArrays(List<FileModel> modelList) {
            FileModel[] fileModels;
            if (modelList == null) {
                fileModels = new FileModel[1];
            } else {
                fileModels = modelList.toArray(new FileModel[modelList.size()]);
            }
            return fileModels;
        }

        /**
         * A null or zero-length array yields null, and entries that are not FileModel, including
         * null, are dropped. Example: a null list written as [null] reads back with length 1, so
         * an empty ArrayList results.
         */
        static final List<FileModel> getParcelables(Parcelable[] parcelables) {
            List<FileModel> fileModelList;
            if (parcelables != null && parcelables.length > 0) {
                fileModelList = new ArrayList<FileModel>(parcelables.length);
                for (Parcelable parcelable : parcelables) {
                    if (parcelable instanceof FileModel) {
                        fileModelList.add((FileModel) parcelable);
                    }
                }
            } else {
                fileModelList = null;
            }
            return fileModelList;
        }

        /**
         * Package-private; used by the outer setters, and all three lists start as null.
         */
        ChildGroupFileModel() {
        }

        public List<FileModel> getAddedFiles() {
            return addedFiles;
        }

        public List<FileModel> getChangedFiles() {
            return changedFiles;
        }

        public List<FileModel> getDeletedFiles() {
            return deletedFiles;
        }

        public void setAddedFiles(List<FileModel> addedFiles) {
            this.addedFiles = addedFiles;
        }

        public void setChangedFiles(List<FileModel> changedFiles) {
            this.changedFiles = changedFiles;
        }

        public void setDeletedFiles(List<FileModel> deletedFiles) {
            this.deletedFiles = deletedFiles;
        }
    }
}
