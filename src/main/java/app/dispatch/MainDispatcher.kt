package app.dispatch

import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Base class for dispatchers that post work to an Android [android.os.Handler].
 */
sealed class MainDispatcher : MainCoroutineDispatcher()
