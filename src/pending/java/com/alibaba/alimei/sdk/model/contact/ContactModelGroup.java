/*
 * Groups contact changes into added, changed and deleted lists and moves them across Android
 * parcels. The lists start empty, and the add methods append an item only when contains finds no
 * equal entry. The parcel form writes the three lists in that fixed order for the private
 * constructor to read back.
 */
package com.alibaba.alimei.sdk.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ContactModelGroup
 * @Description: 联系人模型组
 */
public class ContactModelGroup extends AbsBaseModel {

    private List<ContactModel> addContacts = new ArrayList<ContactModel>();

    private List<ContactModel> changedContacts = new ArrayList<ContactModel>();

    private List<ContactModel> deletedContacts = new ArrayList<ContactModel>();

    public ContactModelGroup() {}

    public List<ContactModel> getAddContacts() {
        return addContacts;
    }

    /**
     * Stores the given list itself rather than a copy, so later addAddedContact calls add into the
     * caller's list.
     */
    public void setAddContacts(List<ContactModel> contacts) {
        addContacts = contacts;
    }

    /**
     * The duplicate check is a linear contains scan using ContactModel equality, so each call
     * costs time in proportion to the list length.
     */
    public void addAddedContact(ContactModel item) {
        if (!addContacts.contains(item)) {
            addContacts.add(item);
        }
    }

    public List<ContactModel> getChangedContacts() {
        return changedContacts;
    }

    public void setChangedContacts(List<ContactModel> contacts) {
        changedContacts = contacts;
    }

    public void addChangedContact(ContactModel item) {
        if (!changedContacts.contains(item)) {
            changedContacts.add(item);
        }
    }

    public List<ContactModel> getDeletedContacts() {
        return deletedContacts;
    }

    public void setDeletedContacts(List<ContactModel> contacts) {
        deletedContacts = contacts;
    }

    public void addDeletedContact(ContactModel item) {
        if (!deletedContacts.contains(item)) {
            deletedContacts.add(item);
        }
    }

    public static final Parcelable.Creator<ContactModelGroup> CREATOR = new Parcelable.Creator<ContactModelGroup>() {
        @Override
        public ContactModelGroup createFromParcel(Parcel source) {
            return new ContactModelGroup(source);
        }

        @Override
        public ContactModelGroup[] newArray(int size) {
            return new ContactModelGroup[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(getAddContacts());
        dest.writeList(getChangedContacts());
        dest.writeList(getDeletedContacts());
    }

    /**
     * Calling this() first gives three empty lists for readList to fill, in the order
     * writeToParcel wrote them. An empty list therefore comes back empty, never null.
     */
    private ContactModelGroup(Parcel in) {
        this();
        ClassLoader cl = ContactModelGroup.class.getClassLoader();
        in.readList(addContacts, cl);
        in.readList(changedContacts, cl);
        in.readList(deletedContacts, cl);
    }

    @Override
    public String toString() {
        return "ContactModelGroup [addContacts=" + addContacts + ", changedContacts=" + changedContacts + ", deletedContacts=" + deletedContacts + "]";
    }
}
