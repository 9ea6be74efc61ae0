/*
 * Holds one H5 app entry as public fields: identifiers, names, URLs, icon URLs, flags, an ordering
 * value and two integer params. It can be passed through Android Parcels. writeToParcel and the
 * private Parcel constructor move the same twenty-one fields in one fixed order, and CREATOR sends
 * unparcelling to that constructor. equals checks those same twenty-one fields, using isEqual for
 * strings, and hashCode covers the same set, so equal models hash alike. extendObj is not
 * parcelled, so a model rebuilt from a Parcel has it null.
 */
package com.alibaba.alimei.sdk.model.h5;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import com.alibaba.alimei.framework.model.AbsBaseModel;

public class H5Model extends AbsBaseModel {
    public static final int TYPE_H5_NORMAL = 1024;

    public static final int TYPE_H5_OFFLINE = 2048;
    public String itemKey;

    public String appId;

    public String appName;

    public String appOuterId;

    public String appStatus;

    public String appUrl;

    public String appUrlName;

    public boolean hasAppEntry;

    public boolean hasWebEntry;

    public String iconUrl;

    public String iconUrlFirst;

    public String iconUrlSecond;

    public boolean isDelete;

    public String javascriptUrl;

    public String pageUrl;

    public int order;

    public String productsRange;

    public String webUrl;

    /**
     * Free-form attachment that is not compared, hashed, parcelled or printed.
     */
    public Object extendObj;

    /**
     * Defaults to TYPE_H5_NORMAL for models built with the public constructor; a Parcel-built
     * model takes whatever value was written.
     */
    public int type = TYPE_H5_NORMAL;

    public int param;

    public int param2;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            H5Model other = (H5Model) obj;
            // Strings go through isEqual, where two nulls count as equal; booleans and ints
            // compare by value.
            if (!isEqual(itemKey, other.itemKey)) {
                return false;
            }
            if (!isEqual(appId, other.appId)) {
                return false;
            }
            if (!isEqual(appName, other.appName)) {
                return false;
            }
            if (!isEqual(appOuterId, other.appOuterId)) {
                return false;
            }
            if (!isEqual(appStatus, other.appStatus)) {
                return false;
            }
            if (!isEqual(appUrl, other.appUrl)) {
                return false;
            }
            if (!isEqual(appUrlName, other.appUrlName)) {
                return false;
            }
            if (hasAppEntry != other.hasAppEntry) {
                return false;
            }
            if (hasWebEntry != other.hasWebEntry) {
                return false;
            }
            if (!isEqual(iconUrl, other.iconUrl)) {
                return false;
            }
            if (!isEqual(iconUrlFirst, other.iconUrlFirst)) {
                return false;
            }
            if (!isEqual(iconUrlSecond, other.iconUrlSecond)) {
                return false;
            }
            if (isDelete != other.isDelete) {
                return false;
            }
            if (!isEqual(javascriptUrl, other.javascriptUrl)) {
                return false;
            }
            if (!isEqual(pageUrl, other.pageUrl)) {
                return false;
            }

            if (order != other.order) {
                return false;
            }

            if (!isEqual(productsRange, other.productsRange)) {
                return false;
            }

            if (!isEqual(webUrl, other.webUrl)) {
                return false;
            }

            if (type != other.type) {
                return false;
            }
            if (param != other.param) {
                return false;
            }
            if (param2 != other.param2) {
                return false;
            }
            return true;
        }
    }

    /**
     * Hashes the same fields that equals compares, so extendObj is left out.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {
                itemKey, appId, appName, appOuterId, appStatus, appUrl, appUrlName, hasAppEntry,
                hasWebEntry, iconUrl, iconUrlFirst, iconUrlSecond, isDelete, javascriptUrl, pageUrl,
                order, productsRange, webUrl, type, param, param2
        });
    }

    /**
     * Parcelable factory: createFromParcel rebuilds a model from a Parcel filled by writeToParcel,
     * and newArray supplies a typed array of the requested size.
     */
    public static final Creator<H5Model> CREATOR = new Creator<H5Model>() {
        @Override
        public H5Model createFromParcel(Parcel source) {
            return new H5Model(source);
        }

        @Override
        public H5Model[] newArray(int size) {
            return new H5Model[size];
        }
    };

    /**
     * Leaves every field at its default: strings null, flags false, numbers 0 and type
     * TYPE_H5_NORMAL.
     */
    public H5Model() {

    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with the Parcel constructor below: adding, removing or
        // reordering a field here without the same change there shifts every later read. String
        // fields may be null.
        dest.writeString(itemKey);
        dest.writeString(appId);
        dest.writeString(appName);
        dest.writeString(appOuterId);
        dest.writeString(appStatus);
        dest.writeString(appUrl);
        dest.writeString(appUrlName);
        // Booleans are written as ints through getIntValue and read back through getBooleanValue.
        dest.writeInt(getIntValue(hasAppEntry));
        dest.writeInt(getIntValue(hasWebEntry));
        dest.writeString(iconUrl);
        dest.writeString(iconUrlFirst);
        dest.writeString(iconUrlSecond);
        dest.writeInt(getIntValue(isDelete));
        dest.writeString(javascriptUrl);
        dest.writeString(pageUrl);
        dest.writeInt(order);
        dest.writeString(productsRange);
        dest.writeString(webUrl);
        dest.writeInt(type);
        dest.writeInt(param);
        dest.writeInt(param2);

    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; extendObj is not read
     * and stays null.
     */
    private H5Model(Parcel source) {
        itemKey = source.readString();
        appId = source.readString();
        appName = source.readString();
        appOuterId = source.readString();
        appStatus = source.readString();
        appUrl = source.readString();
        appUrlName = source.readString();
        hasAppEntry = getBooleanValue(source.readInt());
        hasWebEntry = getBooleanValue(source.readInt());
        iconUrl = source.readString();
        iconUrlFirst = source.readString();
        iconUrlSecond = source.readString();
        isDelete = getBooleanValue(source.readInt());
        javascriptUrl = source.readString();
        pageUrl = source.readString();
        order = source.readInt();
        productsRange = source.readString();
        webUrl = source.readString();
        type = source.readInt();
        param = source.readInt();
        param2 = source.readInt();
    }

    /**
     * Null-safe string comparison: null matches only null, otherwise String.equals decides, so
     * (null, "a") gives false and (null, null) gives true.
     */
    private boolean isEqual(String str1, String str2) {
        if (str1 == null) {
            if (str2 != null) {
                return false;
            }
        } else {
            if (!str1.equals(str2)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints only appId, appName, iconUrl, pageUrl and type, for example "H5Model = [appId =
        // x, appName = y, iconUrl = null, pageUrl = p, type = 1024]".
        StringBuilder builder = new StringBuilder();
        builder.append("H5Model = [");
        builder.append("appId = " + appId);
        builder.append(", appName = " + appName);
        builder.append(", iconUrl = " + iconUrl);
        builder.append(", pageUrl = " + pageUrl);
        builder.append(", type = " + type);
        builder.append("]");
        return builder.toString();
    }
}
