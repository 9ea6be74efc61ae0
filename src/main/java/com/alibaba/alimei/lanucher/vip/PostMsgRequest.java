package com.alibaba.alimei.lanucher.vip;

import request.ResponseDataMarker;

/**
 * Message that VipAlarmUtils posts through the mtop gateway: a business type, the app id and the
 * alarm as JSON text. The upper-case fields name the gateway call, as in the other mtop requests.
 */
public class PostMsgRequest implements ResponseDataMarker {
    public String API_NAME = "mtop.alimei.vip.postmsg";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = true;
    public String bizType;
    public String appId;
    public String content;

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
