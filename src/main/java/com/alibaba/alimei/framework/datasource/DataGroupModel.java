package com.alibaba.alimei.framework.datasource;

import android.os.Parcelable;

/**
 * Base type for models sent to content observers; subclasses write their own parcel.
 */
public abstract class DataGroupModel implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
