/*
 * Adapts a producer block to kotlinx.coroutines' internal ChannelFlow. The base class creates the
 * channel from the given context, capacity and overflow policy. collectTo runs the block in that
 * channel's producer scope. Subclasses must supply create so that operators can rebuild the flow
 * with new settings.
 */
@file:OptIn(InternalCoroutinesApi::class)

package flow.channel

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlin.coroutines.CoroutineContext

internal open class ChannelFlowBlock<T>(
    private val block: suspend ProducerScope<T>.() -> Unit,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    override fun toString(): String = "block[$block] -> ${super.toString()}"

    /**
     * Each collection invokes the block again, and whatever the block sends reaches the collector.
     */
    override suspend fun collectTo(scope: ProducerScope<T>) = block(scope)

    // only reached through subclasses, which override it
    protected override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): ChannelFlow<T> = throw AbstractMethodError()
}
