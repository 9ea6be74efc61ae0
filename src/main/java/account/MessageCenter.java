package account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the intents that open the app's screens from another screen.
 */
public class MessageCenter {
    public static Intent createIntent(Context context, Class<? extends Activity> target) {
        return new Intent(context, target);
    }
}
