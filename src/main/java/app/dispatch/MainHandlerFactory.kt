/*
 * Builds Handlers that can skip sync barriers and wraps one for the main looper in a
 * HandlerDispatcher when the module is loaded. If building it throws, mainDispatcher stays null
 * instead of failing initialization. createHandler picks how to obtain an async handler by API
 * level.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainHandlerFactory{
    /**
     * Dispatcher on the main looper, or null if it could not be created.
     */
    private val mainDispatcher =  runCatching {
        HandlerDispatcher(createHandler(Looper.getMainLooper(), true))
    }.getOrNull()

    @JvmStatic
    public fun createHandler(looper: Looper, async: Boolean): Handler {
        // Before Jelly Bean, or when no async handler is asked for, a plain Handler is returned.
        if (!async || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return Handler(looper)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P on, the static createAsync factory is called through reflection with
            // a null receiver.
            return Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        }
        // Between those levels the three-argument constructor with its async flag set to true is
        // used, and a plain Handler is returned if it is missing.
        return try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
            ).newInstance(looper, null, true)
        } catch (e: NoSuchMethodException) {
            // Hidden constructor absent. Fall back to non-async constructor.
            Handler(looper)
        }
    }
    @Volatile
    private var choreographer : Choreographer? = null
}
