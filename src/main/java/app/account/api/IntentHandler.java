/*
 * Handles an Android intent with a status string, and isEnabled reports whether handling is
 * enabled.
 */
package app.account.api;

import android.content.Context;
import android.content.Intent;

public interface IntentHandler {
    boolean isEnabled();

    void handleIntent(Context context, String status, Intent intent);
}
