/*
 * Plugin setup contract: report whether it is enabled, initialise with a Context, then register.
 */
package app.init;

import android.content.Context;

public interface PluginInitializer {
    boolean isEnabled();

    void init(final Context context);

    void register();
}
