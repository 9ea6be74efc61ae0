package com.alibaba.wukong.im;

import java.io.Serializable;

/**
 * Stand-in for the WuKong IM SDK's user (the IM SDK can't be had): an open id and a nickname.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long openId;
    private String nickname;

    public User(long openId, String nickname) {
        this.openId = openId;
        this.nickname = nickname;
    }

    public long openId() {
        return openId;
    }

    public String nickname() {
        return nickname;
    }

    void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
