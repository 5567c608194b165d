/*
 * A JUnit rule around a test class that starts SyncServer before the class and publishes its URL
 * in wr.sync.url. After the class it stops the server, removes the property and empties
 * SyncApiClient's static instance field by reflection, so the next class builds its client against
 * its own server.
 */
package org.fentazo.workresttimer

import org.junit.rules.ExternalResource

/**
 * The sync server stand-in for a test class whose main screen starts the sync client (it
 * registers the push token). The sync client is one per process: the next test class makes its own.
 */
class SyncServerRule : ExternalResource() {
    private val server = syncserver.SyncServer()

    override fun before() {
        // start() returns the URL the sync client is pointed at.
        System.setProperty("wr.sync.url", server.start())
    }

    override fun after() {
        server.stop()
        System.clearProperty("wr.sync.url")
        // The target of set is null, so "instance" must be a static field. Renaming it makes
        // getDeclaredField throw NoSuchFieldException.
        sync.api.SyncApiClient::class.java.getDeclaredField("instance")
            .apply { isAccessible = true }.set(null, null)
    }
}
