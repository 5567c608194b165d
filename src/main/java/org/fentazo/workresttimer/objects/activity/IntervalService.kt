/*
 * Provides three helpers that reset Settings.currentInterval to 0 under different conditions:
 * unconditionally, when the stored interval date is not today, or when the count has reached its
 * limit. Each reset also stamps the modified date and marks the row dirty. If no Settings row
 * exists, every helper does nothing.
 */
package org.fentazo.workresttimer.objects.activity

import android.text.format.DateUtils
import io.realm.Realm
import org.fentazo.workresttimer.settings.Settings
import java.util.Date

fun resetCurrentInterval() {
    Realm.getDefaultInstance().use {
        val settings = it.where(Settings::class.java)?.findFirst()
        settings?.let { setting ->
            it.executeTransaction {
                setting.setCurrentInterval(0)
                setting.setLastModifiedDate(Date())
                setting.setDirty(true)
            }
        }
    }
}

fun resetCurrentIntervalByDate() {
    Realm.getDefaultInstance().use {
        val settings = it.where(Settings::class.java)?.findFirst() ?: return
        val intervalDate = settings.getIntervalDate() ?: return
        // isToday compares against the device's current day. For example, a date from yesterday
        // causes a reset, while a null date returned early above with no reset.
        if (!DateUtils.isToday(intervalDate.time)) {
            it.executeTransaction {
                settings.setCurrentInterval(0)
                settings.setLastModifiedDate(Date())
                settings.setDirty(true)
            }
        }
    }
}

fun syncInterval() {
    Realm.getDefaultInstance().use {
        val settings = it.where(Settings::class.java)?.findFirst()
        settings?.let { setting ->
            val currentInterval: Int = setting.getCurrentInterval()
            val intervalLimit: Int = setting.getIntervalLimit()

            // For example, with a limit of 4, a count of 4 or 5 resets to 0 and a count of 3 is
            // left as it is.
            if (currentInterval >= intervalLimit) {
                it.executeTransaction {
                    setting.setCurrentInterval(0)
                    setting.setLastModifiedDate(Date())
                    setting.setDirty(true)
                }
            }
        }
    }
}
