/*
 * Log sink that LogFacade uses, with and without a throwable.
 */
package app.log6

interface LogWriter {
    fun log(tag: String, msg: String)

    fun log(tag: String, msg: String, tr: Throwable)
}
