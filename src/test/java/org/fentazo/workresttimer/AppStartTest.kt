/*
 * Checks what App's startup leaves behind under Robolectric. It makes a default "Work" category
 * and a Settings row that points to it and carries the app's user id. It also registers exactly
 * four notification channels and sets a non-empty device id.
 */
package org.fentazo.workresttimer

import android.app.NotificationManager
import io.realm.Realm
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun freshStartCreatesDefaultsChannelsAndIds() {
        // Robolectric creates the manifest's application class before the test body, so the cast
        // to App holds.
        val app = RuntimeEnvironment.getApplication() as App
        Realm.getDefaultInstance().use { realm ->
            val work = realm.where(Category::class.java).equalTo("id", "default-work").findFirst()!!
            assertEquals("Work", work.name)
            // Durations are kept in seconds, as the minute edits in PagesTest store minutes × 60,
            // so 1500 is 25 minutes.
            assertEquals(1500, work.categoryWorkDuration)
            val settings = realm.where(Settings::class.java).findFirst()!!
            assertFalse(app.appUserId.isNullOrEmpty())
            assertEquals(app.appUserId, settings.userId)
            assertEquals("default-work", settings.currentCategory.id)
        }
        val channels = app.getSystemService(NotificationManager::class.java)
            .notificationChannels.map { it.id }.toSet()
        assertEquals(
            setOf("alarm_channel", "wr_rest_alarm_channel",
                "org.fentazo.action.reminder.notification", "wr_timer_info_channel"),
            channels
        )
        assertFalse(App.getAppDeviceId().isEmpty())
    }
}
