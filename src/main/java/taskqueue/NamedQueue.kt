/*
 * Pairs a name and priority with an atomic counter and an untyped linked-list queue.
 */
package taskqueue

import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger

internal class NamedQueue(
        private val name: String,
        private val priority: Int
) {
    private val counter = AtomicInteger()
    private val queue = LinkedList<Any>()

    companion object
}
