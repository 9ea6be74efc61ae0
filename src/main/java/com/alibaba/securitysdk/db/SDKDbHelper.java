/*
 * Persists the SDK's login, token, device and locus settings through Security Guard's dynamic data
 * store, and keeps the user's PKCS12 certificate as an encrypted file. It is a lazily created
 * singleton, and init must run first, because it binds the stores and sets the certificate
 * directory that getCertFileName uses. Every value passes through putSecurityValue and
 * getSecurityValue, which write the DDp form and move any entry left in the plain store into it on
 * first read. Certificate bytes are encrypted on save and decrypted into memory on read. Fixed
 * values such as salts and keys come from the static data store.
 */
package com.alibaba.securitysdk.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.alibaba.securitysdk.activity.SDKAuthActivity;
import com.alibaba.securitysdk.ssl.SDKSSLContextHandler;
import com.alibaba.securitysdk.util.SDKConsts;
import com.alibaba.securitysdk.util.SDKEnviroment;
import com.alibaba.securitysdk.util.StringUtils;
import com.alibaba.securitysdk.util.UmidStorageUtil;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;
import com.taobao.dp.DeviceSecuritySDK;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.dynamicdatastore.IDynamicDataStoreComponent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * SDKDbHelper
 */
public class SDKDbHelper {
    /**
     * Sole instance, created by the first getInstance call.
     */
    private static SDKDbHelper mSDKDbHelper;

    // 当前登录用户的userid
    private static final String USER_ID = "SDK_USER_ID";
    // 授权码
    private static final String AUTH_CODE = "SDK_AUTH_CODE";
    // 用户登录最近一次第二次鉴权的时间
    private static final String LAST_SECAUTH_TIME = "LAST_SECAUTH_TIME";
    // 第二次鉴权时的accessToken
    private static final String ACCESS_TOKEN = "SDK_ACCESS_TOKEN";
    // 第二次鉴权时的refreshToken
    private static final String REFRESH_TOKEN = "SDK_REFRESH_TOKEN";
    // 当前用户的工号
    private static final String EMPLOYEEID = "SDK_EMPLOYEEID";
    // 记录空间的而密码
    private static final String LOCUS_PASSWORD = "SDK_LOCUS_PASSWORD";
    // 获取设备id
    private static final String DEVICE_ID = "SDK_DEVICE_ID";
    // 记录空间的错误次数
    private static final String LOCUS_ERROR_NUM = "SDK_LOCUS_ERROR_NUM";
    // 是否需要输入密码
    private static final String LOCUS_NEED = "SDK_LOCUS_NEED";
    // 是否需要屏蔽掉记录空间
    private static final String NEED_HIDE_LOCUS = "NEED_HIDE_LOCUS";
    // p12证书的密码
    private static final String P12_PASSWORD = "SDK_P12_PASSWORD";
    // 当前用户是否刚刚过了第二次鉴权
    private static final String IS_GOING_SECONDAUTH = "SDK_IS_GOING_SECONDAUTH";
    // devices Authorized
    private static final String DEVICE_AUTHORIZED = "SDK_DEVICE_AUTHORIZED";
    // timediff
    private static final String SERVER_DIFF_TIME = "SDK_SERVER_DIFF_TIME";
    // 当前用户姓名
    private static final String LAST_NAME = "SDK_LAST_NAME";
    // 是否海外
    private static final String IS_OVERSEAS = "SDK_IS_OVERSEAS";
    // true=归属本人，false=归属他人
    private static final String IS_OWNER_SELF = "SDK_IS_OWNER_SELF";
    // fliter auth type
    private static final String FILTER_AUTH = "SDK_FILTER_AUTH";
    // the way the user last set up to prove it is them (SDKAuthActivity.AuthType)
    private static final String AUTH_TYPE = "SDK_AUTH_TYPE";
    // 上次移动认证的时间
    private static final String LAST_LOCUS_LOGINTIME = "SDK_LAST_LOCUS_LOGINTIME";
    // 当前登录的pb账号的个数
    private static final String PB_ACCOUNT_COUNT = "SDK_PB_ACCOUNT_COUNT";
    // 当前登录的pb账号的accountid
    private static final String CURRENT_PB_ACCOUNT = "SDK_CURRENT_PB_ACCOUNT";
    // Md5Salt
    private static final String Md5Salt = "Md5Salt";
    // AlilangMd5Salt
    private static final String AlilangMd5Salt = "AlilangMd5Salt";
    // PartnerId
    private static final String PartnerId = "PartnerId";
    // APPCode
    private static final String APPCode = "APPCode";
    // BlowFishKey
    private static final String BlowFishKey = "BlowFishKey";

