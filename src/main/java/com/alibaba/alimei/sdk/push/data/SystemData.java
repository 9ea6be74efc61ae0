/*
 * Payload of a system push, identified only by its type string. That string holds one of the
 * sub-codes declared below rather than the outer system push code, and it is the only thing
 * written to and read from a Parcel.
 */
package com.alibaba.alimei.sdk.push.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SystemData extends PushData {
    //日志上传
    public static final String LOG_UPLOAD = "100";
    //版本升级
    public static final String VERSION_UPDATE = "200";
    //系统提示语
    public static final String SYSTEM_TIP = "300";
    //远程注销
    public static final String REMOTE_LOGOUT = "400";
    //更新类型
    public static final String UPDATE_TYPE = "web";

    public static Parcelable.Creator<SystemData> CREATOR = new Creator<SystemData>() {
        public SystemData createFromParcel(Parcel parcel) {
            return new SystemData(parcel);
        }

        public SystemData[] newArray(int i) {
            return new SystemData[i];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Writes just the type string, the one value the private Parcel constructor reads back.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getType());
    }
    private SystemData(Parcel in){
        super();
        setType(in.readString());
    }
}
