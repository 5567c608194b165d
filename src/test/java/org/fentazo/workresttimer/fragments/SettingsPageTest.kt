/*
 * Drives MainActivity's settings tab under Robolectric and checks what each preference changes:
 * the stored Settings record, the window flags, the theme and night mode, scheduled alarms,
 * started activities and shown dialogs. Every test first calls openSettings, which clears the
 * cached singletons, marks the intro as seen, builds the activity, optionally marks a purchase and
 * opens the tab. The helpers pref, click, stored and snackbar then reach the fragment's
 * preferences and the Realm record. Each user step is followed by idling the main looper, so
 * posted work, dialogs and snackbars settle before anything is asserted.
 */
package org.fentazo.workresttimer.fragments

import android.app.AlarmManager
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import app.battery.BatteryOptimizationService
import app.donate.RealmProStore
import app.notification.AlarmNotifier
import app.notification.ReminderScheduler
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.uncheckItems
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.realm.Realm
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import org.fentazo.workresttimer.DonateScrollingActivity
import org.fentazo.workresttimer.IntroActivity
import org.fentazo.workresttimer.MainActivity
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.gui.preference.MyColorPreference
import org.fentazo.workresttimer.settings.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.fentazo.workresttimer.SyncServerRule
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Each job of the settings tab, as the running app offers it: MainActivity, then the Settings tab. */
@RunWith(RobolectricTestRunner::class)
class SettingsPageTest {
    /**
     * A class rule wraps the whole class, so its setup and teardown run once around all tests, not
     * around each one.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val syncServer = SyncServerRule()
    }

    /**
     * main reads the activity through the controller each time it is used instead of keeping its
     * own reference.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()
    /**
     * Set by settingsTab; it must be looked up again whenever the container's fragment is
     * replaced, as the theme test does after the activity is recreated.
     */
    private lateinit var page: SettingsFragment

    /**
     * Runs every task now queued on the main looper, so posted click handling, dialogs and
     * fragment transactions take effect before the next line.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the app with the intro seen, for a free or a paying user, and opens the Settings tab. */
    private fun openSettings(pro: Boolean) {
        // Cleared before the activity is built, so the singletons pick up this test's application
        // context rather than a previous one.
        resetSettingsSingletons()
        // commit writes synchronously, so both flags are in place before MainActivity reads them
        // during setup and the main screen opens without the intro.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("firstStart", false).putBoolean("introNewCategoryWasShown", true).commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // Only paying users get the purchase, and it is marked after setup through the store made
        // for this activity; free users keep the premium settings locked.
        if (pro) RealmProStore.getInstance(main).setPurchased("test_sku", true)
        settingsTab()
    }

    private fun settingsTab() {
        // Clicking the tab's own view goes through the same listener a tap would.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).findViewById<View>(R.id.tab_settings).performClick()
        idle()
        // The cast fails at once if the container holds some other fragment, for example if the
        // tab did not switch.
        page = main.supportFragmentManager.findFragmentById(R.id.container) as SettingsFragment
    }

    /**
     * Night mode is process-wide in AppCompatDelegate, so it is reset after every test; otherwise
     * the dark-theme switch would carry over into the next one.
     */
    @After
    fun dayMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

    /**
     * Keys are string resources resolved against the activity; the !! makes a missing preference
     * fail right here rather than later.
     */
    private fun <T : Preference> pref(key: Int): T = page.findPreference<T>(main.getString(key))!!

    private fun click(key: Int) {
        pref<Preference>(key).performClick()
        idle()
    }

    /**
     * Opens a new Realm for each read and closes it through use; findFirst reads the first
     * Settings record, and !! fails if there is none.
     */
    private fun <T> stored(read: (Settings) -> T): T =
        Realm.getDefaultInstance().use { read(it.where(Settings::class.java).findFirst()!!) }

    /**
     * Walks the view tree depth-first and gathers the text of every TextView, buttons included;
     * other leaves add nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    /**
     * Idles first so that a snackbar posted by the previous call is attached to the decor view
     * before its text is searched.
     */
    private fun snackbar(text: Int): Boolean {
        idle()
        return texts(main.window.decorView).contains(main.getString(text))
    }

