/*
 * Checks this package's own channelFlow, buffer and conflate, which are not imported from kotlinx.
 * buffer rejects negative capacities other than the special ones, and a conflated capacity allows
 * no other overflow strategy. On a channelFlow, buffer and conflate fuse into the same
 * ChannelFlow. A plain flow that cannot fuse is wrapped in one instead.
 */
package flow.channel

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
class ChannelFlowTest {

    @Test(expected = IllegalArgumentException::class)
    fun bufferRejectsNegativeCapacityOtherThanBufferedOrConflated() {
        // -1 and -2 are kotlinx's CONFLATED and BUFFERED constants, and any other negative
        // capacity such as -3 is refused.
        flowOf(1).buffer(-3)
    }

    @Test(expected = IllegalArgumentException::class)
    fun conflatedRejectsAnotherOverflowStrategy() {
        // -1 is CONFLATED, which already implies dropping old values, so asking for DROP_LATEST
        // with it is refused.
        flowOf(1).buffer(-1, BufferOverflow.DROP_LATEST)
    }

    @Test
    fun channelFlowFusesBufferAndConflateAndEmitsItsValues() {
        val flow = channelFlow<Int> { send(1); send(2); send(3) }

        // The cast only works because buffer fused into the channelFlow, and the requested
        // capacity is kept on it.
        val buffered = flow.buffer(5) as ChannelFlow<Int>
        assertEquals(5, buffered.capacity)
        val conflated = buffered.conflate() as ChannelFlow<Int>
        // conflate on the fused flow switches its overflow strategy to DROP_OLDEST.
        assertEquals(BufferOverflow.DROP_OLDEST, conflated.onBufferOverflow)
        // Three sends into a buffer of five lose nothing, so all values arrive in order.
        assertEquals(listOf(1, 2, 3), runBlocking { buffered.toList() })
    }

    @Test
    fun bufferWrapsAFlowThatCannotFuse() {
        val buffered = flowOf(1, 2, 3).buffer(1, BufferOverflow.SUSPEND)

        // Even the wrapper for a non-fusing flowOf is a ChannelFlow carrying the requested
        // capacity.
        assertEquals(1, (buffered as ChannelFlow<Int>).capacity)
        assertEquals(listOf(1, 2, 3), runBlocking { buffered.toList() })
    }
}
