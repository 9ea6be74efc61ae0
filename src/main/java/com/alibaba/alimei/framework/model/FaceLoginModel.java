/*
 * Bundles the values needed for a face login request (app id, signature, request params, business
 * number, version, merchant id) and carries them through an Android Parcel, with a getter and
 * setter for each field. writeToParcel writes the five strings and then the version long; the
 * private Parcel constructor, used by CREATOR, reads them in that same order. No id is written or
 * read for this model.
 */
package com.alibaba.alimei.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 人脸登录所需信息实体
 */
public class FaceLoginModel extends AbsBaseModel {
    /**
     * appId
     */
    public String app_id;
    /**
     * 签名
     */
    public String sign;
    /**
     * 请求参数 ，由 client sdk生成的.
     */
    public String params;
    /**
     * 请求的业务唯一标识 ，由 client sdk生成的
     */
    public String bizNo;
    /**
     * 消息版本号
     */
    public long faceCertifyVersion;
    /**
     * 商户id
     */
    public String merchantId;

    public FaceLoginModel() {
        super();
    }

    /**
     * merchantId is written before faceCertifyVersion although the fields are declared the other
     * way round; the constructor follows this write order, not the declaration order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(app_id);
        dest.writeString(sign);
        dest.writeString(params);
        dest.writeString(bizNo);
        dest.writeString(merchantId);
        dest.writeLong(faceCertifyVersion);
    }

    /**
     * Private, so the only way to build an instance from a Parcel is through CREATOR; other code
     * uses the public no-arg constructor and the setters.
     */
    private FaceLoginModel(Parcel in) {
        app_id = in.readString();
        sign = in.readString();
        params = in.readString();
        bizNo = in.readString();
        merchantId = in.readString();
        faceCertifyVersion = in.readLong();
    }

    /**
     * Android locates this field by the name CREATOR; newArray returns an array of nulls of the
     * requested length.
     */
    public static final Parcelable.Creator<FaceLoginModel> CREATOR = new Parcelable.Creator<FaceLoginModel>() {
        @Override
        public FaceLoginModel createFromParcel(Parcel source) {
            return new FaceLoginModel(source);
        }

        @Override
        public FaceLoginModel[] newArray(int size) {
            return new FaceLoginModel[size];
        }
    };

    /**
     * The getter and setter pairs below read and write the public fields directly with no checks,
     * so a null set here is later written to the Parcel as a null string.
     */
    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getBizNo() {
        return bizNo;
    }

    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public long getFaceCertifyVersion() {
        return faceCertifyVersion;
    }

    public void setFaceCertifyVersion(long faceCertifyVersion) {
        this.faceCertifyVersion = faceCertifyVersion;
    }

}
