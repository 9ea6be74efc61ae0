package com.alibaba.wukong.im;

/**
 * Stand-in for the WuKong IM SDK's conversation member (the IM SDK can't be had).
 */
public class Member {
    private final User user;

    Member(User user) {
        this.user = user;
    }

    public User user() {
        return user;
    }
}
