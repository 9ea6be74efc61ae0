/*
 * Groups one account's tag changes into three lists (added, changed and deleted MailTagModel
 * entries) and carries them across Parcels as a DataGroupModel. writeToParcel writes account id
 * and name, then for each list a presence byte and, only when the list is non-empty, the list as a
 * Parcelable array. The private Parcel constructor reads the same sequence and rebuilds each
 * present list through getParcelables. addChangedTags and addDeleteTag create their lists on first
 * use, added tags arrive only through setAddedTags, and isEmpty reports whether all three lists
 * hold nothing.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱变更的标签
 */
public class TagGroupModel extends DataGroupModel {
    private transient static IpChange $ipChange;
    /**
     * Set only by the constructors; no setter exists.
     */
    private long mAccountId;
    private String mAccountName;

    /**
     * Null until set; writeToParcel and isEmpty treat a null list and an empty list the same way.
     */
    private List<MailTagModel> addedTags;

    private List<MailTagModel> changedTags;

    private List<MailTagModel> deletedTags;

    /**
     * Turns an unmarshalled Parcelable array into a list, keeping only MailTagModel elements; null
     * elements fail instanceof and are dropped. Null or zero-length input gives null, not an empty
     * list. Example: an array of 3 holding two MailTagModel and one other Parcelable gives a list
     * of 2.
     */
    static final List<MailTagModel> getParcelables(Parcelable[] data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1585225646")) {
            return (List) ipChange.ipc$dispatch("1585225646", new Object[]{data});
        }
        if (data == null || data.length <= 0) {
            return null;
        }
        // Sized to data.length, the most elements that can be kept.
        List<MailTagModel> result = new ArrayList<>(data.length);
        for (Parcelable parcelable : data) {
            if (parcelable instanceof MailTagModel) {
                result.add((MailTagModel) parcelable);
            }
        }
        return result;
    }

    /**
     * A null tag is ignored, so changedTags stays null until the first non-null add.
     */
    public void addChangedTags(MailTagModel tagModel) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1670324284")) {
            ipChange.ipc$dispatch("1670324284", new Object[]{this, tagModel});
            return;
        }
        if (null == tagModel) {
            return;
        }
        if (changedTags == null) {
            changedTags = new ArrayList<MailTagModel>();
        }
        changedTags.add(tagModel);
    }

    /**
     * Same lazy creation as addChangedTags: a null tag is skipped and deletedTags is created on
     * the first real add.
     */
    public void addDeleteTag(MailTagModel tagModel) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "276491646")) {
            ipChange.ipc$dispatch("276491646", new Object[]{this, tagModel});
            return;
        }
        if (null == tagModel) {
            return;
        }
        if (deletedTags == null) {
            deletedTags = new ArrayList<MailTagModel>();
        }
        deletedTags.add(tagModel);
    }

    public boolean isEmpty() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-774765066")) {
            return ((Boolean) ipChange.ipc$dispatch("-774765066", new Object[]{this})).booleanValue();
        }
        // True when each list is null or empty; for example added = [], changed = null and deleted
        // = null gives true.
        return isEmpty(addedTags) && isEmpty(changedTags) && isEmpty(deletedTags);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "297651336")) {
            ipChange.ipc$dispatch("297651336", new Object[]{this, dest, flags});
            return;
        }
        // Account fields go first; the Parcel constructor reads them back before any presence
        // byte.
        dest.writeLong(mAccountId);
        dest.writeString(mAccountName);

        boolean empty = isEmpty(addedTags);
        // Presence byte: 0 for a null or empty list, 1 otherwise, and the array follows only for
        // 1. Example: addedTags = [] writes a single 0, so the reader leaves addedTags null, which
        // means an empty list comes back as null.
        dest.writeByte((byte) (empty ? 0 : 1));
        if (!empty) {
            // Copied into a MailTagModel array of the list's size; writeParcelableArray writes
            // each element with its class name so readParcelableArray can rebuild it.
            dest.writeParcelableArray(addedTags.toArray(new MailTagModel[addedTags.size()]), flags);
        }

        empty = isEmpty(changedTags);
        dest.writeByte((byte) (empty ? 0 : 1));
        if (!empty) {
            dest.writeParcelableArray(changedTags.toArray(new MailTagModel[changedTags.size()]), flags);
        }

        empty = isEmpty(deletedTags);
        dest.writeByte((byte) (empty ? 0 : 1));
        if (!empty) {
            dest.writeParcelableArray(deletedTags.toArray(new MailTagModel[deletedTags.size()]), flags);
        }
    }

    /**
     * The only public constructor needs the account; all three lists start as null.
     */
    public TagGroupModel(long accountId, String accountName) {
        mAccountId = accountId;
        mAccountName = accountName;
    }

    /**
     * Shared by isEmpty() and writeToParcel so null and empty lists are always handled alike.
     */
    public boolean isEmpty(List<MailTagModel> modelList) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "715812583")) {
            return ((Boolean) ipChange.ipc$dispatch("715812583", new Object[]{this, modelList})).booleanValue();
        }
        return (modelList == null || modelList.isEmpty());
    }

    /**
     * Reads in writeToParcel's order; each presence byte decides whether an array follows, so
     * skipping or adding a read would misalign everything after it.
     */
    private TagGroupModel(Parcel in) {
        mAccountId = in.readLong();
        mAccountName = in.readString();

        // MailTagModel's class loader lets readParcelableArray find that class while rebuilding
        // elements.
        ClassLoader classLoader = MailTagModel.class.getClassLoader();
        byte createParcelables = in.readByte();
        // A flag of 0 leaves the list null; the 1 written by writeToParcel passes this check and
        // the array is read.
        if (createParcelables > 0) {
            addedTags = getParcelables(in.readParcelableArray(classLoader));
        }

        createParcelables = in.readByte();
        if (createParcelables > 0) {
            changedTags = getParcelables(in.readParcelableArray(classLoader));
        }

        createParcelables = in.readByte();
        if (createParcelables > 0) {
            deletedTags = getParcelables(in.readParcelableArray(classLoader));
        }
    }

    public long getAccountId() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "894336279")) {
            return ((Long) ipChange.ipc$dispatch("894336279", new Object[]{this})).longValue();
        }
        return mAccountId;
    }

    public String getAccountName() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1819830899")) {
            return (String) ipChange.ipc$dispatch("-1819830899", new Object[]{this});
        }
        return mAccountName;
    }

    public List<MailTagModel> getAddedTags() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1869714837")) {
            return (List) ipChange.ipc$dispatch("1869714837", new Object[]{this});
        }
        return addedTags;
    }

    public List<MailTagModel> getChangedTags() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-87611959")) {
            return (List) ipChange.ipc$dispatch("-87611959", new Object[]{this});
        }
        return changedTags;
    }

    public List<MailTagModel> getDeletedTags() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1844423022")) {
            return (List) ipChange.ipc$dispatch("1844423022", new Object[]{this});
        }
        return deletedTags;
    }

    public void setAddedTags(List<MailTagModel> addedTags) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1415878255")) {
            ipChange.ipc$dispatch("1415878255", new Object[]{this, addedTags});
            return;
        }
        this.addedTags = addedTags;
    }

    public void setChangedTags(List<MailTagModel> changedTags) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "519338427")) {
            ipChange.ipc$dispatch("519338427", new Object[]{this, changedTags});
            return;
        }
        this.changedTags = changedTags;
    }

    public void setDeletedTags(List<MailTagModel> deletedTags) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "282880694")) {
            ipChange.ipc$dispatch("282880694", new Object[]{this, deletedTags});
            return;
        }
        this.deletedTags = deletedTags;
    }

    @Override
    public String toString() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "145012183")) {
            return (String) ipChange.ipc$dispatch("145012183", new Object[]{this});
        }
        // Prints only the three lists, not the account; a null list prints as "null".
        return "TagGroupModel = [addedTags = " + addedTags + ", changedTags = " + changedTags + ", deletedTags = "
                + deletedTags + "]";
    }

    /**
     * Android reads this static field by name to rebuild TagGroupModel, and it builds each one
     * through the private Parcel constructor.
     */
    public static final Parcelable.Creator<TagGroupModel> CREATOR = new Parcelable.Creator<TagGroupModel>() {
        private transient static IpChange $ipChange;

        @Override
        public TagGroupModel createFromParcel(Parcel source) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "610630851")) {
                return (TagGroupModel) ipChange.ipc$dispatch("610630851", new Object[]{this, source});
            }
            return new TagGroupModel(source);
        }

        @Override
        public TagGroupModel[] newArray(int size) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-232421222")) {
                return (TagGroupModel[]) ipChange.ipc$dispatch("-232421222", new Object[]{this, Integer.valueOf(size)});
            }
            return new TagGroupModel[size];
        }
    };
}
