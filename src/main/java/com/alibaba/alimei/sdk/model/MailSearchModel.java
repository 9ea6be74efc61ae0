/*
 * Carries one mail search hit: the snippet fields inherited from MailSnippetModel plus the server
 * id of the folder holding the mail, and moves it across Android Parcels. writeToParcel writes the
 * parent's fields first and then folderServerId, and the private Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so the two must change together. Each
 * method first asks AndroidInstantRuntime whether a patch is registered under its key and, if so,
 * hands the call to $ipChange instead of running its own body.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class MailSearchModel extends MailSnippetModel {
    // Instant-run patch hook
    private static transient IpChange $ipChange;

    public String folderServerId;

    public MailSearchModel() {
        super(-1L);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1449891250")) {
            change.ipc$dispatch("-1449891250", new Object[]{this, dest, flags});
        } else {
            super.writeToParcel(dest, flags);
            // Written last, after the parent's fields, so the Parcel constructor must also read it
            // last; a null value round-trips as null through writeString and readString.
            dest.writeString(folderServerId);
        }
    }

    /**
     * Private, so Parcel-built instances come only through CREATOR; the parent reads its own
     * fields first, matching the write order.
     */
    private MailSearchModel(Parcel source) {
        super(source);
        folderServerId = source.readString();
    }

    @Override
    public String toString() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1577089437")) {
            return (String) change.ipc$dispatch("1577089437", new Object[]{this});
        }
        return "MailSearchModel [subject=" + subject + ", snippet=" + snippet + ", serverId=" + serverId
                + ", folderServerId=" + folderServerId + ", from=" + from + ", to=" + to
                + ", timeStamp=" + timeStamp + ", isRead=" + isRead + "]";
    }

    /**
     * Android finds this static CREATOR when unparceling; it keeps its own $ipChange hook,
     * separate from the outer class's.
     */
    public static final Parcelable.Creator<MailSearchModel> CREATOR = new Parcelable.Creator<MailSearchModel>() {
        private static transient IpChange $ipChange;

        /**
         * @see android.os.Parcelable.Creator#createFromParcel(Parcel)
         */
        @Override
        public MailSearchModel createFromParcel(Parcel source) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "1968965751")) {
                return (MailSearchModel) change.ipc$dispatch("1968965751", new Object[]{this, source});
            }
            return new MailSearchModel(source);
        }

        /**
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        @Override
        public MailSearchModel[] newArray(int size) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1968036006")) {
                return (MailSearchModel[]) change.ipc$dispatch("-1968036006", new Object[]{this, size});
            }
            return new MailSearchModel[size];
        }
    };
}
