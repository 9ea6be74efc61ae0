/*
 * Starts coroutines through their continuation interceptor in cancellable mode, so a coroutine
 * whose job is cancelled before the first dispatch does not run its body. Any exception thrown
 * while creating or dispatching is sent to the completion as a failure and then rethrown to the
 * caller.
 */
@file:OptIn(InternalCoroutinesApi::class)

package coroutines.start

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

@InternalCoroutinesApi
fun <T> (suspend () -> T).startCoroutineCancellable(completion: Continuation<T>) =
    runSafely(completion) {
        val cancellableContinuation = createCoroutineUnintercepted(completion).intercepted()
        cancellableContinuation.resumeCancellableWith(Result.success(Unit))
    }

/**
 * onCancellation is handed to resumeCancellableWith together with the Unit start value.
 */
fun <R, T> (suspend (R) -> T).startCoroutineCancellable(receiver: R, completion: Continuation<T>, onCancellation: ((cause: Throwable) -> Unit)? = null): Unit =
    runSafely(completion) {
        createCoroutineUnintercepted(receiver, completion)
            .intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
    }

/**
 * Resumes an already created continuation; fatalCompletion only receives a failure raised while
 * dispatching it.
 */
fun Continuation<Unit>.startCoroutineCancellable(fatalCompletion: Continuation<*>): Unit =
    runSafely(fatalCompletion) {
        intercepted().resumeCancellableWith(Result.success(Unit))
    }

private inline fun runSafely(completion: Continuation<*>, block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        dispatcherFailure(completion, e)
    }
}

// Reports the failure to the completion and rethrows it
private fun dispatcherFailure(completion: Continuation<*>, e: Throwable) {
    completion.resumeWith(Result.failure(e))
    // Rethrowing after resumeWith lets the caller see the failure as well as the completion.
    throw e
}
