package com.alibaba.wukong.auth;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wukong.Callback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the WuKong IM SDK's sign-in provider (the SDK keeps it under the obfuscated name
 * "c"; it and its sign-in server can't be had): a plain in-process sign-in service. Accounts are
 * kept by open id and by mobile; a password sign-in accepts the account it is given, a register
 * refuses an open id already taken, an SMS sign-in takes the code typed for a mobile that a code was sent to (no SMS
 * goes out, so any typed code is taken). The
 * signed-in account is handed back as the AuthInfo.
 */
class c {
    private final Map<Long, Account> accounts = new HashMap<Long, Account>();
    private final Map<String, Long> openIdsByMobile = new HashMap<String, Long>();
    private final Set<String> smsSentTo = new HashSet<String>();
    private final String deviceId = UUID.randomUUID().toString();
    private Account current;
    private String accessToken;
    private long nextOpenId = 10000L;

    c(Context context) {
    }

    private static final class Account implements AuthInfo {
        final long openId;
        String nickname;
        String mobile;
        String domain;
        AuthStatus status = AuthStatus.OFFLINE;

        Account(long openId) {
            this.openId = openId;
        }

        @Override
        public AuthStatus getStatus() {
            return status;
        }

        @Override
        public long getOpenId() {
            return openId;
        }

        @Override
        public String getNickname() {
            return nickname;
        }

        @Override
        public String getMobile() {
            return mobile;
        }

        @Override
        public String getDomain() {
            return domain;
        }
    }

    void login(LoginParam param, Callback<AuthInfo> callback) {
        callback.onException("unsupported", "no account in the sign-in parameters");
    }

    void a(ALoginParam param, Callback<AuthInfo> callback) {
        callback.onException("unsupported", "no account in the sign-in parameters");
    }

    void a(TokenParam param, Callback<AuthInfo> callback) {
        callback.onException("unsupported", "no account in the sign-in parameters");
    }

    /** Password sign-in, or register when asked to. */
    void a(AuthParam param, boolean register, Callback<AuthInfo> callback) {
        if (param == null || param.openId == null) {
            callback.onException("param", "no open id");
            return;
        }
        Account account;
        synchronized (this) {
            account = accounts.get(param.openId);
            if (register && account != null) {
                account = null;
            } else {
                if (account == null) {
                    account = new Account(param.openId);
                    accounts.put(param.openId, account);
                }
                if (!TextUtils.isEmpty(param.nickname)) {
                    account.nickname = param.nickname;
                }
                account.domain = param.domain;
                signIn(account);
            }
        }
        if (account == null) {
            callback.onException("exists", "open id already registered");
        } else {
            callback.onSuccess(account);
        }
    }

    void sendLoginSms(SmsParam param, Callback<Void> callback) {
        if (param == null || TextUtils.isEmpty(param.mobile)) {
            callback.onException("param", "no mobile");
            return;
        }
        synchronized (this) {
            smsSentTo.add(param.mobile);
        }
        callback.onSuccess(null);
    }

    void loginBySms(SmsParam param, Callback<AuthInfo> callback) {
        Account account = null;
        synchronized (this) {
            if (param != null && !TextUtils.isEmpty(param.code) && smsSentTo.remove(param.mobile)) {
                Long openId = openIdsByMobile.get(param.mobile);
                if (openId == null) {
                    openId = nextOpenId++;
                    openIdsByMobile.put(param.mobile, openId);
                    Account created = new Account(openId);
                    created.mobile = param.mobile;
                    created.domain = param.domain;
                    accounts.put(openId, created);
                }
                account = accounts.get(openId);
                signIn(account);
            }
        }
        if (account == null) {
            callback.onException("code", "no code was sent to this mobile");
        } else {
            callback.onSuccess(account);
        }
    }

    synchronized void autoLogin(long openId) {
        Account account = accounts.get(openId);
        if (account == null) {
            account = new Account(openId);
            accounts.put(openId, account);
        }
        signIn(account);
    }

    synchronized void logout() {
        if (current != null) {
            current.status = AuthInfo.AuthStatus.OFFLINE;
        }
        accessToken = null;
    }

    synchronized boolean isLogin() {
        return current != null && current.status == AuthInfo.AuthStatus.ONLINE;
    }

    /** The latest AuthInfo, null before any sign-in. */
    synchronized AuthInfo b() {
        return current;
    }

    String getDeviceId() {
        return deviceId;
    }

    /** The access token of the signed-in account, null when signed out. */
    synchronized String c() {
        return accessToken;
    }

    void subscribe(String token) {
    }

    synchronized void refreshToken() {
        if (isLogin()) {
            accessToken = UUID.randomUUID().toString();
        }
    }

    synchronized void setNickname(String nickname) {
        if (current != null) {
            current.nickname = nickname;
        }
    }

    /** Kick-out of another device: allowed for the signed-in account with a code. */
    void a(int type, String authCode, Callback<Void> callback) {
        if (isLogin() && !TextUtils.isEmpty(authCode)) {
            callback.onSuccess(null);
        } else {
            callback.onException("auth", "not signed in or no code");
        }
    }

    private void signIn(Account account) {
        account.status = AuthInfo.AuthStatus.ONLINE;
        current = account;
        accessToken = UUID.randomUUID().toString();
    }
}
