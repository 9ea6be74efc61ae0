/*
 * Stand-in for the mtop gateway SDK (a vendor SDK with no public artifact; the names are the ones
 * the app calls): its log switches.
 */
package mtopsdk.common.util;

public class TBSdkLog {
    private static boolean printLog;
    private static boolean tLogEnabled;
    private static LogEnable logEnable = LogEnable.InfoEnable;

    public enum LogEnable {
        VerboseEnable, DebugEnable, InfoEnable, WarnEnable, ErrorEnable, NoneEnable
    }

    public static void o(boolean enabled) {
        tLogEnabled = enabled;
    }

    public static void n(boolean enabled) {
        printLog = enabled;
    }

    public static void m(LogEnable level) {
        logEnable = level;
    }
}
