/*
 * Callbacks for the phases of one login call, each phase having a start and an end; the check,
 * login and sync-folder end callbacks carry a Throwable, which LoginTraceRecorder treats as
 * failure when non-null.
 */
package login.trace

interface LoginTracer {

    fun onLoginStart(name: String, type: String)

    fun onCheckStart(name: String)
    fun onCallStart(name: String)

    fun onLoginEnd(name: String, throwable: Throwable?)
    fun onCallEnd(name: String)

    fun onCheckEnd(name: String, throwable: Throwable?)

    fun onSyncFolderStart(name: String)
    fun onSyncFolderEnd(name: String, throwable: Throwable?)
}
