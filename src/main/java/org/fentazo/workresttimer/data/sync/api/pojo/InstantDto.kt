/*
 * Wraps one instant, kept as a string, in a Gson-exposed object.
 */
package org.fentazo.workresttimer.data.sync.api.pojo

import com.google.gson.annotations.Expose

data class InstantDto(
    @Expose val instant: String
)
