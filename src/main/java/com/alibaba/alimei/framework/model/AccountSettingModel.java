/*
 * Account preference holder that travels between Android components as a Parcel. writeToParcel
 * flattens the fields in a fixed order and the private Parcel constructor reads them back in that
 * same order. Booleans go through the base class's 0/1 int conversion, because each one is written
 * with writeInt.
 */
package com.alibaba.alimei.framework.model;

import android.os.Parcel;

public class AccountSettingModel extends AbsBaseModel {

    /** 签名 */
    public String signature;

    /** 自动查看图片类型 */
    public int autoViewImageType;

    /** 是否转发邮件时包含附件 */
    public boolean forwardWithAttachment;

    /** 是否开启外部通知 */
    public boolean notifyMailOn;

    /** 是否开启日程通知 */
    public boolean notifyCalendarOn;

    /** 是否开启电话通知 */
    public boolean notifyCallOn;

    /** 是否开启声音 */
    public boolean isAudioEnnable;

    /** 自动下载内容类型 */
    public int downloadContentType;

    /** 发送地址 */
    public String senderAddress;

    /**
     * Android finds this static field by name to rebuild instances, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<AccountSettingModel> CREATOR = new Creator<AccountSettingModel>() {

        @Override
        public AccountSettingModel createFromParcel(Parcel in) {
            return new AccountSettingModel(in);
        }

        @Override
        public AccountSettingModel[] newArray(int size) {
            return new AccountSettingModel[size];
        }
    };

    /**
     * The order here is the wire format. Any field added, removed or moved must change the Parcel
     * constructor the same way, or later reads get shifted values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(signature);
        dest.writeInt(autoViewImageType);
        dest.writeInt(getIntValue(forwardWithAttachment));
        dest.writeInt(getIntValue(notifyMailOn));
        dest.writeInt(getIntValue(notifyCalendarOn));
        dest.writeInt(getIntValue(notifyCallOn));
        dest.writeInt(getIntValue(isAudioEnnable));
        dest.writeInt(downloadContentType);
        dest.writeString(senderAddress);
    }

    public AccountSettingModel() {
        super();
    }

    /**
     * Mirrors writeToParcel step for step. For example, the third read is forwardWithAttachment,
     * taken from the int written by getIntValue.
     */
    private AccountSettingModel(Parcel in) {
        signature = in.readString();
        autoViewImageType = in.readInt();
        forwardWithAttachment = getBooleanValue(in.readInt());
        notifyMailOn = getBooleanValue(in.readInt());
        notifyCalendarOn = getBooleanValue(in.readInt());
        notifyCallOn = getBooleanValue(in.readInt());
        isAudioEnnable = getBooleanValue(in.readInt());
        downloadContentType = in.readInt();
        senderAddress = in.readString();
    }
}
