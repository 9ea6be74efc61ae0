package com.alibaba.alimei.framework.datasource;

import android.os.Parcelable;

/**
 * Base type for models sent to content observers; subclasses implement the Parcelable methods
 * themselves.
 */
public abstract class DataGroupModel implements Parcelable {
}
