/*
 * Records one dated rating and place; every field is nullable and defaults to null.
 */
package org.fentazo.workresttimer.data.sync.api.pojo

import java.io.Serializable
import java.math.BigDecimal
import java.time.LocalDate

data class UserRatingHistoryDto(var rating: BigDecimal? = null, var place: Long? = null, var date: LocalDate? = null) :
    Serializable
