/*
 * Contract for anything that supplies an Android Handler for posting work.
 */
package app.anr2;

import android.os.Handler;

public interface HandlerSource {
    Handler getHandler();
}
