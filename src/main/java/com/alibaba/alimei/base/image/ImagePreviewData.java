package com.alibaba.alimei.base.image;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the preview pager: its address (a web address or the key of a cached file) and
 * its size when known.
 */
public class ImagePreviewData implements Parcelable {

    public String url;
    public int width;
    public int height;

    public ImagePreviewData() {
    }

    protected ImagePreviewData(Parcel in) {
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImagePreviewData> CREATOR = new Creator<ImagePreviewData>() {
        @Override
        public ImagePreviewData createFromParcel(Parcel in) {
            return new ImagePreviewData(in);
        }

        @Override
        public ImagePreviewData[] newArray(int size) {
            return new ImagePreviewData[size];
        }
    };
}
