/*
 * Carries a call push's three payload strings across process boundaries as a Parcelable.
 * writeToParcel and the private Parcel constructor must keep the same order: type, u, c, v.
 */
package com.alibaba.alimei.sdk.push.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data of a call push (type TYPE_VOIP): u the call's uuid, c the caller, v the video flag, under
 * the payload's own keys.
 */
public class VoipData extends PushData {

    private String u;
    private String c;
    private String v;

    public String getU() {
        return u;
    }

    public String getC() {
        return c;
    }

    public String getV() {
        return v;
    }

    /**
     * A new instance is always typed TYPE_VOIP, while the parcel constructor takes whatever type
     * was written.
     */
    public VoipData() {
        setType(TYPE_VOIP);
    }

    private VoipData(Parcel in) {
        setType(in.readString());
        u = in.readString();
        c = in.readString();
        v = in.readString();
    }

    /**
     * A new field must be written here and read at the same position in the private constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getType());
        dest.writeString(u);
        dest.writeString(c);
        dest.writeString(v);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VoipData> CREATOR = new Parcelable.Creator<VoipData>() {
        @Override
        public VoipData createFromParcel(Parcel source) {
            return new VoipData(source);
        }

        @Override
        public VoipData[] newArray(int size) {
            return new VoipData[size];
        }
    };
}
