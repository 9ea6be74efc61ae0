/*
 * Parcelable account record holding credentials, incoming and outgoing server settings, OAuth data
 * and per-account limits, keyed by a long id. writeToParcel and the private Parcel constructor
 * share one fixed field order that acts as the wire format. Accessors add fallbacks: attachment
 * and receiver limits fall back to fixed defaults when unset, and the login name falls back to
 * accountName. The type checks compare accountType with fixed codes, except isCommonAccount, which
 * delegates to AccountUtils.
 */
package com.alibaba.alimei.framework.model;

import android.os.Parcel;
import android.text.TextUtils;

import app.log3.AccountUtils;

import com.alibaba.alimei.restfulapi.auth.AccountExtend;

import java.util.List;

public class UserAccountModel extends AbsBaseModel implements Identifiable {

    /**
     * Set only by a constructor and exposed through getId for Identifiable.
     */
    private long id;

    public String accessToken;
    public String refreshToken;


    /**
     * 登录账号
     */
    public String accountName;
    public String nickName;
    public String userId;
    public String userDomain;
    public boolean isDefaultAccount = false;

    /**
     * 账号类型
     *
     * */
    public int accountType;


    /**
     * accessToken过期时间
     */
    public String expiresTime;

    /**
     * 收信服务器配置
     */
    public String incomingServer;
    public String incomingPort;
    public boolean incomingSsl;
    public String incomingPassword;

    /**
     * 发信服务器配置
     */
    public String smtpServer;
    public String smtpPort;
    public int smtpSecurityType;
    public String smtpPassword;

    /**
     * OAuth 配置
     */
    public String oauthToken;
    public String oauthRefreshToken;
    public long oauthExpires;
    public long oauthLastRefreshTime;


    public String masterAccount;
    public List<AccountExtend> extendList;
    public String hostServer;
    public boolean ssl;
    public String password;
    public String protocolVersion;
    /**
     * This default holds for instances built with the id constructor. The Parcel constructor
     * replaces it with whatever string was parceled.
     */
    public String loginType = "normal";
    /**
     * Private so that reads go through getLoginUserName and its fallback to accountName.
     */
    private String loginUserName;

    public String uid;

    public String deviceId; // 设备id
    public String preXPNDeviceToken;

    public int receiverSizeLimit;
    public long attachmentSizeLimit;

    public int sortKey;

    public UserAccountModel(long id) {
        super();
        this.id = id;
    }

