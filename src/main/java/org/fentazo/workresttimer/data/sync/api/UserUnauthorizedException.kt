/*
 * Unchecked exception that carries only a message string.
 */
package org.fentazo.workresttimer.data.sync.api

class UserUnauthorizedException(msg: String) : RuntimeException(msg)
