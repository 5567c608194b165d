// Stand-in for kotlinx.coroutines' internal ChannelFlowOperatorImpl (flow/internal/ChannelFlow.kt,
// kotlinx-coroutines-core 1.8.1): the operator that buffer() wraps around a flow that cannot fuse.
// Only what flow/channel calls: the constructor, plus the two members ChannelFlow leaves abstract.
@file:OptIn(InternalCoroutinesApi::class)

package fusion

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.internal.ChannelFlow

internal class BufferedFlowOperator<T>(
    private val flow: Flow<T>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): ChannelFlow<T> =
        BufferedFlowOperator(flow, context, capacity, onBufferOverflow)

    override suspend fun collectTo(scope: ProducerScope<T>) = flow.collect { scope.send(it) }
}
