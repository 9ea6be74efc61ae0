/*
 * Downloads an app package and hands the response stream to a listener that saves it and then
 * unpacks the saved file. run returns without downloading when the listener or URL is missing, or
 * when the stored auto-install switch is 0 and this load asked for auto-install. The two callbacks
 * run in order on the thread that calls run, and the path returned by onDoSaveTar goes straight to
 * onPostUnTar.
 */
package com.alipay.mobile.nebula.appcenter;

import android.text.TextUtils;

import com.alipay.mobile.nebula.appcenter.service.NBAppService;
import com.alipay.mobile.nebula.util.H5Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class NBAppLoader implements Runnable {
    public static final String TAG = "H5AppLoader";
    /**
     * Used for both the connect and the read timeout, in milliseconds, so each wait lasts at most
     * 10 seconds.
     */
    private static final int TIMEOUT = 10000;

    private String url;
    private AppListener listener;
    private String appId;
    private boolean autoInstall;

    public NBAppLoader(String url,AppListener listener,String appId,boolean autoInstall){
        this.url = url;
        this.listener = listener;
        this.appId = appId;
        this.autoInstall = autoInstall;
    }

    @Override
    public void run() {
        if(listener == null || TextUtils.isEmpty(url)){
            H5Log.d(TAG,"listener null");
            return;
        }
        // Set before the switch check, so the id is recorded even when the download is then
        // skipped.
        NBAppService.setNblId(appId);

        //自动安装开关关闭且要求自动安装时，不下载
        if((NBAppService.getNbAppStorage().isAutoInstall() == 0 && autoInstall)){
            H5Log.d(TAG,"no wifi ,autoInstall = 0,so do not download app");
            return;
        }


        H5Log.d(TAG,"download app "+url);
        try {
            URL tarUrl = new URL(url);
            URLConnection urlConnection = tarUrl.openConnection();
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            H5Log.d(TAG,"download app length "+urlConnection.getContentLength());
            InputStream is = urlConnection.getInputStream();
            //保存压缩包后解压
            listener.onPostUnTar(listener.onDoSaveTar(is));
        } catch (Throwable e) {
            // Catches Throwable, so errors thrown by the listener callbacks also end here and are
            // logged instead of propagating.
            e.fillInStackTrace();
            H5Log.e(TAG,"download app exception."+e,e);
        }
    }

    public interface AppListener{
        /**
         * Reads the input and saves it; returns the saved file path.
         */
        String onDoSaveTar(InputStream is);
        /**
         * Untars the saved file.
         */
        void onPostUnTar(String filePath);
    }
}
