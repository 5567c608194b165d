/*
 * Serializable holder of an activity's fields, each nullable with a null default, so any subset
 * can be set. Equality and hashing rest on externalId alone, replacing the data-class versions.
 */
package org.fentazo.workresttimer.data.sync.api.pojo

import java.io.Serializable
import java.time.Instant
import java.time.ZonedDateTime
import org.fentazo.workresttimer.objects.activity.ActivityState
import org.fentazo.workresttimer.objects.activity.ActivityType

data class ActivityDto(
    var externalId: String? = null,
    var actualStart: ZonedDateTime? = null,
    var lastTimerStartDate: ZonedDateTime? = null,
    var plannedEnd: ZonedDateTime? = null,
    var type: ActivityType? = null,
    var state: ActivityState? = null,
    var defaultDuration: Int? = null,
    var duration: Int? = null,
    var delay: Int? = null,
    var completionDuration: Int? = null,
    var categoryId: String? = null,

    var lastModifiedDate: Instant? = null,
    var deleted: Boolean? = null,
    var manuallyModified: Boolean? = null,
    var ratingAllowed: Boolean? = null,
) : Serializable {

    /**
     * A null id hashes to 0, which stays consistent with equals.
     */
    override fun hashCode(): Int {
        return externalId?.hashCode() ?: 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActivityDto) return false

        // Two DTOs with id "a" but different states are equal; two distinct DTOs with null ids are
        // not.
        return (other.externalId != null) && externalId?.equals(other.externalId) == true
    }
}
