package support;

import android.app.Activity;
import android.content.Context;

/** Hook through which the host app adjusts the context of each login screen as it is attached. */
public interface ContextHook {
    void attachContext(Activity activity, Context newBase);
}
