/*
 * Stores login session data in a StorageHelper store named "login", at version 1, in security
 * mode. User, certificate, token and umid objects are kept as fastjson strings under fixed keys.
 * getData turns them back into objects and gives null when an entry is missing or unreadable. The
 * server time offset and the last login name are stored as plain strings. When the store is
 * created, onCreate moves data from the older storage readers into these keys and then clears the
 * old entries.
 */
package com.obravex.alilang.login.session.db;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.obravex.alilang.login.session.CertInfo;
import com.obravex.alilang.login.session.TokenInfo;
import com.obravex.alilang.login.session.UmidInfo;
import com.obravex.alilang.login.session.UserInfo;
import com.obravex.alilang.login.storage.Storage;
import com.obravex.alilang.login.storage.StorageHelper;

public class SessionStorageHelper extends StorageHelper {
    private static final int VERSION = 1;

    private static final String KEY_USER_INFO = "storage_key_user_info";
    private static final String KEY_CERT_INFO = "storage_key_cert_info";
    private static final String KEY_TOKEN_INFO = "storage_key_token_info";
    private static final String KEY_UMID = "storage_key_umid";
    private static final String KEY_SERVER_TIME_OFFSET = "storage_server_time_offset";
    private static final String KEY_LAST_LOGIN_NAME = "storage_key_last_login_name";

    public SessionStorageHelper(Context context) {
        super(context, "login", VERSION, StorageHelper.MODE_SECURITY);
    }

    /**
     * Removes the user, certificate and token entries; the umid, time offset and last login name
     * stay.
     */
    public void clearSessionInfo(){
        Storage storage = getStorage();
        storage.remove(KEY_USER_INFO);
        storage.remove(KEY_CERT_INFO);
        storage.remove(KEY_TOKEN_INFO);
    }

    /**
     * Keeps the certificate entry, unlike clearSessionInfo, and drops only the user and token
     * entries.
     */
    public void clearTokenInfo() {
        Storage storage = getStorage();
        storage.remove(KEY_USER_INFO);
        storage.remove(KEY_TOKEN_INFO);
    }

    @Nullable
    public UserInfo getUserInfo(){
        return getData(KEY_USER_INFO,UserInfo.class);
    }

    @Nullable
    public CertInfo getCertInfo(){
        return getData(KEY_CERT_INFO,CertInfo.class);
    }

    /**
     * A missing, empty or non-numeric value gives 0. For example, a stored "-1500" returns -1500,
     * and "abc" returns 0.
     */
    public long getServerTimeOffset(){
        String timeOffsetStr =  getStorage().getString(KEY_SERVER_TIME_OFFSET,null);
        if (TextUtils.isEmpty(timeOffsetStr)){
            return 0;
        }else {
            try {
                return Long.parseLong(timeOffsetStr);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    @Nullable
    public TokenInfo getTokenInfo(){
        return getData(KEY_TOKEN_INFO,TokenInfo.class);
    }

    public UmidInfo getUmid(){
        return getData(KEY_UMID,UmidInfo.class);
    }

    private void saveServerTimeOffset(String offset){
        getStorage().putString(KEY_SERVER_TIME_OFFSET,offset);
    }

    public void saveUserInfo(UserInfo info){
        saveData(KEY_USER_INFO,info);
    }

    public void saveUmid(UmidInfo info){
        saveData(KEY_UMID, info);
    }

    /**
     * Stores the offset as decimal text, so 1500 becomes "1500", which getServerTimeOffset parses
     * back.
     */
    public void saveServerTimeOffset(long serverTimeOffset){
        saveServerTimeOffset(String.valueOf(serverTimeOffset));
    }

    public void saveTokenInfo(TokenInfo tokenInfo){
        saveData(KEY_TOKEN_INFO,tokenInfo);
    }

    public void saveCertInfo(CertInfo certInfo){
        saveData(KEY_CERT_INFO,certInfo);
    }

    @Override
    protected void onCreate(Storage storage){
        // Saves the token and user first. A certificate is built only when the user has a
        // non-empty userId, and an umid record only when a certificate was built. The offset is
        // then copied and the four old entries are cleared.
        DataUpdater updater = new DataUpdater(mContext);
        if (updater.hasOldData()){
            TokenInfo tokenInfo = updater.getTokenInfo();
            saveTokenInfo(tokenInfo);

            UserInfo info = updater.getUserInfo();
            saveUserInfo(info);

            CertInfo cert = null;
            if(!TextUtils.isEmpty(info.userId)){
                cert = getOldCertInfo(updater,info);
                saveCertInfo(cert);
            }

            if(cert != null){
                // The record is saved even if the umid lookup gives null, because saveData skips
                // only a null object, not a null field.
                UmidInfo umidInfo = new UmidInfo();
                umidInfo.umid = getOldUmid(cert.password,cert.content);
                saveUmid(umidInfo);
            }

            saveServerTimeOffset(updater.getServerTimeOffset());
            updater.clearUserInfo();
            updater.clearTokenInfo();
            updater.clearCertPassword();
            updater.clearServerTimeOffset();
        }
    }

    @Override
    protected void onUpgrade(Storage storage, int oldVersion, int newVersion){
    }

    @Override
    protected void onDowngrade(Storage storage, int oldVersion, int newVersion){
    }

    @Nullable
    private String getOldUmid(String password, String content) {
        OldUmidReader umidReader = new OldUmidReader(mContext);
        String umid = umidReader.readUmid();
        if (TextUtils.isEmpty(umid) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(password)){
            umid = umidReader.getUmidFromCert(password,content);
        }
        return umid;
    }

    @NonNull
    private CertInfo getOldCertInfo(DataUpdater oldDataUpdater, UserInfo info) {
        CertInfo certInfo = new CertInfo();
        certInfo.password = oldDataUpdater.getCertPassword();
        CertContentReader certContentReader = new CertContentReader(mContext);
        certInfo.content = certContentReader.getCertContent(info.userId);
        return certInfo;
    }

    @Nullable
    private <T> T getData(String key, Class<T> type){
        String json = getStorage().getString(key, null);
        if(json != null){
            try{
                return JSON.parseObject(json, type);
            }catch (JSONException e){
                // unreadable data is treated as absent
            }
        }

        return null;
    }

    /**
     * Null data is skipped, so saving null leaves any earlier value in place; entries are removed
     * only by the clear methods.
     */
    private <T> void saveData(String key, T data){
        if(data != null){
            getStorage().putString(key, JSON.toJSONString(data));
        }
    }

    public void saveLastLoginName(String lastLoginName){
        getStorage().putString(KEY_LAST_LOGIN_NAME,lastLoginName);
    }

    public String getLastLoginName(){
        // Gives an empty string rather than null when no name was saved.
        return getStorage().getString(KEY_LAST_LOGIN_NAME, "");
    }
}
