/*
 * Gathers the login account and token together with a snapshot of the device: OS release, model,
 * network operator, network type and language, all read once when the object is built.
 */
package com.alibaba.alimei.restfulapi.request.data;

import android.content.Context;
import android.os.Build;

/**
 *  POP用户登陆，其中，account是用户登陆的账户授权字符串
 */
public class ImapLoginRequestData extends RestfulBaseRequestData {

    public String masterAccessToken;
    public String account;
    /**
     * 用户所用设备系统信息描述，OS_Version
     */
    public String os;

    /**
     * 用户设备型号描述
     */
    public String deviceModel;

    /**
     * 用户网络运营商描述
     */
    public String networkOperator;

    /**
     * 用户客户端网络类型描述
     */
    public String networkType;

    /**
     * 用户所用语言
     */
    public String language;

    public ImapLoginRequestData(
            Context context,
            String account,
            String master_accessToken) {
        this.account = account;
        this.masterAccessToken = master_accessToken;
        this.os = "Android_" + Build.VERSION.RELEASE;
        this.deviceModel = Build.MODEL;
        // The Context is used only for these lookups and is not stored, so the values reflect the
        // network state at construction time.
        this.networkOperator = RequestTools.getProvidersName(context);
        this.networkType = RequestTools.getNetworkType(context);
        this.language = RequestTools.getLanguage();
    }
}
