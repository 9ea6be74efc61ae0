/*
 * Maps one row of the HostAuth table through the ORM annotations: each public field is a column,
 * named by its Column annotation and placed by columnOrder, with _id as the autoincrement primary
 * key. A row holds an account's login identity plus its access-token and refresh-token state,
 * including expiry and last refresh-request times. toString prints every field for logs but
 * replaces both tokens with their MD5 digest.
 */
package com.alibaba.alimei.framework.db;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;
import com.alibaba.alimei.restfulapi.auth.CryptLib;

/**
 * HostAuth表对应类
 */
@Table(name = "HostAuth")
public class HostAuth extends TableEntry {

    /* 数据库字段id */
    @com.alibaba.alimei.orm.annotation.Table.Column(name = "_id", isPrimaryKey = true, isAutoincrement = true, columnOrder = 0)
    public long mId;

    /* 邮箱别名 */
    @com.alibaba.alimei.orm.annotation.Table.Column(name = "login", columnOrder = 1)
    public String login;

    /**
     * New objects start with loginType "normal" until the field is set or loaded; its columnOrder
     * of 14 places it near the end of the column list even though it is declared here.
     */
    @com.alibaba.alimei.orm.annotation.Table.Column(name = "login_type", columnOrder = 14)
    public String loginType = "normal";

    /* 邮箱名 */
    @com.alibaba.alimei.orm.annotation.Table.Column(name = "address", columnOrder = 2)
    public String emailAddress;

    /* accountkey */
    @com.alibaba.alimei.orm.annotation.Table.Column(name = "accountKey", columnOrder = 2)
    public long accountKey;

    /* 用户名 */
    @com.alibaba.alimei.orm.annotation.Table.Column(name = "nickname", columnOrder = 3)
    public String nickName;

    /* 对应accessToken */
    @com.alibaba.alimei.orm.annotation.Table.Column(name = "accessToken", columnOrder = 4)
    public String accessToken;

    /* accessToken过期时间 */
    @Column(name = "expiredTime", columnOrder = 5)
    public String expiredTime;

    /* refreshToken */
    @Column(name = "refreshToken", columnOrder = 6)
    public String refreshToken;

    /* userId */
    @Column(name = "userId", columnOrder = 7)
    public String userId;

    /* 设备id */
    @Column(name = "deviceId", columnOrder = 8)
    public String deviceId;

    /* 是否是主帐号 */
    @Column(name = "masterAccount", columnOrder = 9)
    public String masterAccount;

    /**
     * Stored as an int, so an unset value reads as 0.
     */
    @Column(name = "accountType", columnOrder = 10)
    public int accountType;

    @Column(name = "extend", columnOrder = 11)
    public String extend;

    //RefreshToken过期时间
    @Column(name = "rt_expires", columnOrder = 12)
    public long rtExpiredTime;

    //上次刷新RT的时间
    @Column(name = "last_rt_req_time", columnOrder = 13)
    public long lastRTReqTime;

    /**
     * uid carries the highest columnOrder, 15, so it is the last column.
     */
    @Column(name = "uid", columnOrder = 15)
    public String uid;

    @Override
    public String toString() {
        // Both tokens pass through CryptLib.md5, so the output shows a digest that can be compared
        // between log lines without the token itself appearing.
        return "HostAuth [mId = " + this.mId + ", accessToken=" + CryptLib.md5(this.accessToken) +
                ", login=" + this.login + ", emailAddress=" + this.emailAddress +
                ", expiredTime=" + this.expiredTime + ", refreshToken=" + CryptLib.md5(this.refreshToken) +
                ", userId=" + this.userId + ", deviceId=" + this.deviceId +
                ", accountType=" + this.accountType + ", nickName=" + this.nickName +
                ", masterAccount=" + this.masterAccount +  ", rtExpiredTime=" + this.rtExpiredTime +
                ", loginType=" + this.loginType + ", uid=" + this.uid +
                ", accountKey=" + this.accountKey + "]";
    }

}
