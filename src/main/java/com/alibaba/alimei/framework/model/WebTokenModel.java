/*
 * Parcelable pair of a token string and a long expiry value, with plain getters and setters.
 * writeToParcel writes the string and then the long, and the protected constructor reads them back
 * in that order.
 */
package com.alibaba.alimei.framework.model;

import android.os.Parcel;

public class WebTokenModel extends AbsBaseModel {
    private String webToken;
    private long expireTime;

    public WebTokenModel() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(webToken);
        dest.writeLong(expireTime);
    }

    /**
     * Must read the string before the long, exactly as writeToParcel wrote them.
     */
    protected WebTokenModel(Parcel in) {
        webToken = in.readString();
        expireTime = in.readLong();
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getWebToken() {
        return webToken;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setWebToken(String webToken) {
        this.webToken = webToken;
    }

    public static final Creator<WebTokenModel> CREATOR = new Creator<WebTokenModel>() {

        @Override
        public WebTokenModel createFromParcel(Parcel in) {
            return new WebTokenModel(in);
        }

        @Override
        public WebTokenModel[] newArray(int size) {
            return new WebTokenModel[size];
        }
    };
}
