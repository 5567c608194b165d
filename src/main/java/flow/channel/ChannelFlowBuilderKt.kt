package flow.channel

import channels.ProducerBlockScope

/**
 * Starts with an empty context and a BUFFERED capacity. Fusing operators such as buffer replace
 * these later.
 */
internal fun <T> channelFlow(@BuilderInference block: suspend ProducerBlockScope<T>.() -> Unit): FlowSource<T> =
    ChannelFlowBuilder(block)
