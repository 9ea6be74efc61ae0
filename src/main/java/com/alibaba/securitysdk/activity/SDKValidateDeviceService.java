/*
 * Background service that tries to resume a session without the login screen. A start proceeds
 * only if the certificate file exists and the database marks the device as authorized; then it
 * sets up the SSL context and service manager and sends the stored access token for auto login.
 * Success stores any new tokens and may switch to a public account; a code 3 failure syncs server
 * time and retries, and other failures open login with the server's code and reason.
 */
package com.alibaba.securitysdk.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.securitysdk.common.SDKGlobal;
import com.alibaba.securitysdk.db.SDKDbHelper;
import com.alibaba.securitysdk.http.DefaultCallbackImpl;
import com.alibaba.securitysdk.http.SDKServiceManager;
import com.alibaba.securitysdk.model.CommonBean;
import com.alibaba.securitysdk.model.CommonData;
import com.alibaba.securitysdk.ssl.SDKSSLContextHandler;
import com.alibaba.securitysdk.util.StringUtils;

import java.io.File;
import java.util.Date;

public class SDKValidateDeviceService extends Service {

    /**
     * Each call delivers a new start command to the service.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SDKValidateDeviceService.class);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means binding yields no interface; the service is used only through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Both checks must hold; otherwise this start does nothing.
            if (isNotNeededLogin()) {
                // The SSL context and service manager are set up before autoLogin issues its first
                // request.
                SDKSSLContextHandler.recreateSSLContext();
                SDKServiceManager.init();
                autoLogin();
            }
        } catch (Throwable ignore) {
            //ignore
        }

        // If the process is killed, the system does not recreate the service to redeliver this
        // start.
        return START_NOT_STICKY;
    }

    /**
     * Check if user is already authorized.
     *
     * @return true for pass second auth and already apply device.
     */
    private boolean isNotNeededLogin() {
        // Only the existence of the certificate file is checked, not its contents.
        File file = new File(SDKGlobal.getInstance().getCertFileName());
        boolean certExist = file.exists();
        boolean deviceAuthorize = SDKDbHelper.getInstance().isDeviceAuthorized();
        return certExist && deviceAuthorize;
    }

    private void autoLogin() {
        String token = SDKDbHelper.getInstance().getAccessToken();
        SDKServiceManager.getAuthService().bucAutoLogin(token, new DefaultCallbackImpl<CommonBean>(this) {
            @Override
            public void onSuccess(CommonBean bean) {
                try {
                    if (bean != null) {
                        if (bean.isSuccess() && bean.getData() != null) {
                            CommonData data = bean.getData();
                            // Starts a time sync in the background without waiting for it.
                            SDKGlobal.getInstance().asyncDoSyncTime();
                            // An empty new token leaves the stored tokens unchanged.
                            if (StringUtils.isNotEmpty(data.getAccessToken())) {
                                SDKDbHelper.getInstance().passSecondAuth(data.getAccessToken(), data.getRefreshToken());
                            }

                            // When a public account id is stored, the current access token is
                            // exchanged for that account's tokens. If the exchange fails, login
                            // opens with code 0 and the reason.
                            String pbId = SDKDbHelper.getInstance().getCurrentPBAccount();
                            if (StringUtils.isNotEmpty(pbId)) {
                                // Uses the newly returned token when non-empty, else the stored
                                // one.
                                SDKServiceManager.getAuthService().exchangePublicAccountAccessToken(StringUtils.isNotEmpty(data.getAccessToken()) ? data.getAccessToken() : SDKDbHelper.getInstance().getAccessToken(), pbId,
                                        new DefaultCallbackImpl<CommonBean>() {
                                            @Override
                                            public void onSuccess(CommonBean bean) {
                                                if (bean != null && bean.isSuccess() && bean.getData() != null) {
                                                    SDKDbHelper.getInstance().passSecondAuth(bean.getData().getAccessToken(), bean.getData().getRefreshToken());
                                                } else if (bean != null) {
                                                    SDKLoginActivity.launch(SDKValidateDeviceService.this,
                                                            0, bean.getReason());
                                                }
                                            }
                                        });
                            }
                        } else {
                            // Code 3 leads to a time sync; when it returns data the offset is
                            // saved and autoLogin runs again from the start, otherwise no retry
                            // happens.
                            if (bean.getCode() == 3) {
                                //synchronise with server and try to login again.
                                SDKServiceManager.getAuthService().syncTime(new DefaultCallbackImpl<CommonBean>(SDKValidateDeviceService.this) {
                                    @Override
                                    public void onSuccess(CommonBean bean) {
                                        if (bean != null && bean.isSuccess() && bean.getData() != null) {
                                            //server time - user time = correction amount
                                            String diffTime = bean.getData().getServer_time();
                                            if (StringUtils.isNotEmpty(diffTime)) {
                                                Date date = new Date();
                                                // For example, server_time "10500" with a local time
                                                // of 10000 ms stores 500.
                                                long diffSyncTime = Long.parseLong(diffTime) - date.getTime();
                                                SDKDbHelper.getInstance().saveServerDiffTime(String.valueOf(diffSyncTime));
                                            }
                                            autoLogin();
                                        }
                                    }
                                });

                            } else {
                                // Any other failure code opens login with that code and the server
                                // reason.
                                SDKLoginActivity.launch(SDKValidateDeviceService.this, bean.getCode(), bean.getReason());
                            }
                        }
                    }
                } catch (Throwable throwable) {
                }

            }
        });
    }
}
