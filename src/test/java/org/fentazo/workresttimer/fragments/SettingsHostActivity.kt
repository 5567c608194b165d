package org.fentazo.workresttimer.fragments

import android.content.ComponentName
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.battery.BatteryOptimizationService
import app.donate.RealmProStore
import app.notification.AlarmNotifier
import app.notification.ReminderScheduler
import com.michaelflisar.gdprdialog.GDPR
import org.fentazo.workresttimer.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test-only host for the settings and about pages, standing in for MainActivity (which does not
 * compile yet): it implements the settings page's listener and only records the calls.
 */
class SettingsHostActivity : AppCompatActivity(), SettingsFragment.OnSettingsFragmentInteractionListener {

    val calls = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        GDPR.getInstance().init(this)
        setContentView(FrameLayout(this).apply { id = CONTAINER })
    }

    fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(CONTAINER, fragment).commitNow()
    }

    override fun startDonateFragment() { calls += "donate" }
    override fun createTestData() { calls += "testData" }
    override fun createCategoryTestData() { calls += "categoryTestData" }
    override fun startAboutFragment() { calls += "about" }
    override fun restartActivity() { calls += "restart" }
    override fun showBuyPremiumDialog(from: String?) { calls += "premium $from" }
    override fun invalidateDurationInputFromSettings() { calls += "invalid duration" }
    override fun invalidateToLongBreakIntervalInputToMaxFromSettings() { calls += "invalid max" }
    override fun invalidateToLongBreakIntervalInputToMinFromSettings() { calls += "invalid min" }
    override fun signIn() { calls += "signIn" }
    override fun signOut() { calls += "signOut" }
    override fun driveRestore() { calls += "driveRestore" }
    override fun restore() { calls += "restore" }
    override fun showLicenseDialog() { calls += "license" }
    override fun keepScreenOn() { calls += "keepScreenOn" }
    override fun keepScreenOff() { calls += "keepScreenOff" }
    override fun startNotificationChannelSettings() { calls += "channelSettings" }
    override fun startIntro() { calls += "intro" }

    companion object {
        val CONTAINER = android.view.View.generateViewId()
    }
}

/**
 * The scheduler and notifier singletons keep the first context they get; under Robolectric each
 * test has a new application, so they are dropped first. MainActivity, which the notifications
 * open, is made known to the package manager.
 */
fun resetSettingsSingletons() {
    for (c in listOf(ReminderScheduler::class.java, AlarmNotifier::class.java,
            BatteryOptimizationService::class.java, RealmProStore::class.java)) {
        c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).addActivityIfNotPresent(
        ComponentName(app, "org.fentazo.workresttimer.MainActivity"))
}
