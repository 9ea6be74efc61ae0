/*
 * Stand-in for the UT analytics SDK (a vendor SDK with no public artifact): hears crashes that
 * its crash handler catches.
 */
package com.ut.mini.crashhandler;

import java.util.Map;

public interface IUTCrashCaughtListner {
    Map<String, Object> onCrashCaught(Thread thread, Throwable throwable);
}
