/*
 * Collects mail snippets that were added, changed or deleted for one account, with each kind
 * grouped into lists keyed by folder id, plus a change reason, an optional folder id and a
 * force-full-sync flag. Callers build a group with one of the public constructors, fill it through
 * the add methods, then read it back per folder or as one flat list through the getAll methods.
 * The object is Parcelable: writeToParcel and the private Parcel constructor must keep the same
 * field order, and both hand the three maps to writeMapToParcel and readMapFromParcel. Every
 * method other than the constructors first offers the call to the static IpChange hook and runs
 * its own body only when the hook declines.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MailGroupModel extends DataGroupModel {
    /**
     * Shared by all instances. When AndroidInstantRuntime.support accepts it for a method's string
     * key, that method passes its receiver and arguments to ipc$dispatch, returns the dispatched
     * result (unboxed for primitives) and skips its own body.
     */
    private static transient IpChange $ipChange;
    public static final int ImapIncrement = 5;
    public static final int ImapSync = 2;
    public static final int Other = -9;

    public static final int Push = 3;

    public static final int Sync = 1;
    private long mAccountId;
    private String mAccountName;

    /**
     * Stays 0 when the three-argument constructor is used; hasValidFolder counts only positive
     * values as a folder.
     */
    private long mFolderId;

    /**
     * Holds per-folder lists keyed by each snippet's folderId. The constructors create HashMaps,
     * so folder order is not kept, while each list keeps insertion order. The changed and deleted
     * maps below use the same layout.
     */
    private Map<Long, List<MailSnippetModel>> addedMails;

    private Map<Long, List<MailSnippetModel>> changedMails;

    private Map<Long, List<MailSnippetModel>> deletedMails;

    /**
     * Starts at 1, the value of Sync, but every constructor overwrites it, either from its
     * argument or from the parcel.
     */
    private int changeReason = 1;
    /**
     * When true, isEmpty reports false even if all three maps are empty, so a group can carry this
     * flag on its own.
     */
    private boolean forceFullSync = false;

    /**
     * Rebuilds instances through the private Parcel constructor. It has its own IpChange hook,
     * separate from the outer class's hook.
     */
    public static final Parcelable.Creator<MailGroupModel> CREATOR = new Parcelable.Creator<MailGroupModel>() {
        private static transient IpChange $ipChange;

        @Override
        public MailGroupModel createFromParcel(final Parcel source) {

            final IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1676618901")) {

                return (MailGroupModel) ipChange.ipc$dispatch("1676618901", new Object[]{this, source});
            }
            return new MailGroupModel(source);
        }

        @Override
        public MailGroupModel[] newArray(final int size) {

            final IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "11515888")) {

                return (MailGroupModel[]) ipChange.ipc$dispatch("11515888", new Object[]{this, Integer.valueOf(size)});
            }
            return new MailGroupModel[size];
        }
    };

    /**
     * Reads one map in the layout that writeMapToParcel produces. It always returns a new HashMap,
     * so a map that was null on the writing side arrives as an empty map, never as null.
     */
    private Map<Long, List<MailSnippetModel>> readMapFromParcel(final ClassLoader loader, final Parcel source) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1015126971")) {

            return (Map<Long, List<MailSnippetModel>>) ipChange.ipc$dispatch("1015126971", new Object[]{this, loader, source});
        }

        final int count = source.readInt();

        final Map<Long, List<MailSnippetModel>> readList = new HashMap<Long, List<MailSnippetModel>>(count);
        for (int i = 0; i < count; i++) {

            final long key = source.readLong();
            final int listSize = source.readInt();

            // The written list size only sets the ArrayList's capacity. Parcel.readList reads its
            // own length prefix and fills the list, using loader to create the MailSnippetModel
            // entries.
            final List<MailSnippetModel> models = new ArrayList<MailSnippetModel>(listSize);
            source.readList(models, loader);

            readList.put(key, models);
        }

        return readList;
    }

    /**
     * Writes an entry count, then for each folder its id as a long, the list size as an int and
     * the list itself. Example: {7=[a, b]} writes 1, 7L, 2, then the list holding a and b. A null
     * or empty map writes only 0.
     */
    private void writeMapToParcel(final Parcel dest, final Map<Long, List<MailSnippetModel>> map) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1566601563")) {

            ipChange.ipc$dispatch("-1566601563", new Object[]{this, dest, map});
            return;
        }

        final int count = isEmpty(map) ? 0 : map.size();

        dest.writeInt(count);

        if (count > 0) {

            final Set<Long> keys = map.keySet();
            // Each key is unboxed to long here and boxed again by map.get. Entries follow HashMap
            // iteration order, and the reader does not depend on that order because it keys each
            // list by its stored id.
            for (final long key : keys) {

                final List<MailSnippetModel> modelList = map.get(key);

                dest.writeLong(key);
                // Requires every value in the map to be a non-null list.
                dest.writeInt(modelList.size());
                dest.writeList(modelList);
            }
        }
    }

    /**
     * Appends the snippet to the list for its own folderId and creates that list on first use, so
     * snippets from different folders go into separate entries. A null model is ignored.
     * addedMails must be non-null, which every constructor ensures.
     */
    public void addAddedMail(final MailSnippetModel model) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1109409424")) {

            ipChange.ipc$dispatch("1109409424", new Object[]{this, model});
            return;
        }

        if (model == null) {

            return;
        }

        final Long folderId = model.folderId;

        List<MailSnippetModel> modelList = addedMails.get(folderId);
        if (modelList == null) {

            modelList = new ArrayList<MailSnippetModel>();
            addedMails.put(folderId, modelList);
        }
        modelList.add(model);
    }

    /**
     * Groups snippets the same way as addAddedMail, but into changedMails.
     */
    public void addChangedMails(final MailSnippetModel model) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-827137483")) {

            ipChange.ipc$dispatch("-827137483", new Object[]{this, model});
            return;
        }

        if (model == null) {

            return;
        }

        final Long folderId = model.folderId;

        List<MailSnippetModel> modelList = changedMails.get(folderId);
        if (modelList == null) {

            modelList = new ArrayList<MailSnippetModel>();
            changedMails.put(folderId, modelList);
        }
        modelList.add(model);
    }

    /**
     * Groups snippets the same way as addAddedMail, but into deletedMails.
     */
    public void addDeletedMails(final MailSnippetModel model) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "123742000")) {

            ipChange.ipc$dispatch("123742000", new Object[]{this, model});
            return;
        }

        if (model == null) {

            return;
        }

        final Long folderId = model.folderId;

        List<MailSnippetModel> modelList = deletedMails.get(folderId);
        if (modelList == null) {

            modelList = new ArrayList<MailSnippetModel>();
            deletedMails.put(folderId, modelList);
        }
        modelList.add(model);
    }

    /**
     * Returns the stored map itself, so any change the caller makes to it changes this group and
     * what it later writes to a parcel.
     */
    public Map<Long, List<MailSnippetModel>> getAddedMails() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1960440959")) {

            return (Map<Long, List<MailSnippetModel>>) ipChange.ipc$dispatch("1960440959", new Object[]{this});
        }

        return addedMails;
    }

    /**
     * Flattens every folder's list into one new list, with order across folders following HashMap
     * iteration. Example: {3=[a], 5=[b, c]} yields three snippets, and a may come before or after
     * b and c.
     */
    public List<MailSnippetModel> getAllAddedMails() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1596646912")) {

            return (List<MailSnippetModel>) ipChange.ipc$dispatch("-1596646912", new Object[]{this});
        }

        // A null map yields null, while a map with no entries yields an empty list, so callers
        // must check for both.
        if (addedMails == null) {

            return null;
        }

        final List<MailSnippetModel> list = new ArrayList<MailSnippetModel>();

        final Set<Entry<Long, List<MailSnippetModel>>> entries = addedMails.entrySet();
        for (final Entry<Long, List<MailSnippetModel>> entry : entries) {

            final List<MailSnippetModel> modelList = entry.getValue();
            // Null and empty per-folder lists add nothing.
            if (modelList != null && !modelList.isEmpty()) {

                list.addAll(modelList);
            }
        }
        return list;
    }

    /**
     * Flattens changedMails in the same way as getAllAddedMails.
     */
    public List<MailSnippetModel> getAllChangedMails() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-145776308")) {

            return (List<MailSnippetModel>) ipChange.ipc$dispatch("-145776308", new Object[]{this});
        }

        if (changedMails == null) {

            return null;
        }

        final List<MailSnippetModel> list = new ArrayList<MailSnippetModel>();

        final Set<Entry<Long, List<MailSnippetModel>>> entries = changedMails.entrySet();
        for (final Entry<Long, List<MailSnippetModel>> entry : entries) {

            final List<MailSnippetModel> modelList = entry.getValue();
            if (modelList != null && !modelList.isEmpty()) {
                list.addAll(modelList);
            }
        }
        return list;
    }

    /**
     * Flattens deletedMails in the same way as getAllAddedMails.
     */
    public List<MailSnippetModel> getAllDeletedMails() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-382234041")) {

            return (List<MailSnippetModel>) ipChange.ipc$dispatch("-382234041", new Object[]{this});
        }

        if (deletedMails == null) {

            return null;
        }

        final List<MailSnippetModel> list = new ArrayList<MailSnippetModel>();

        final Set<Entry<Long, List<MailSnippetModel>>> entries = deletedMails.entrySet();
        for (final Entry<Long, List<MailSnippetModel>> entry : entries) {
            final List<MailSnippetModel> modelList = entry.getValue();
            if (modelList != null && !modelList.isEmpty()) {
                list.addAll(modelList);
            }
        }
        return list;
    }

    public Map<Long, List<MailSnippetModel>> getChangedMails() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-943810829")) {

            return (Map<Long, List<MailSnippetModel>>) ipChange.ipc$dispatch("-943810829", new Object[]{this});
        }

        return changedMails;
    }

    public Map<Long, List<MailSnippetModel>> getDeletedMails() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "988224152")) {

            return (Map<Long, List<MailSnippetModel>>) ipChange.ipc$dispatch("988224152", new Object[]{this});
        }

        return deletedMails;
    }

    /**
     * Returns true only when all three maps are null or have no keys and forceFullSync is off. A
     * map that holds a folder key with an empty list still counts as non-empty, so {4=[]} in
     * addedMails makes this false.
     */
    public boolean isEmpty() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-370965091")) {

            return ((Boolean) ipChange.ipc$dispatch("-370965091", new Object[]{this})).booleanValue();
        }

        return isEmpty(addedMails) && isEmpty(changedMails)
                && isEmpty(deletedMails) && !forceFullSync;
    }

    /**
     * Writes reason, account id, account name, the added, changed and deleted maps, then folder id
     * and the forced-sync flag; the Parcel constructor reads them back in this same order, so both
     * must change together.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-507479697")) {

            ipChange.ipc$dispatch("-507479697", new Object[]{this, dest, flags});
            return;
        }

        dest.writeInt(changeReason);
        dest.writeLong(mAccountId);
        dest.writeString(mAccountName);
        writeMapToParcel(dest, addedMails);
        writeMapToParcel(dest, changedMails);
        writeMapToParcel(dest, deletedMails);
        dest.writeLong(mFolderId);
        // Stored as 1 or 0, and the reader treats any non-zero int as true.
        dest.writeInt(forceFullSync ? 1 : 0);
    }

    /**
     * Creates empty maps so the add methods work right away. The folder id stays 0, so
     * hasValidFolder returns false.
     */
    public MailGroupModel(final long accountId, final String accountName, final int reason) {

        changeReason = reason;

        addedMails = new HashMap<Long, List<MailSnippetModel>>();
        changedMails = new HashMap<Long, List<MailSnippetModel>>();
        deletedMails = new HashMap<Long, List<MailSnippetModel>>();

        mAccountId = accountId;
        mAccountName = accountName;
    }

    /**
     * Returns the stored list for that folder, or null when the folder has no entry or the map
     * itself is null. The long argument is boxed to Long for the lookup.
     */
    public List<MailSnippetModel> getAddedMails(final long folderId) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "87093965")) {

            return (List<MailSnippetModel>) ipChange.ipc$dispatch("87093965", new Object[]{this, folderId});
        }
        return addedMails == null ? null : addedMails.get(folderId);
    }

    public List<MailSnippetModel> getChangedMails(final long folderId) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "829868097")) {

            return (List<MailSnippetModel>) ipChange.ipc$dispatch("829868097", new Object[]{this, folderId});
        }
        return changedMails == null ? null : changedMails.get(folderId);
    }

    public List<MailSnippetModel> getDeletedMails(final long folderId) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2089612966")) {

            return (List<MailSnippetModel>) ipChange.ipc$dispatch("2089612966", new Object[]{this, folderId});
        }
        return deletedMails == null ? null : deletedMails.get(folderId);
    }

    /**
     * Also used by writeMapToParcel. Null and zero-size maps count as empty, and the lists inside
     * a map are not examined.
     */
    public boolean isEmpty(final Map<Long, List<MailSnippetModel>> map) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2071899952")) {

            return ((Boolean) ipChange.ipc$dispatch("-2071899952", new Object[]{this, map})).booleanValue();
        }

        return map == null || map.size() == 0;
    }

    /**
     * Works like the three-argument constructor but also records a folder id.
     */
    public MailGroupModel(final long accountId, final String accountName, final long mFolderId, final int changeReason) {

        this.changeReason = changeReason;

        addedMails = new HashMap<Long, List<MailSnippetModel>>();
        changedMails = new HashMap<Long, List<MailSnippetModel>>();
        deletedMails = new HashMap<Long, List<MailSnippetModel>>();

        mAccountId = accountId;
        mAccountName = accountName;
        this.mFolderId = mFolderId;
    }

    /**
     * Used only by CREATOR. It reads fields in exactly the order writeToParcel writes them, and
     * any mismatch would shift every later read.
     */
    private MailGroupModel(final Parcel source) {

        changeReason = source.readInt();
        mAccountId = source.readLong();
        mAccountName = source.readString();
        // Passed to readList so the MailSnippetModel entries are created with the class loader
        // that loaded that class.
        final ClassLoader loader = MailSnippetModel.class.getClassLoader();
        addedMails = readMapFromParcel(loader, source);
        changedMails = readMapFromParcel(loader, source);
        deletedMails = readMapFromParcel(loader, source);
        mFolderId = source.readLong();
        forceFullSync = source.readInt() != 0;
    }

    public long getAccountId() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1414376912")) {

            return ((Long) ipChange.ipc$dispatch("1414376912", new Object[]{this})).longValue();
        }
        return mAccountId;
    }

    public String getAccountName() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-95530956")) {

            return (String) ipChange.ipc$dispatch("-95530956", new Object[]{this});
        }
        return mAccountName;
    }

    public int getChangeReason() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1986959643")) {

            return ((Integer) ipChange.ipc$dispatch("-1986959643", new Object[]{this})).intValue();
        }
        return changeReason;
    }

    public long getFolderId() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2115735759")) {

            return ((Long) ipChange.ipc$dispatch("-2115735759", new Object[]{this})).longValue();
        }
        return mFolderId;
    }

    /**
     * A folder id of 0 (the default) or any negative value counts as no folder.
     */
    public boolean hasValidFolder() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "774717378")) {

            return ((Boolean) ipChange.ipc$dispatch("774717378", new Object[]{this})).booleanValue();
        }
        return mFolderId > 0;
    }

    public boolean isForceFullSync() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-289728747")) {

            return ((Boolean) ipChange.ipc$dispatch("-289728747", new Object[]{this})).booleanValue();
        }
        return forceFullSync;
    }

    /**
     * Replaces the map reference without copying it. Null is accepted, after which
     * getAllAddedMails and getAddedMails(long) return null and the parcel receives a count of 0.
     */
    public void setAddedMails(final Map<Long, List<MailSnippetModel>> addedMails) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "420455815")) {

            ipChange.ipc$dispatch("420455815", new Object[]{this, addedMails});
            return;
        }
        this.addedMails = addedMails;
    }

    /**
     * Uses the same replacement rule as setAddedMails, for changedMails.
     */
    public void setChangedMails(final Map<Long, List<MailSnippetModel>> changedMails) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "234012307")) {

            ipChange.ipc$dispatch("234012307", new Object[]{this, changedMails});
            return;
        }
        this.changedMails = changedMails;
    }

    /**
     * Uses the same replacement rule as setAddedMails, for deletedMails.
     */
    public void setDeletedMails(final Map<Long, List<MailSnippetModel>> deletedMails) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2445426")) {

            ipChange.ipc$dispatch("-2445426", new Object[]{this, deletedMails});
            return;
        }
        this.deletedMails = deletedMails;
    }

    public void setForceFullSync(final boolean forceFullSync) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1530169241")) {

            ipChange.ipc$dispatch("1530169241", new Object[]{this, forceFullSync});
            return;
        }
        this.forceFullSync = forceFullSync;
    }

    /**
     * Prints the account, the three maps and the change reason; the folder id and forceFullSync
     * are not included.
     */
    @Override
    public String toString() {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1327118782")) {

            return (String) ipChange.ipc$dispatch("1327118782", new Object[]{this});
        }
        return "MailGroupModel [mAccountId=" + mAccountId
                + ", mAccountName=" + mAccountName
                + ", addedMails=" + addedMails
                + ", changedMails=" + changedMails
                + ", deletedMails=" + deletedMails
                + ", changeReason=" + changeReason + "]";
    }

}
