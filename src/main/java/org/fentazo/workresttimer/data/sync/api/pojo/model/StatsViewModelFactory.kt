/*
 * Passes a fixed period into StatsViewModel's constructor so the lifecycle provider can create it,
 * and rejects requests for any other class.
 */
package org.fentazo.workresttimer.data.sync.api.pojo.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.fentazo.workresttimer.stat.StatPeriod

/**
 * Creates StatsViewModel with a "period" parameter
 */
class StatsViewModelFactory(private val period: StatPeriod) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(StatsViewModel::class.java)) {
            // The cast holds because the check above shows that T is StatsViewModel or one of its
            // supertypes.
            @Suppress("UNCHECKED_CAST")
            return StatsViewModel(period) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
