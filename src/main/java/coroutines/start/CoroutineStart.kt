/*
 * Starts suspend lambdas at once on the calling thread instead of dispatching them, and finishes
 * scoped coroutines in place. Each starter passes the completion through the debug probe, invokes
 * the lambda's compiled form with the result, and reports either a thrown exception or a
 * non-suspended return value to that continuation; a suspended lambda resumes it later itself. The
 * Undispatched starters also install the completion context's thread-context elements for the
 * call, while the Direct ones do not. The ScopeCoroutine helpers instead return the value or
 * COROUTINE_SUSPENDED to their caller.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutines.start

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

internal fun <T> (suspend () -> T).startCoroutineUndispatched(completion: Continuation<T>) {
    // All later resumption goes through the continuation returned by the probe rather than the
    // original completion.
    val performance = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val writeContext = updateThreadContext(context, null)
        try {
            (this as Function1<Continuation<T>, Any?>).invoke(performance)
        } finally {
            // Restoring in finally puts the caller's thread context back even when the lambda
            // throws, before the exception reaches the continuation.
            restoreThreadContext(context, writeContext)
        }
    } catch (e: Throwable) {
        performance.resumeWithException(e)
        return
    }
    // COROUTINE_SUSPENDED means the lambda will resume the continuation itself, so resuming here
    // as well would complete it twice.
    if (result !== COROUTINE_SUSPENDED) {
        performance.resumeWith(Result.success(result as T))
    }
}

internal fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {
    val performance = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val writeContext = updateThreadContext(context, null)
        try {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, performance)
        } finally {
            restoreThreadContext(context, writeContext)
        }
    } catch (e: Throwable) {
        performance.resumeWithException(e)
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        performance.resumeWith(Result.success(result as T))
    }
}

/**
 * Same flow as startCoroutineUndispatched, but the completion's thread-context elements are not
 * applied during the first run.
 */
internal fun <T> (suspend () -> T).startCoroutineDirect(completion: Continuation<T>) {
    val performance = probeCoroutineCreated(completion)
    val result = try {
        (this as Function1<Continuation<T>, Any?>).invoke(performance)
    } catch (e: Throwable) {
        performance.resumeWithException(e)
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        performance.resumeWith(Result.success(result as T))
    }
}

internal fun <R, T> (suspend R.() -> T).startCoroutineDirect(receiver: R, completion: Continuation<T>) {
    val performance = probeCoroutineCreated(completion)
    val result = try {
        (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, performance)
    } catch (e: Throwable) {
        performance.resumeWithException(e)
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        performance.resumeWith(Result.success(result as T))
    }
}

/**
 * Runs the block with this scope as its continuation and returns its result or
 * COROUTINE_SUSPENDED, so a calling suspend function can return the value directly.
 */
internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {

    val result: Any? = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        // A synchronous throw becomes an exceptional completion state so it takes the same
        // completion path as a normal value.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // If child coroutines are still running the state is COMPLETING_WAITING_CHILDREN and the
    // caller suspends until the scope finishes.
    val state = makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        throw state.cause
    } else {
        // unboxState unwraps the stored job state to the plain result value.
        return state.unboxState()
    }
}

/**
 * Behaves like startUndispatchedOrReturn except when the failure is a timeout raised by this scope
 * itself.
 */
internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturnIgnoreTimeout(receiver: R, block: suspend R.() -> T): Any? {

    val result: Any? = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val cause = state.cause
        // A timeout of this very scope is not rethrown; the block's own result is returned instead
        if (cause is TimeoutCancellationException && cause.coroutine === this) {
            // A block that threw has its own exception rethrown in place of the timeout.
            if (result is CompletedExceptionally) throw result.cause
            // result is the block's raw return value, so a block that finished despite the timeout
            // still yields its value.
            return result
        } else {
            throw state.cause
        }
    }
    return state.unboxState()
}
