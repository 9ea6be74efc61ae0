/*
 * Forwards trace text to the base dependency's trace under a fixed module name, and can dump the
 * current thread's stack the same way.
 */
package com.alibaba.dingtalk.feedback

object FeedbackTrace {
    private val TRACE_MODULE = "unify_feedback"

    @JvmStatic
    fun printStackTrace() {
        val stack = StringBuilder()
        val currentThread = Thread.currentThread()
        val elements = currentThread.stackTrace
        for (e in elements) {
            stack.append(e)
            stack.append("\n")
        }
        trace(TRACE_MODULE, stack.toString())
    }

    @JvmStatic
    fun trace(tag: String?, content: String?) {
        // Null or empty content is dropped. The tag is passed both as an argument and as a
        // bracketed prefix of the message.
        if (content == null || content.isEmpty()) {
            return
        }
        val baseDep = FeedbackDepRegistry.baseDep
        baseDep.trace(TRACE_MODULE, tag, "[$tag] $content")
    }
}
