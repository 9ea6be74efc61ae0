/*
 * Keeps the static debug flag read by DagLogger and writes errors with their throwable to the
 * Android log under tag DagChecker.
 */
package app.dag;

import android.util.Log;

public class DagLog {

    protected static boolean debug = false;

    public static void logError(String msg, Throwable t) {
        Log.e("DagChecker", msg, t);
    }

    public static void logDebug(String msg) {
    }

    public static void setDebug(boolean debug) {
        DagLog.debug = debug;
    }

}
