/*
 * Serializable rating entry using default data-class equality across all three nullable fields.
 */
package org.fentazo.workresttimer.data.sync.api.pojo

import java.io.Serializable
import java.math.BigDecimal

data class RatingDto(
    var displayName: String? = null,
    var imageUrl: String? = null,
    var rating: BigDecimal? = null
) : Serializable
