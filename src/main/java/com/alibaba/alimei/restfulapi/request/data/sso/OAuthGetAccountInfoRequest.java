package com.alibaba.alimei.restfulapi.request.data.sso;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;

/**
 * Asks which mail account an OAuth access token belongs to, from this device.
 */
public class OAuthGetAccountInfoRequest extends RestfulBaseRequestData {

    public String accessToken;
    public String os;
    public String deviceModel;
    public String deviceName;
    public String deviceId;
    public String appName;
    public String appVersion;
    public String clientId;
    public String umidToken;
}
