/*
 * Shared Parcelable base for the model classes: it supplies the common id field, a
 * describeContents of zero, and conversions between int and boolean.
 */
package com.alibaba.alimei.big.model;

import android.os.Parcelable;

public abstract class BaseModel implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    protected final boolean getBooleanValue(int intValue) {
        return intValue != 0;
    }

    protected final int getIntValue(boolean booleanValue) {
        return booleanValue ? 1 : 0;
    }

    public long id;

}
