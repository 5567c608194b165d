/*
 * Holds the activity, purchase, category and settings lists for a sync, each defaulting to empty
 * so absent groups are never null.
 */
package org.fentazo.workresttimer.data.sync.api.pojo

import com.google.gson.annotations.SerializedName

class SyncRecords(
    var activities: List<ActivityDto> = emptyList(),
    var purchases: List<PurchaseDto> = emptyList(),
    var categories: List<CategoryDto> = emptyList(),
    @SerializedName("wr_settings")
    var wrSettings: List<WrSettingsDto> = emptyList()
) {
    companion object {
        /**
         * Shared instance with all four lists empty.
         */
        val EMPTY: SyncRecords = SyncRecords(
            activities = emptyList(),
            purchases = emptyList(),
            categories = emptyList(),
            wrSettings = emptyList()
        )
    }
}
