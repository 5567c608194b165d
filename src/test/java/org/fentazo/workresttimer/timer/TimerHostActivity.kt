package org.fentazo.workresttimer.timer

import android.content.ComponentName
import android.os.Bundle
import android.widget.FrameLayout
import alarm.BreakEndDialogFragment
import alarm.WorkEndDialogFragment
import androidx.appcompat.app.AppCompatActivity
import app.notification.AlarmNotifier
import app.notification.TimerNotifier
import app.timersound.PlayerController
import app.timersound.SoundRepository
import org.fentazo.workresttimer.circle.CircleTimerView
import org.fentazo.workresttimer.fragments.TimerFragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test-only host of the timer page (MainActivity is not in the build yet): it records the calls. */
class TimerHostActivity : AppCompatActivity(), TimerFragment.OnTimerFragmentListener,
    CircleTimerView.CircleTimerListener, WorkEndDialogFragment.Listener, BreakEndDialogFragment.Listener {

    val calls = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = CONTAINER })
    }

    fun show(page: TimerFragment): TimerFragment {
        supportFragmentManager.beginTransaction().replace(CONTAINER, page).commitNow()
        return page
    }

    override fun changeCategory() { calls += "changeCategory" }
    override fun resetIntervalDialog() { calls += "resetIntervalDialog" }
    override fun startCustomBreak(customBreak: Int) { calls += "startCustomBreak $customBreak" }
    override fun invalidateDurationInputFromTimer() { calls += "invalidateDurationInputFromTimer" }
    override fun workAlarm() { calls += "workAlarm" }
    override fun breakAlarm() { calls += "breakAlarm" }
    override fun allowBreak() { calls += "allowBreak" }
    override fun denyBreak() { calls += "denyBreak" }
    override fun startWork() { calls += "startWork" }
    override fun finish() { calls += "finish" }

    companion object {
        const val CONTAINER = 0x7f0a7777
    }
}

/**
 * The notifier and sound singletons keep the first context they get; under Robolectric each test
 * has a new application, so they are dropped first. MainActivity, which the notifications open,
 * is made known to the package manager.
 */
fun resetTimerSingletons() {
    for (c in listOf(TimerNotifier::class.java, AlarmNotifier::class.java,
            PlayerController::class.java, SoundRepository::class.java)) {
        c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).addActivityIfNotPresent(
        ComponentName(app, "org.fentazo.workresttimer.MainActivity"))
}
