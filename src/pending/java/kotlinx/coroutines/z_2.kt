@file:JvmName("z_2")

package kotlinx.coroutines

import kotlin.coroutines.Continuation

/**
 * Turns a stored completion state back into a [Result]:
 * a [CompletedExceptionally] state becomes a failure, anything else a success.
 *
 * 【中文注释】将完成状态还原为 Result。
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> a(state: Any?, continuation: Continuation<T>): Result<T> =
    if (state is CompletedExceptionally) Result.failure(state.cause) else Result.success(state as T)

/**
 * Turns a [Result] into a completion state. A success is wrapped together with
 * [onCancellation] when a handler is given.
 *
 * 【中文注释】将 Result 转换为完成状态。
 */
internal fun <T> b(result: Result<T>, onCancellation: ((Throwable) -> Unit)? = null): Any? {
    // Any failure becomes CompletedExceptionally; onCancellation is attached only to a success.
    val exception = result.exceptionOrNull()
    return if (exception == null) {
        val value = result.getOrNull()
        // A null success value is still wrapped when a handler is given.
        if (onCancellation != null) CompletedWithCancellation(value, onCancellation) else value
    } else {
        CompletedExceptionally(exception)
    }
}

/**
 * Turns a [Result] into a completion state for [caller].
 *
 * 【中文注释】将 Result 转换为完成状态（失败时包装异常）。
 */
internal fun <T> c(result: Result<T>, caller: CancellableContinuation<*>): Any? {
    val exception = result.exceptionOrNull()
    // Same mapping as b without a handler: a failure becomes CompletedExceptionally, a success its
    // raw value, possibly null.
    return if (exception != null) CompletedExceptionally(exception) else result.getOrNull()
}
