/*
 * Runs a suspend block on the caller's thread straight away, skipping the dispatcher for its first
 * step, and reports the outcome to completion. What the block returns decides who resumes the
 * continuation. A thrown failure or an immediate value is passed on here. COROUTINE_SUSPENDED
 * means the suspended coroutine will resume the continuation itself later.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

import kotlinx.coroutines.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

/**
 * The block starts without interception, so its first step is not sent through a dispatcher.
 */
public fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {
    // The continuation returned by the probe, not completion itself, is the one started and
    // resumed below, so debug probes can observe this coroutine.
    val c = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // the block runs in the caller's thread with the completion's thread context installed
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, c)
        } finally {
            // This runs in finally so that a throwing block never leaves the context installed.
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        c.resumeWith(Result.failure(e))
        // Return here so that the failure is the only resume of c.
        return
    }
    // If the block suspended, the coroutine resumes c itself later.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        c.resumeWith(Result.success(value as T))
    }
}
