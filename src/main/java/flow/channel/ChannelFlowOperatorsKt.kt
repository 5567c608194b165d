@file:OptIn(InternalCoroutinesApi::class)

package flow.channel

import fusion.BufferedFlowOperator
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow as OverflowStrategy
import kotlinx.coroutines.flow.Flow as FlowSource
import kotlinx.coroutines.flow.internal.FusibleFlow as MergeableFlow
import kotlin.DeprecationLevel

@Deprecated(message = "Since 1.4.0, binary compatibility with earlier versions", level = DeprecationLevel.HIDDEN)
fun <T> FlowSource<T>.buffer(capacity: Int): FlowSource<T> =
    buffer(capacity)

// capacity -2 stands for BUFFERED, -1 for CONFLATED
fun <T> FlowSource<T>.buffer(capacity: Int = -2, onBufferOverflow: OverflowStrategy = OverflowStrategy.SUSPEND): FlowSource<T> {
    // Any other negative value is rejected. For example, -3 throws IllegalArgumentException.
    require(capacity >= 0 || capacity == -2 || capacity == -1) {
        "Buffer size should be non-negative, BUFFERED, or CONFLATED, but was $capacity"
    }
    // CONFLATED already means dropping the oldest value, so a second strategy would conflict with
    // it.
    require(capacity != -1 || onBufferOverflow == OverflowStrategy.SUSPEND) {
        "CONFLATED capacity cannot be used with non-default onBufferOverflow"
    }
    // desugar CONFLATED capacity to (0, DROP_OLDEST)
    val (capacity, onBufferOverflow) = when (capacity) {
        -1 -> Pair(0, OverflowStrategy.DROP_OLDEST)
        else -> Pair(capacity, onBufferOverflow)
    }
    // Mergeable flows take the settings into themselves instead of being wrapped in a further
    // operator.
    return if (this is MergeableFlow) {
        fuse(capacity = capacity, onBufferOverflow = onBufferOverflow)
    } else {
        BufferedFlowOperator(this, capacity = capacity, onBufferOverflow = onBufferOverflow)
    }
}

/**
 * Same as buffer(0, DROP_OLDEST). A slow collector only gets the latest value.
 */
public fun <T> FlowSource<T>.conflate(): FlowSource<T> =
    buffer(-1)
