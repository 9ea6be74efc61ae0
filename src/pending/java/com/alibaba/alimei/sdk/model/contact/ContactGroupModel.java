/*
 * Collects the contact changes of one account for a sync pass in three lists: added, changed and
 * deleted ContactModel items. The public constructor starts all three lists empty, the add methods
 * append without duplicates, and isEmpty reports whether all three lists are empty. The model is
 * Parcelable: account id, account name and the three lists travel in that order, and CREATOR
 * rebuilds it through the private constructor.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.datasource.DataGroupModel;

import java.util.ArrayList;
import java.util.List;

import util.CollectionUtils;

/**
 * 联系人差异同步数据Model
 */
public class ContactGroupModel extends DataGroupModel {

    private long accountId;

    private String accountName;

    private List<ContactModel> addContacts;

    private List<ContactModel> changedContacts;

    private List<ContactModel> deletedContacts;
    
    /**
     * Skips a model already in the list by contains, which uses ContactModel's equals; adding an
     * equal model twice leaves one entry. The list must be non-null, so this needs a prior
     * setAddContacts call to have passed a list.
     */
    public void addAddedContact(ContactModel contactModel) {
        if (!addContacts.contains(contactModel)) {
            addContacts.add(contactModel);
        }
    }

    /**
     * Same duplicate rule as addAddedContact, applied to the changed list.
     */
    public void addChangedContact(ContactModel contactModel) {
        if (!changedContacts.contains(contactModel)) {
            changedContacts.add(contactModel);
        }
    }

    /**
     * Same duplicate rule, applied to the deleted list.
     */
    public void addDeletedContact(ContactModel contactModel) {
        if (!deletedContacts.contains(contactModel)) {
            deletedContacts.add(contactModel);
        }
    }

    public static final Parcelable.Creator<ContactGroupModel> CREATOR = new Parcelable.Creator<ContactGroupModel>() {
        @Override
        public ContactGroupModel createFromParcel(Parcel source) {
            return new ContactGroupModel(source);
        }

        @Override
        public ContactGroupModel[] newArray(int size) {
            return new ContactGroupModel[size];
        }
    };

    /**
     * Goes through the getters, so a list replaced by a setter is what gets written; the order
     * must match the private constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accountId);
        dest.writeString(accountName);
        dest.writeList(getAddContacts());
        dest.writeList(getChangedContacts());
        dest.writeList(getDeletedContacts());
    }

    public ContactGroupModel(long accountId, String accountName) {
        this.accountId = accountId;
        this.accountName = accountName;
        addContacts = new ArrayList<ContactModel>();
        changedContacts = new ArrayList<ContactModel>();
        deletedContacts = new ArrayList<ContactModel>();
    }

    /**
     * Uses this class's loader so readList can find ContactModel in the same package; each list is
     * created empty before it is filled.
     */
    private ContactGroupModel(Parcel in) {
        accountId = in.readLong();
        accountName = in.readString();
        ClassLoader loader = ContactGroupModel.class.getClassLoader();
        addContacts = new ArrayList<ContactModel>();
        in.readList(addContacts, loader);
        changedContacts = new ArrayList<ContactModel>();
        in.readList(changedContacts, loader);
        deletedContacts = new ArrayList<ContactModel>();
        in.readList(deletedContacts, loader);
    }

    public long getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public List<ContactModel> getAddContacts() {
        return addContacts;
    }

    public List<ContactModel> getChangedContacts() {
        return changedContacts;
    }

    public List<ContactModel> getDeletedContacts() {
        return deletedContacts;
    }

    /**
     * True only when all three lists are empty as judged by CollectionUtils.isEmpty.
     */
    public boolean isEmpty() {
        return CollectionUtils.isEmpty(addContacts) && CollectionUtils.isEmpty(changedContacts)
                && CollectionUtils.isEmpty(deletedContacts);
    }

    /**
     * Replaces the list reference; later add calls and parcel writes work on the list passed in.
     */
    public void setAddContacts(List<ContactModel> addContacts) {
        this.addContacts = addContacts;
    }

    public void setChangedContacts(List<ContactModel> changedContacts) {
        this.changedContacts = changedContacts;
    }

    public void setDeletedContacts(List<ContactModel> deletedContacts) {
        this.deletedContacts = deletedContacts;
    }

    /**
     * Prints the three lists but not accountId or accountName.
     */
    @Override
    public String toString() {
        return "ContactModelGroup [addContacts=" + addContacts + ", changedContacts=" + changedContacts
                + ", deletedContacts=" + deletedContacts + "]";
    }

}
