/*
 * Holds one search-history entry (an id, a type, a searchKey string, an accountKey, a
 * lastVisitTime and an extend string) and carries it across a Parcel. writeToParcel and the
 * private Parcel constructor handle the six fields in the same order, and getId exposes the id
 * through Identifiable. As in the group model, each non-constructor method first hands off to the
 * IpChange dispatch when AndroidInstantRuntime reports one for its key.
 */
package com.alibaba.alimei.ui.library.search.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class MailSearchHistoryModel extends AbsBaseModel implements Identifiable {
    private static transient IpChange $ipChange;
    /**
     * Android locates this creator by its field name and uses it to rebuild entries, including
     * those inside a group's parcelled lists.
     */
    public static final Parcelable.Creator<MailSearchHistoryModel> CREATOR = new Parcelable.Creator<MailSearchHistoryModel>() {
        private static transient IpChange $ipChange;

        @Override
        public MailSearchHistoryModel createFromParcel(Parcel source) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1769899671")) {
                return (MailSearchHistoryModel) change.ipc$dispatch("-1769899671", new Object[]{this, source});
            }
            return new MailSearchHistoryModel(source);
        }

        @Override
        public MailSearchHistoryModel[] newArray(int size) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1578177642")) {
                return (MailSearchHistoryModel[]) change.ipc$dispatch("-1578177642", new Object[]{this, Integer.valueOf(size)});
            }
            return new MailSearchHistoryModel[size];
        }
    };
    public long accountKey;
    public String extend;
    public long id;
    public long lastVisitTime;
    public String searchKey;
    public int type;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1812304387")) {
            change.ipc$dispatch("1812304387", new Object[]{this, parcel, Integer.valueOf(flags)});
            return;
        }
        // This order (id, type, searchKey, accountKey, lastVisitTime, extend) must stay in step
        // with the Parcel constructor. writeString accepts null for either string.
        parcel.writeLong(this.id);
        parcel.writeInt(this.type);
        parcel.writeString(this.searchKey);
        parcel.writeLong(this.accountKey);
        parcel.writeLong(this.lastVisitTime);
        parcel.writeString(this.extend);
    }

    /**
     * The id is returned as stored: 0 until a caller sets it, since the no-arg constructor leaves
     * fields at their defaults.
     */
    @Override
    public long getId() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1876256339")) {
            return ((Long) change.ipc$dispatch("1876256339", new Object[]{this})).longValue();
        }
        return this.id;
    }

    /**
     * Numeric fields stay 0 and both strings stay null; callers fill the public fields directly.
     */
    public MailSearchHistoryModel() {
    }

    private MailSearchHistoryModel(Parcel in) {
        // Fields are read back in exactly the order writeToParcel wrote them, and a string written
        // as null comes back as null.
        this.id = in.readLong();
        this.type = in.readInt();
        this.searchKey = in.readString();
        this.accountKey = in.readLong();
        this.lastVisitTime = in.readLong();
        this.extend = in.readString();
    }
}
