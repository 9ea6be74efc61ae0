/*
 * Runs a Request2 with a Handler and listener, returning a Future Response.
 */
package app.network;

import android.os.Handler;

import java.util.concurrent.Future;

public interface RequestExecutor {
    Future<Response> execute(Request2 request2, Object object, Handler handler, BaseListener baseListener);
}
