/*
 * Carries an incremental push: a list of changed folders, each with its id, folder type, change
 * bits and IMAP path. PushData fills it from JSON through Gson, and it can be passed between
 * Android components as a Parcelable. A newly constructed object starts with type TYPE_INCREMENT,
 * and its list is created on first use by addFolder. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order: first the type string, then the folder array.
 */
package com.alibaba.alimei.sdk.push.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ChangedFolders extends PushData {
    public static class ChangedFolder implements Parcelable {

        private String folderId;
        private int folderType;
        /**
         * Bits of what changed in the folder (2: new mail), under the push's own key.
         */
        private int dataType;
        /**
         * IMAP path of the changed folder, sent in pushes for IMAP accounts.
         */
        private String folderImapPath;

        public int getDataType() {
            return dataType;
        }

        /**
         * Tests whether any bit of type is set in dataType. With dataType 3 and type 2, 3 & 2 = 2,
         * so the result is true; type 4 gives 0 and false. A mask of several bits returns true if
         * just one of them matches.
         */
        public static boolean containDataType(int dataType, int type) {
            return (dataType & type) != 0;
        }

        public String getFolderId() {
            return folderId;
        }

        public void setFolderId(String folderId) {
            this.folderId = folderId;
        }

        public String getFolderImapPath() {
            return folderImapPath;
        }

        public int getFolderType() {
            return folderType;
        }

        public void setFolderType(int folderType) {
            this.folderType = folderType;
        }

        public ChangedFolder() {

        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: folder type, id, data type,
         * IMAP path. Reordering either side would mix up values when a folder is unparcelled.
         */
        private ChangedFolder(Parcel in) {
            folderType = in.readInt();
            folderId = in.readString();
            dataType = in.readInt();
            folderImapPath = in.readString();
        }

        public static final Creator<ChangedFolder> CREATOR = new Creator<ChangedFolder>() {
            public ChangedFolder createFromParcel(Parcel source) {
                return new ChangedFolder(source);
            }

            public ChangedFolder[] newArray(int size) {
                return new ChangedFolder[size];
            }
        };



        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(folderType);
            dest.writeString(folderId);
            dest.writeInt(dataType);
            dest.writeString(folderImapPath);
        }



        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "ChangedFolder [folderId=" + folderId + ", folderType=" + folderType + ", dataType=" + dataType + "]";
        }


    }

    /**
     * Stays null until addFolder or setFolders supplies a list, and again after unparcelling an
     * empty array. isEmpty treats null and an empty list alike.
     */
    private List<ChangedFolder> folders;

    public List<ChangedFolder> getFolders() {
        return folders;
    }

    public void setFolders(List<ChangedFolder> folders) {
        this.folders = folders;
    }

    public ChangedFolders() {
        setType(TYPE_INCREMENT);
    }

    /**
     * Creates the list on the first call, so folders can be added to a push built with the no-arg
     * constructor.
     */
    public void addFolder(ChangedFolder folder) {
        if (folders == null) {
            folders = new ArrayList<ChangedFolder>();
        }
        folders.add(folder);
    }

    public boolean isEmpty() {
        return (folders == null) || (folders.size() == 0);
    }

    /**
     * Leaves folders null when the array is empty, so a push written with no folders comes back as
     * null rather than an empty list. Each element is cast, which relies on writeToParcel having
     * written only ChangedFolder items.
     */
    private ChangedFolders(Parcel in) {
        super();
        setType(in.readString());

        Parcelable[] pls = in.readParcelableArray(ChangedFolder.class
                .getClassLoader());
        if (pls != null && pls.length > 0) {
            ArrayList<ChangedFolder> fds = new ArrayList<ChangedFolder>(
                    pls.length);
            for (Parcelable pl : pls) {
                fds.add((ChangedFolder) pl);
            }
            folders = fds;
        }
    }

    public static final Creator<ChangedFolders> CREATOR = new Creator<ChangedFolders>() {
        public ChangedFolders createFromParcel(Parcel source) {
            return new ChangedFolders(source);
        }

        public ChangedFolders[] newArray(int size) {
            return new ChangedFolders[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getType());
        // A null list is written as an empty array, so the reader always finds an array to read.
        dest.writeParcelableArray(
                folders == null? new ChangedFolder[0] : folders.toArray(new ChangedFolder[folders.size()]),
                flags);
    }

    @Override
    public String toString() {
        return "ChangedFolders [folders=" + folders + "]";
    }

    
}
