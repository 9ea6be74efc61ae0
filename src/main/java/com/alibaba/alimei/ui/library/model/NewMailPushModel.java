/*
 * Carries the fields of a new-mail push (title, text, account, sound, ids and URLs) between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order. CREATOR is the entry point Android uses to rebuild instances from
 * a parcel.
 */
package com.alibaba.alimei.ui.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class NewMailPushModel implements Parcelable {
    private static transient IpChange $ipChange;
    public String title;
    public String text;
    public String accountName;
    public String sound;
    public String messageId;
    public String url;
    public String mailId;
    public String targetUrl;

    @Override
    public int describeContents() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1461682788")) {
            return (Integer) ipChange.ipc$dispatch("1461682788", new Object[]{this});
        }
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-836938009")) {
            ipChange.ipc$dispatch("-836938009", new Object[]{this, dest, Integer.valueOf(flags)});
            return;
        }
        // Parcels are positional. The write order here (url before mailId, messageId last) differs
        // from the field order above, and the Parcel constructor reads in exactly this order.
        // Adding or moving a field needs the same change in both places, or every later field is
        // read into the wrong slot. Null strings are written and read back as null.
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.accountName);
        dest.writeString(this.sound);
        dest.writeString(this.url);
        dest.writeString(this.mailId);
        dest.writeString(this.targetUrl);
        dest.writeString(this.messageId);
    }

    public NewMailPushModel() {
    }

    protected NewMailPushModel(Parcel in) {
        this.title = in.readString();
        this.text = in.readString();
        this.accountName = in.readString();
        this.sound = in.readString();
        this.url = in.readString();
        this.mailId = in.readString();
        this.targetUrl = in.readString();
        this.messageId = in.readString();
    }

    public static final Parcelable.Creator<NewMailPushModel> CREATOR = new Parcelable.Creator<NewMailPushModel>() {
        private static transient IpChange $ipChange;

        @Override
        public NewMailPushModel createFromParcel(Parcel source) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-373121952")) {
                return (NewMailPushModel) ipChange.ipc$dispatch("-373121952", new Object[]{this, source});
            }
            return new NewMailPushModel(source);
        }

        @Override
        public NewMailPushModel[] newArray(int size) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1930824533")) {
                return (NewMailPushModel[]) ipChange.ipc$dispatch("1930824533", new Object[]{this, Integer.valueOf(size)});
            }
            // Allocates an array of the requested size with every slot null, as the
            // Parcelable.Creator contract requires.
            return new NewMailPushModel[size];
        }
    };
}
