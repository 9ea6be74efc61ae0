package com.alibaba.wukong.im;

/**
 * Stand-in for the WuKong IM SDK's conversation member (the IM SDK can't be had).
 */
public class Member {
    public enum RoleType {
        MASTER, MEMBER
    }

    private final User user;
    private final RoleType roleType;

    Member(User user) {
        this(user, RoleType.MEMBER);
    }

    /** The one who created a conversation (its first member) is its master. */
    Member(User user, RoleType roleType) {
        this.user = user;
        this.roleType = roleType;
    }

    public RoleType roleType() {
        return roleType;
    }

    public User user() {
        return user;
    }
}
