package background;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Gives the background of the app's toasts.
 */
public abstract class BackgroundProvider {
    public abstract Drawable createBackgroundDrawable(Context context);

    public abstract int getBackgroundColor(Context context);
}
