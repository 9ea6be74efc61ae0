/*
 * Groups the search-history entries of one account into three lists (added, changed and deleted
 * items) and carries the group across a Parcel. Callers build a group with the account id. They
 * fill the lists through the addTo* methods, which skip null and repeated entries, or replace a
 * list's contents through the setters, then read the lists back or check isEmpty. writeToParcel
 * and the Parcel constructor must keep the same field order: account id, then added, changed and
 * deleted. Each non-constructor method first asks AndroidInstantRuntime whether a dispatch is
 * registered for its key and, if so, returns whatever the IpChange dispatch gives.
 */
package com.alibaba.alimei.ui.library.search.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.List;

public class MailSearchHistoryGroupModel extends DataGroupModel {
    private static transient IpChange $ipChange;
    /**
     * Android finds this field by the name CREATOR when unparcelling, and it rebuilds a group
     * through the private Parcel constructor.
     */
    public static final Parcelable.Creator<MailSearchHistoryGroupModel> CREATOR = new Parcelable.Creator<MailSearchHistoryGroupModel>() {
        private static transient IpChange $ipChange;

        @Override
        public MailSearchHistoryGroupModel createFromParcel(Parcel source) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-299762791")) {
                return (MailSearchHistoryGroupModel) change.ipc$dispatch("-299762791", new Object[]{this, source});
            }
            return new MailSearchHistoryGroupModel(source);
        }

        @Override
        public MailSearchHistoryGroupModel[] newArray(int size) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-925525266")) {
                return (MailSearchHistoryGroupModel[]) change.ipc$dispatch("-925525266", new Object[]{this, Integer.valueOf(size)});
            }
            return new MailSearchHistoryGroupModel[size];
        }
    };
    /**
     * The account the lists belong to is set only by a constructor and has no setter.
     */
    private long accountId;
    /**
     * Both constructors create all three lists non-null, and the setters clear and refill them
     * rather than assigning a new list, so the getters keep handing out the same list object.
     */
    private List<MailSearchHistoryModel> addedList;
    private List<MailSearchHistoryModel> changedList;
    private List<MailSearchHistoryModel> deletedList;

    public void addToAddList(MailSearchHistoryModel mailSearchHistoryModel) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-279978758")) {
            change.ipc$dispatch("-279978758", new Object[]{this, mailSearchHistoryModel});
        } else if (mailSearchHistoryModel != null) {
            // An entry the list already contains, as judged by equals, is skipped, so adding the
            // same model twice leaves one copy. A null model is dropped silently.
            if (!this.addedList.contains(mailSearchHistoryModel)) {
                this.addedList.add(mailSearchHistoryModel);
            }
        }
    }

    public void addToChangeList(MailSearchHistoryModel mailSearchHistoryModel) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1842097735")) {
            change.ipc$dispatch("1842097735", new Object[]{this, mailSearchHistoryModel});
        } else if (mailSearchHistoryModel != null) {
            // The same duplicate and null rule as addToAddList applies here, to the changed list.
            if (!this.changedList.contains(mailSearchHistoryModel)) {
                this.changedList.add(mailSearchHistoryModel);
            }
        }
    }

    public void addToDeleteList(MailSearchHistoryModel mailSearchHistoryModel) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2144870060")) {
            change.ipc$dispatch("2144870060", new Object[]{this, mailSearchHistoryModel});
        } else if (mailSearchHistoryModel != null) {
            // The same duplicate and null rule applies here, to the deleted list.
            if (!this.deletedList.contains(mailSearchHistoryModel)) {
                this.deletedList.add(mailSearchHistoryModel);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1471532126")) {
            change.ipc$dispatch("-1471532126", new Object[]{this, parcel, Integer.valueOf(flags)});
            return;
        }
        // The order written here must match the reads in the Parcel constructor, because a Parcel
        // carries no field names; swapping two lists would put entries in the wrong list on the
        // receiving side.
        parcel.writeLong(this.accountId);
        parcel.writeList(this.addedList);
        parcel.writeList(this.changedList);
        parcel.writeList(this.deletedList);
    }

    public long getAccountId() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1369269827")) {
            return ((Long) change.ipc$dispatch("-1369269827", new Object[]{this})).longValue();
        }
        return this.accountId;
    }

    public List<MailSearchHistoryModel> getAddedList() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1049763188")) {
            return (List) change.ipc$dispatch("1049763188", new Object[]{this});
        }
        // This returns the internal list itself, not a copy, so a caller's additions or removals
        // change this group directly and bypass the duplicate check.
        return this.addedList;
    }

    public List<MailSearchHistoryModel> getChangedList() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1855885528")) {
            return (List) change.ipc$dispatch("-1855885528", new Object[]{this});
        }
        return this.changedList;
    }

    public List<MailSearchHistoryModel> getDeletedList() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "76149453")) {
            return (List) change.ipc$dispatch("76149453", new Object[]{this});
        }
        return this.deletedList;
    }

    public boolean isEmpty() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1104943504")) {
            return ((Boolean) change.ipc$dispatch("1104943504", new Object[]{this})).booleanValue();
        }
        // A missing list counts as empty
        boolean empty = false;
        // The result is true only when all three lists are empty; for example, one added entry
        // with no changed or deleted entries gives false.
        if (this.addedList == null || this.addedList.isEmpty()) {
            if (this.changedList == null || this.changedList.isEmpty()) {
                if (this.deletedList == null || this.deletedList.isEmpty()) {
                    empty = true;
                }
            }
        }
        return empty;
    }

    /**
     * Starting with three empty lists lets the add, set and parcel methods use them without null
     * checks.
     */
    public MailSearchHistoryGroupModel(long accountId) {
        this.accountId = accountId;
        this.addedList = new ArrayList<>();
        this.changedList = new ArrayList<>();
        this.deletedList = new ArrayList<>();
    }

    public void setAddedList(List addedList) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1767180912")) {
            change.ipc$dispatch("1767180912", new Object[]{this, addedList});
            return;
        }
        // The list is cleared first and the given elements are copied in, so passing null or an
        // empty list leaves it empty. Unlike addToAddList, no null or duplicate check is made on
        // the copied elements.
        this.addedList.clear();
        if (addedList != null && !addedList.isEmpty()) {
            this.addedList.addAll(addedList);
        }
    }

    public void setChangedList(List changedList) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1537432636")) {
            change.ipc$dispatch("1537432636", new Object[]{this, changedList});
            return;
        }
        // The same clear-then-copy rule applies to the changed list.
        this.changedList.clear();
        if (changedList != null && !changedList.isEmpty()) {
            this.changedList.addAll(changedList);
        }
    }

    public void setDeletedList(List deletedList) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1300974903")) {
            change.ipc$dispatch("1300974903", new Object[]{this, deletedList});
            return;
        }
        // The same clear-then-copy rule applies to the deleted list.
        this.deletedList.clear();
        if (deletedList != null && !deletedList.isEmpty()) {
            this.deletedList.addAll(deletedList);
        }
    }

    private MailSearchHistoryGroupModel(Parcel in) {
        this.accountId = in.readLong();
        this.addedList = new ArrayList<>();
        this.changedList = new ArrayList<>();
        this.deletedList = new ArrayList<>();
        // readList needs a class loader that can load MailSearchHistoryModel to recreate the
        // parcelled elements, and the three reads follow the order in which writeToParcel wrote
        // them.
        ClassLoader classLoader = MailSearchHistoryModel.class.getClassLoader();
        in.readList(this.addedList, classLoader);
        in.readList(this.changedList, classLoader);
        in.readList(this.deletedList, classLoader);
    }
}
