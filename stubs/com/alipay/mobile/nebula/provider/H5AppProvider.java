/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebula.provider;

import android.os.Bundle;

import java.util.Map;

/** Offline H5 apps known to the app. */
public interface H5AppProvider {
    Bundle setupH5App(Bundle params);

    Map<String, String> getExtra(String appId);

    boolean isAvailable(String appId);

    String getH5AppCdnBaseUrl(String appId);

    String getInstallPath(String appId);

    String getVersion(String appId);

    boolean isInstalled(String appId);

    boolean isH5App(String appId);

    void installApp(String appId);

    void downloadApp(String appId);

    boolean hasPackage(String appId);

    String getAppId(String nblId);
}
