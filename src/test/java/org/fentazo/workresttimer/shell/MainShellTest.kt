/*
 * Starts the splash and main activities under Robolectric and checks the app shell: the hand-over
 * from the splash, the five bottom tabs and their analytics screen views, back and up navigation,
 * the intros, the ads consent answer, sign-in across starts and the keep-screen-on setting. State
 * carries over between starts through the default shared preferences, the default Realm and the
 * consent kept by GDPR, so each test first sets what it relies on. One SyncServerRule serves the
 * whole class.
 */
package org.fentazo.workresttimer.shell

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import ads.AdsService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import io.realm.Realm
import org.fentazo.workresttimer.IntroActivity
import org.fentazo.workresttimer.IntroNewCategoryActivity
import org.fentazo.workresttimer.MainActivity
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.SplashScreenActivity
import org.fentazo.workresttimer.fragments.ActivitiesPageFragment
import org.fentazo.workresttimer.fragments.CategoriesPageFragment
import org.fentazo.workresttimer.fragments.CategoryStatFragment
import org.fentazo.workresttimer.fragments.SettingsFragment
import org.fentazo.workresttimer.fragments.StatFragment
import org.fentazo.workresttimer.fragments.TimerFragment
import org.fentazo.workresttimer.objects.category.Category
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.fentazo.workresttimer.SyncServerRule
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    companion object {
        /**
         * A class rule, so one server is started for all tests of this class rather than one per
         * test.
         */
        @get:ClassRule
        @JvmStatic
        val syncServer = SyncServerRule()
    }

    /**
     * Runs everything posted to the paused main looper, such as fragment transactions and dialogs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Intro already seen, so the main screen starts without handing over to an intro. */
    private fun introSeen() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .edit().putBoolean("firstStart", false).putBoolean("introNewCategoryWasShown", true).commit()

    /**
     * setup drives the activity to resumed; the idle afterwards lets posted start-up work, such as
     * the first page and the consent dialog, run before any assertion.
     */
    private fun startMain(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * The fragment in the container is the page the selected tab shows.
     */
    private fun page(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun splashHandsOverToTheMainScreenWithTheTimerPage() {
        introSeen()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // the 500 ms timer finds the main screen started and starts it no second time
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertNull(shadowOf(splash).nextStartedActivity)

        // startMain builds a fresh MainActivity; the splash's intent is only checked, not
        // followed.
        val main = startMain()
        assertTrue(page(main) is TimerFragment)
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(5, nav.menu.size())
        assertEquals(R.id.tab_timer, nav.selectedItemId)
    }

    @Test
    fun eachTabOpensItsPage() {
        introSeen()
        val main = startMain()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val tabs = listOf(
            R.id.tab_act_list to ActivitiesPageFragment::class.java,
            R.id.tab_category to CategoriesPageFragment::class.java,
            R.id.tab_statistics to StatFragment::class.java,
            R.id.tab_settings to SettingsFragment::class.java,
            R.id.tab_timer to TimerFragment::class.java)
        // Clicking the item view goes through the same listener as a user tap, and idle lets the
        // page transaction commit before the check. The timer tab comes last so that the four
        // other pages' screen views are the latest events.
        for ((tab, pageClass) in tabs) {
            nav.findViewById<View>(tab).performClick()
            idle()
            assertTrue("tab ${main.resources.getResourceEntryName(tab)}", pageClass.isInstance(page(main)))
            assertTrue(nav.menu.findItem(tab).isChecked)
        }
        // each page but the timer's is reported as a screen view
        val screens = FirebaseAnalytics.getInstance(main).events
            .filter { it[0] == FirebaseAnalytics.Event.SCREEN_VIEW }
            .map { (it[1] as android.os.Bundle).getString(FirebaseAnalytics.Param.SCREEN_NAME) }
        // Each logged event is read as a list of its name and its parameter Bundle; taking the
        // last four skips events from earlier in the start.
        assertEquals(listOf("activity", "categories", "stat", "settings"), screens.takeLast(4))
    }

    @Test
    fun backAndUpLeaveTheCategoryStatisticsAndStopAtTheTopLevel() {
        introSeen()
        val main = startMain()
        val category = Realm.getDefaultInstance().where(Category::class.java).findFirst()!!
        // Opening a category's statistics replaces the page and turns on the up arrow in the
        // action bar.
        main.showCategoryStat(category)
        idle()
        assertTrue(page(main) is CategoryStatFragment)
        assertTrue(main.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP != 0)

        // while a tour blocks it, back does nothing
        main.setPreservedOnBackPressActive(true)
        main.onBackPressed()
        idle()
        assertTrue(page(main) is CategoryStatFragment)
        main.setPreservedOnBackPressActive(false)

        main.onSupportNavigateUp()
        idle()
        assertTrue(page(main) is TimerFragment)
        assertEquals(0, main.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP)

        // at the top level back sends the app to the background instead of closing it
        main.onBackPressed()
        idle()
        assertFalse(main.isFinishing)
        assertTrue(page(main) is TimerFragment)
    }

    @Test
    fun firstStartShowsTheIntroAndLaterStartsTheNewCategoryIntroOnce() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // With no stored firstStart the main screen starts IntroActivity and stores firstStart as
        // false right away.
        val first = startMain()
        assertEquals(IntroActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertFalse(prefs.getBoolean("firstStart", true))

        val again = startMain()
        // A second start finds the intro seen and starts nothing.
        assertNull(shadowOf(again).nextStartedActivity)

        prefs.edit().putBoolean("introNewCategoryWasShown", false).commit()
        // Clearing introNewCategoryWasShown makes the next start open the new-category intro once;
        // the start after that opens nothing, so the flag is set again.
        val upgraded = startMain()
        assertEquals(IntroNewCategoryActivity::class.java.name, shadowOf(upgraded).nextStartedActivity.component!!.className)
        assertNull(shadowOf(startMain()).nextStartedActivity)
    }

    @Test
    fun theConsentAnswerChoosesPersonalisedOrNonPersonalisedAds() {
        introSeen()
        val main = startMain()
        val ads = AdsService.getInstance(main)
        // no answer stored: the consent dialog is shown on start
        val consent = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(consent.isShowing)
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(ads.isPersonalized())

        // the next start finds the answer; an answer for non-personalised ads switches them
        startMain()
        assertTrue(ads.isPersonalized())
        // resetConsent clears the stored answer, so the next start asks again, and the negative
        // button switches the same AdsService to non-personalised ads.
        com.michaelflisar.gdprdialog.GDPR.getInstance().resetConsent()
        startMain()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(ads.isPersonalized())
    }

    @Test
    fun theSignInIsKeptAcrossStartsUntilSignOut() {
        introSeen()
        // The property's first field, user-7, is what ends up stored as g_id.
        System.setProperty("gms.signin.account", "user-7|User|user@example.org")
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        val main = startMain()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        main.signIn()
        // signIn starts the Google sign-in for a result; returning RESULT_OK with an empty intent
        // completes it and stores the account id.
        val signIn = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(signIn.intent, android.app.Activity.RESULT_OK, android.content.Intent())
        idle()
        assertEquals("user-7", prefs.getString("g_id", null))

        // the next start signs in silently with the same account and keeps the stored id
        val again = startMain()
        assertEquals("user-7", prefs.getString("g_id", null))
        // Signing out removes g_id; the property is cleared so later tests start with no offered
        // account.
        again.signOut()
        idle()
        assertNull(prefs.getString("g_id", null))
        System.clearProperty("gms.signin.account")
    }

    @Test
    fun theScreenStaysOnFromTheStartWhenTheSettingsSaySoUntilAnEndedTrialResetsIt() {
        introSeen()
        val off = startMain()
        assertEquals(0, off.window.attributes.flags and android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val settings = { r: Realm -> r.where(org.fentazo.workresttimer.settings.Settings::class.java).findFirst()!! }
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                settings(it).setAlwaysOnDisplay(true)
                settings(it).setDarkTheme(true)
                // The trial started 3 * 86,400,000 ms ago, three days, which these assertions
                // treat as ended.
                settings(it).setTrialStartDate(java.util.Date(System.currentTimeMillis() - 3 * 86_400_000L))
            }
        }
        val on = startMain()
        // The flag follows the stored setting at this start even though the same start resets that
        // setting.
        assertTrue(on.window.attributes.flags and android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // the start's inventory found no purchase and an ended trial: the premium settings are reset
        Realm.getDefaultInstance().use { assertFalse(settings(it).isKeepScreenOn || settings(it).isDarkTheme) }
        // A further start reads the reset setting, so the flag is off again.
        assertEquals(0, startMain().window.attributes.flags and android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
