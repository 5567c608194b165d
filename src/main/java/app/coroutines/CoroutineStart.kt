/*
 * Starts coroutines through the dispatcher in cancellable mode and routes any exception from
 * creating or dispatching them into the completion continuation. The caller of these functions
 * therefore never sees that exception thrown. dispatchResume resumes a continuation that already
 * exists. startCoroutine first creates one from a suspend block with a receiver, and passes
 * onCancellation on to the cancellable resume.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * A failure thrown while dispatching goes to completion as a failed result instead of reaching the
 * caller.
 */
public fun Continuation<Unit>.dispatchResume(completion: Continuation<*>) {
    try {
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}

/**
 * Failures from creating or dispatching the coroutine go to completion instead of being thrown to
 * the caller.
 */
public fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: Continuation<T>, onCancellation: ((cause: Throwable) -> Unit)? = null) {
    try {
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}