    /**
     * Reads every parceled field in exactly the order writeToParcel writes them. Booleans arrive
     * as ints and pass through getBooleanValue. Keep the two methods in step when adding a field.
     */
    private UserAccountModel(Parcel in) {
        this.id = in.readLong();
        accessToken = in.readString();
        refreshToken = in.readString();
        accountName = in.readString();
        nickName = in.readString();
        userId = in.readString();
        isDefaultAccount = getBooleanValue(in.readInt());
        masterAccount = in.readString();
        accountType = in.readInt();
        expiresTime = in.readString();

        incomingServer = in.readString();
        incomingPort = in.readString();
        incomingSsl = getBooleanValue(in.readInt());
        smtpServer = in.readString();
        smtpPort = in.readString();
        smtpSecurityType = in.readInt();
        incomingPassword = in.readString();
        smtpPassword = in.readString();

        oauthToken = in.readString();
        oauthRefreshToken = in.readString();
        oauthExpires = in.readLong();
        oauthLastRefreshTime = in.readLong();
        hostServer = in.readString();
        ssl = getBooleanValue(in.readInt());
        password = in.readString();
        protocolVersion = in.readString();
        loginUserName = in.readString();
        loginType = in.readString();
        uid = in.readString();
        receiverSizeLimit = in.readInt();
        attachmentSizeLimit = in.readLong();
        deviceId = in.readString();
        preXPNDeviceToken = in.readString();
        userDomain = in.readString();
        sortKey = in.readInt();
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * A value of zero or below means unset and gives 50 * 1024 * 1024 = 52428800. For example, 0
     * returns 52428800 and 10485760 returns 10485760. The product fits in an int before it widens
     * to long.
     */
    public long getAttachSizeLimit() {
        return attachmentSizeLimit <= 0 ? 50 * 1024 * 1024 : attachmentSizeLimit;
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either one returns accountName
     * instead.
     */
    public String getLoginUserName() {
        return TextUtils.isEmpty(loginUserName) ? accountName : loginUserName;
    }

    /**
     * A value of zero or below falls back to 300, so a freshly built account reports 300.
     */
    public int getReceiversLimit() {
        return receiverSizeLimit <= 0 ? 300 : receiverSizeLimit;
    }

    /**
     * The result comes entirely from AccountUtils.isExchangeAccountType on the raw accountType
     * code.
     */
    public boolean isCommonAccount() {
        return AccountUtils.isExchangeAccountType(accountType);
    }

    public boolean isCommonImapAccount() {
        return accountType == 10;
    }

    public boolean isCompanyAccount() {
        return accountType == 0;
    }

    public boolean isExchangeAccount() {
        return accountType == 13;
    }

    /**
     * An account counts as OAuth only when oauthToken is non-null and non-empty.
     */
    public boolean isOAuthAccount() {
        return !TextUtils.isEmpty(oauthToken);
    }

    public void setLoginUserName(String loginUserName) {
        this.loginUserName = loginUserName;
    }

    /**
     * Prints only a subset of the fields. The server, OAuth, password and device fields are left
     * out.
     */
    @Override
    public String toString() {
        return "UserAccountModel [id=" + id + ", accessToken=" + accessToken + ", refreshToken=" + refreshToken + ", accountName="
                + accountName + ", nickName=" + nickName + ", userId=" + userId + ", userDomain=" + userDomain
                + ", isDefaultAccount=" + isDefaultAccount + ", masterAccount=" + masterAccount
                + ", loginType=" + loginType + ", uid=" + uid
                + ", receiverSizeLimit=" + receiverSizeLimit + ", attachmentSizeLimit=" + attachmentSizeLimit
                + ", sortKey=" + sortKey + "]";
    }

    /**
     * The id goes first as a long and sortKey goes last. Each boolean is written as a 0/1 int
     * through getIntValue. The private Parcel constructor depends on this exact sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeString(accountName);
        dest.writeString(nickName);
        dest.writeString(userId);
        dest.writeInt(getIntValue(isDefaultAccount));
        dest.writeString(masterAccount);
        dest.writeInt(accountType);
        dest.writeString(expiresTime);
        dest.writeString(incomingServer);
        dest.writeString(incomingPort);
        dest.writeInt(getIntValue(incomingSsl));
        dest.writeString(smtpServer);
        dest.writeString(smtpPort);
        dest.writeInt(smtpSecurityType);
        dest.writeString(incomingPassword);
        dest.writeString(smtpPassword);

        dest.writeString(oauthToken);
        dest.writeString(oauthRefreshToken);
        dest.writeLong(oauthExpires);
        dest.writeLong(oauthLastRefreshTime);
        dest.writeString(hostServer);
        dest.writeInt(getIntValue(ssl));
        dest.writeString(password);
        dest.writeString(protocolVersion);
        dest.writeString(loginUserName);
        dest.writeString(loginType);

        dest.writeString(uid);

        dest.writeInt(receiverSizeLimit);
        dest.writeLong(attachmentSizeLimit);

        dest.writeString(deviceId);
        dest.writeString(preXPNDeviceToken);
        dest.writeString(userDomain);
        dest.writeInt(sortKey);
    }

    /**
     * Android finds this field by name when unparceling, so its name and modifiers must not
     * change.
     */
    public static final Creator<UserAccountModel> CREATOR = new Creator<UserAccountModel>() {

        @Override
        public UserAccountModel createFromParcel(Parcel in) {
            return new UserAccountModel(in);
        }

        @Override
        public UserAccountModel[] newArray(int size) {
            return new UserAccountModel[size];
        }
    };
}