    @Test
    fun longBreakAndAutoSwitchAreStoredDatedAndOutOfRangeInputsRefused() {
        openSettings(pro = false)
        val before = Date()
        // long break is on and auto-switch off at first
        click(R.string.long_break_enabled_key)
        click(R.string.auto_accept_timer_enabled_key)
        assertTrue(stored { !it.isLongBreakEnabled() && it.isAutoAcceptTimerEnabled() })
        // The toggles also mark the record dirty and stamp it no earlier than the moment the test
        // started.
        assertTrue(stored { it.isDirty && !it.lastModifiedDate.before(before) })

        val count = pref<EditTextPreference>(R.string.to_long_break_count_key)
        val minutes = pref<EditTextPreference>(R.string.long_break_duration_key)
        val max = main.resources.getInteger(R.integer.to_long_break_interval_max)
        val timerMax = main.resources.getInteger(R.integer.timer_max)
        // callChangeListener returns the listener's verdict; false means the value is refused and
        // nothing is stored. max + 1 is just above the count's range and "0" is just below it.
        assertFalse(count.callChangeListener((max + 1).toString()))
        assertTrue(snackbar(R.string.not_valid_duration_to_max_nput))
        assertFalse(count.callChangeListener("0"))
        assertTrue(snackbar(R.string.not_valid_duration_to_min_nput))
        assertFalse(minutes.callChangeListener((timerMax + 1).toString()))
        assertTrue(snackbar(R.string.not_valid_duration_input))

        // Both values sit exactly on their upper bounds, so they are accepted and stored.
        count.callChangeListener(max.toString())
        minutes.callChangeListener(timerMax.toString())
        assertEquals(max, stored { it.toLongBreakCount })
        // The duration is entered in minutes and stored multiplied by 60, so timerMax minutes are
        // read back as timerMax * 60.
        assertEquals(timerMax * 60, stored { it.longBreakDuration })
    }

    @Test
    fun keepScreenOnSetsAndClearsTheWindowFlag() {
        openSettings(pro = true)
        // Re-reads the window flags on every call and masks out the keep-screen-on bit, so the
        // result is either that flag or 0.
        val flag = { main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON }

        click(R.string.always_on_display)
        assertTrue(stored { it.isAlwaysOnDisplay })
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flag())

