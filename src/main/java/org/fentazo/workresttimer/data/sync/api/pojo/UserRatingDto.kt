/*
 * Describes one user's rating entry; place defaults to zero and every other field to null.
 */
package org.fentazo.workresttimer.data.sync.api.pojo

import java.io.Serializable
import java.math.BigDecimal

data class UserRatingDto(
    var displayName: String? = null,
    var imageUrl: String? = null,
    var rating: BigDecimal? = null,
    var place: Long = 0
) : Serializable
