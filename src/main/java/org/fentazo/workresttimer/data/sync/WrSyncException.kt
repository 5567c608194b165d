/*
 * Unchecked exception that carries only a message string.
 */
package org.fentazo.workresttimer.data.sync

class WrSyncException(msg: String) : RuntimeException(msg)
