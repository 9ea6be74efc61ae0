/*
 * Verbose and info logging calls used by DagSorter, each reading the shared DagLog debug flag.
 */
package app.dag;

public class DagLogger {

    public static void logVerbose(String msg) {
        boolean debug = DagLog.debug;
    }

    public static void logInfo(String msg) {
        boolean debug = DagLog.debug;
    }

}
