package org.fentazo.workresttimer.fragments

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import android.util.TypedValue
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import app.donate.RealmProStore
import app.ui.ThemeHelper
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.uncheckItems
import io.realm.Realm
import java.util.Calendar
import java.util.Date
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.gui.preference.MyColorPreference
import org.fentazo.workresttimer.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsPageTest {

    private lateinit var host: SettingsHostActivity
    private lateinit var page: SettingsFragment

    @Before
    fun setUp() {
        resetSettingsSingletons()
        host = Robolectric.buildActivity(SettingsHostActivity::class.java).setup().get()
    }

    private fun showPage(pro: Boolean) {
        if (pro) RealmProStore.getInstance(host).setPurchased("test_sku", true)
        page = SettingsFragment()
        host.show(page)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T : Preference> pref(key: Int): T = page.findPreference<T>(host.getString(key))!!

    private fun <T> stored(read: (Settings) -> T): T =
        Realm.getDefaultInstance().use { read(it.where(Settings::class.java).findFirst()!!) }

    @Test
    fun keepScreenOnIsStoredDatedAndApplied() {
        showPage(pro = true)
        val before = Date()

        pref<CheckBoxPreference>(R.string.always_on_display).performClick()

        assertTrue(stored { it.isAlwaysOnDisplay })
        assertTrue(stored { it.isDirty && !it.lastModifiedDate.before(before) })
        assertTrue(pref<CheckBoxPreference>(R.string.always_on_display).isChecked)
        assertEquals(listOf("keepScreenOn"), host.calls)
    }

    @Test
    fun colourThemeStoresItsNameRestartsAndAppliesThatTheme() {
        showPage(pro = true)
        val red = ContextCompat.getColor(host, R.color.material_red_500)

        pref<MyColorPreference>(R.string.settings_theme_key).setValue(red)

        assertEquals("red", stored { it.themeName })
        assertEquals(listOf("restart"), host.calls)
        val themed = ContextThemeWrapper(host, 0)
        ThemeHelper.applyTheme(themed)
        val primary = TypedValue()
        themed.theme.resolveAttribute(R.attr.colorPrimary, primary, true)
        assertEquals(red, primary.data)
    }

    @Test
    fun longBreakInputsOutOfRangeAreRefused() {
        showPage(pro = false)
        val count = pref<EditTextPreference>(R.string.to_long_break_count_key)
        val minutes = pref<EditTextPreference>(R.string.long_break_duration_key)
        val max = host.resources.getInteger(R.integer.to_long_break_interval_max)
        val timerMax = host.resources.getInteger(R.integer.timer_max)

        assertFalse(count.callChangeListener("0"))
        assertFalse(count.callChangeListener((max + 1).toString()))
        assertFalse(count.callChangeListener("x"))
        assertFalse(minutes.callChangeListener((timerMax + 1).toString()))
        assertEquals(listOf("invalid min", "invalid max", "invalid duration", "invalid duration"), host.calls)

        count.callChangeListener(max.toString())
        minutes.callChangeListener(timerMax.toString())
        assertEquals(max, stored { it.toLongBreakCount })
        assertEquals(timerMax * 60, stored { it.longBreakDuration })
    }

    @Test
    fun freeUserGetsThePremiumDialogInsteadOfPremiumSettings() {
        showPage(pro = false)

        pref<CheckBoxPreference>(R.string.dark_theme_key).performClick()
        pref<Preference>(R.string.settings_drive_restore_key).performClick()
        pref<MyColorPreference>(R.string.settings_theme_key).setValue(ContextCompat.getColor(host, R.color.material_red_500))

        assertEquals(listOf("premium darkTheme", "premium driveRestore", "premium theme"), host.calls)
        assertFalse(stored { it.isDarkTheme })
        assertFalse(pref<CheckBoxPreference>(R.string.dark_theme_key).isChecked)
    }

    @Test
    fun enablingTheReminderSetsItsAlarmForTodaysReminderTime() {
        // the time was picked on another day: the alarm still comes today at that time of day
        val inAnHour = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }
        val pickedEarlier = (inAnHour.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -40) }
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { it.where(Settings::class.java).findFirst()!!.dailyReminderTime = pickedEarlier.time }
        }
        showPage(pro = true)

        pref<CheckBoxPreference>(R.string.daily_reminder_enabled_key).performClick()

        assertTrue(stored { it.isDailyReminderEnabled })
        val alarms = shadowOf(host.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(inAnHour.timeInMillis.toDouble(), alarm.triggerAtTime.toDouble(), 1000.0)
    }

    @Test
    fun pickedWeekDaysAreStoredAsIsoNumbers() {
        showPage(pro = true)

        pref<Preference>(R.string.daily_reminder_days_of_week_key).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // stored Monday to Friday; Tuesday and Thursday are unchecked
        dialog.uncheckItems(intArrayOf(1, 3))
        dialog.getActionButton(WhichButton.POSITIVE).performClick()

        assertEquals("1,3,5", stored { it.dailyReminderDaysOfWeek })
        assertEquals(page.getShortDisplayNamesFromWeekDays(listOf(1, 3, 5)).joinToString(" "),
            pref<Preference>(R.string.daily_reminder_days_of_week_key).summary)
    }
}