    /**
     * Key holding the millisecond time at which passSecondAuth last stored the tokens.
     */
    private static final String TOKEN_SAVETIME = "TOKEN_SAVETIME";
    /**
     * Set by init; all store and file operations depend on it.
     */
    private ContextWrapper mContextWrapper;
    private SecurityGuardManager mSgManager;
    /**
     * Dynamic store that holds both legacy plain entries (getString) and current DDp entries
     * (getStringDDp) under the same key names.
     */
    private IDynamicDataStoreComponent mDdsComp;
    /**
     * Static store for fixed values; stays null if init could not obtain it.
     */
    private IStaticDataStoreComponent mSDSComp;

    // 读取静态数据时使用的授权码
    public static String YW_AUTH_CODE = "sdk_release";

    private SDKDbHelper() {
    }

    /**
     * Creates the shared instance on first use; the instance cannot be used until init has been
     * called on it.
     */
    public static SDKDbHelper getInstance() {
        if (mSDKDbHelper == null) {
            mSDKDbHelper = new SDKDbHelper();
        }
        return mSDKDbHelper;
    }

    /**
     * Binds the dynamic and static stores and the certificate directory. Returns whether the
     * dynamic store was obtained, since every stored value depends on it; a failure to get the
     * static store is only logged and does not change the result.
     */
    public boolean init(ContextWrapper context) {
        mContextWrapper = context;
        mSgManager = SecurityGuardManager.getInstance(mContextWrapper);
        mDdsComp = mSgManager.getDynamicDataStoreComp();
        try {
            // The static store comes from the SecurityGuardManager class in the open package, not
            // from the one used for the dynamic store.
            mSDSComp = com.alibaba.wireless.security.open.SecurityGuardManager
                            .getInstance(mContextWrapper)
                            .getStaticDataStoreComp();
        } catch (SecException e) {
            e.printStackTrace();
        }
        // getCertFileName builds every certificate path from this directory, so the certificate
        // methods need init to have run first.
        SDKConsts.strCertFilePath = mContextWrapper.getFilesDir().getAbsolutePath();
        boolean result = (mDdsComp != null);
        if (result) {
            // The certificate migration runs only once the dynamic store is known to exist,
            // because bakData reads from it.
            bakData();
        }
        return result;
    }

    public SecurityGuardManager getSecurityGuardManager() {
        return mSgManager;
    }

