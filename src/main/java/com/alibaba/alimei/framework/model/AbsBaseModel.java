/*
 * Shared Parcelable base that reports no special parcel contents and maps booleans to 0/1 ints and
 * back.
 */
package com.alibaba.alimei.framework.model;

import android.os.Parcelable;

public abstract class AbsBaseModel implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    protected final int getIntValue(boolean yes) {
        return yes ? 1 : 0;
    }
    /**
     * Any nonzero int reads as true, so only 0 yields false.
     */
    protected final boolean getBooleanValue(int value) {
        return value == 0 ? false : true;
    }
}
