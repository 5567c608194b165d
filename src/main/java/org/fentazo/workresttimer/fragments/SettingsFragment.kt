/*
 * Shows the app's settings screen and keeps each preference in step with a single Settings record
 * in Realm, not with the preference library's own storage. onAttach takes the host activity as the
 * listener for navigation, dialogs and account actions. onCreateView opens Realm, reads the first
 * Settings object and fetches the scheduler, store, notifier and battery services before any setUp
 * method fills in values and attaches listeners. Most change listeners write the value in a Realm
 * transaction, set the last-modified date and dirty flag, update the widget by hand and return
 * false. onResume then swaps premium listeners for purchase prompts, and onDestroyView closes
 * Realm.
 */
package org.fentazo.workresttimer.fragments

import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen
import app.battery.BatteryOptimizationService
import com.michaelflisar.gdprdialog.GDPRConsent
import com.michaelflisar.gdprdialog.GDPR
import app.dialog.DialogBuilder
import app.dialog.list.multiChoiceItems
import app.dialog.time.timePicker
import app.donate.ProStore
import app.donate.RealmProStore
import app.logging.Logger
import app.notification.AlarmNotifier
import app.notification.ReminderScheduler
import app.screen.ScreenSetup
import app.time.TimeUtils
import app.ui.ThemeHelper
import app.ui.TitleDecoration
import com.google.firebase.analytics.FirebaseAnalytics
import com.kizitonwose.colorpreferencecompat.ColorPreferenceCompat
import com.takisoft.preferencex.PreferenceFragmentCompat
import com.takisoft.preferencex.RingtonePreference
import io.realm.Realm
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Date
import java.util.Locale
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.gui.preference.AccountPreference
import org.fentazo.workresttimer.gui.preference.MyCheckBoxPreference
import org.fentazo.workresttimer.gui.preference.MyColorPreference
import org.fentazo.workresttimer.gui.preference.MyPreference
import org.fentazo.workresttimer.objects.activity.resetCurrentInterval
import org.fentazo.workresttimer.settings.Settings

/**
 * The constructor's dateTimeFormat formats reminder times for summaries. Its default is the
 * default locale's best pattern for the skeleton hh:mm, built once when the fragment is
 * constructed.
 */
