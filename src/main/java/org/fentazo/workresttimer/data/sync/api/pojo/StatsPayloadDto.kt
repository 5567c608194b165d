/*
 * Bundles six lists of StatEntry values, one per statistic series, into a single payload with
 * read-only properties.
 */
package org.fentazo.workresttimer.data.sync.api.pojo

import stat.StatEntry

data class StatsPayloadDto(
    val allowStatData: List<StatEntry>,
    val timeStatDate: List<StatEntry>,
    val recreationRateStatData: List<StatEntry>,
    val categoryTimeStatData: List<StatEntry>,
    val ratingScoreHistory: List<StatEntry>,
    val ratingPlaceHistory: List<StatEntry>
)
