/*
 * Drives MainActivity's timer page under Robolectric and reads the outcome from several places:
 * the current activity in Realm, the posted notifications, the scheduled alarm and the player
 * service intents the app starts. Time passes by advancing the main looper's clock, which runs the
 * countdown. The end-of-interval alarm is delivered by handing the PendingIntent's saved intent to
 * AlarmReceiver, and notification buttons by handing theirs to the matching receiver. Before each
 * test the singletons holding an earlier context are cleared, the start flags are written, and
 * MainActivity is set up with its first dialog answered. Interval lengths come from the current
 * category in seconds, so expectations are computed from Settings.
 */
package org.fentazo.workresttimer.timer

import alarm.BreakEndDialogFragment
import alarm.WorkEndDialogFragment
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import app.notification.AlarmNotifier
import app.notification.TimerNotifier
import app.timersound.PlayerController
import app.timersound.SoundRepository
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter
import com.afollestad.materialdialogs.list.getListAdapter
import io.realm.Realm
import org.fentazo.workresttimer.MainActivity
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.circle.CircleTimerView
import org.fentazo.workresttimer.fragments.TimerFragment
import org.fentazo.workresttimer.notification.receivers.AlarmActionsReceiver
import org.fentazo.workresttimer.notification.receivers.AlarmReceiver
import org.fentazo.workresttimer.notification.receivers.TimerNotificationReceiver
import org.fentazo.workresttimer.objects.activity.Activity
import org.fentazo.workresttimer.objects.activity.CurrentActivityService
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.objects.category.CategoryService
import org.fentazo.workresttimer.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
import java.time.Duration

/** The timer page's jobs as MainActivity runs them, after the start (intro and consent done). */
@RunWith(RobolectricTestRunner::class)
class TimerMainTest {
    companion object {
        /**
         * As a class rule it wraps all tests of the class once.
         */
        @get:ClassRule
        @JvmStatic
        val syncServer = SyncServerRule()
    }

    /**
     * These are getters, not stored values: each test has a new application, and the shadows must
     * come from it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    /**
     * The notifier and sound singletons keep the first context they get; under Robolectric each
     * test has a new application, so they are dropped. The intro and the timer tour count as seen,
     * the consent as given.
     */
    @Before
    fun startMain() {
        // Each singleton sits in a static field named instance; nulling it by reflection makes the
        // next get build one on this test's application.
        for (c in listOf(TimerNotifier::class.java, AlarmNotifier::class.java,
                PlayerController::class.java, SoundRepository::class.java)) {
            c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        // Registers MainActivity with the package manager, so intents and components naming it
        // resolve.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, MainActivity::class.java))
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("firstStart", false).putBoolean("introNewCategoryWasShown", true)
            .putBoolean("timer_tutorial_shown", true).commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        // The start leaves an AlertDialog open. Its positive button is pressed, so each test
        // begins on the bare timer page.
        idle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The cast fails if another page is in the container.
     */
    private fun page() = main.supportFragmentManager.findFragmentById(R.id.container) as TimerFragment

    private fun <T : View> view(id: Int): T = page().requireView().findViewById(id)

    /** state, type, duration (ms) of the current activity, or null. */
    private fun current() = Realm.getDefaultInstance().use { r ->
        CurrentActivityService.getCurrent(r)?.let { Triple(it.state, it.type, it.duration) }
    }

    /**
     * The Realm is closed after block, so block must return plain values, not the managed
     * Settings.
     */
    private fun <T> settings(block: (Settings) -> T) = Realm.getDefaultInstance().use { r ->
        block(r.where(Settings::class.java).findFirst()!!)
    }

    private fun editSettings(block: (Settings) -> Unit) = Realm.getDefaultInstance().use { r ->
        r.executeTransaction { block(r.where(Settings::class.java).findFirst()!!) }
    }

    /**
     * Category durations are stored in seconds, while the timer works in milliseconds.
     */
    private val workMs get() = settings { it.getCurrentCategory().categoryWorkDuration } * 1000
    private val breakMs get() = settings { it.getCurrentCategory().categoryBreakDuration } * 1000

    /**
     * The action titles of the notification under 13090, the one timerNotificationButton presses.
     */
    private fun actionTitles() = notifications.getNotification(13090).actions.map { it.title.toString() }

    /** Presses the timer notification's button [index] (as the system would deliver it). */
    private fun timerNotificationButton(index: Int) {
        val action = notifications.getNotification(13090).actions[index]
        // The receiver is called directly, and idle then runs what it posted.
        TimerNotificationReceiver().onReceive(app, shadowOf(action.actionIntent).savedIntent)
        idle()
    }

    /** Lets the countdown run [ms] on. */
    private fun runFor(ms: Int) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms.toLong()))

