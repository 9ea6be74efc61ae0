/*
 * Models a mail folder as an Android Parcelable: its identity, server ids, int type code, counters
 * and an optional tree of child folders. The type predicates compare that code against fixed
 * values, with static forms for bare type values. Parceling writes and then reads a fixed subset
 * of fields in one matching order. A factory builds the session folder with a fixed negative id.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;
import app.util6.FolderTypeConverter;

import java.util.ArrayList;
import java.util.List;

public class FolderModel extends AbsBaseModel implements Identifiable {

	/**
	 * Set only by the constructors and read through getId; nothing in this class changes it
	 * afterwards.
	 */
	private long id;
	public String name;
	public String serverId;
	public String parentServerId;
	public int type;
	public int layer;
	public int unreadCount;
    public boolean hasNewMail = false;
    public boolean isPush = false;
    public int serverType;
    /** use for session folder */
    public List<Long> sessionChildrenIds;
	/**
	 * Null on a folder made with the id constructor, but a fresh list, possibly empty, after
	 * unparceling.
	 */
	public List<FolderModel> childrens;
    public boolean isPop = false;
    /** Time of the folder's last sync from the server. */
    public long lastSyncTime;
    /** Mails held in the folder. */
    public int totalCount;
    /** Place in the server's folder order (positive), 0 when it has none. */
    public long mOrder;
    /** Place among the followed folders (positive), 0 when not followed. */
    public long mCareOrder;

    public static final long ID_SESSION_FOLDER = -1;

	@Override
    public long getId() {
    	return id;
    }

	public FolderModel(long id){
	    this.id = id;
    }

	@Override
	public String toString() {
		return "FolderModel [id=" + id + ", name=" + name + ", serverId="
				+ serverId + ", parentServerId=" + parentServerId + ", type="
				+ type + ", layer=" + layer + ", unreadCount=" + unreadCount
				+ ", hasNewMail=" + hasNewMail + ", isPush=" + isPush
				+ ", childrens=" + childrens + ", isPop=" + isPop + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes must match the reads in the Parcel constructor exactly.
		// serverType, sessionChildrenIds, lastSyncTime, totalCount, mOrder and mCareOrder are not
		// written, so after a round trip they hold their Java defaults.
		dest.writeLong(getId());
		dest.writeString(name);
		dest.writeString(serverId);
		dest.writeString(parentServerId);
		dest.writeInt(type);
		dest.writeInt(layer);
		dest.writeInt(unreadCount);
		dest.writeInt(getIntValue(hasNewMail));
		dest.writeInt(getIntValue(isPush));
		// Each child FolderModel is written through its own writeToParcel, so the whole subtree
		// goes into the parcel.
		dest.writeList(childrens);
		dest.writeInt(getIntValue(isPop));
	}

	protected FolderModel(Parcel in) {
	    id = in.readLong();
	    name = in.readString();
	    serverId = in.readString();
	    parentServerId = in.readString();
	    type = in.readInt();
	    layer = in.readInt();
	    unreadCount = in.readInt();
	    hasNewMail = getBooleanValue(in.readInt());
	    isPush = getBooleanValue(in.readInt());
	    // readList fills an existing list, so one is allocated first; this also makes childrens
	    // non-null after unparceling.
	    childrens = new ArrayList<FolderModel>();
	    // The FolderModel class loader lets Parcel find CREATOR for each nested child.
	    in.readList(childrens, FolderModel.class.getClassLoader());
	    isPop = getBooleanValue(in.readInt());
    }

	public static final Parcelable.Creator<FolderModel> CREATOR = new Parcelable.Creator<FolderModel>() {
        public FolderModel createFromParcel(Parcel in) {
            return new FolderModel(in);
        }

        public FolderModel[] newArray(int size) {
            return new FolderModel[size];
        }
    };

    /**
     * True unless FolderTypeConverter marks this folder's type as unsyncable.
     */
    public boolean canSyncable() {
        return !FolderTypeConverter.isUnsyncableType(type);
    }

    public boolean isDraftFolder() {
        return type == 3;
    }

    public boolean isRecentReadFolder() {
        return type == -2;
    }

    public boolean isAllFavoriteFolder() {
        return type == 9;
    }

    public boolean isOutgoingFolder() {
        return type == 4;
    }

    public boolean isSendFolder() {
        return type == 5;
    }

    public boolean isTrashFolder() {
        return type == 6;
    }

    public boolean isJunkFolder() {
        return type == 7;
    }

    public boolean isInboxFolder() {
        return isInboxFolder(type);
    }

    /**
     * A user's own mail folder (type 1), as opposed to the fixed ones.
     */
    public boolean isCustomMailFolder() {
        return type == 1;
    }

    /**
     * A folder that only holds other folders (type 2) and cannot be opened as a mail list.
     */
    public boolean isNoSelectFolder() {
        return type == 2;
    }

    /**
     * The fixed mail folders: inbox, drafts, outbox, sent, trash and junk.
     */
    public boolean isSystemFolder() {
        // Type 0 or any type from 3 through 7 counts. For example, type 5 gives true, while type 1
        // or 2 gives false.
        return type == 0 || (type >= 3 && type <= 7);
    }

    public boolean isSyncableFolder() {
        return canSyncable();
    }

    public boolean isCareFolder() {
        // A value of 0 or any negative value reads as not followed.
        return mCareOrder > 0;
    }

    public boolean hasChildren() {
        return childrens != null && !childrens.isEmpty();
    }

    /**
     * A copy of this folder without its subtree, for lists that show one level only.
     */
    public FolderModel cloneWithoutChildren() {
        // childrens stays null, so hasChildren is false on the copy. sessionChildrenIds is
        // assigned by reference, so the copy and the original share one list.
        FolderModel copy = new FolderModel(id);
        copy.name = name;
        copy.serverId = serverId;
        copy.parentServerId = parentServerId;
        copy.type = type;
        copy.layer = layer;
        copy.unreadCount = unreadCount;
        copy.hasNewMail = hasNewMail;
        copy.isPush = isPush;
        copy.serverType = serverType;
        copy.sessionChildrenIds = sessionChildrenIds;
        copy.isPop = isPop;
        copy.lastSyncTime = lastSyncTime;
        copy.totalCount = totalCount;
        copy.mOrder = mOrder;
        copy.mCareOrder = mCareOrder;
        return copy;
    }

    public static boolean isInboxFolder(int folderType) {
        return folderType == 0;
    }

    public static boolean isDraftFolder(int folderType) {
        return folderType == 3;
    }

    public static boolean isOutgoingFolder(int folderType) {
        return folderType == 4;
    }

    public static boolean isSendFolder(int folderType) {
        return folderType == 5;
    }

    public static boolean isTrashFolder(int folderType) {
        return folderType == 6;
    }

    public static boolean isJunkFolder(int folderType) {
        return folderType == 7;
    }

    public boolean isSessinoFolder() {
        return type == 11;
    }

    public static FolderModel buildSessionFolder(List<Long> sessionChildrenIds) {
        // The id is -1 and the type is 11, so isSessinoFolder returns true. The given list is
        // stored by reference, not copied.
        FolderModel sessionFolder = new FolderModel(ID_SESSION_FOLDER);
        sessionFolder.sessionChildrenIds = sessionChildrenIds;
        sessionFolder.type = 11;
        return sessionFolder;
    }
}