    // 旧方式加密的p12证书重新加密存储
    private void bakData() {
        // A non-empty ACCESS_TOKEN in the plain store marks data that has not been migrated yet.
        // Once getSecurityValue or putSecurityValue handles that key, the plain entry is removed
        // and this method returns here on later starts.
        String ckey = ACCESS_TOKEN;
        String value1 = mDdsComp.getString(ckey);
        if (!StringUtils.isNotEmpty(value1)) {
            return;
        }

        FileInputStream fis = null;
        try {
            String filePath = getCertFileName();
            File file = new File(filePath);
            if (file.exists()) {
                fis = new FileInputStream(file);
                byte[] bytes = new byte[(int) file.length()];
                fis.read(bytes);
                fis.close();
                fis = null;
                // The file bytes are Base64-encoded because the decrypt call takes a string. The
                // old-format dynamicDecrypt result is passed to saveP12File, which re-encrypts it
                // in DDp form and overwrites the same file.
                String cert = Base64.encodeToString(bytes, Base64.DEFAULT);
                String bak_value = mSgManager.getDynamicDataEncryptComp().dynamicDecrypt(cert);
                saveP12File(bak_value);
            }
        } catch (Exception e) {
            // Any failure leaves the old file in place and is only logged.
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Moves one key from the plain store into the DDp store; putSecurityValue then deletes the
     * plain copy.
     */
    private void bakString(String key) {
        String bak_value = mDdsComp.getString(key);
        putSecurityValue(key, bak_value);
    }

    /**
     * Writes the DDp entry, then removes any plain entry with the same key, so a later
     * getSecurityValue does not migrate an older plain value over the new one. Returns the store's
     * result code.
     */
    public int putSecurityValue(String key, String value) {
        int result = mDdsComp.putStringDDp(key, value);
        mDdsComp.removeString(key);
        return result;
    }

    public String getSecurityValue(String key) {
        // A non-empty plain entry is migrated before the read, so this method returns the DDp
        // value.
        String oldValue = mDdsComp.getString(key);
        if (StringUtils.isNotEmpty(oldValue)) {
            bakString(key);
        }

        String value = mDdsComp.getStringDDp(key);
        return value;
    }

    /**
     * Clears both the plain and the DDp entry, so no copy is left for getSecurityValue to migrate
     * back.
     */
    public void removeSecurityValue(String key) {
        mDdsComp.removeString(key);
        mDdsComp.removeStringDDp(key);
    }

    /**
     * Returns the DeviceSecuritySDK token when it is usable; otherwise it returns the stored
     * DEVICE_ID, or creates one from A_ plus getDeviceIMeiID. Whichever value is returned is saved
     * under DEVICE_ID.
     */
    public String getSecurityToken() {
        String umidToken = DeviceSecuritySDK.getInstance(mContextWrapper).getSecurityToken();
        // An empty token, or one equal to the fixed string of zeros, is treated as unavailable.
        if (StringUtils.isEmpty(umidToken) || "000000000000000000000000".equals(umidToken)) {
            String a_deviceId = getSecurityValue(DEVICE_ID);
            if (StringUtils.isEmpty(a_deviceId)) {
                // Example: a device id of 356938035643809 becomes A_356938035643809, and it is
                // saved so later calls return the same value.
                a_deviceId = "A_" + getDeviceIMeiID();
                putDeviceID(a_deviceId);
            }
            return a_deviceId;
        } else {
            putDeviceID(umidToken);
            return umidToken;
        }
    }

    /**
     * Prefers the umid kept by UmidStorageUtil and falls back to the one in the user's
     * certificate; both may be absent, giving null.
     */
    public String getUmid() {
        String umid = UmidStorageUtil.readUmid(mContextWrapper);
        if (StringUtils.isEmpty(umid)) {
            umid = getCertUmid();
        }
        return umid;
    }

    /**
     * Writes only through UmidStorageUtil; the certificate is not touched.
     */
    public boolean setUmid(String umidToken) {
        return UmidStorageUtil.writeUmid(mContextWrapper, umidToken);
    }

    /**
     * Reads the umid from the subject of the first key entry's certificate in the user's PKCS12
     * file. Returns null when the file is missing, cannot be loaded with the stored password, or
     * holds no key entry.
     */
    public String getCertUmid() {
        String umid = null;
        try {
            InputStream is = getP12File();
            if (is != null) {
                String pwd = getP12Password();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(is, pwd.toCharArray());
                is.close();
                Enumeration<String> enumas = ks.aliases();
                String keyAlias = null;
                // 取第一个私钥条目的证书
                while (enumas.hasMoreElements()) {
                    keyAlias = enumas.nextElement();
                    if (ks.isKeyEntry(keyAlias)) {
                        X509Certificate cer = (X509Certificate) ks.getCertificate(keyAlias);
                        String fullID = cer.getSubjectDN().getName();
                        // The subject name is split on '|' and field 1 is taken; for a subject
                        // A|B|C the umid is B. A subject without '|' makes the index fail, and the
                        // catch then returns null.
                        String id = fullID.split("\\|")[1];
                        umid = id;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return umid;
    }

    // 取IMEI
    public String getDeviceIMeiID() {
        TelephonyManager telephonyManager =
                        (TelephonyManager)
                                        mContextWrapper.getSystemService(Context.TELEPHONY_SERVICE);

        // A null id, or one of 10 characters or fewer, selects the Build-based id instead.
        if (telephonyManager != null
                        && telephonyManager.getDeviceId() != null
                        && telephonyManager.getDeviceId().length() > 10) {
            return telephonyManager.getDeviceId();
        } else {

            // Each Build field adds the last digit of its length; with a BOARD of length 7, the id
            // starts 357. Thirteen fields after the 35 prefix give 15 digits.
            String m_szDevIDShort = "35" + Build.BOARD.length() % 10;

            m_szDevIDShort += Build.BRAND.length() % 10;

            m_szDevIDShort += Build.CPU_ABI.length() % 10;

            m_szDevIDShort += Build.DEVICE.length() % 10;

            m_szDevIDShort += Build.DISPLAY.length() % 10;

            m_szDevIDShort += Build.HOST.length() % 10;

            m_szDevIDShort += Build.ID.length() % 10;

            m_szDevIDShort += Build.MANUFACTURER.length() % 10;

            m_szDevIDShort += Build.MODEL.length() % 10;

            m_szDevIDShort += Build.PRODUCT.length() % 10;

            m_szDevIDShort += Build.TAGS.length() % 10;

            m_szDevIDShort += Build.TYPE.length() % 10;

            m_szDevIDShort += Build.USER.length() % 10;

            // 15 digits
            return m_szDevIDShort;
        }
    }

    // 存储设备ID
    public void putDeviceID(String s) {
        // Stored through putSecurityValue, so getSecurityToken finds it on later calls.
        putSecurityValue(DEVICE_ID, s);
    }

    // get employeeID
    public String getEmpId() {
        return getSecurityValue(EMPLOYEEID);
    }

    // get authCode
    public String getAuthCode() {
        return getSecurityValue(AUTH_CODE);
    }

    // get userId
    public String getUserId() {
        return getSecurityValue(USER_ID);
    }

    // save userId
    public void saveUserId(String userId) {
        putSecurityValue(USER_ID, userId);
    }

    // save p12 cert password
    public void saveP12Password(String p12Password) {
        putSecurityValue(P12_PASSWORD, p12Password);
    }

    // get p12 cert password
    public String getP12Password() {
        return getSecurityValue(P12_PASSWORD);
    }

    // save is going with second auth
    public void saveGoingSecondAuth(String isGoingSecondAuth) {
        putSecurityValue(IS_GOING_SECONDAUTH, isGoingSecondAuth);
    }

    // get is going with second auth
    public String getGoingSecondAuth() {
        return getSecurityValue(IS_GOING_SECONDAUTH);
    }

    // save server timediff
    public void saveServerDiffTime(String timeDiff) {
        putSecurityValue(SERVER_DIFF_TIME, timeDiff);
    }

    // get server timediff
    public String getServerDiffTime() {
        return getSecurityValue(SERVER_DIFF_TIME);
    }

    // set is self
    public void setIsOwnerSelf(String isSelf) {
        putSecurityValue(IS_OWNER_SELF, isSelf);
    }

    // get is self
    public boolean isOwnerSelf() {
        // Only the exact string true counts; an absent value or any other value gives false. The
        // same rule applies to the other boolean getters here.
        return "true".equals(getSecurityValue(IS_OWNER_SELF));
    }

    // set region
    public void setIsOverSeas(boolean isOverSeas) {
        // Booleans are stored as the strings true and false, which matches the equals checks in
        // the getters.
        putSecurityValue(IS_OVERSEAS, isOverSeas ? "true" : "false");
    }

    // is overseas
    public boolean getIsOverSeas() {
        return "true".equals(getSecurityValue(IS_OVERSEAS));
    }

    // save locus password
    public void saveFocusPassword(String focusPassword) {
        putSecurityValue(LOCUS_PASSWORD, focusPassword);
    }

    // get locus password
    public String getFocusPassword() {
        return getSecurityValue(LOCUS_PASSWORD);
    }

    // set locus error times
    public void setLocusErrorNum(int errorNumber) {
        putSecurityValue(LOCUS_ERROR_NUM, String.valueOf(errorNumber));
    }

    // is need locus password
    public String getIsNeedLocusPwd() {
        // An absent or empty value defaults to "true", so the locus password counts as required
        // until setIsNeedLocusPwd(false) has been stored.
        String value = getSecurityValue(LOCUS_NEED);
        if (StringUtils.isEmpty(value)) {
            return "true";
        }
        return value;
    }

    // set is need locus password
    public void setIsNeedLocusPwd(boolean need) {
        putSecurityValue(LOCUS_NEED, need ? "true" : "false");
    }

    // set whether hide locus
    public void setHideLocus(boolean needHide) {
        putSecurityValue(NEED_HIDE_LOCUS, needHide ? "true" : "false");
    }

    // whether hide locus
    public boolean isHideLocus() {
        return "true".equals(getSecurityValue(NEED_HIDE_LOCUS));
    }

    // get locus error times
    public int getLocusErrorNum() {
        // A blank value means 0 errors; a non-numeric stored value makes Integer.valueOf throw
        // NumberFormatException.
        String errorNum = getSecurityValue(LOCUS_ERROR_NUM);
        if (!StringUtils.isBlank(errorNum)) {
            return Integer.valueOf(errorNum);
        }
        return 0;
    }

    // save user login info
    public void saveUserLoginInfo(
                    String userId, String userEmpId, String authCode, String name) {
        // USER_ID also names the certificate file, so saving a different user here changes the
        // path that getCertFileName returns.
        putSecurityValue(USER_ID, userId);
        putSecurityValue(EMPLOYEEID, userEmpId);
        putSecurityValue(AUTH_CODE, authCode);
        putSecurityValue(LAST_NAME, name);
    }

    // save user passed second auth info
    public void passSecondAuth(String accessToken, String refreshToken) {
        // Storing the tokens also marks the device as authorized and records the save time that
        // getTokenSaveTime reads.
        putSecurityValue(ACCESS_TOKEN, accessToken);
        putSecurityValue(REFRESH_TOKEN, refreshToken);
        putSecurityValue(DEVICE_AUTHORIZED, "true");
        putSecurityValue(TOKEN_SAVETIME, String.valueOf(System.currentTimeMillis()));
    }

    // get accessToken
    public String getAccessToken() {
        return getSecurityValue(ACCESS_TOKEN);
    }

    // get refreshToken
    public String getRefreshToken() {
        return getSecurityValue(REFRESH_TOKEN);
    }

    // get tokensavetime
    public long getTokenSaveTime() {
        String time = getSecurityValue(TOKEN_SAVETIME);
        // A missing time gives 0 rather than an exception.
        if (StringUtils.isEmpty(time)) {
            return 0;
        }
        return Long.valueOf(time);
    }

    public long getLastLocusLoginTime() {
        String lastLocusTime = getSecurityValue(LAST_LOCUS_LOGINTIME);
        // Unlike the other time getters, a missing value returns the current time, so any elapsed
        // time measured from it starts near zero.
        if (!StringUtils.isBlank(lastLocusTime)) {
            return Long.valueOf(lastLocusTime);
        }
        return System.currentTimeMillis();
    }

    // get last name
    public String getLastName() {
        return getSecurityValue(LAST_NAME);
    }

    // get is device authorize
    public boolean isDeviceAuthorized() {
        return "true".equals(getSecurityValue(DEVICE_AUTHORIZED));
    }

    // set the last login locus time
    @SuppressLint("SimpleDateFormat")
    public void setLastLocusLoginTime() {

        putSecurityValue(LAST_LOCUS_LOGINTIME, String.valueOf(System.currentTimeMillis()));
    }

    // set the last second auth time
    public void setLastAuthSecTime() {
        putSecurityValue(LAST_SECAUTH_TIME, String.valueOf(System.currentTimeMillis()));
    }

    // get the last second auth time
    public long getLastAuthSecTime() {
        String lastLocusTime = getSecurityValue(LAST_SECAUTH_TIME);
        // A missing time gives 0.
        if (StringUtils.isEmpty(lastLocusTime)) {
            return 0;
        }
        return Long.valueOf(lastLocusTime);
    }

    // get filter type
    public String getFilterType() {
        return getSecurityValue(FILTER_AUTH);
    }

    public void saveAuthType(SDKAuthActivity.AuthType authType) {
        // Stores the enum constant's name; no method in this class reads AUTH_TYPE back.
        putSecurityValue(AUTH_TYPE, authType.name());
    }

    // set filter type
    public void setFilterType(SDKEnviroment.FilterType filterType) {
        putSecurityValue(FILTER_AUTH, filterType.name());
    }

    // get the count of pb account
    public int getPBAccountCount() {
        String count = getSecurityValue(PB_ACCOUNT_COUNT);
        // A missing count gives 0; a non-numeric value makes parseInt throw NumberFormatException.
        if (StringUtils.isEmpty(count)) {
            return 0;
        }
        return Integer.parseInt(count);
    }

    // set the count of pb account
    public void setPBAccountCount(int count) {
        putSecurityValue(PB_ACCOUNT_COUNT, String.valueOf(count));
    }

    public String getCurrentPBAccount() {
        return getSecurityValue(CURRENT_PB_ACCOUNT);
    }

    public void setCurrentPBAccount(String accountId) {
        putSecurityValue(CURRENT_PB_ACCOUNT, accountId);
    }

    // 安全存储p12证书
    public void saveP12File(String bak_value) throws IOException {
        // The certificate string is encrypted in DDp form; the Base64 text that comes back is
        // decoded into the raw bytes written to the file.
        String p12 = mSgManager.getDynamicDataEncryptComp().dynamicEncryptDDp(bak_value);
        byte[] b = com.alibaba.fastjson.util.Base64.decodeFast(p12);
        String certfileName = getCertFileName();
        File certfile = new File(certfileName);
        FileOutputStream fos = null;
        // The stream is opened before the try, so an open failure reaches the caller as an
        // IOException, with nothing to close.
        fos = new FileOutputStream(certfile);
        try {
            fos.write(b, 0, b.length);
        } finally {
            fos.close();
        }
        // Runs only after the write succeeded, since a write failure propagates past this line;
        // the SSL context is then rebuilt with the new file in place.
        SDKSSLContextHandler.recreateSSLContext();
    }

    // 读取p12证书
    public InputStream getP12File() {
        // Reverses saveP12File: the file bytes are Base64-encoded, decrypted with
        // dynamicDecryptDDp, then Base64-decoded into an in-memory stream. Returns null if the
        // file is missing or any step throws.
        InputStream is = null;
        FileInputStream fis = null;
        try {
            String filePath = getCertFileName();
            File file = new File(filePath);
            if (file.exists()) {
                fis = new FileInputStream(file);
                byte[] bytes = new byte[(int) file.length()];
                fis.read(bytes);
                fis.close();
                fis = null;
                String cert = Base64.encodeToString(bytes, Base64.DEFAULT);
                String bak_value = mSgManager.getDynamicDataEncryptComp().dynamicDecryptDDp(cert);
                byte[] b = com.alibaba.fastjson.util.Base64.decodeFast(bak_value);
                is = new ByteArrayInputStream(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return is;
    }

    /**
     * The path depends on the current USER_ID, for example dir/1234.p12; if getUserId returns
     * null, string concatenation produces null.p12.
     */
    public String getCertFileName() {
        String userId = getUserId();
        String filePath = SDKConsts.strCertFilePath + File.separator + userId + ".p12";
        return filePath;
    }

    // get BlowFishKey
    public String getBlowFishKey() {
        String tmp = null;
        try {
            // Static values are read by key name with YW_AUTH_CODE; a SecException is logged and
            // null is returned. The other static getters below follow the same pattern.
            tmp = mSDSComp.getExtraData(BlowFishKey, YW_AUTH_CODE);
        } catch (SecException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    // get Md5Salt
    public String getMd5Salt() {
        String tmp = null;
        try {
            tmp = mSDSComp.getExtraData(Md5Salt, YW_AUTH_CODE);
        } catch (SecException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    // get AlilangMd5Salt
    public String getAlilangMd5Salt() {
        String tmp = null;
        try {
            tmp = mSDSComp.getExtraData(AlilangMd5Salt, YW_AUTH_CODE);
        } catch (SecException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    // get PartnerId
    public String getPartnerId() {
        String tmp = null;
        try {
            tmp = mSDSComp.getExtraData(PartnerId, YW_AUTH_CODE);
        } catch (SecException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    public String getAPPCode() {
        String tmp = null;
        try {
            tmp = mSDSComp.getExtraData(APPCode, YW_AUTH_CODE);
        } catch (SecException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Clears session data. Unlike removeAllData, it keeps the certificate file and its password,
     * device authorization, the owner flag and the locus password.
     */
    public void removeData() {
        removeSecurityValue(USER_ID);
        removeSecurityValue(EMPLOYEEID);
        removeSecurityValue(LAST_LOCUS_LOGINTIME);
        removeSecurityValue(LOCUS_ERROR_NUM);
        removeSecurityValue(AUTH_CODE);
        removeSecurityValue(ACCESS_TOKEN);
        removeSecurityValue(REFRESH_TOKEN);
        removeSecurityValue(LAST_NAME);
        removeSecurityValue(LAST_SECAUTH_TIME);
        removeSecurityValue(IS_OVERSEAS);
        removeSecurityValue(PB_ACCOUNT_COUNT);
        removeSecurityValue(CURRENT_PB_ACCOUNT);
    }

    public void removeAllData() {
        // The certificate path is computed before USER_ID is removed, since afterwards
        // getCertFileName no longer points at this user's file.
        File certfile = new File(getCertFileName());
        removeSecurityValue(USER_ID);
        removeSecurityValue(EMPLOYEEID);
        removeSecurityValue(AUTH_CODE);
        removeSecurityValue(ACCESS_TOKEN);
        removeSecurityValue(REFRESH_TOKEN);
        removeSecurityValue(LAST_NAME);
        removeSecurityValue(IS_OWNER_SELF);
        removeSecurityValue(DEVICE_AUTHORIZED);
        removeSecurityValue(P12_PASSWORD);
        removeSecurityValue(LAST_LOCUS_LOGINTIME);
        removeSecurityValue(LAST_SECAUTH_TIME);
        removeSecurityValue(IS_OVERSEAS);
        removeSecurityValue(LOCUS_ERROR_NUM);
        removeSecurityValue(LOCUS_PASSWORD);
        removeSecurityValue(PB_ACCOUNT_COUNT);
        removeSecurityValue(CURRENT_PB_ACCOUNT);
        // The file is deleted last. Neither removal method clears DEVICE_ID, LOCUS_NEED,
        // NEED_HIDE_LOCUS, FILTER_AUTH, AUTH_TYPE, IS_GOING_SECONDAUTH, SERVER_DIFF_TIME or
        // TOKEN_SAVETIME.
        if (certfile.exists()) {
            certfile.delete();
        }
    }
}
