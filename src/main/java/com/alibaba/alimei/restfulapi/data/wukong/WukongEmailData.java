package com.alibaba.alimei.restfulapi.data.wukong;

/**
 * One entry of the IM email answer: the mail address behind an IM open id, and whether it can chat
 * and is an internal address.
 */
public class WukongEmailData {

    private String email;

    private long openId;

    private boolean canChat;

    private boolean isAli;

    public String getEmail() {
        return email;
    }

    public long getOpenId() {
        return openId;
    }

    public boolean isCanChat() {
        return canChat;
    }

    public boolean isAli() {
        return isAli;
    }
}
