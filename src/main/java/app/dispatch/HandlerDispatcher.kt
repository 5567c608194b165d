/*
 * Coroutine dispatcher that runs each block by posting it to an Android Handler. Building a normal
 * instance also builds its immediate twin, which refers back to itself as its own immediate. Both
 * compare equal because equality and hashing use the handler's identity.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext

class HandlerDispatcher private constructor(
    private val handler: Handler,
    private val name: String?,
    private val isImmediate: Boolean
) : MainDispatcher() {

    constructor(
        handler: Handler,
        name: String? = null
    ) : this(handler, name, false)

    @Volatile
    private var _immediate: HandlerDispatcher? = if (isImmediate) this else null

    override val immediate: HandlerDispatcher =
        _immediate ?: HandlerDispatcher(handler, name, true).also { _immediate = it }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun isDispatchNeeded(context: CoroutineContext): Boolean {
        // Example: on the handler's own looper, the immediate twin returns false and the block
        // runs inline, while the normal dispatcher always posts.
        return !isImmediate || Looper.myLooper() != handler.looper
    }

    override fun equals(other: Any?): Boolean = other is HandlerDispatcher && other.handler === handler

    override fun hashCode(): Int = System.identityHashCode(handler)

    @OptIn(InternalCoroutinesApi::class)
    override fun toString(): String =
        toStringInternalImpl() ?: (name ?: handler.toString()) + (if (isImmediate) ".immediate" else "")
}
