/*
 * Exercises two coroutine starters on a bare Continuation, with no scope or event loop. The
 * undispatched start must run the block at once on the calling thread, inside the completion's
 * context. The dispatched start must report a dispatcher failure through the completion instead of
 * throwing.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asContextElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CoroutineStartTest {

    /**
     * Records the single result; a result still null after the start means the coroutine never
     * completed.
     */
    private class Completion<T>(override val context: CoroutineContext) : Continuation<T> {
        var result: Result<T>? = null
        override fun resumeWith(result: Result<T>) { this.result = result }
    }

    @Test
    fun undispatchedRunsInTheCallerWithTheCompletionsThreadContext() {
        val local = ThreadLocal<String>()
        val completion = Completion<String>(local.asContextElement("inside"))
        val block: suspend Unit.() -> String = { local.get() }

        block.startCoroutineUndispatched(Unit, completion)

        // The result is already present right after the call returns, so the block ran on this
        // thread with the element's value installed.
        assertEquals("inside", completion.result!!.getOrThrow())
        // The thread-local is null again afterwards, so the context element restored the caller's
        // value on exit.
        assertNull(local.get())
    }

    @Test
    fun aDispatchFailureGoesToTheCompletion() {
        val refusing = object : CoroutineDispatcher() {
            override fun dispatch(context: CoroutineContext, block: Runnable) = throw IllegalStateException("refused")
        }
        val completion = Completion<Int>(refusing)
        val block: suspend Unit.() -> Int = { 1 }

        block.startCoroutine(Unit, completion)

        // The block only returns 1, so the exception can only have come from dispatch.
        assertTrue(completion.result!!.exceptionOrNull() is IllegalStateException)
    }
}
