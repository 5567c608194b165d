/*
 * Exposes a channelFlow builder that wraps a producer block in ChannelFlowBuilder, which runs the
 * block for each collection.
 */
@file:OptIn(ExperimentalTypeInference::class)

package flow.channel

import kotlin.experimental.ExperimentalTypeInference
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow

internal fun <T> channelFlow(@BuilderInference block: suspend ProducerScope<T>.() -> Unit): Flow<T> =
    ChannelFlowBuilder(block)
