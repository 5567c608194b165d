// Stand-in for kotlinx.coroutines' internal updateThreadContext / restoreThreadContext
// (internal/ThreadContext.kt) and internal probeCoroutineCreated (internal/ProbesSupport.kt,
// which forwards to the stdlib's internal debug probe), all `internal` in kotlinx-coroutines-core.
// Only what app/coroutines calls.
package kotlinx.coroutines.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/** Installs every ThreadContextElement of [context] on this thread; returns their old states. */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? =
    context.fold(ArrayList<Pair<ThreadContextElement<Any?>, Any?>>()) { states, element ->
        if (element is ThreadContextElement<*>) {
            val e = element as ThreadContextElement<Any?>
            states.add(e to e.updateThreadContext(context))
        }
        states
    }

/** Restores, in reverse order, the states that [updateThreadContext] returned. */
@Suppress("UNCHECKED_CAST")
fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    (oldState as List<Pair<ThreadContextElement<Any?>, Any?>>).asReversed()
        .forEach { (element, state) -> element.restoreThreadContext(context, state) }
}

/** With no debug agent attached (as here), the stdlib probe hands back the completion itself. */
fun <T> probeCoroutineCreated(completion: Continuation<T>): Continuation<T> = completion
