/*
 * Keeps the current login state in memory (tokens, certificate, user, umid and the server clock
 * offset), backed by a SessionStorageHelper. init() loads every part from storage and must run
 * before the getters return stored data. Some writes persist at once (saveTokenInfo,
 * setServerTimeOffset, clear, clearToken), while setTokenInfo, setCertInfo and setLoginInfo only
 * change memory until save() is called. Listeners are told about certificate changes only,
 * including when clear() drops the certificate.
 */
package com.obravex.alilang.login.session;

import android.content.Context;

import com.obravex.alilang.login.session.db.SessionStorageHelper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    private final SessionStorageHelper mStorageHelper;
    private TokenInfo mTokenInfo;
    private CertInfo mCertInfo;
    private UserInfo mUserInfo;
    private UmidInfo mUmidInfo;
    /**
     * 服务器与手机在的时间差,根据该时间差可以推算出服务器时间
     */
    private long mServerTimeOffset;

    private final List<OnChangeListener> mListeners = new ArrayList<>();

    public Session(Context context) {
        mStorageHelper = new SessionStorageHelper(context);
    }

    /**
     * Every caller is synchronized, so listeners run on the caller's thread with the session lock
     * held; they receive null when the session was cleared.
     */
    private void notifyCertInfoChange() {
        for (OnChangeListener listener : mListeners) {
            listener.onCertInfoChange(mCertInfo);
        }
    }

    public synchronized void addOnChangeListener(OnChangeListener listener) {
        mListeners.add(listener);
    }

    /**
     * An invalid or missing certificate wipes the whole session, not just the certificate, and
     * listeners receive null.
     */
    public synchronized void checkCertInfo() {
        if (!CertInfo.isValid(mCertInfo)) {
            clear();
        }
    }

    /**
     * 清空所有登录相关信息
     */
    public synchronized void clear() {
        // Umid info and the server time offset survive a clear.
        mCertInfo = null;
        mTokenInfo = null;
        mUserInfo = null;
        mStorageHelper.clearSessionInfo();
        notifyCertInfoChange();
    }

    /**
     * 清理tokenInfo和用户信息
     */
    public synchronized void clearToken() {
        // Unlike clear(), this keeps the certificate and does not notify listeners.
        mTokenInfo = null;
        mUserInfo = null;
        mStorageHelper.clearTokenInfo();
    }

    /**
     * 当前token令牌
     */
    public synchronized String getAccessToken() {
        return mTokenInfo != null ? mTokenInfo.accessToken : null;
    }

    /**
     * 证书的副本，可能为null
     */
    public synchronized CertInfo getCertInfo() {
        // A copy, so callers editing the returned fields leave the session's certificate
        // unchanged.
        return mCertInfo == null ? null : mCertInfo.clone();
    }

    /**
     * 获取员工id，可能为null
     */
    public synchronized String getEmpId() {
        return mUserInfo != null ? mUserInfo.empId : null;
    }

    /**
     * 获取上次登录的用户名称
     */
    public String getLastLoginName() {
        // Not synchronized: the last login name is read straight from storage and never cached in
        // this object.
        return mStorageHelper.getLastLoginName();
    }

    /**
     * 获取姓名，可能为null
     */
    public synchronized String getLastName() {
        return mUserInfo != null ? mUserInfo.lastName : null;
    }

    /**
     * 获取昵称，可能为null
     */
    public synchronized String getNickName() {
        return mUserInfo != null ? mUserInfo.nickName : null;
    }

    /**
     * 刷新令牌的token
     */
    public synchronized String getRefreshToken() {
        return mTokenInfo != null ? mTokenInfo.refreshToken : null;
    }

    /**
     * 安全token，可能为null
     */
    public synchronized String getSecurityToken() {
        return mUmidInfo != null ? mUmidInfo.securityToken : null;
    }

    /**
     * 服务器与手机在的时间差,根据该时间差可以推算出服务器时间
     */
    public synchronized long getServerTimeOffset() {
        return mServerTimeOffset;
    }

    /**
     * umid，可能为null
     */
    public synchronized String getUmid() {
        return this.mUmidInfo != null ? mUmidInfo.umid : null;
    }

    /**
     * 获取用户id，可能为null
     */
    public synchronized String getUserId() {
        return mUserInfo != null ? mUserInfo.userId : null;
    }

    /**
     * 用户信息是否有数据
     */
    public synchronized boolean hasUserInfo() {
        return mUserInfo != null;
    }

    /**
     * 从存储中加载会话信息
     */
    public synchronized void init() {
        mUserInfo = mStorageHelper.getUserInfo();
        mTokenInfo = mStorageHelper.getTokenInfo();
        mCertInfo = mStorageHelper.getCertInfo();
        mUmidInfo = mStorageHelper.getUmid();
        mServerTimeOffset = mStorageHelper.getServerTimeOffset();
    }

    public synchronized boolean isMainland() {
        // With no user info loaded the user counts as mainland.
        return mUserInfo == null || mUserInfo.isMainland;
    }

    /**
     * token是否有效
     */
    public synchronized boolean isTokenValid() {
        return TokenInfo.isValid(mTokenInfo);
    }

    /**
     * token和证书是否有效，代表用户已登录
     */
    public synchronized boolean isValid() {
        // Both tokens and both certificate fields must be non-empty.
        return TokenInfo.isValid(mTokenInfo) && CertInfo.isValid(mCertInfo);
    }

    public synchronized void removeOnChangeListerer(OnChangeListener listener) {
        mListeners.remove(listener);
    }

    public synchronized void save() {
        // Persists whatever is in memory, passing null for any part that is not set.
        mStorageHelper.saveTokenInfo(mTokenInfo);
        mStorageHelper.saveCertInfo(mCertInfo);
        mStorageHelper.saveUserInfo(mUserInfo);
        mStorageHelper.saveUmid(mUmidInfo);
    }

    public synchronized void saveTokenInfo(TokenInfo tokenInfo) {
        mTokenInfo = tokenInfo;
        mStorageHelper.saveTokenInfo(tokenInfo);
    }

    /**
     * Memory only; call save() to persist the certificate. Listeners are notified even when the
     * value is unchanged.
     */
    public synchronized void setCertInfo(CertInfo certInfo) {
        mCertInfo = certInfo;
        notifyCertInfoChange();
    }

    public void setLastLoginName(String s) {
        mStorageHelper.saveLastLoginName(s);
    }

    /**
     * Memory only until save(); passing null removes the user, which makes isMainland() report
     * true.
     */
    public synchronized void setLoginInfo(UserInfo userInfo, UmidInfo umidInfo) {
        mUserInfo = userInfo;
        mUmidInfo = umidInfo;
    }

    /**
     * 设置服务器与手机在的时间差,根据该时间差可以推算出服务器时间
     *
     * @param offset 时间差
     */
    public synchronized void setServerTimeOffset(long offset) {
        mServerTimeOffset = offset;
        mStorageHelper.saveServerTimeOffset(offset);
    }

    /**
     * Unlike saveTokenInfo, this does not write to storage.
     */
    public synchronized void setTokenInfo(TokenInfo mTokenInfo) {
        this.mTokenInfo = mTokenInfo;
    }

    public interface OnChangeListener {

        void onCertInfoChange(CertInfo certInfo);
    }
}
