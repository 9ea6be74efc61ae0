/*
 * Acts as the SDK's shared entry point: init stores the host context and start class, sets up the
 * device security libraries for the chosen environment, opens SDKDbHelper and copies its stored
 * keys into SDKEnviroment statics. Most other methods read or clear values through SDKDbHelper or
 * send requests through SDKServiceManager, and the callbacks of those requests write results such
 * as the server clock offset and renewed tokens back into the database. Methods that read
 * mContextWrapper (getMac, getVersion, the VPN and logout helpers) need init to have run first.
 * The VPN helpers probe a fixed host, launch an external VPN app by intent action, and receive its
 * result through a single broadcast receiver that unregisters itself after one result.
 */
package com.alibaba.securitysdk.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.alibaba.securitysdk.activity.SDKAuthActivity;
import com.alibaba.securitysdk.activity.SDKLoginActivity;
import com.alibaba.securitysdk.broadcast.SDKLocalBroadcastManager;
import com.alibaba.securitysdk.broadcast.ScreenshotObserverService;
import com.alibaba.securitysdk.db.SDKDbHelper;
import com.alibaba.securitysdk.http.Callback;
import com.alibaba.securitysdk.http.DefaultCallbackImpl;
import com.alibaba.securitysdk.http.HttpServiceClientSync;
import com.alibaba.securitysdk.http.SDKServiceManager;
import com.alibaba.securitysdk.model.AccessToken;
import com.alibaba.securitysdk.model.CertificateBean;
import com.alibaba.securitysdk.model.CommonBean;
import com.alibaba.securitysdk.model.CommonData;
import com.alibaba.securitysdk.ssl.SDKSSLContextHandler;
import com.alibaba.securitysdk.util.LogUtil;
import com.alibaba.securitysdk.util.SDKConsts;
import com.alibaba.securitysdk.util.SDKEnviroment;
import com.alibaba.securitysdk.util.SDKLogUtil;
import com.alibaba.securitysdk.util.StringUtils;
import com.taobao.dp.DeviceSecuritySDK;
import com.taobao.dp.http.DefaultUrlRequestService;
import com.taobao.securityjni.GlobalInit;
import com.taobao.wireless.security.sdk.SecurityGuardManager;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SDKGlobal {
    /**
     * Created lazily by getInstance on first use.
     */
    private static SDKGlobal mInstance;
    /**
     * Host context stored by init; it stays null until init succeeds past its null checks.
     */
    private ContextWrapper mContextWrapper;
    private Class<?> mStartClass;
    public static String TAG = "alilang_sdk";
    public static int ICON_RES = 0;

    /**
     * Action of the broadcast the VPN app sends back with its result; VPNBroadcastReceiver ignores
     * any other action.
     */
    private static final String VPN_BROADCAST = "com.alibaba.alilang.vpn";
    /**
     * The double quotes are part of the value because WifiInfo.getSSID returns a UTF-8 SSID
     * wrapped in quotes, so isInSetup compares against the quoted form, ignoring case.
     */
    private final static String ALILANG_SETUP = "\"alilang-setup\"";

    /**
     * init copies this into LogUtil.DEBUG: false for ONLINE, true for any other environment.
     */
    public boolean mDebug = true;

    private SDKGlobal() {

    }

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static SDKGlobal getInstance() {
        if (null == mInstance) {
            mInstance = new SDKGlobal();
        }
        return mInstance;
    }

    private final PasswordConfig passwordConfig = new PasswordConfig();

    /** The handwriting password's settings; its level code goes to the signature view. */
    public PasswordConfig getPasswordConfig() {
        return passwordConfig;
    }

    /**
     * The level starts as NORMAL and this class gives no setter, so getLevel().getCode() yields 1.
     */
    public static class PasswordConfig {
        private PasswordLevel level = PasswordLevel.NORMAL;

        public PasswordLevel getLevel() {
            return level;
        }
    }

    public enum PasswordLevel {
        NORMAL(1);

        private final int code;

        PasswordLevel(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Returns false without touching any state when context or startClass is null, and false when
     * any setup step throws. In the throwing case, fields assigned before the failure, such as
     * mContextWrapper, keep their new values.
     */
    public boolean init(ContextWrapper context, SDKEnviroment.Enviroment env, Class<?> startClass) {
        boolean initResult;
        try {
            if (null == context || null == startClass) {
                initResult = false;
            } else {
                // A null env is treated as DAILY, so only an explicit ONLINE turns debug output
                // off.
                if (null == env) {
                    env = SDKEnviroment.Enviroment.DAILY;
                }
                // Stored before the rest of setup because getMac below reads mContextWrapper.
                mContextWrapper = context;
                mStartClass = startClass;

                SecurityGuardManager.getInitializer().initialize(context);
                if (env == SDKEnviroment.Enviroment.ONLINE) {
                    DeviceSecuritySDK.getInstance(context).setEnvironment(0);
                    GlobalInit.setEnableOutPutExpInfo(false);
                    SDKDbHelper.YW_AUTH_CODE = "sdk_release";
                    LogUtil.DEBUG = mDebug = false;
                } else {
                    DeviceSecuritySDK.getInstance(context).setEnvironment(1);
                    GlobalInit.setEnableOutPutExpInfo(true);
                    SDKDbHelper.YW_AUTH_CODE = "sdk_debug";
                    LogUtil.DEBUG = mDebug = true;
                }

                DefaultUrlRequestService mCodeService = new DefaultUrlRequestService();
                DeviceSecuritySDK.getInstance(context).init(mCodeService);

                // The database helper must be initialized before the flag and key reads that
                // follow.
                SDKDbHelper.getInstance().init(context);
                SDKEnviroment.setEnvironment(env);
                SDKLogUtil.init(context);

                SDKConsts.strMac = this.getMac();
                String isNeedLocusPwd = SDKDbHelper.getInstance().getIsNeedLocusPwd();
                // On first run the stored flag is empty and defaults to requiring the pattern
                // password; a stored "false" is left as it is.
                if (StringUtils.isEmpty(isNeedLocusPwd)) {
                    SDKDbHelper.getInstance().setIsNeedLocusPwd(true);
                }

                // Copies the stored values into statics so that other code can read them without a
                // database call.
                SDKEnviroment.m_strAppCode = SDKDbHelper.getInstance().getAPPCode();
                SDKEnviroment.m_strBlowFishKey = SDKDbHelper.getInstance().getBlowFishKey();
                SDKEnviroment.m_strMd5Salt = SDKDbHelper.getInstance().getMd5Salt();
                SDKEnviroment.m_alilangMd5Salt = SDKDbHelper.getInstance().getAlilangMd5Salt();
                SDKEnviroment.m_partnerId = SDKDbHelper.getInstance().getPartnerId();

                initResult = true;
                // a failure of the screenshot observer does not fail the init
                try {
                    new ScreenshotObserverService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            initResult = false;
        }
        return initResult;
    }

    /**
     * Null or empty input is ignored and the previous app code stays.
     */
    public void setAppCode(String strAppCode) {
        if (StringUtils.isNotEmpty(strAppCode)) {
            SDKEnviroment.m_strAppCode = strAppCode;
        }
    }

    public void setStartClass(Class<?> cls) {
        this.mStartClass = cls;
    }

    public void setmIsNeedLocusPwd(boolean isNeed) {
        SDKDbHelper.getInstance().setIsNeedLocusPwd(isNeed);
    }

    /**
     * Only the exact lowercase string "true" counts; null or any other stored value gives false.
     */
    public boolean isNeedLocusPwd() {
        String isNeedLocus = SDKDbHelper.getInstance().getIsNeedLocusPwd();
        return "true".equals(isNeedLocus);
    }

    /**
     * Returns true only when the top activity of the most recent task is SDKAuthActivity. The
     * running-process list has to be non-null before the task lookup is tried.
     */
    public boolean isLocusShowing(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runList = am.getRunningAppProcesses();
        if (runList != null) {
            List<ActivityManager.RunningTaskInfo> currentTasks = am.getRunningTasks(1);
            if (currentTasks != null) {
                ActivityManager.RunningTaskInfo currentTask = currentTasks.get(0);
                String className = currentTask.topActivity.getClassName();
                if (className.equals(SDKAuthActivity.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the Wi-Fi MAC first and falls back to the first network interface that has a hardware
     * address. The result is normalized by the length check at the end.
     */
    public String getMac() {
        WifiManager wifi = (WifiManager) mContextWrapper.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String strMacAddr = info.getMacAddress();
        if (StringUtils.isEmpty(strMacAddr)) {
            try {
                enlabel:
                for (NetworkInterface nif : Collections.list(NetworkInterface
                        .getNetworkInterfaces())) {
                    if (null != nif) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (null != macBytes) {
                            StringBuilder res = new StringBuilder();
                            for (int i = 0; i < macBytes.length; i++) {
                                // Each byte becomes two upper-case hex digits plus a colon. For
                                // example, 6 bytes give 18 characters, and dropping the trailing
                                // colon leaves 17.
                                res.append(String.format("%02X:", macBytes[i]));
                            }
                            if (res.length() > 0) {
                                res.deleteCharAt(res.length() - 1);
                                strMacAddr = res.toString();
                                break enlabel;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty value, or one longer than 17 characters (an 8-byte address gives 23), is
        // replaced by the fixed default, so the result never exceeds 17 characters.
        if (StringUtils.isEmpty(strMacAddr) || strMacAddr.length() > "02:00:00:00:00:00".length()) {
            strMacAddr = "02:00:00:00:00:00";
        }
        return strMacAddr;
    }

    /**
     * Returns "0.0.0" when the package lookup throws.
     */
    public String getVersion() {
        PackageManager pm = mContextWrapper.getPackageManager();
        String strVersion = "0.0.0";
        try {
            PackageInfo pi = pm.getPackageInfo(mContextWrapper.getPackageName(), 0);
            strVersion = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strVersion;
    }

    public ContextWrapper getContextWrapper() {
        return mContextWrapper;
    }

    public Class<?> getStartClass() {
        return this.mStartClass;
    }

    /**
     * Adds the stored server-minus-local offset written by asyncDoSyncTime. For example, a stored
     * "-1500" gives a time 1.5 s behind the local clock. A non-numeric value is logged, and local
     * time is used instead.
     */
    public long getFixedClientTime() {
        String diffStr = SDKDbHelper.getInstance().getServerDiffTime();
        long result;
        if (StringUtils.isNotEmpty(diffStr)) {
            try {
                result = Long.valueOf(diffStr) + System.currentTimeMillis();

            } catch (Exception e) {
                result = System.currentTimeMillis();
                LogUtil.e(TAG, "SDKGlobal", e);
            }
        } else {
            result = System.currentTimeMillis();
        }
        return result;
    }

    /**
     * Fire-and-forget: the offset is stored only when the response succeeds and carries a
     * non-empty server_time, so otherwise the previous offset stays.
     */
    public void asyncDoSyncTime() {
        SDKServiceManager.init();

        DefaultCallbackImpl<CommonBean> c = new DefaultCallbackImpl<CommonBean>(mContextWrapper) {
            @Override
            public void onSuccess(CommonBean t) {
                if (null != t && t.isSuccess()) {
                    CommonData data = t.getData();
                    if (null != data) {
                        String strTime = data.getServer_time();
                        if (StringUtils.isNotEmpty(strTime)) { // 获取服务器时间和本地差值
                            long curTime = new Date().getTime();
                            long time = Long.parseLong(strTime);
                            // For example, server time 1000500 and local time 1000000 store "500".
                            long diffTime = time - curTime;
                            SDKDbHelper.getInstance().saveServerDiffTime(
                                    String.valueOf(diffTime));
                        }
                    }
                }
            }
        };

        SDKServiceManager.getAuthService().syncTime(c);
    }

    /**
     * The telephony ID is used only when it is longer than 10 characters; otherwise an ID is built
     * from Build fields.
     */
    public String getDeviceIMeiID() {
        TelephonyManager tm = (TelephonyManager) mContextWrapper
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm && null != tm.getDeviceId() && tm.getDeviceId().length() > 10) {
            return tm.getDeviceId();
        } else {
            StringBuilder m_szDevIDShort = new StringBuilder();
            // "35" followed by 13 single digits gives 15 characters. Each digit is a field length
            // mod 10; for example, BRAND "google" (length 6) contributes 6.
            m_szDevIDShort.append("35");
            m_szDevIDShort.append(Build.BOARD.length() % 10);
            m_szDevIDShort.append(Build.BRAND.length() % 10);
            m_szDevIDShort.append(Build.CPU_ABI.length() % 10);
            m_szDevIDShort.append(Build.DEVICE.length() % 10);
            m_szDevIDShort.append(Build.DISPLAY.length() % 10);
            m_szDevIDShort.append(Build.HOST.length() % 10);
            m_szDevIDShort.append(Build.ID.length() % 10);
            m_szDevIDShort.append(Build.MANUFACTURER.length() % 10);
            m_szDevIDShort.append(Build.MODEL.length() % 10);
            m_szDevIDShort.append(Build.PRODUCT.length() % 10);
            m_szDevIDShort.append(Build.TAGS.length() % 10);
            m_szDevIDShort.append(Build.TYPE.length() % 10);
            m_szDevIDShort.append(Build.USER.length() % 10); // 13 digits
            return m_szDevIDShort.toString();
        }
    }

    /**
     * Collects the stored umid and token plus the MAC and device details, then passes them with
     * the caller's callback to the certificate service.
     */
    public void downloadCertificate(DefaultCallbackImpl<CertificateBean> c) {
        String strUmid = SDKDbHelper.getInstance().getUmid();
        String strMac = getMac();

        String strBrand = Build.BRAND;
        String strModel = Build.MODEL;
        String strDevice = strBrand + "_" + strModel;
        // For example, a 10-character brand, "_" and a 40-character model make 51 characters, so
        // the model alone is sent.
        if (strDevice.length() >= 50) {
            strDevice = strModel;
        }
        String strOsVer = Build.VERSION.RELEASE;

        String strToken = SDKDbHelper.getInstance().getAccessToken();

        SDKServiceManager.init();
        SDKServiceManager.getCertificateService().downloadCertificate(strToken, strMac, strOsVer,
                strDevice, strUmid, c);
    }

    /**
     * Blocks for up to the 2000 ms connect timeout, so it must run off Android's main thread,
     * which forbids network calls. Returns true only when the TCP connect succeeds; the socket is
     * always closed in finally.
     */
    public boolean checkIsInAlibaba() {
        boolean isInAlibaba = false;
        Socket mAlilangVpnSocket = null;
        try {
            SocketAddress remoteAddr = new InetSocketAddress("admin-vpn.corp.example", 443);
            mAlilangVpnSocket = new Socket();
            mAlilangVpnSocket.connect(remoteAddr, 2000);
            if (mAlilangVpnSocket.isConnected()) {
                isInAlibaba = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != mAlilangVpnSocket) {
                try {
                    mAlilangVpnSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isInAlibaba;
    }

    /**
     * Starts the VPN app by intent action. If no activity handles that action, startActivity
     * throws, and the catch shows a dialog that offers the app's download page.
     */
    public void openAlilangVPN(final Activity act, final VPNCallbackListener listener) {
        try {
            Intent intent = new Intent("alilang.vpn");
            intent.putExtra("openVpn", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContextWrapper.startActivity(intent);
            // The receiver is registered only after a successful launch, so the listener hears
            // back through the broadcast.
            registerVpnBroadcast(listener);
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setCancelable(false);
            builder.setTitle(SDKResource.getString(act, "sdk_hint"));
            builder.setMessage(SDKResource.getString(act, "sdk_no_alilang"));
            // The OK button, set as the negative button, opens the download page in a browser; the
            // cancel button only dismisses the dialog.
            builder.setNegativeButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri
                                    .parse("https://download.corp.example/static/installfile/client.apk"));
                            act.startActivity(intent);
                        }
                    });
            builder.setPositiveButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
            // The listener gets 2 right away, while the dialog is still showing.
            listener.onVpnCallback(2);
        }
    }

    /**
     * Runs the same reachability probe as checkIsInAlibaba on a background thread, then acts on
     * the UI thread in onPostExecute.
     */
    public void openAlilangVPNEx(final Activity act, final VPNCallbackListener listener) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean isInAlibaba = false;
                Socket mAlilangVpnSocket = null;
                try {
                    SocketAddress remoteAddr = new InetSocketAddress(
                            "admin-vpn.corp.example", 443);
                    mAlilangVpnSocket = new Socket();
                    mAlilangVpnSocket.connect(remoteAddr, 2000);
                    if (mAlilangVpnSocket.isConnected()) {
                        isInAlibaba = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != mAlilangVpnSocket) {
                        try {
                            mAlilangVpnSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return isInAlibaba;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // When the host is reachable, the listener gets 0 and the VPN app is neither
                    // launched nor waited on.
                    listener.onVpnCallback(0);
                } else {
                    try {
                        Intent intent = new Intent("alilang.vpn");
                        intent.putExtra("openVpn", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContextWrapper.startActivity(intent);
                        registerVpnBroadcast(listener);
                    } catch (Exception e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(act);
                        builder.setCancelable(false);
                        builder.setTitle(SDKResource.getString(act, "sdk_hint"));
                        builder.setMessage(SDKResource.getString(act, "sdk_no_alilang"));
                        builder.setNegativeButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri
                                                .parse("https://download.corp.example/static/installfile/client.apk"));
                                        act.startActivity(intent);
                                    }
                                });
                        builder.setPositiveButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        listener.onVpnCallback(2);
                    }
                }
            }
        }.execute();
    }

    /**
     * Unregisters any earlier receiver first, so at most one receiver is held in mVpnReceiver.
     */
    private void registerVpnBroadcast(VPNCallbackListener listener) {
        unRegisterVpnBroadcast();
        mVpnReceiver = new VPNBroadcastReceiver(listener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(VPN_BROADCAST);
        mContextWrapper.registerReceiver(mVpnReceiver, filter);
    }

    private VPNBroadcastReceiver mVpnReceiver;

    /**
     * Forwards the VPN app's result code to the listener and then unregisters itself, so each
     * registration delivers at most one result.
     */
    private class VPNBroadcastReceiver extends BroadcastReceiver {
        private VPNCallbackListener mListener;

        public VPNBroadcastReceiver(VPNCallbackListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (VPN_BROADCAST.equals(action) && null != mListener) {
                // Gives -1 when the broadcast carries no result extra.
                int result = intent.getIntExtra("result", -1);
                mListener.onVpnCallback(result);
                unRegisterVpnBroadcast();
            }
        }

    }

    /**
     * Exceptions from unregistering, for example for a receiver that is no longer registered, are
     * ignored.
     */
    private void unRegisterVpnBroadcast() {
        try {
            if (mVpnReceiver != null) {
                mContextWrapper.unregisterReceiver(mVpnReceiver);
                mVpnReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the logout with the stored access token. Local data is cleared through logout() only
     * when the request succeeds.
     */
    public void asyncDoLogout(String strUserId, String strToken, String strUmid, String strUserType) {
        String strAccessToken = SDKDbHelper.getInstance().getAccessToken();
        SDKServiceManager.getAuthService().bucLogout(strUserId, strAccessToken, strUserType,
                new DefaultCallbackImpl<CommonBean>() {

                    @Override
                    public void onSuccess(CommonBean t) {
                        SDKGlobal.this.logout(); // 清除登录信息
                    }
                });
    }

    /**
     * User id, token and umid are read before delAndGoLogin wipes the database. The logout request
     * runs asynchronously while local state is cleared and the login screen opened at once.
     */
    public void appLogout(Context context) {
        String strUserId = SDKDbHelper.getInstance().getUserId();
        String strToken = SDKDbHelper.getInstance().getSecurityToken();
        String strUmid = SDKDbHelper.getInstance().getUmid();

        boolean isAlilang = isAlilang(context);
        // The user type is "Y" when the host app's package name matches the fixed package checked
        // by isAlilang, and "N" otherwise.
        asyncDoLogout(strUserId, strToken, strUmid, isAlilang ? "Y" : "N");

        delAndGoLogin(context);
    }

    public boolean isAlilang(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        return packageName.equals("com.alibaba.android.security.activity");
    }

    /**
     * Checks the SSID only while Wi-Fi is enabled; lookup errors are printed and give false.
     */
    public boolean isInSetup(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            try {
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                if (null != wifiInfo) {
                    String ssid = wifiInfo.getSSID();
                    if (ALILANG_SETUP.equalsIgnoreCase(ssid)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * True when any running process whose name equals this app's package has foreground
     * importance.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) mContextWrapper.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = mContextWrapper.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Calls logoutAll, then opens the login screen. NEW_TASK is needed because context may not be
     * an Activity; when it is one, it is finished.
     */
    private void delAndGoLogin(Context context) {
        logoutAll();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, SDKLoginActivity.class);
        context.startActivity(intent);

        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Only calls removeData; unlike logoutAll, it leaves the certificate file and the SDKConsts
     * fields untouched.
     */
    public void logout() {
        SDKDbHelper.getInstance().removeData();
    }

    /**
     * The broadcast goes out first. The certificate file is deleted before removeAllData because
     * getCertFileName reads the user id from the database.
     */
    public void logoutAll() {
        SDKLocalBroadcastManager.getInstance().sendBroadcast(
                "com.alibaba.alilang.sdk.broadcast", mContextWrapper);
        String strUserId = SDKDbHelper.getInstance().getUserId();
        if (StringUtils.isNotEmpty(strUserId)) {
            String strFileName = getCertFileName();
            File file = new File(strFileName);
            if (file.exists()) {
                file.delete();
            }
        }
        SDKDbHelper.getInstance().removeAllData();

        // Resets the in-memory login state that mirrors the wiped database.
        SDKConsts.strUserId = "";
        SDKConsts.strUserToken = "";
        SDKConsts.strEmplyeeId = "";
        SDKConsts.bLogin = false;
    }

    /**
     * Builds the path from the stored user id; for example, user id "u1" gives strCertFilePath +
     * "/u1.p12".
     */
    public String getCertFileName() {
        String strUserId = SDKDbHelper.getInstance().getUserId();
        String strPKICertFileName = SDKConsts.strCertFilePath + File.separator + strUserId + ".p12";
        return strPKICertFileName;
    }

    public String getAccessToken() {
        return SDKDbHelper.getInstance().getAccessToken();
    }

    /**
     * Sends both the stored access token and the refresh token; the result reaches only the
     * caller's callback.
     */
    public void refreshAccessToken(Callback<AccessToken> c) {
        String strToken = SDKDbHelper.getInstance().getAccessToken();
        String strRefreshToken = SDKDbHelper.getInstance().getRefreshToken();
        SDKServiceManager.init();
        SDKServiceManager.getAuthService().bucRenewAccessToken(strToken, strRefreshToken, c);
    }

    public String refreshAccessToken() {
        return HttpServiceClientSync.renewAccessToken();
    }

    /**
     * Returns the helper's int result unchanged.
     */
    public int putSecurityData(String key, String value) {
        return SDKDbHelper.getInstance().putSecurityValue(key, value);
    }

    public String getSecurityData(String key) {
        return SDKDbHelper.getInstance().getSecurityValue(key);
    }

    public void removeSecurityData(String key) {
        SDKDbHelper.getInstance().removeSecurityValue(key);
    }

    public void setFilterType(SDKEnviroment.FilterType filter) {
        SDKDbHelper.getInstance().setFilterType(filter);
    }

    public void updateLocusPwd(Context context, int channel) {
        SDKAuthActivity.launchForChannge(context, channel);
    }

    /**
     * Does nothing when no access token is stored. Otherwise it rebuilds the SSL context before
     * initializing the services, then sends an auto-login request. A failed response opens the
     * login screen with the server's code and reason.
     */
    public void startCheckService(boolean bAutoLogin) {
        String strAccessToken = SDKDbHelper.getInstance().getAccessToken();
        if (!StringUtils.isEmpty(strAccessToken)) {
            SDKSSLContextHandler.recreateSSLContext();
            SDKServiceManager.init();
            final DefaultCallbackImpl<CommonBean> c = new DefaultCallbackImpl<CommonBean>(mContextWrapper) {

                @Override
                public void onSuccess(final CommonBean t) {
                    if (null != t) {
                        if (t.isSuccess() && null != t.getData()) {
                            CommonData data = t.getData();
                            // On success, the server clock offset is refreshed and any new tokens
                            // are stored. If a public account is selected, its own token is then
                            // fetched with the current access token.
                            SDKGlobal.getInstance().asyncDoSyncTime();
                            if (StringUtils.isNotEmpty(data.getAccessToken())) {
                                SDKDbHelper.getInstance().passSecondAuth(
                                        data.getAccessToken(), data.getRefreshToken());
                            }
                            String strCurPublicAccountId = SDKDbHelper.getInstance()
                                    .getCurrentPBAccount();
                            if (StringUtils.isNotEmpty(strCurPublicAccountId)) {
                                DefaultCallbackImpl<CommonBean> callback = new DefaultCallbackImpl<CommonBean>() {
                                    @Override
                                    public void onSuccess(CommonBean t) {
                                        if (t != null && t.isSuccess() && t.getData() != null) {
                                            String strALAccessToken = t.getData()
                                                    .getAccessToken();
                                            String strALRefreshToken = t.getData()
                                                    .getRefreshToken();
                                            SDKDbHelper.getInstance().passSecondAuth(
                                                    strALAccessToken, strALRefreshToken);
                                        } else if (t != null) {
                                            // A failed public-account exchange opens the login
                                            // screen with code 0 and the server's reason.
                                            SDKLoginActivity.launch(SDKGlobal.this.mContextWrapper, 0,
                                                    t.getReason());
                                        }
                                    }
                                };
                                SDKServiceManager.getAuthService()
                                        .exchangePublicAccountAccessToken(
                                                SDKDbHelper.getInstance().getAccessToken(), strCurPublicAccountId,
                                                callback);
                            }
                        } else {
                            int code = t.getCode();
                            String reason = t.getReason();
                            SDKLoginActivity.launch(SDKGlobal.this.mContextWrapper, code, reason);
                        }
                    }
                }

            };

            // When true, the freshly read stored token is sent; when false, null is sent instead.
            if (bAutoLogin) {
                strAccessToken = SDKDbHelper.getInstance().getAccessToken();
                SDKServiceManager.getAuthService().bucAutoLogin(strAccessToken, c);
            } else {
                SDKServiceManager.getAuthService().bucAutoLogin(null, c);
            }
        }
    }

    /**
     * Synchronized, so callers on this instance are serialized and do not renew at the same time.
     * For example, a token saved 9 hours ago gives 32400 s, which is over 28800, so it is renewed;
     * a save time of 0 always triggers renewal.
     */
    public synchronized String getAccessTokenByAuto() {
        String strToken = getAccessToken();
        long curtime = System.currentTimeMillis();
        long savetime = SDKDbHelper.getInstance().getTokenSaveTime();
        // renew tokens saved more than 8 hours ago
        if ((curtime - savetime) / 1000 > 28800) {
            strToken = HttpServiceClientSync.renewAccessToken();
        }
        return strToken;
    }

}
