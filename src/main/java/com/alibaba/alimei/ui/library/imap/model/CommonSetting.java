/*
 * Describes one mail server endpoint as host, port and a security flag, and can travel in a
 * Parcel. CommonConfig creates it with flag 2 for SSL entries and 1 for plain ones.
 */
package com.alibaba.alimei.ui.library.imap.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;

public class CommonSetting extends AbsBaseModel {

    String server;

    int port;

    /**
     * 1-plain, 2-SSL.
     ***/
    int flag;

    public CommonSetting(String server, int port, int flag) {
        this.server = server;
        this.port = port;
        this.flag = flag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(server);
        dest.writeInt(port);
        dest.writeInt(flag);
    }

    /**
     * Reads server, port and flag in exactly the order writeToParcel writes them. Any new field
     * must be added at the same position in both methods, or later values shift.
     */
    protected CommonSetting(Parcel in) {
        server = in.readString();
        port = in.readInt();
        flag = in.readInt();
    }

    public static final Parcelable.Creator<CommonSetting> CREATOR = new Parcelable.Creator<CommonSetting>() {
        @Override
        public CommonSetting createFromParcel(Parcel in) {
            return new CommonSetting(in);
        }

        @Override
        public CommonSetting[] newArray(int size) {
            return new CommonSetting[size];
        }
    };

    public int getFlag() {
        return flag;
    }

    public int getPort() {
        return port;
    }

    public String getServer() {
        return server;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setServer(String server) {
        this.server = server;
    }
}
