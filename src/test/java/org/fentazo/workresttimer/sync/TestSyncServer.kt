package org.fentazo.workresttimer.sync

import syncserver.SyncServer

/**
 * The sync server stand-in of the tests, started on first use. The sync client is a process
 * singleton that keeps the URL it was built with, so every test that reaches it takes this one.
 */
object TestSyncServer {
    val server: SyncServer by lazy {
        SyncServer().also { System.setProperty("wr.sync.url", it.start()) }
    }
}
