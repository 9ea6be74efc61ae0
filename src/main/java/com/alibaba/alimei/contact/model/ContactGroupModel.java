/*
 * Collects, for one account, the contacts that were added, changed and deleted, kept in three
 * separate lists, and carries that batch across an Android Parcel. Callers fill the lists through
 * the addX methods, which skip entries already present, or replace them whole with the setters.
 * isEmpty reports whether all three lists are empty. writeToParcel and the private Parcel
 * constructor keep the sequence accountId, accountName, added, changed, deleted.
 */
package com.alibaba.alimei.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.util4.CollectionUtils2;
import com.alibaba.alimei.framework.datasource.DataGroupModel;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupModel extends DataGroupModel {

    private long accountId;
    private String accountName;
    private List<ContactModel> addContacts;
    private List<ContactModel> changedContacts;
    private List<ContactModel> deletedContacts;

    /**
     * Skips a model already in the list, as judged by ContactModel.equals through List.contains.
     * Each check scans the list, so adding n contacts costs on the order of n squared comparisons.
     * The list must not be null; the constructors ensure this, but a setter can replace it with
     * null.
     */
    public void addAddedContact(ContactModel model) {
        if (!addContacts.contains(model)) {
            addContacts.add(model);
        }
    }

    public void addChangedContact(ContactModel model) {
        if (!changedContacts.contains(model)) {
            changedContacts.add(model);
        }
    }

    public void addDeletedContact(ContactModel model) {
        if (!deletedContacts.contains(model)) {
            deletedContacts.add(model);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accountId);
        dest.writeString(accountName);
        // writeList stores each element together with its type, so the reader needs a class loader
        // that can resolve ContactModel.
        dest.writeList(getAddContacts());
        dest.writeList(getChangedContacts());
        dest.writeList(getDeletedContacts());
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

    private ContactGroupModel(Parcel in) {
        this.accountId = in.readLong();
        this.accountName = in.readString();
        // The class loader of this class is passed to readList so that ContactModel entries can be
        // recreated.
        ClassLoader loader = ContactGroupModel.class.getClassLoader();
        // Fresh lists are created first because readList appends into the list it is given.
        this.addContacts = new ArrayList<ContactModel>();
        this.changedContacts = new ArrayList<ContactModel>();
        this.deletedContacts = new ArrayList<ContactModel>();
        in.readList(this.addContacts, loader);
        in.readList(this.changedContacts, loader);
        in.readList(this.deletedContacts, loader);
    }


    public ContactGroupModel(long accountId, String accountName) {
        super();
        this.accountId = accountId;
        this.accountName = accountName;
        this.addContacts = new ArrayList<ContactModel>();
        this.changedContacts = new ArrayList<ContactModel>();
        this.deletedContacts = new ArrayList<ContactModel>();
    }

    public long getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter this group and what
     * it parcels.
     */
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
     * True only when CollectionUtils2 judges the added, changed and deleted lists all empty.
     */
    public boolean isEmpty() {
        return CollectionUtils2.isCollectionEmpty(addContacts) && CollectionUtils2.isCollectionEmpty(changedContacts)
                && CollectionUtils2.isCollectionEmpty(deletedContacts);
    }

    public void setAddContacts(List<ContactModel> addContacts) {
        this.addContacts = addContacts;
    }

    public void setChangedContacts(List<ContactModel> changedContacts) {
        this.changedContacts = changedContacts;
    }

    public void setDeletedContacts(List<ContactModel> deletedContacts) {
        this.deletedContacts = deletedContacts;
    }

    @Override
    public String toString() {
        return "ContactModelGroup [addContacts=" + addContacts + ", changedContacts=" + changedContacts
                + ", deletedContacts=" + deletedContacts + "]";
    }
}
