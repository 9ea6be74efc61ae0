package view;

import com.alipay.android.nebulaapp.NebulaApp;
import com.alipay.mobile.nebula.provider.H5UaProvider;

/** Adds the app's name and version to the web view's user agent. */
public class H5UaProviderImpl implements H5UaProvider {
    @Override
    public String getUa(String defaultUa) {
        String ua = defaultUa == null ? "" : defaultUa;
        return ua + " AliMail/" + NebulaApp.getAppVersion();
    }
}