class SettingsFragment(
    internal val dateTimeFormat: SimpleDateFormat = SimpleDateFormat(
        DateFormat.getBestDateTimePattern(Locale.getDefault(), "hh:mm"),
        Locale.getDefault()
    )
) : PreferenceFragmentCompat() {

    /**
     * These lateinit fields are assigned in onCreateView before any setUp method runs, so nothing
     * may read them earlier; every listener below depends on realm and settings.
     */
    lateinit var reminderService: ReminderScheduler
    lateinit var settings: Settings
    private lateinit var purchaseService: ProStore
    private lateinit var alarmService : AlarmNotifier
    lateinit var realm: Realm
    /**
     * Stays null until onAttach, and firebaseLogEvent silently does nothing while it is null.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Created in onCreateView and shared by both numeric EditTextPreferences so their dialogs open
     * with a number keyboard.
     */
    private var onEditTextCreatedListener: EditTextPreference.OnBindEditTextListener? = null
    /**
     * The nullable preference fields keep preferences found during setup so
     * processPremiumPreferences can reach them later; each stays null when the XML has no
     * preference with that key.
     */
    private var colorPreference: MyColorPreference? = null
    private lateinit var batteryOptimizationService: BatteryOptimizationService
    private var autoBackupEnabledPreference: MyCheckBoxPreference? = null
    private var dailyReminderEnabledPreference: MyCheckBoxPreference? = null
    private var driveRestorePreference: MyPreference? = null
    private var restorePreference: MyPreference? = null
    private var darkThemePreference: MyCheckBoxPreference? = null
    private var alwaysOnDisplayPreference: MyCheckBoxPreference? = null

    /**
     * The host activity must implement this; onAttach rejects any other context, and every screen
     * change, dialog, sign-in and restore action goes through it.
     */
    interface OnSettingsFragmentInteractionListener {
        fun startDonateFragment()
        fun createTestData()
        fun createCategoryTestData()
        fun startAboutFragment()
        fun restartActivity()
        fun showBuyPremiumDialog(from: String?)
        fun invalidateDurationInputFromSettings()
        fun invalidateToLongBreakIntervalInputToMaxFromSettings()
        fun invalidateToLongBreakIntervalInputToMinFromSettings()
        fun signIn()
        fun signOut()
        fun driveRestore()
        fun restore()
        fun showLicenseDialog()
        fun keepScreenOn()
        fun keepScreenOff()
        fun startNotificationChannelSettings()
        fun startIntro()
    }

    /**
     * Packs the three strings into a SELECT_CONTENT event; every call site in this class passes
     * the same text for id and name.
     */
    private fun firebaseLogEvent(id: String?, name: String?, contentType: String?) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
        mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    /**
     * Maps ISO day numbers, 1 for Monday through 7 for Sunday, to full names in the default
     * locale, e.g. [1, 3] gives Monday and Wednesday in English; DayOfWeek.of throws for numbers
     * outside 1..7.
     */
    private fun getFullDisplayNamesFromWeekDays(weekDaysInt: List<Int>) : List<String>{
        return weekDaysInt.map { DayOfWeek.of(it).getDisplayName(TextStyle.FULL, Locale.getDefault()) }
    }

    /**
     * Same mapping in short form, e.g. [1, 5] gives Mon and Fri in English; used for reminder-day
     * summaries.
     */
    fun getShortDisplayNamesFromWeekDays(weekDaysInt: List<Int>) : List<String>{
        return weekDaysInt.map { DayOfWeek.of(it).getDisplayName(TextStyle.SHORT, Locale.getDefault()) }
    }

    /**
     * Only null and the empty string count as invalid; any other text, even spaces, passes here
     * and is parsed afterwards.
     */
    private fun newPreferencesValueIsInvalid(newValue: Any?): Boolean {
        return newValue == null || "" == newValue
    }

    //Disable all premium features
    private fun processPremiumPreferences() {
        // Runs from onResume, which follows onCreateView, so the real listeners attached by the
        // setUp methods are already in place and get overwritten here; for pro users the setup
        // listeners stay.
        if (!purchaseService.isPro()) {
            autoBackupEnabledPreference?.let { replaceListenerToDummy(it, "autoBackup") }
            driveRestorePreference?.let { replaceListenerToDummy(it, "driveRestore") }
            restorePreference?.let { replaceListenerToDummy(it, "restore") }
            colorPreference?.let { replaceListenerToDummy(it, "theme") }
            darkThemePreference?.let { replaceListenerToDummy(it, "darkTheme") }
            alwaysOnDisplayPreference?.let { replaceListenerToDummy(it, "alwaysOnDisplay") }
            dailyReminderEnabledPreference?.let { replaceListenerToDummy(it, "dailyReminder") }
        }
    }

    /**
     * The from string names the feature and is passed on to showBuyPremiumDialog. A change
     * listener returning false makes the library drop the new value, so the checkbox or color
     * keeps its old state; the click listener returns false as well. Setting a listener replaces
     * the one attached during setup.
     */
    private fun replaceListenerToDummy(preference: Preference, from: String) {
        // Color and checkbox preferences get a change listener that rejects the change,
        // the others a click listener; both show the premium dialog instead
        if (preference is ColorPreferenceCompat || preference is CheckBoxPreference) {
            preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, _ ->
                mListener!!.showBuyPremiumDialog(from)
                false
            }
        } else {
            preference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                mListener!!.showBuyPremiumDialog(from)
                false
            }
        }
    }

    /**
     * Fetches the analytics instance and binds the host as listener; a host that does not
     * implement OnSettingsFragmentInteractionListener makes attaching fail with a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        if (context is OnSettingsFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(
                context.toString()
                        + " must implement AlarmFragmentListener"
            )
        }
    }

    /**
     * Set in onAttach and cleared in onDetach; call sites using ?. simply skip the host call while
     * it is null.
     */
    var mListener: OnSettingsFragmentInteractionListener? = null
    /**
     * Loads R.xml.settings, the source of every key that the findPreference calls below look up;
     * rootKey selects a nested screen when one is given.
     */
    override fun onCreatePreferencesFix(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings, rootKey)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The background is painted from the theme's my_background attribute when the inflated
        // view is present.
        val view = super.onCreateView(inflater, container, savedInstanceState) as LinearLayout?
        if (view != null) {
            view.setBackgroundColor(ThemeHelper.resolveThemeColor(requireContext(), R.attr.my_background))
        } else {
            Log.w("SettingsFragment", "view is null")
        }
        // Realm and the Settings record must be ready before the setUp calls, since they read
        // initial values from it and their listeners write to it; a missing Settings row stops
        // creation with an error.
        realm = Realm.getDefaultInstance()
        settings = realm.where(Settings::class.java).findFirst() ?: error("Settings not found")
        reminderService = ReminderScheduler.getInstance(requireContext())
        purchaseService = RealmProStore.getInstance(requireContext())
        alarmService = AlarmNotifier.getInstance(requireContext())
        batteryOptimizationService = BatteryOptimizationService.getInstance(requireContext())
        onEditTextCreatedListener = EditTextPreference.OnBindEditTextListener { editText -> editText.inputType = InputType.TYPE_CLASS_NUMBER }

        // Each setUp method looks up its own keys and quietly skips any preference the XML lacks,
        // so they share no order dependency beyond needing the fields above.
        setupBatteryOptimizationPreference()
        setUpNotificationPreferences()
        setUpDailyReminderPreference()
        setUpDataPreferences()
        setUpGeneralPreferences()
        setUpDevelopPreferences()
        setUpLongBreakPreferences()
        setUpAccountPreference()

        ScreenSetup.setUp(activity)
        return view!!
    }

    /**
     * Closes the Realm instance opened in onCreateView, one close for each view creation.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        realm.close()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Both steps run again on every resume. The battery check matters after the user returns from
     * the system screen opened by that preference: once optimizations are ignored, the preference
     * is removed.
     */
    override fun onResume() {
        super.onResume()
        processPremiumPreferences()
        setupBatteryOptimizationPreference()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView.isFocusable = false
    }


    private fun setUpLongBreakPreferences() {
        // The checkbox is filled from Realm rather than from the library's stored value.
        val longBreakEnabledPreference = findPreference<CheckBoxPreference>(getString(R.string.long_break_enabled_key))
        if (longBreakEnabledPreference != null) {
            longBreakEnabledPreference.isChecked = settings.isLongBreakEnabled()
            // Returns false so the library does not persist the toggle itself; the checkbox is set
            // by hand inside the transaction only when newValue is a Boolean.
            longBreakEnabledPreference.setOnPreferenceChangeListener { _, newValue ->
                realm.executeTransaction {
                    if (newValue is Boolean) {
                        settings.setLongBreakEnabled(newValue)
                        settings.setLastModifiedDate(Date())
                        settings.setDirty(true)
                        longBreakEnabledPreference.isChecked = newValue
                    }
                }
                // resetCurrentInterval runs after every toggle, outside the transaction.
                resetCurrentInterval()
                firebaseLogEvent("long_break_enabled_change", "long_break_enabled_change", "settings_long_timer")
                false
            }
        }
        val toLongBreakCountPreference = findPreference<EditTextPreference>(
            getString(R.string.to_long_break_count_key))
        if (toLongBreakCountPreference != null) {
            // The summary shows the stored count, e.g. a count of 4 shows the sessions label
            // followed by ": 4".
            toLongBreakCountPreference.summary = getString(R.string.summary_sessions) + ": " + settings.getToLongBreakCount()
            toLongBreakCountPreference.setOnBindEditTextListener(onEditTextCreatedListener)
            // Checks run in this order: non-numeric text such as "abc" calls
            // invalidateDurationInputFromSettings; a value above to_long_break_interval_max calls
            // the max callback; 0 or less calls the min callback; anything else, e.g. "4", is
            // stored. Every path returns false, so only Realm keeps the value.
            toLongBreakCountPreference.setOnPreferenceChangeListener { _, newValue ->
                if (newPreferencesValueIsInvalid(newValue)) return@setOnPreferenceChangeListener false
                val value: Int?
                try {
                    value = (newValue as String).toInt()
                } catch (ex: NumberFormatException) {
                    mListener?.invalidateDurationInputFromSettings()
                    return@setOnPreferenceChangeListener false
                }
                if (value == null) {
                    return@setOnPreferenceChangeListener false
                }
                if (value > resources.getInteger(R.integer.to_long_break_interval_max)) {
                    mListener?.invalidateToLongBreakIntervalInputToMaxFromSettings()
                    return@setOnPreferenceChangeListener false
                }
                if (value <= 0) {
                    mListener!!.invalidateToLongBreakIntervalInputToMinFromSettings()
                    return@setOnPreferenceChangeListener false
                }
                realm.executeTransaction {
                    settings.setToLongBreakCount(value)
                    settings.setLastModifiedDate(Date())
                    settings.setDirty(true)
                }
                // The summary shows the raw text, so an entry of "04" stores 4 but displays "04".
                toLongBreakCountPreference.summary = getString(R.string.summary_sessions) + ": " + newValue
                firebaseLogEvent("long_break_interval_change", "long_break_interval_change", "settings_long_timer")
                false
            }
        }
        val longBreakDurationPreference = findPreference<EditTextPreference>(
            getString(R.string.long_break_duration_key)
        )
        if (longBreakDurationPreference != null) {
            // Integer division drops leftover seconds, e.g. 930 stored seconds show as 15 minutes.
            val minutes: Int = settings.getLongBreakDuration() / 60
            longBreakDurationPreference.summary = getString(R.string.summary_minutes) + ": " + minutes
            longBreakDurationPreference.setOnBindEditTextListener(onEditTextCreatedListener)
            longBreakDurationPreference.setOnPreferenceChangeListener { _, newValue ->
                if (newPreferencesValueIsInvalid(newValue)) return@setOnPreferenceChangeListener false
                val value: Int?
                try {
                    value = (newValue as String).toInt()
                } catch (ex: NumberFormatException) {
                    mListener!!.invalidateDurationInputFromSettings()
                    return@setOnPreferenceChangeListener false
                }
                if (value == null) {
                    return@setOnPreferenceChangeListener false
                }
                // Accepts 1 up to timer_max minutes; "25" passes and is stored as 1500 seconds,
                // while "0" or anything above the maximum triggers the invalid-duration callback.
                if (value <= 0 || value > resources.getInteger(R.integer.timer_max)) {
                    mListener?.invalidateDurationInputFromSettings()
                    return@setOnPreferenceChangeListener false
                }
                // to seconds
                val durationSeconds = value * 60
                realm.executeTransaction {
                    settings.setLongBreakDuration(durationSeconds)
                    settings.setLastModifiedDate(Date())
                    settings.setDirty(true)
                }
                // As with the count, the raw entered text becomes the summary.
                longBreakDurationPreference.summary = getString(R.string.summary_minutes) + ": " + newValue
                firebaseLogEvent("long_break_duration_change", "long_break_duration_change", "settings_long_timer")
                false
            }
        }
    }

    private fun setUpGeneralPreferences() {
        val autoAcceptTimerPreference = findPreference<CheckBoxPreference>(getString(R.string.auto_accept_timer_enabled_key))
        if (autoAcceptTimerPreference != null) {
            autoAcceptTimerPreference.isChecked = settings.isAutoAcceptTimerEnabled()
            // Same pattern as the other checkboxes: write to Realm, set the checkbox by hand and
            // return false.
            autoAcceptTimerPreference.setOnPreferenceChangeListener { _, newValue ->
                realm.executeTransaction {
                    val newEnableValue = newValue as Boolean
                    settings.setAutoAcceptTimerEnabled(newEnableValue)
                    settings.setLastModifiedDate(Date())
                    settings.setDirty(true)
                    autoAcceptTimerPreference.isChecked = newEnableValue
                }
                firebaseLogEvent("auto_accept_timer_change", "auto_accept_timer_change", "settings_general")
                false
            }
        }
        // The local value shadows the field of the same name and is copied to that field after
        // setup, so processPremiumPreferences can reach it.
        val alwaysOnDisplayPreference = findPreference<MyCheckBoxPreference>(getString(R.string.always_on_display))
        if (alwaysOnDisplayPreference != null) {
            alwaysOnDisplayPreference.isChecked = settings.isAlwaysOnDisplay()
            alwaysOnDisplayPreference.setOnPreferenceChangeListener { _, newValue ->
                realm.executeTransaction {
                    val newEnableValue = newValue as Boolean
                    settings.setAlwaysOnDisplay(newEnableValue)
                    settings.setLastModifiedDate(Date())
                    settings.setDirty(true)
                    alwaysOnDisplayPreference.isChecked = newEnableValue
                    // The host switches screen keep-on behaviour right away, from inside the
                    // transaction, to match the new flag.
                    if (newEnableValue) {
                        mListener?.keepScreenOn()
                    } else {
                        mListener?.keepScreenOff()
                    }
                }
                firebaseLogEvent("always_on_display_change", "always_on_display_change", "settings_general")
                false
            }
        }
        this.alwaysOnDisplayPreference = alwaysOnDisplayPreference

        val colorPreference = findPreference<MyColorPreference>(getString(R.string.settings_theme_key))
        if (colorPreference != null) {
            // Unlike the checkboxes this listener returns true on both paths, so the library
            // stores the picked color itself.
            colorPreference.setOnPreferenceChangeListener { _, newValue ->
                val themeColors = resources.getIntArray(R.array.colors_material)
                val themeNames = resources.getStringArray(R.array.theme_color_names)
                // The picked color is matched against colors_material, and its position chooses
                // the name from theme_color_names; a color not in the array falls back to index 0,
                // the first theme name.
                var newColorNameIndex = 0
                val newColor = newValue as Int
                for (i in themeColors.indices) {
                    if (themeColors[i] == newColor) {
                        newColorNameIndex = i
                        break
                    }
                }
                val newThemeName = themeNames[newColorNameIndex]
                // check old theme
                if (ThemeHelper.themeName == newThemeName) {
                    // Picking the current theme accepts the value without restarting the activity.
                    return@setOnPreferenceChangeListener true
                }
                // The name is stored lowercased and the host restarts the activity so the new
                // theme is applied.
                ThemeHelper.setThemeName(newThemeName.lowercase(Locale.ROOT))
                firebaseLogEvent("theme_change", "theme_change", "settings_theme")
                mListener?.restartActivity()
                true
            }
        }
        this.colorPreference = colorPreference

        val darkThemePreference = findPreference<MyCheckBoxPreference>(getString(R.string.dark_theme_key))
        if (darkThemePreference != null) {
            darkThemePreference.isChecked = settings.isDarkTheme()
            // Saves the flag and then sets the app-wide AppCompat night mode to YES or NO to match
            // it.
            darkThemePreference.setOnPreferenceChangeListener { _, newValue ->
                realm.executeTransaction {
                    if (newValue is Boolean) {
                        settings.setDarkTheme(newValue)
                        settings.setLastModifiedDate(Date())
                        settings.setDirty(true)
                        darkThemePreference.isChecked = newValue
                    }
                }
                // Re-applies the current theme name before the night mode is switched.
                ThemeHelper.setThemeName(ThemeHelper.themeName)
                if (newValue as Boolean) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                }
                firebaseLogEvent("theme_dark_change", "theme_dark_change", "settings_theme")
                false
            }
        }
        this.darkThemePreference = darkThemePreference

        val aboutPreference = findPreference<Preference>(getString(R.string.settings_about_key))
        if (aboutPreference != null) {
            // Click listeners here return false, which reports the click as not handled and leaves
            // any default preference handling in place.
            aboutPreference.setOnPreferenceClickListener {
                Logger.log(TAG, "about pressed")
                mListener?.startAboutFragment()
                false
            }
        }
        val donatePreference = findPreference<Preference>(getString(R.string.settings_donate_key))
        if (donatePreference != null) {
            // The donate title is wrapped with TitleDecoration.BORDER on both sides.
            val border = TitleDecoration.BORDER
            donatePreference.title = border + getString(R.string.settings_donate_title) + border
            donatePreference.setOnPreferenceClickListener {
                Logger.log(TAG, "donate pressed")
                mListener?.startDonateFragment()
                false
            }
        }
        val licensePreference = findPreference<Preference>(getString(R.string.settings_license_key))
        if (licensePreference != null) {
            licensePreference.setOnPreferenceClickListener {
                Logger.log(TAG, "license pressed")
                mListener!!.showLicenseDialog()
                false
            }
        }
        val startIntroPreference = findPreference<Preference>(getString(R.string.settings_start_intro_key))
        if (startIntroPreference != null) {
            startIntroPreference.setOnPreferenceClickListener {
                Logger.log(TAG, "start intro pressed")
                mListener!!.startIntro()
                false
            }
        }
    }

    private fun createTestDataListener(preference: Preference?): Boolean {
        mListener?.createTestData()
        return true
    }

    private fun createCategoryTestDataListener(preference: Preference?): Boolean {
        mListener?.createCategoryTestData()
        return true
    }

    private fun setUpDevelopPreferences() {
        // Removes the develop section and everything under it from the screen, so those
        // preferences are never shown.
        val screen = findPreference<PreferenceScreen>(getString(R.string.pref_screen_key))
        if (screen != null) {
            screen.removePreferenceRecursively(getString(R.string.pref_develop_key))
        }
    }

    private fun setUpDataPreferences() {
        // These three preferences are assigned straight to fields, hence the safe calls, and the
        // same fields are later read by processPremiumPreferences.
        autoBackupEnabledPreference = findPreference(getString(R.string.auto_backup_key))
        if (autoBackupEnabledPreference != null) {
            autoBackupEnabledPreference?.isChecked = settings.isAutoBackupEnabled()
            // Saves auto-backup to Realm and returns false, like the other checkboxes.
            autoBackupEnabledPreference?.setOnPreferenceChangeListener { _, newValue ->
                realm.executeTransaction {
                    val newEnableValue = newValue as Boolean
                    settings.setAutoBackupEnabled(newEnableValue)
                    settings.setLastModifiedDate(Date())
                    settings.setDirty(true)
                    autoBackupEnabledPreference?.isChecked = newEnableValue
                }
                firebaseLogEvent("auto_backup_change", "auto_backup_change", "settings_data")
                false
            }
        }
        driveRestorePreference = findPreference(getString(R.string.settings_drive_restore_key))
        if (driveRestorePreference != null) {
            // The drive and local restore entries only log and hand the work to the host.
            driveRestorePreference?.setOnPreferenceClickListener {
                Logger.log(TAG, "drive restore pressed")
                mListener?.driveRestore()
                false
            }
        }
        restorePreference = findPreference(getString(R.string.settings_restore_key))
        if (restorePreference != null) {
            restorePreference?.setOnPreferenceClickListener {
                Logger.log(TAG, "restore pressed")
                mListener?.restore()
                false
            }
        }
    }

    private fun setUpAccountPreference() {
        val googleSignInPreference = findPreference<AccountPreference>(getString(R.string.account_preference_key))
        if (googleSignInPreference != null) {
            // The account preference exposes separate sign-in and sign-out click hooks; each logs
            // an event and forwards the action to the host.
            googleSignInPreference.signInListener = View.OnClickListener {
                firebaseLogEvent("google_sign_in", "google_sign_in", "settings_account")
                mListener?.signIn()
            }
            googleSignInPreference.signOutListener = View.OnClickListener {
                firebaseLogEvent("google_sign_out", "google_sign_out", "settings_account")
                mListener?.signOut()
            }
        }
        val resetGdprPreference = findPreference<Preference>(getString(R.string.settings_reset_gdpr_key))
        if (resetGdprPreference != null) {
            // Opens a confirmation dialog; accepting resets the stored consent and restarts the
            // activity so consent is asked again.
            resetGdprPreference.setOnPreferenceClickListener {
                firebaseLogEvent("privacy_reject", "privacy_reject", "privacy")
                val builder = DialogBuilder(requireContext())
                builder.setTitle(R.string.reset_gdpr_dialog_title)
                builder.setMessage(R.string.reset_gdpr_dialog_content)
                builder.setPositiveButton(R.string.general_dialog_accept) {
                    GDPR.getInstance().resetConsent()
                    mListener?.restartActivity()
                }
                builder.setNegativeButton(R.string.general_dialog_decline)
                builder.show()
                false
            }
            // The reset option is only offered when personal consent was given
            if (GDPR.getInstance().getConsentState().getConsent() != GDPRConsent.PERSONAL_CONSENT) {
                val accountPreferenceCategory = findPreference<PreferenceCategory>(getString(R.string.pref_category_account_key))
                if (accountPreferenceCategory != null) {
                    accountPreferenceCategory.removePreference(resetGdprPreference)
                }
            }
        }
    }

    private fun setupBatteryOptimizationPreference() {
        // Looks the preference up on every call because onResume calls this again after setup.
        val pref = findPreference<Preference>(getString(R.string.pref_battery_optimization_key))
        val screen = findPreference<PreferenceScreen>(getString(R.string.pref_screen_key))
        // When the app already ignores battery optimizations the entry is removed and no listener
        // is attached.
        if (batteryOptimizationService.isIgnoringOptimizations()) {
            if (pref != null && screen != null) {
                screen.removePreference(pref)
            }
            return
        }
        // The click listener that opens the system battery-optimization settings is attached only
        // on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pref != null) {
            pref.setOnPreferenceClickListener {
                startActivity(batteryOptimizationService.createSettingsIntent())
                false
            }
        }
    }

    private fun setUpDailyReminderPreference() {
        val dailyReminderEnabledPreference = findPreference<MyCheckBoxPreference>(getString(R.string.daily_reminder_enabled_key))
        if (dailyReminderEnabledPreference != null) {
            dailyReminderEnabledPreference.isChecked = settings.isDailyReminderEnabled()
            // Non-Boolean values change nothing, but the event is logged either way; a Boolean is
            // saved and then the reminder is scheduled or cancelled to match.
            dailyReminderEnabledPreference.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    realm.executeTransaction {
                        settings.setDailyReminderEnabled(newValue)
                        settings.setLastModifiedDate(Date())
                        settings.setDirty(true)
                        dailyReminderEnabledPreference.isChecked = newValue
                    }
                    if (newValue) {
                        reminderService.scheduleReminder()
                    } else {
                        reminderService.cancelReminder()
                    }
                }
                firebaseLogEvent("daily_reminder_flag_change", "daily_reminder_flag_change", "settings_reminder")
                false
            }
        }
        this.dailyReminderEnabledPreference = dailyReminderEnabledPreference

        val dailyReminderTimePreference = findPreference<Preference>(getString(R.string.daily_reminder_time_key))
        if (dailyReminderTimePreference != null) {
            // The summary shows the stored reminder time through dateTimeFormat.
            dailyReminderTimePreference.summary = dateTimeFormat.format(settings.getDailyReminderTime())
            dailyReminderTimePreference.setOnPreferenceClickListener {
                firebaseLogEvent("daily_reminder_time_change", "daily_reminder_time_change", "settings_reminder")
                val builder = DialogBuilder(dailyReminderTimePreference.context)
                // The picker opens at the current time, not the stored one. The chosen time is
                // saved, shown in the summary and rescheduled only when the reminder is on.
                builder.timePicker(TimeUtils.currentTime()) { _, time ->
                    realm.executeTransaction {
                        settings.setDailyReminderTime(time.time)
                        settings.setLastModifiedDate(Date())
                        settings.setDirty(true)
                    }
                    dailyReminderTimePreference.summary = dateTimeFormat.format(time.time)
                    if (settings.isDailyReminderEnabled()) {
                        reminderService.scheduleReminder()
                    }
                }
                builder.show()
                false
            }
        }

        val dailyReminderDaysOfWeekPreference = findPreference<Preference>(getString(R.string.daily_reminder_days_of_week_key))
        if (dailyReminderDaysOfWeekPreference != null) {
            // The stored days are a comma-separated list of ISO day numbers, each of which must
            // parse as an integer from 1 to 7; e.g. "5,1,3" sorts to [1, 3, 5], shown as "Mon Wed
            // Fri" in English.
            val checkedDays = settings.dailyReminderDaysOfWeek.split(",").map { it.toInt() }.sorted()
            val checkedDaysString: List<String> = getShortDisplayNamesFromWeekDays(checkedDays)
            val checkedDaysIds = checkedDays.map { it -1 }
            dailyReminderDaysOfWeekPreference.summary = checkedDaysString.joinToString(" ")
            dailyReminderDaysOfWeekPreference.setOnPreferenceClickListener {
                firebaseLogEvent("daily_reminder_days_change", "daily_reminder_days_change", "settings_reminder")
                val builder = DialogBuilder(dailyReminderDaysOfWeekPreference.context)
                // The items are Monday to Sunday at indices 0 to 6. The checked items are
                // recomputed from the stored value each time the dialog opens, so earlier edits
                // show up.
                builder.multiChoiceItems(items = getFullDisplayNamesFromWeekDays(
                    listOf(DayOfWeek.MONDAY.value,
                        DayOfWeek.TUESDAY.value,
                        DayOfWeek.WEDNESDAY.value,
                        DayOfWeek.THURSDAY.value,
                        DayOfWeek.FRIDAY.value,
                        DayOfWeek.SATURDAY.value,
                        DayOfWeek.SUNDAY.value)),
                    checkedItems = settings.dailyReminderDaysOfWeek.split(",").map { it.toInt() }.sorted().map { it -1 }.toIntArray(),
                    isMultiChoice = true) { _, indices, _ ->
                    // list indices start at 0, week days at 1
                    val days = indices.map { it + 1 }
                    // E.g. indices [0, 4] give days [1, 5], stored as "1,5" with summary "Mon
                    // Fri"; the reminder is rescheduled only when it is enabled.
                    realm.executeTransaction {
                        settings.setDailyReminderDaysOfWeek(days.joinToString(","))
                        settings.setLastModifiedDate(Date())
                        settings.setDirty(true)
                    }
                    dailyReminderDaysOfWeekPreference.summary = getShortDisplayNamesFromWeekDays(days).joinToString(" ")
                    if (settings.isDailyReminderEnabled()) {
                        reminderService.scheduleReminder()
                    }
                }
                builder.setPositiveButton(R.string.ok)
                builder.show()
                false
            }
        }
    }


    private fun setUpNotificationPreferences() {
        // On API 26 and above, sound and vibration are configured per notification channel, so the
        // channel-settings entry is kept there and the silent, vibration and ringtone entries are
        // removed from this category; below that the reverse applies.
        val notifyCategory = findPreference<PreferenceCategory>(getString(R.string.pref_category_notification_key))
        val channelSettingsPref = findPreference<Preference>(getString(R.string.settings_notification_channel_settings_key))
        if (channelSettingsPref != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelSettingsPref.onPreferenceClickListener = Preference.OnPreferenceClickListener { _ ->
                    mListener?.startNotificationChannelSettings()
                    false
                }
            } else {
                if (notifyCategory != null) {
                    notifyCategory.removePreference(channelSettingsPref)
                }
            }
        }
        val longNotificationPreference = findPreference<CheckBoxPreference>(getString(R.string.long_notification_key))
        if (longNotificationPreference != null) {
            longNotificationPreference.isChecked = settings.isLongNotification()
            // Saves the flag when it is a Boolean, then calls alarmService.prepareIntents after
            // every change so the notifier works from the new settings.
            longNotificationPreference.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    realm.executeTransaction {
                        settings.setLongNotification(newValue)
                        settings.setLastModifiedDate(Date())
                        settings.setDirty(true)
                        longNotificationPreference.isChecked = newValue
                    }
                }
                alarmService.prepareIntents()
                firebaseLogEvent("long_notification_change", "long_notification_change", "settings_notifications")
                false
            }
        }
        val silentModePreference = findPreference<CheckBoxPreference>(getString(R.string.silent_mode_key))
        if (silentModePreference != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notifyCategory != null) {
                    notifyCategory.removePreference(silentModePreference)
                }
            } else {
                silentModePreference.isChecked = settings.isSilentMode()
                // Silent and vibration modes are only editable below API 26 and follow the same
                // save, prepareIntents and return-false pattern.
                silentModePreference.setOnPreferenceChangeListener { _, newValue ->
                    if (newValue is Boolean) {
                        realm.executeTransaction {
                            settings.setSilentMode(newValue)
                            settings.setLastModifiedDate(Date())
                            settings.setDirty(true)
                            silentModePreference.isChecked = newValue
                        }
                    }
                    alarmService.prepareIntents()
                    firebaseLogEvent("silent_mode_change", "silent_mode_change", "settings_notifications")
                    false
                }
            }
        }
        val vibrationModePreference = findPreference<CheckBoxPreference>(getString(R.string.vibration_mode_key))
        if (vibrationModePreference != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notifyCategory != null) {
                    notifyCategory.removePreference(vibrationModePreference)
                }
            } else {
                vibrationModePreference.isChecked = settings.isVibrationMode()
                vibrationModePreference.setOnPreferenceChangeListener { _, newValue ->
                    if (newValue is Boolean) {
                        realm.executeTransaction {
                            settings.setVibrationMode(newValue)
                            settings.setLastModifiedDate(Date())
                            settings.setDirty(true)
                            vibrationModePreference.isChecked = newValue
                        }
                    }
                    alarmService.prepareIntents()
                    firebaseLogEvent("vibration_mode_change", "vibration_mode_change", "settings_notifications")
                    false
                }
            }
        }
        val pref = findPreference<RingtonePreference>(getString(R.string.settings_ringtone_key))
        if (pref != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notifyCategory != null) {
                    notifyCategory.removePreference(pref)
                }
            } else {
                val ringtoneUriStr = settings.getRingtone()
                // The summary is the title of the stored ringtone URI, or empty when the ringtone
                // lookup returns null.
                val ringtone = RingtoneManager.getRingtone(pref.context, Uri.parse(ringtoneUriStr))
                pref.summary = ringtone?.getTitle(pref.context) ?: ""
                // An empty or null choice stores nothing, but prepareIntents still runs. The value
                // is saved as its string form while the summary lookup casts it to Uri, and
                // returning true lets the preference keep the choice too.
                pref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                    Logger.log(TAG, "New ringtone: $newValue")
                    val invalid = newPreferencesValueIsInvalid(newValue)
                    if (!invalid) {
                        realm.executeTransaction {
                            settings.setRingtone(newValue.toString())
                            settings.setLastModifiedDate(Date())
                            settings.setDirty(true)
                        }
                        val newRingtone = RingtoneManager.getRingtone(pref.context, newValue as Uri)
                        pref.summary = if (newRingtone == null) null else newRingtone.getTitle(pref.context)
                    }
                    alarmService.prepareIntents()
                    firebaseLogEvent("ringtone_change", "ringtone_change", "settings_notifications")
                    true
                }
            }
        }
        val dontKillPreference = findPreference<Preference>(getString(R.string.settings_dont_kill_my_app_key))
        if (dontKillPreference != null) {
            dontKillPreference.setOnPreferenceClickListener {
                // Opens the address from the dont_kill_my_app_site string resource with an
                // ACTION_VIEW intent.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(getString(R.string.dont_kill_my_app_site))
                startActivity(intent)
                false
            }
        }
    }


    companion object {
        /**
         * The TAG is the fully qualified class name, used for every Logger call in this class.
         */
        private val TAG = SettingsFragment::class.java.name
    }
}