    /**
     * Null unless exactly one such fragment exists and is added.
     */
    private inline fun <reified T : DialogFragment> endDialog(): T? =
        main.supportFragmentManager.fragments.filterIsInstance<T>().singleOrNull()?.takeIf { it.isAdded }

    private fun press(dialog: DialogFragment?, button: Int) {
        // The fragment's AppCompat AlertDialog must be showing, and its buttons are found by
        // DialogInterface constant.
        val shown = dialog!!.dialog as AlertDialog
        assertTrue(shown.isShowing)
        shown.getButton(button).performClick()
        idle()
    }

    private fun latestMaterialDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    /**
     * itemClicked selects item index as a tap on it would.
     */
    private fun pickDefer(index: Int) {
        (latestMaterialDialog().getListAdapter() as PlainListDialogAdapter).itemClicked(index)
        idle()
    }

    @Test
    fun startPauseResumeAndStopFromThePageAndItsNotification() {
        // The chosen sound id, expected back in the play intent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("wr_current_sound", "rain").commit()
        view<View>(R.id.timer_play_pause).performClick()
        assertEquals(Triple("PROCESSING", "WORK", workMs), current())
        assertEquals(listOf("Stop", "Pause"), actionTitles())
        // The alarm is set for the end of the work interval; 2 s of slack cover the time since the
        // click.
        assertTrue(alarms.nextScheduledAlarm!!.triggerAtTime - System.currentTimeMillis() in workMs - 2000..workMs)
        // Each nextStartedService call takes the oldest started service intent off the queue.
        val play = shadowOf(app).nextStartedService
        assertEquals("wr_player_action_play", play.action)
        assertEquals("rain", play.getStringExtra("wr_player_extra_sound_id"))
        // another installed app's broadcast does not reach the timer
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "com.example.other" })
        // The broadcast carries the stop action but comes from another package's context, and the
        // timer keeps running.
        app.createPackageContext("com.example.other", 0)
            .sendBroadcast(android.content.Intent("wr-notification-action-intent").putExtra("wr-action-notification-type", "wr-action-stop"))
        idle()
        assertEquals("PROCESSING", current()!!.first)

        // Button 1 is Pause while running and Resume while paused; button 0 is Stop.
        timerNotificationButton(1)
        assertEquals("PAUSE", current()!!.first)
        assertEquals(listOf("Stop", "Resume"), actionTitles())
        // Pausing cancels the end alarm, and resuming sets it again.
        assertNull(alarms.nextScheduledAlarm)
        assertEquals("wr_player_action_pause", shadowOf(app).nextStartedService.action)

        view<View>(R.id.timer_play_pause).performClick()
        assertEquals("PROCESSING", current()!!.first)
        assertNotNull(alarms.nextScheduledAlarm)
        assertEquals("wr_player_action_play", shadowOf(app).nextStartedService.action)

        timerNotificationButton(0)
        assertNull(current())
        // The stopped activity stays in Realm as STOPPED, though it is no longer current.
        assertEquals("STOPPED", Realm.getDefaultInstance().use { it.where(Activity::class.java).findFirst()!!.state })
        assertTrue(notifications.allNotifications.isEmpty())
        assertNull(alarms.nextScheduledAlarm)
        assertEquals("wr_player_action_stop", shadowOf(app).nextStartedService.action)
    }

    @Test
    fun swipesOnTheCountdownAddOrTakeAMinute() {
        // Three touch events 10 ms apart at x = 100, 100 + dx and 100 + 2 dx on a fixed y, making
        // a horizontal swipe of 2 dx.
        fun swipe(dx: Float) {
            for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
                view<View>(R.id.timer_circle).dispatchTouchEvent(MotionEvent.obtain(0, 10L * i, action, 100 + dx * i, 100f, 0))
            }
        }
        view<View>(R.id.timer_play_pause).performClick()
        // A swipe right of 300 px adds one minute.
        swipe(150f)
        assertEquals(workMs + 60_000, current()!!.third)
        swipe(-150f)
        // Two swipes left from workMs + 60,000 take two minutes off, giving workMs − 60,000.
        swipe(-150f)
        assertEquals(workMs - 60_000, current()!!.third)
    }

    @Test
    fun workEndAndBreakEndDialogsLeadToTheNextInterval() {
        view<View>(R.id.timer_play_pause).performClick()
        // One second past the end, so the countdown has run out.
        runFor(workMs + 1000)
        // accept: a break page that runs at once
        press(endDialog<WorkEndDialogFragment>(), DialogInterface.BUTTON_POSITIVE)
        // Accepting started the break at once with the category's break length.
        assertEquals(Triple("PROCESSING", "BREAK", breakMs), current())
        // One completed work interval out of 4, as the page counts them.
        assertEquals("1 / 4", view<TextView>(R.id.timer_intervals).text.toString())
        assertEquals("COMPLETE", Realm.getDefaultInstance().use { it.where(Activity::class.java).equalTo("type", "WORK").findFirst()!!.state })

        // break end: more rest, then start work, then finish
        runFor(breakMs + 1000)
        // Negative at break end gives another break of the same length.
        press(endDialog<BreakEndDialogFragment>(), DialogInterface.BUTTON_NEGATIVE)
        assertEquals(Triple("PROCESSING", "BREAK", breakMs), current())
        runFor(breakMs + 1000)
        press(endDialog<BreakEndDialogFragment>(), DialogInterface.BUTTON_POSITIVE)
        assertEquals(Triple("PROCESSING", "WORK", workMs), current())
        runFor(workMs + 1000)
        // Neutral finishes: no current activity, the page stays, and all notifications are
        // cleared.
        press(endDialog<WorkEndDialogFragment>(), DialogInterface.BUTTON_NEUTRAL)
        assertNull(current())
        assertTrue(page().isVisible)
        assertTrue(notifications.allNotifications.isEmpty())

        view<View>(R.id.timer_play_pause).performClick()
        runFor(workMs + 1000)
        press(endDialog<WorkEndDialogFragment>(), DialogInterface.BUTTON_POSITIVE)
        runFor(breakMs + 1000)
        press(endDialog<BreakEndDialogFragment>(), DialogInterface.BUTTON_NEUTRAL)
        assertNull(current())
        // Three work intervals in all: the first, the one after the break, and the one started
        // again.
        assertEquals(3, Realm.getDefaultInstance().use { it.where(Activity::class.java).equalTo("type", "WORK").findAll().size })
    }

    /** Home: the interval runs out while MainActivity is stopped, its state saved; then back in front. */
    private fun endWhileStopped(ms: Int, notificationId: Int) {
        // pause, stop and saveInstanceState, as when the user leaves with Home.
        controller.pause().stop().saveInstanceState(android.os.Bundle())
        runFor(ms + 1000)
        // The looper's clock ran the countdown out; the wall clock of the planned end follows it here.
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction { CurrentActivityService.getCurrent(r)!!.plannedEnd = java.util.Date(System.currentTimeMillis() - 1000) }
        }
        // Delivers the scheduled alarm's intent to AlarmReceiver, which posts the end notification
        // checked next.
        AlarmReceiver().onReceive(app, shadowOf(alarms.nextScheduledAlarm!!.operation).savedIntent)
        assertNotNull(notifications.getNotification(notificationId))
        // Back in front, the pending end shows its dialog.
        controller.start().resume()
        idle()
    }

    @Test
    fun backInFrontAfterTheEndTheEndDialogShows() {
        view<View>(R.id.timer_play_pause).performClick()
        endWhileStopped(workMs, 7020)
        // WORK_END_ALARM means the work interval ended and awaits the user's answer.
        assertEquals("WORK_END_ALARM", current()!!.first)
        press(endDialog<WorkEndDialogFragment>(), DialogInterface.BUTTON_POSITIVE)
        assertEquals(Triple("PROCESSING", "BREAK", breakMs), current())
        // Break end is checked under 7019, work end under 7020.
        endWhileStopped(breakMs, 7019)
        press(endDialog<BreakEndDialogFragment>(), DialogInterface.BUTTON_POSITIVE)
        assertEquals(Triple("PROCESSING", "WORK", workMs), current())
    }

    @Test
    fun afterTheSetNumberOfIntervalsTheBreakIsLong() {
        // Starting from 3 completed intervals, one more work interval brings the long break, after
        // which the count goes back to 0.
        editSettings { it.setCompletedIntervalsCount(3) }
        view<View>(R.id.timer_play_pause).performClick()
        runFor(workMs + 1000)
        press(endDialog<WorkEndDialogFragment>(), DialogInterface.BUTTON_POSITIVE)
        // The long break length is also stored in seconds in Settings.
        assertEquals(Triple("PROCESSING", "BREAK", settings { it.getLongBreakDuration() } * 1000), current())
        assertEquals(0, settings { it.getCompletedIntervalsCount() })
    }

    @Test
    fun denyingTheBreakOffersTheDeferChoices() {
        view<View>(R.id.timer_play_pause).performClick()
        runFor(workMs + 1000)
        // Negative at work end denies the break and opens the defer list.
        press(endDialog<WorkEndDialogFragment>(), DialogInterface.BUTTON_NEGATIVE)
        // a listed value: work for that time, the break recorded as denied
        pickDefer(1)
        // Item 1 of the list leads to 10 minutes of work, 600,000 ms.
        assertEquals(Triple("PROCESSING", "WORK", 600_000), current())
        assertEquals(1, Realm.getDefaultInstance().use { it.where(Activity::class.java).equalTo("state", "BREAK_DENY").findAll().size })

        // the last entry asks for minutes; cancel goes back to the list, which goes back to the dialog
        runFor(600_000 + 1000)
        press(endDialog<WorkEndDialogFragment>(), DialogInterface.BUTTON_NEGATIVE)
        val list = latestMaterialDialog()
        // Item 4, the last entry, opens a second dialog that asks for minutes.
        pickDefer(4)
        val custom = latestMaterialDialog()
        custom.cancel()
        idle()
        // Cancelling the minutes dialog shows the list again, and the list's negative button
        // brings back the work-end dialog.
        assertTrue(list.isShowing)
        list.getActionButton(WhichButton.NEGATIVE).performClick()
        idle()
        assertNotNull(endDialog<WorkEndDialogFragment>())
        press(endDialog<WorkEndDialogFragment>(), DialogInterface.BUTTON_NEGATIVE)
        pickDefer(4)
        // 15 minutes gives 900,000 ms of work.
        custom.getInputField().setText("15")
        custom.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertEquals(Triple("PROCESSING", "WORK", 900_000), current())

        // deny without deferring: work for the default time
        runFor(900_000 + 1000)
        press(endDialog<WorkEndDialogFragment>(), DialogInterface.BUTTON_NEGATIVE)
        // The list's positive button denies without choosing a time, so work runs workMs.
        latestMaterialDialog().getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertEquals(Triple("PROCESSING", "WORK", workMs), current())
        // Three denials in all: after 10 minutes, after 15, and the last one; the cancelled
        // attempt counts for none.
        assertEquals(3, Realm.getDefaultInstance().use { it.where(Activity::class.java).equalTo("state", "BREAK_DENY").findAll().size })
    }

    /** What the scheduled end-of-interval alarm delivers, run through AlarmReceiver and its 3 s delay. */
    private fun fireAlarm() {
        // The alarm's saved intent, as it would be delivered at the planned end.
        val fired = shadowOf(alarms.nextScheduledAlarm!!.operation).savedIntent
        AlarmReceiver().onReceive(app, fired)
        // AlarmReceiver acts after a 3 s delay on the looper, so the clock is moved that far.
        runFor(3000)
        idle()
        // Clears the broadcasts sent so far, so later checks see only new ones.
        shadowOf(app).clearBroadcastIntents()
    }

    @Test
    fun withAutoSwitchTheAlarmStartsTheNextIntervalWithoutADialog() {
        // With auto-accept on there is no end dialog, and the alarm switches intervals itself.
        editSettings { it.setAutoAcceptTimerEnabled(true) }
        view<View>(R.id.timer_play_pause).performClick()
        runFor(workMs + 1000)
        assertNull(endDialog<WorkEndDialogFragment>())
        fireAlarm()
        assertEquals(Triple("PROCESSING", "BREAK", breakMs), current())
        runFor(breakMs + 1000)
        assertNull(endDialog<BreakEndDialogFragment>())
        fireAlarm()
        assertEquals(Triple("PROCESSING", "WORK", workMs), current())
    }

    /** Presses the alarm notification's button [index] (finish, deny, accept). */
    private fun alarmNotificationButton(id: Int, index: Int) {
        val action = notifications.getNotification(id).actions[index]
        val intent = shadowOf(action.actionIntent).savedIntent
        // The button's intent names AlarmActionsReceiver explicitly.
        assertEquals(AlarmActionsReceiver::class.java.name, intent.component!!.className)
        AlarmActionsReceiver().onReceive(app, intent)
        idle()
    }

    @Test
    fun inTheBackgroundTheAlarmSwitchesAndTheTimerNotificationButtonsRunTheTimer() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("wr_current_sound", "rain").commit()
        editSettings { it.setAutoAcceptTimerEnabled(true) }
        view<View>(R.id.timer_play_pause).performClick()
        // Only paused, so the alarm is handled while the activity is not in front.
        controller.pause()
        fireAlarm()
        assertEquals(Triple("PROCESSING", "BREAK", breakMs), current())
        // generateSequence drains the started-service queue until null, and last() is the newest
        // intent: here the play request with the break length in milliseconds.
        assertEquals(breakMs.toLong(), generateSequence { shadowOf(app).nextStartedService }.last()
            .getLongExtra("wr_player_extra_duration", 0))
        fireAlarm()
        assertEquals(Triple("PROCESSING", "WORK", workMs), current())

        timerNotificationButton(1)
        assertEquals("PAUSE", current()!!.first)
        assertEquals("wr_player_action_pause", generateSequence { shadowOf(app).nextStartedService }.last().action)
        timerNotificationButton(1)
        assertEquals("PROCESSING", current()!!.first)
        // After resuming, the player is given the remaining work time, just under workMs.
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.last()
            .getLongExtra("wr_player_extra_duration", 0) in workMs - 2000..workMs.toLong())
        timerNotificationButton(0)
        assertNull(current())
        assertEquals("wr_player_action_stop", generateSequence { shadowOf(app).nextStartedService }.last().action)
    }

    /** Without auto-switch the alarm only posts its notification; its buttons act in the background. */
    @Test
    fun inTheBackgroundTheAlarmNotificationButtonsDenyAcceptOrFinish() {
        view<View>(R.id.timer_play_pause).performClick()
        controller.pause()
        AlarmReceiver().onReceive(app, shadowOf(alarms.nextScheduledAlarm!!.operation).savedIntent)
        // Without auto-accept the alarm only posted its notification. Button 1 on the work-end
        // notification denies the break, and work runs again.
        alarmNotificationButton(7020, 1)
        assertEquals(Triple("PROCESSING", "WORK", workMs), current())
        assertEquals(1, Realm.getDefaultInstance().use { it.where(Activity::class.java).equalTo("state", "BREAK_DENY").findAll().size })
        AlarmReceiver().onReceive(app, shadowOf(alarms.nextScheduledAlarm!!.operation).savedIntent)
        // At the next work end, button 2 accepts the break.
        alarmNotificationButton(7020, 2)
        assertEquals(Triple("PROCESSING", "BREAK", breakMs), current())
        AlarmReceiver().onReceive(app, shadowOf(alarms.nextScheduledAlarm!!.operation).savedIntent)
        // Button 0 on the break-end notification finishes the run.
        alarmNotificationButton(7019, 0)
        assertNull(current())
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun inFrontTheAlarmNotificationButtonsCloseTheEndDialogAndAct() {
        view<View>(R.id.timer_play_pause).performClick()
        runFor(workMs + 1000)
        // With the page in front, the alarm shows the work-end dialog as well as the notification.
        AlarmReceiver().onReceive(app, shadowOf(alarms.nextScheduledAlarm!!.operation).savedIntent)
        assertTrue(endDialog<WorkEndDialogFragment>()!!.dialog!!.isShowing)
        alarmNotificationButton(7020, 1)
        assertEquals(Triple("PROCESSING", "WORK", workMs), current())
        // The notification button closed the dialog: either no such fragment remains or its dialog
        // is no longer showing.
        assertNull(endDialog<WorkEndDialogFragment>()?.dialog?.takeIf { it.isShowing })

        // the next end shows the dialog again
        runFor(workMs + 1000)
        press(endDialog<WorkEndDialogFragment>(), DialogInterface.BUTTON_POSITIVE)
        assertEquals(Triple("PROCESSING", "BREAK", breakMs), current())
    }

    /** The texts a dialog shows. */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    @Test
    fun categoryChangeCustomBreakAndIntervalResetFromThePage() {
        // change category: the idle page shows its name, colour and work time
        val id = CategoryService.createCategory("reading")
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction {
                val category = r.where(Category::class.java).equalTo("id", id).findFirst()!!
                // 600 seconds, so the page should show 600,000 ms.
                category.setCategoryWorkDuration(600)
                category.setColor("#FF0000")
            }
        }
        // Opens the category list; item 1 of it is then clicked, and afterwards the page shows the
        // new category.
        view<View>(R.id.timer_category).performClick()
        (latestMaterialDialog().getListAdapter() as PlainListDialogAdapter).itemClicked(1)
        idle()
        val category = view<TextView>(R.id.timer_category)
        // The page shows the name with a capital first letter.
        assertEquals("Reading", category.text.toString())
        // #FF0000 is read as opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000.toInt(), category.currentTextColor)
        assertEquals(600_000, view<CircleTimerView>(R.id.timer_circle).getRemainingMs())

        // custom break: back closes its sheet; an invalid number is refused, a valid one runs a
        // break of that many minutes
        view<View>(R.id.timer_fab).performClick()
        // Back closes the custom-break sheet before anything else.
        main.onBackPressed()
        assertEquals(View.GONE, view<View>(R.id.timer_sheet).visibility)
        view<View>(R.id.timer_fab).performClick()
        view<EditText>(R.id.timer_custom_break_input).setText("0")
        // 0 minutes is refused, and no break starts.
        view<View>(R.id.timer_custom_break).performClick()
        assertNull(current())
        view<EditText>(R.id.timer_custom_break_input).setText("10")
        view<View>(R.id.timer_custom_break).performClick()
        idle()
        // 10 minutes gives a 600,000 ms break.
        assertEquals(Triple("PROCESSING", "BREAK", 600_000), current())

        // the interval counter: tap shows the reset dialog, long-press resets it
        editSettings { it.setCurrentInterval(3) }
        view<View>(R.id.timer_intervals).performClick()
        // The reset dialog is recognised by its title among all the texts of its view tree.
        assertTrue(texts(latestMaterialDialog().window!!.decorView).contains(main.getString(R.string.interval_reset_dialog_title)))
        view<View>(R.id.timer_intervals).performLongClick()
        // A long press resets without the dialog.
        assertEquals(0, settings { it.getCurrentInterval() })
    }
}
