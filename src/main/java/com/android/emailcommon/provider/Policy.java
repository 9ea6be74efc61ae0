package com.android.emailcommon.provider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The security policy that account setup carries along with its state (SetupData); it holds no
 * settings of its own.
 */
public class Policy implements Parcelable {

    public Policy() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<Policy> CREATOR = new Parcelable.Creator<Policy>() {
        @Override
        public Policy createFromParcel(Parcel source) {
            return new Policy();
        }

        @Override
        public Policy[] newArray(int size) {
            return new Policy[size];
        }
    };
}
