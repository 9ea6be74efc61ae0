/*
 * Carries an H5 push payload as a list of key/value string pairs and moves it through Android
 * Parcels. handleData builds it from a JSON element, turning each top-level key of the object and
 * its value into one H5PushItem. writeToParcel stores the list with writeList, and the private
 * constructor reads it back using the H5PushItem class loader.
 */
package com.alibaba.alimei.sdk.push.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class H5Data extends PushData {

    ArrayList<H5PushItem> h5List;

    public static H5Data handleData(String hashcode, JsonElement jsonData) {
        H5Data data = new H5Data();

        // The list is attached before parsing, so a returned object has a non-null list even when
        // parsing fails.
        ArrayList<H5PushItem> h5List = new ArrayList<>();
        data.setH5List(h5List);

        try {
            JSONObject jsonObject = new JSONObject(jsonData.toString());

            Iterator<String> iterator = jsonObject.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Each top-level key becomes one item: {"a":"x","b":"y"} yields items a=x and
                    // b=y, in the order JSONObject iterates its keys.
                    String value = jsonObject.getString(key);

                    H5PushItem item = new H5PushItem();
                    item.key = key;
                    item.value = value;
                    h5List.add(item);
                }
            }
        } catch (JSONException e) {
            // A parse failure is only printed; items added before it remain and the data is still
            // returned.
            e.printStackTrace();
        }

        return data;
    }

    public static final Parcelable.Creator<H5Data> CREATOR = new Parcelable.Creator<H5Data>() {
        @Override
        public H5Data createFromParcel(Parcel source) {
            return new H5Data(source);
        }

        @Override
        public H5Data[] newArray(int size) {
            return new H5Data[size];
        }
    };

    public H5Data() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(h5List);
    }

    private H5Data(Parcel source) {
        // readList appends into an existing list, so one is created first; the H5PushItem class
        // loader lets the Parcel rebuild the items.
        h5List = new ArrayList<>();
        source.readList(h5List, H5PushItem.class.getClassLoader());
    }

    public ArrayList<H5PushItem> getH5List() {
        return h5List;
    }

    public void setH5List(ArrayList<H5PushItem> h5List) {
        this.h5List = h5List;
    }

    public static class H5PushItem implements Parcelable {

        public String key;

        public String value;

        public static final Parcelable.Creator<H5PushItem> CREATOR = new Parcelable.Creator<H5PushItem>() {
            @Override
            public H5PushItem createFromParcel(Parcel source) {
                return new H5PushItem(source);
            }

            @Override
            public H5PushItem[] newArray(int size) {
                return new H5PushItem[size];
            }
        };

        public H5PushItem() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Key is written before value, and the protected constructor reads them back in this
            // same order.
            dest.writeString(key);
            dest.writeString(value);
        }

        protected H5PushItem(Parcel source) {
            key = source.readString();
            value = source.readString();
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
