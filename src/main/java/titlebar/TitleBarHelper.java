package titlebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.cloudmail.R;

/**
 * Builds a page's own title bar view: a title text and a sub-text below it
 * (ids titleText and titleBarSubText).
 */
public final class TitleBarHelper {

    private final Context context;

    private final TitleBarCallback callback;

    private TitleBarHelper(Context context, TitleBarCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static TitleBarHelper create(Context context, TitleBarCallback callback) {
        return new TitleBarHelper(context, callback);
    }

    public View build() {
        return LayoutInflater.from(context).inflate(R.layout.settings_me_title_bar, null);
    }
}
