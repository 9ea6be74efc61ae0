package ui;

import android.app.Activity;

import com.obravex.alilang.login.SecondAuthParams;

/** A host app's own second-auth screen, started instead of the SDK's SecondAuthActivity. */
public interface SecondAuthLauncher {
    void launch(Activity activity, SecondAuthParams params);
}