        click(R.string.always_on_display)
        assertFalse(stored { it.isAlwaysOnDisplay })
        assertEquals(0, flag())
    }

    @Test
    fun aColourThemeRecreatesTheScreenInThatThemeAndDarkThemeSwitchesToNight() {
        openSettings(pro = true)
        val red = ContextCompat.getColor(main, R.color.material_red_500)

        // Setting the colour value directly takes the same path as a pick in the colour dialog;
        // the stored name becomes "red".
        pref<MyColorPreference>(R.string.settings_theme_key).setValue(red)
        idle()

        assertEquals("red", stored { it.themeName })
        val primary = TypedValue()
        main.theme.resolveAttribute(R.attr.colorPrimary, primary, true)
        // resolveAttribute with resolveRefs true puts the final colour in data; matching red shows
        // the activity is now drawn in the red theme.
        assertEquals(red, primary.data)

        // AppCompat recreates every activity it knows of: those of earlier tests are dropped
        val delegates = AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates")
            .apply { isAccessible = true }.get(null) as MutableCollection<*>
        // Entries whose weak reference has been cleared are removed as well, because null is never
        // the current delegate.
        delegates.removeAll { (it as WeakReference<*>).get() !== main.delegate }
        // The theme change recreated the activity, so the tab is opened again to point page at the
        // new fragment.
        settingsTab()
        click(R.string.dark_theme_key)
        assertTrue(stored { it.isDarkTheme })
        // Only the night bits of uiMode are compared, since the rest of the value holds other
        // configuration.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, main.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    @Test
    fun aFreeUserGetsThePremiumDialogInsteadOfPremiumSettings() {
        openSettings(pro = false)

        click(R.string.dark_theme_key)

        assertFalse(stored { it.isDarkTheme })
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        // The positive button opens DonateScrollingActivity; nextStartedActivity takes that intent
        // from the shadow.
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(DonateScrollingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        for (key in listOf(R.string.always_on_display, R.string.daily_reminder_enabled_key, R.string.auto_backup_key)) {
            click(key)
            // Dismissing each dialog makes the isShowing check meaningful: if the next click
            // showed nothing, the latest dialog would be the dismissed one and the check would
            // fail.
            ShadowDialog.getLatestDialog().let { assertTrue(it.isShowing); it.dismiss() }
        }
        // The theme is also refused for a free user, even when set straight through setValue.
        pref<MyColorPreference>(R.string.settings_theme_key).setValue(ContextCompat.getColor(main, R.color.material_red_500))
        assertTrue(stored { !it.isAlwaysOnDisplay && !it.isDailyReminderEnabled && !it.isAutoBackupEnabled() && it.themeName != "red" })
    }

    @Test
    fun theDailyReminderSetsItsAlarmAtThePickedTimeOnThePickedDays() {
        openSettings(pro = true)
        // The shadow records alarms instead of scheduling them, so they can be read back.
        val alarms = shadowOf(main.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

        click(R.string.daily_reminder_enabled_key)
        assertTrue(stored { it.isDailyReminderEnabled })

        // a time an hour from now: the alarm comes today at that time
        val inAnHour = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }
        click(R.string.daily_reminder_time_key)
        val timeDialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val picker = timeDialog.findViewById<TimePicker>(R.id.datetimeTimePicker)
        picker.hour = inAnHour[Calendar.HOUR_OF_DAY]
        picker.minute = inAnHour[Calendar.MINUTE]
        timeDialog.getActionButton(WhichButton.POSITIVE).performClick()
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        // The 60-second tolerance covers the seconds the picker drops: at 10:30:45 the picked time
        // is 11:30, 45 s before inAnHour.
        assertEquals(inAnHour.timeInMillis.toDouble(), alarm.triggerAtTime.toDouble(), 60_000.0)

        click(R.string.daily_reminder_days_of_week_key)
        val daysDialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // stored Monday to Friday; Tuesday and Thursday are unchecked
        daysDialog.uncheckItems(intArrayOf(1, 3))
        daysDialog.getActionButton(WhichButton.POSITIVE).performClick()
        // Unchecking list positions 1 and 3 of Monday to Friday leaves Monday, Wednesday and
        // Friday, stored as "1,3,5", so position i stands for day i + 1.
        assertEquals("1,3,5", stored { it.dailyReminderDaysOfWeek })
        assertEquals(page.getShortDisplayNamesFromWeekDays(listOf(1, 3, 5)).joinToString(" "),
            pref<Preference>(R.string.daily_reminder_days_of_week_key).summary)
    }

    @Test
    fun aboutPageLicenceIntroAndChannelSettingsOpenFromTheirLinks() {
        openSettings(pro = false)

        click(R.string.settings_about_key)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is AboutFragment)
        // About opens in the container as a new fragment and adds one back-stack entry.
        assertEquals(1, main.supportFragmentManager.backStackEntryCount)
        val shown = texts(main.window.decorView)
        // The shown texts are the failure message, so a mismatch prints what was actually on
        // screen.
        assertTrue(shown.toString(), shown.containsAll(listOf(main.getString(R.string.about_version) + " 3.3.9", main.getString(R.string.about_email_title))))
        settingsTab()
        assertFalse(texts(main.findViewById(R.id.container)).contains(main.getString(R.string.about_email_title)))

        click(R.string.settings_license_key)
        val licence = ShadowDialog.getLatestDialog()
        // The licence dialog has its own window, so its decor view is searched, not the
        // activity's.
        assertTrue(licence.isShowing && texts(licence.window!!.decorView).contains(main.getString(R.string.notices_title)))

        click(R.string.settings_start_intro_key)
        assertEquals(IntroActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        click(R.string.settings_notification_channel_settings_key)
        val channels = shadowOf(main).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, channels.action)
        assertEquals(main.packageName, channels.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun theAccountRowSignsInAndOutAndShowsTheNewState() {
        // Set before openSettings so that it is already in place when the activity starts.
        System.setProperty("gms.signin.account", "user-7|User|user@example.org")
        openSettings(pro = false)
        // personal data may be collected: the start's consent dialog is accepted
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Scrolls to the account row and finds the button again on every call, because the row's
        // views can be rebound or recycled after a click.
        val button = {
            page.scrollToPreference(main.getString(R.string.account_preference_key))
            idle()
            page.listView.findViewById<TextView>(R.id.sign_in_google_button)
        }
        button().performClick()
        // Returns the intent of the started sign-in activity with RESULT_OK, as if the user had
        // finished signing in.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        idle()
        assertEquals(main.getString(R.string.google_sign_out_button_exit), button().text.toString())
        // The holder of the signed-in row is kept so that it can be bound again after signing out.
        val signedInRow = page.listView.findContainingViewHolder(button()) as PreferenceViewHolder

        button().performClick()
        idle()
        assertEquals(null, GoogleSignIn.getLastSignedInAccount(main))
        assertNotEquals(main.getString(R.string.google_sign_out_button_exit), button().text.toString())
        // the row bound again on the views it had shows the signed-out state too
        pref<Preference>(R.string.account_preference_key).onBindViewHolder(signedInRow)
        assertEquals(button().text.toString(), (signedInRow.findViewById(R.id.sign_in_google_button) as TextView).text.toString())
        // After signing out, the account summary on the rebound row is empty.
        assertEquals("", (signedInRow.findViewById(R.id.account_summary) as TextView).text.toString())
        System.clearProperty("gms.signin.account")
    }
}

/**
 * The scheduler and notifier singletons keep the first context they get; under Robolectric each
 * test has a new application, so they are dropped first.
 */
fun resetSettingsSingletons() {
    // Sets the private static instance field of each class to null by reflection; a class without
    // that field makes getDeclaredField throw and fails the test.
    for (c in listOf(ReminderScheduler::class.java, AlarmNotifier::class.java,
            BatteryOptimizationService::class.java, RealmProStore::class.java)) {
        c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
}
