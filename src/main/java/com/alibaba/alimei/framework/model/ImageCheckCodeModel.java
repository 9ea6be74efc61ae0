/*
 * Parcelable holder for one string named as Base64 image data, with a getter and setter. Its
 * parcel form is that single string, written by writeToParcel and read back by the protected
 * constructor.
 */
package com.alibaba.alimei.framework.model;

import android.os.Parcel;

public class ImageCheckCodeModel extends AbsBaseModel {

    private String imgBase64;

    public ImageCheckCodeModel() {
        super();
    }

    /**
     * Reads only the one string, matching the single write in writeToParcel.
     */
    protected ImageCheckCodeModel(Parcel in) {
        imgBase64 = in.readString();
    }

    public String getImgBase64() {
        return imgBase64;
    }

    public void setImgBase64(String imgBase64) {
        this.imgBase64 = imgBase64;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgBase64);
    }

    public static final Creator<ImageCheckCodeModel> CREATOR = new Creator<ImageCheckCodeModel>() {

        @Override
        public ImageCheckCodeModel createFromParcel(Parcel in) {
            return new ImageCheckCodeModel(in);
        }

        @Override
        public ImageCheckCodeModel[] newArray(int size) {
            return new ImageCheckCodeModel[size];
        }
    };
}
