/*
 * Callbacks for server-pushed HTTP/2 streams, each keyed by stream id: the push request's headers,
 * its response headers, its data bytes and a stream reset. NONE is a default that accepts every
 * event.
 */
package http2

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

interface PushEventHandler {
    fun onRequest(streamId: Int, requestHeaders: List<Header>, last: Boolean): Boolean

    fun onHeaders(streamId: Int, responseHeaders: List<Header>): Boolean

    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean

    fun onReset(streamId: Int, errorCode: ErrorCode)

    companion object {
        /** Accepts every event and skips the bytes of any data it receives. */
        @JvmField
        val NONE: PushEventHandler = object : PushEventHandler {
            override fun onRequest(streamId: Int, requestHeaders: List<Header>, last: Boolean) = true

            override fun onHeaders(streamId: Int, responseHeaders: List<Header>) = true

            override fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean {
                // Skipping consumes this data's bytes, so the source is left positioned at
                // whatever follows them.
                source.skip(byteCount.toLong())
                return true
            }

            // Resets need no action because NONE keeps no per-stream state.
            override fun onReset(streamId: Int, errorCode: ErrorCode) { /* no-op */ }
        }
    }
}
