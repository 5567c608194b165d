/*
 * Serializable, mutable category record whose equality and hash use only externalId, so hashed
 * collections treat copies with the same id as one entry even when their other fields differ.
 */
package org.fentazo.workresttimer.data.sync.api.pojo

import java.io.Serializable
import java.time.Instant
import java.time.ZonedDateTime

data class CategoryDto(
    var externalId: String? = null,
    var name: String? = null,
    var rootCategory: Boolean? = null,
    var categoryWorkDuration: Int? = null,
    var categoryBreakDuration: Int? = null,
    var subCategories: MutableSet<String> = mutableSetOf(),
    var color: String? = null,
    var lastModifiedDate: Instant? = null,
    var externalCreatedDate: ZonedDateTime? = null,
    var deleted: Boolean? = null
) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CategoryDto) return false
        // Distinct objects with a null externalId are never equal, though both hash to 0.
        return externalId != null && externalId == other.externalId
    }

    override fun hashCode(): Int {
        return externalId?.hashCode() ?: 0
    }
}
