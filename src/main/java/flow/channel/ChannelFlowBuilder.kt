/*
 * Provides the concrete ChannelFlowBlock that channelFlow returns. Its defaults give a buffered
 * channel whose sender suspends when the buffer is full. create rebuilds the flow with changed
 * settings, which lets buffer, flowOn and similar operators fuse into it.
 */
@file:OptIn(InternalCoroutinesApi::class)

package flow.channel

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class ChannelFlowBuilder<T>(
    private val block: suspend ProducerScope<T>.() -> Unit,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.BUFFERED,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : flow.channel.ChannelFlowBlock<T>(block, context, capacity, onBufferOverflow) {

    /**
     * Passes the same block to the new instance, so the fused copy emits the same values and only
     * its context, capacity and overflow policy change.
     */
    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): ChannelFlow<T> = ChannelFlowBuilder(block, context, capacity, onBufferOverflow)
}
