@file:JvmName("l1")

package kotlinx.coroutines.flow

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmField

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.internal.ChannelFlowOperatorImpl
import kotlinx.coroutines.internal.Symbol

/**
 * A unique object, so it can mark "no value" where null is itself a legal value.
 */
@JvmField
internal val a = Symbol("NO_VALUE")

/**
 * Returns this flow itself when no buffering is requested, otherwise wraps it
 * with the given context, capacity and overflow strategy.
 */
internal fun <T> SharedFlow<T>.c(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow<T> =
    if ((capacity == Channel.OPTIONAL_CHANNEL || capacity == Channel.RENDEZVOUS) && onBufferOverflow == BufferOverflow.SUSPEND) {
        // Only the default of optional or rendezvous capacity with SUSPEND returns the flow
        // unchanged. Any other capacity or overflow strategy wraps it in a channel-backed
        // operator.
        this
    } else {
        ChannelFlowOperatorImpl(this, context, capacity, onBufferOverflow)
    }

// pow2 size
private fun Array<Any?>.d(index: Long): Any? = get(index.toInt() and (size - 1))

/**
 * The index wraps with mask size - 1: with size 8, index 10 maps to slot 2. toInt keeps the low
 * bits, so large Long indices still wrap.
 */
private fun Array<Any?>.e(index: Long, value: Any?) = set(index.toInt() and (size - 1), value)

internal fun Array<Any?>.a(index: Long): Any? = d(index)

internal fun Array<Any?>.b(index: Long, value: Any?) = e(index, value)
