package titlebar;

import android.content.Context;

/** Makes the title bars that screens add to their own action bar view. */
public final class TitleBarFactory {
    private TitleBarFactory() {
    }

    public static TitleBar create(Context context, TitleBarConfig config) {
        return new TitleBar(context, config == null ? new TitleBarConfig() : config);
    }
}
