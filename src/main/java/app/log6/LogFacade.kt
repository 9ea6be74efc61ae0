/*
 * Sends info and error logs to the injected LogWriter only when one is set and enabled; otherwise
 * they go to ALog. setLogger and setLoggerEnabled can be called in either order.
 */
package app.log6

import com.taobao.accs.utl.ALog

object LogFacade {
    private var logger: LogWriter? = null
    private var loggerEnabled: Boolean = false

    @JvmStatic
    fun setLogger(logger: LogWriter) {
        this.logger = logger
    }

    @JvmStatic
    fun setLoggerEnabled(enabled: Boolean) {
        this.loggerEnabled = enabled
    }

    @JvmStatic
    fun logInfo(tag: String, msg: String) {
        // Reading the field once keeps the null check and the call on the same writer.
        val current = logger
        if (current != null && loggerEnabled) {
            current.log(tag, msg)
        } else {
            ALog.i(tag, msg)
        }
    }

    @JvmStatic
    fun logError(tag: String, msg: String, tr: Throwable) {
        val current = logger
        if (current != null && loggerEnabled) {
            current.log(tag, msg, tr)
        } else {
            ALog.e(tag, msg, tr)
        }
    }
}
