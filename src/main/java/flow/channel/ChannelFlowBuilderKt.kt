@file:OptIn(ExperimentalTypeInference::class)

package flow.channel

import kotlin.experimental.ExperimentalTypeInference
import kotlinx.coroutines.channels.ProducerScope as ProducerBlockScope
import kotlinx.coroutines.flow.Flow as FlowSource

/**
 * Starts with an empty context and a BUFFERED capacity. Fusing operators such as buffer replace
 * these later.
 */
internal fun <T> channelFlow(@BuilderInference block: suspend ProducerBlockScope<T>.() -> Unit): FlowSource<T> =
    ChannelFlowBuilder(block)
