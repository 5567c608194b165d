/*
 * Serializable, mutable purchase record keyed by sku: equality and hash ignore every other field,
 * so same-sku copies collapse into one entry in hashed collections.
 */
package org.fentazo.workresttimer.data.sync.api.pojo

import java.io.Serializable
import java.time.Instant

data class PurchaseDto(
    var sku: String? = null,
    var purchased: Boolean = false,
    var socialUserId: String? = null,
    var lastModifiedDate: Instant? = null,
    var deleted: Boolean? = null
) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchaseDto) return false
        // Two objects with a null sku are unequal unless they are the same instance.
        return sku != null && sku == other.sku
    }

    override fun hashCode(): Int {
        return sku?.hashCode() ?: 0
    }
}
