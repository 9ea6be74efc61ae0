/*
 * Collects ContactModel objects into three lists, one each for added, changed and deleted
 * contacts, and carries them across Parcels. The public constructor starts all three empty. The
 * add methods append to the matching list only when List.contains finds no equal element, so
 * calling addChangedContact twice with the same model keeps one entry. writeToParcel writes the
 * lists in the order added, changed, deleted, and the Parcel constructor reads them into the lists
 * that the no-argument constructor created.
 */
package com.alibaba.alimei.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.List;

public class ContactModelGroup extends AbsBaseModel {
    // Hotfix hook: when a patch is installed, calls are dispatched to it by method id
    private static transient IpChange $ipChange;

    public static final Parcelable.Creator<ContactModelGroup> CREATOR = new Parcelable.Creator<ContactModelGroup>() {
        private static transient IpChange $ipChange;

        @Override
        public ContactModelGroup createFromParcel(Parcel parcel) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-809002989")) {
                return (ContactModelGroup) change.ipc$dispatch("-809002989", new Object[]{this, parcel});
            }
            return new ContactModelGroup(parcel);
        }

        @Override
        public ContactModelGroup[] newArray(int size) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "1861978778")) {
                return (ContactModelGroup[]) change.ipc$dispatch("1861978778", new Object[]{this, size});
            }
            return new ContactModelGroup[size];
        }
    };

    /**
     * The three lists are independent: a model may sit in more than one of them, since each add
     * method only checks its own list.
     */
    private List<ContactModel> addContacts;
    private List<ContactModel> changedContacts;
    private List<ContactModel> deletedContacts;

    public ContactModelGroup() {

        this.addContacts = new ArrayList();
        this.changedContacts = new ArrayList();
        this.deletedContacts = new ArrayList();
    }

    /**
     * Duplicate detection depends on ContactModel's equals, which List.contains calls for each
     * element. The check is linear, so adding n models costs on the order of n squared
     * comparisons.
     */
    public void addAddedContact(ContactModel model) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1943976124")) {
            change.ipc$dispatch("1943976124", new Object[]{this, model});
            return;
        }
        if (!this.addContacts.contains(model)) {
            this.addContacts.add(model);
        }
    }

    public void addChangedContact(ContactModel model) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1307428024")) {
            change.ipc$dispatch("-1307428024", new Object[]{this, model});
            return;
        }
        if (!this.changedContacts.contains(model)) {
            this.changedContacts.add(model);
        }
    }

    public void addDeletedContact(ContactModel model) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1954688387")) {
            change.ipc$dispatch("1954688387", new Object[]{this, model});
            return;
        }
        if (!this.deletedContacts.contains(model)) {
            this.deletedContacts.add(model);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "403543776")) {
            change.ipc$dispatch("403543776", new Object[]{this, dest, flags});
            return;
        }
        // Goes through the getters, so a patched getter decides which list is written; this order
        // must match the three readList calls in the Parcel constructor.
        dest.writeList(getAddContacts());
        dest.writeList(getChangedContacts());
        dest.writeList(getDeletedContacts());
    }

    private ContactModelGroup(Parcel parcel) {

        // this() must run first: readList adds into the list it is given, so the three lists have
        // to exist before reading.
        this();
        // This one class loader is passed for the ContactModel elements of all three lists.
        ClassLoader classLoader = ContactModelGroup.class.getClassLoader();
        parcel.readList(this.addContacts, classLoader);
        parcel.readList(this.changedContacts, classLoader);
        parcel.readList(this.deletedContacts, classLoader);
    }

    public List<ContactModel> getAddContacts() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1089895304")) {
            return (List) change.ipc$dispatch("1089895304", new Object[]{this});
        }
        return this.addContacts;
    }

    public List<ContactModel> getChangedContacts() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1698745637")) {
            return (List) change.ipc$dispatch("-1698745637", new Object[]{this});
        }
        return this.changedContacts;
    }

    public List<ContactModel> getDeletedContacts() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2030263296")) {
            return (List) change.ipc$dispatch("2030263296", new Object[]{this});
        }
        return this.deletedContacts;
    }

    /**
     * Stores the caller's reference without copying, so later add calls change that caller-owned
     * list. Passing null makes the next addAddedContact throw NullPointerException at its contains
     * call.
     */
    public void setAddContacts(List<ContactModel> addContacts) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1632642084")) {
            change.ipc$dispatch("-1632642084", new Object[]{this, addContacts});
            return;
        }
        this.addContacts = addContacts;
    }

    public void setChangedContacts(List<ContactModel> changedContacts) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2084624151")) {
            change.ipc$dispatch("-2084624151", new Object[]{this, changedContacts});
            return;
        }
        this.changedContacts = changedContacts;
    }

    public void setDeletedContacts(List<ContactModel> deletedContacts) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1845503076")) {
            change.ipc$dispatch("1845503076", new Object[]{this, deletedContacts});
            return;
        }
        this.deletedContacts = deletedContacts;
    }

    @Override
    public String toString() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2077206481")) {
            return (String) change.ipc$dispatch("-2077206481", new Object[]{this});
        }
        // Each list prints through its own toString; for example, an empty group gives
        // ContactModelGroup [addContacts=[], changedContacts=[], deletedContacts=[]].
        StringBuilder builder = new StringBuilder();
        builder.append("ContactModelGroup [addContacts=").append(this.addContacts);
        builder.append(", changedContacts=").append(this.changedContacts);
        builder.append(", deletedContacts=").append(this.deletedContacts).append("]");
        return builder.toString();
    }
}
