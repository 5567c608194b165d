/*
 * Adds a buffer between a flow's producer and its collector, with conflate as a special case.
 * buffer checks the capacity and turns CONFLATED into capacity 0 with DROP_OLDEST. A fusible flow
 * then takes the settings in itself; any other flow is wrapped in a channel-backed operator.
 */
@file:OptIn(InternalCoroutinesApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package flow.channel

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.internal.ChannelFlowOperatorImpl
import kotlinx.coroutines.flow.internal.FusibleFlow
import kotlin.DeprecationLevel

@Deprecated(message = "Since 1.4.0, binary compatibility with earlier versions", level = DeprecationLevel.HIDDEN)
fun <T> Flow<T>.buffer(capacity: Int): Flow<T> =
    buffer(capacity)

// capacity -2 stands for BUFFERED, -1 for CONFLATED
fun <T> Flow<T>.buffer(capacity: Int = Channel.BUFFERED, onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND): Flow<T> {
    // Any other negative value is rejected. For example, -3 throws IllegalArgumentException.
    require(capacity >= 0 || capacity == Channel.BUFFERED || capacity == Channel.CONFLATED) {
        "Buffer size should be non-negative, BUFFERED, or CONFLATED, but was $capacity"
    }
    // CONFLATED already means dropping the oldest value, so a second strategy would conflict with
    // it.
    require(capacity != Channel.CONFLATED || onBufferOverflow == BufferOverflow.SUSPEND) {
        "CONFLATED capacity cannot be used with non-default onBufferOverflow"
    }
    // desugar CONFLATED capacity to (0, DROP_OLDEST)
    val (capacity, onBufferOverflow) = when (capacity) {
        // For example, conflate() arrives here as -1 and leaves as capacity 0 with DROP_OLDEST, so
        // only the newest value waits for the collector.
        Channel.CONFLATED -> Pair(0, BufferOverflow.DROP_OLDEST)
        else -> Pair(capacity, onBufferOverflow)
    }
    // Fusible flows take the settings into themselves instead of being wrapped in a further
    // operator.
    return if (this is FusibleFlow) {
        // Chained buffer calls on a fusible flow therefore merge into one set of channel settings
        // instead of stacking operators.
        fuse(capacity = capacity, onBufferOverflow = onBufferOverflow)
    } else {
        // The operator collects the upstream flow in its own coroutine and sends the values into a
        // channel that the downstream collector reads.
        ChannelFlowOperatorImpl(this, capacity = capacity, onBufferOverflow = onBufferOverflow)
    }
}

/**
 * Same as buffer(0, DROP_OLDEST). A slow collector only gets the latest value.
 */
public fun <T> Flow<T>.conflate(): Flow<T> =
    buffer(Channel.CONFLATED)
