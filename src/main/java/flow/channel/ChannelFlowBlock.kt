package flow.channel

import channels.OverflowStrategy
import channels.ProducerBlockScope
import fusion.ChannelBackedFlow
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

    // only reached through subclasses, which override it
    protected override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: OverflowStrategy
    ): ChannelBackedFlow<T> = throw AbstractMethodError()
}
