/*
 * Checks HandlerDispatcher: dispatch only posts the block to its Handler, and the immediate
 * variant asks for a dispatch only when the caller is not already on that Handler's looper.
 * Robolectric runs the test on the main looper, so a dispatcher on the main looper and one on a
 * separate HandlerThread cover both cases.
 */
package app.dispatch

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HandlerDispatcherTest {

    @Test
    fun immediateSkipsPostingOnlyOnItsOwnLooper() {
        // The name given here appears in toString as the prefix of "main.immediate".
        val main = HandlerDispatcher(MainHandlerFactory.createHandler(Looper.getMainLooper(), true), "main")
        val other = HandlerThread("other").apply { start() }
        // A looper on its own started thread, so the test thread is never this dispatcher's
        // looper.
        val elsewhere = HandlerDispatcher(Handler(other.looper))

        // The plain dispatcher asks for a dispatch even when called on its own looper.
        assertTrue(main.isDispatchNeeded(EmptyCoroutineContext))
        assertFalse(main.immediate.isDispatchNeeded(EmptyCoroutineContext))
        assertTrue(elsewhere.immediate.isDispatchNeeded(EmptyCoroutineContext))
        // The immediate variant of an immediate dispatcher is the same object, and it compares
        // equal to the plain dispatcher of the same handler.
        assertSame(main.immediate, main.immediate.immediate)
        assertEquals(main, main.immediate)
        assertEquals("main.immediate", main.immediate.toString())
        // Quits the HandlerThread so its looper does not outlive the test.
        other.quit()
    }

    @Test
    fun dispatchPostsToTheHandler() {
        var ran = false
        HandlerDispatcher(Handler(Looper.getMainLooper())).dispatch(EmptyCoroutineContext, Runnable { ran = true })

        // The main looper is paused, so the posted Runnable has not run yet; idle() runs it.
        assertFalse(ran)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ran)
    }
}
