@file:OptIn(InternalCoroutinesApi::class)

package flow.channel

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow as OverflowStrategy
import kotlinx.coroutines.channels.ProducerScope as ProducerBlockScope
import kotlinx.coroutines.flow.internal.ChannelFlow as ChannelBackedFlow
import kotlin.coroutines.CoroutineContext

/**
 * Holds the producer block for channel flows. Only subclasses can fuse, because create here
 * throws.
 */
internal open class ChannelFlowBlock<T>(
    private val block: suspend ProducerBlockScope<T>.() -> Unit,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: OverflowStrategy
) : ChannelBackedFlow<T>(context, capacity, onBufferOverflow) {

    /**
     * Prints the block first, then the channel settings from the superclass.
     */
    override fun toString(): String = "block[$block] -> ${super.toString()}"

    override suspend fun collectTo(scope: ProducerBlockScope<T>) = block(scope)

    // only reached through subclasses, which override it
    protected override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: OverflowStrategy
    ): ChannelBackedFlow<T> = throw AbstractMethodError()
}
