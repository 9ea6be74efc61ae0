package settingres;

import android.content.Context;

import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;

/**
 * Opens the settings page from the "me" page's settings row.
 */
public final class Navigator {

    private Navigator() {
    }

    public static void openPage(Context context) {
        AliMeiSettings.start(context);
    }
}
