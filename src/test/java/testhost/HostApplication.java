package testhost;

import android.app.Application;
import android.content.Context;

import com.alibaba.alimei.ui.library.AliMailSDK;

/**
 * The plain Application of the unit tests. Robolectric creates every receiver of the manifest right
 * after attaching the Application and before onCreate (a device creates one only for a broadcast,
 * after the app's start has initialised the mail SDK); NotificationBroadcastReceiver's static
 * initializer reads AliMailSDK's context, so it is set here.
 */
public class HostApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AliMailSDK.setContext(this);
    }
}
