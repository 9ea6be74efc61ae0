/*
 * Static front that forwards info and error calls to the LogSink instance ApiRegistry caches for
 * sinkClass.
 */
package app.log5;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class Logger2 {

	private static transient IpChange $ipChange;

	/**
	 * While this is null, every call is dropped; set it to a LogSink subclass that has a no-arg
	 * constructor.
	 */
	public static Class sinkClass;

	public static void info(String tag, String message) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-1689054379")) {
			change.ipc$dispatch ("-1689054379", new Object[] { tag, message });
		} else {
			if (sinkClass != null) {
				// Tag and message are joined with a space and the sink tag is empty: info("Sync",
				// "done") sends ("", "Sync done").
				ApiRegistry.getInstance().getApi(sinkClass).info("", tag + " " + message);
			}
		}
	}

	public static synchronized void error(String tag, String message, Throwable throwable) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "1917171648")) {
			change.ipc$dispatch ("1917171648", new Object[] { tag, message, throwable });
		} else {
			if (sinkClass != null) {
				ApiRegistry.getInstance().getApi(sinkClass).error(tag + " " + message, throwable);
			}
		}
	}

}
