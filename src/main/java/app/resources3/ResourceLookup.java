/*
 * Looks up a string, or a fallback string, by key within a Context.
 */
package app.resources3;

import android.content.Context;

public interface ResourceLookup {
    String lookupString(Context ctx, String key);

    String lookupFallback(Context ctx, String key);
}
