/*
 * Runs two one-time guided tours, one over a category item and one over the timer screen, each
 * built as a ShowcaseQueue of ShowcaseView steps. Each entry point returns at once when its
 * shared-preference flag is set. Otherwise it holds the host's back press through IgnoresBackPress
 * and builds steps whose "got it" button dismisses the queue's current view and whose skip button
 * skips the queue. It then starts the queue and stores the flag. The queue's listener and the skip
 * handlers both release the back-press hold, and the timer tour adds four leading steps only when
 * Realm holds no Activity record.
 */
package tutorial

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.preference.PreferenceManager

import io.realm.Realm

import org.fentazo.workresttimer.R

import showcase.ShowcaseQueue
import showcase.ShowcaseView
import showcase.ShowcaseShape

/**
 * A host that ignores back presses while a tour runs (MainActivity).
 */
interface IgnoresBackPress {
    /**
     * Called with true before a tour starts, and with false from the queue listener, from the skip
     * handlers, or when the timer tour aborts because the host is not resumed.
     */
    fun setPreservedOnBackPressActive(isPreservedOnBackPressActive: Boolean)
}

/**
 * Sets the label and click handler of a button inside an inflated showcase layout. The layout must
 * contain buttonId, since the findViewById result is used without a null check.
 */
private fun bindShowcaseButton(view: View, buttonId: Int, textResId: Int, listener: View.OnClickListener) {
    val button = view.findViewById<Button>(buttonId)
    button.setText(textResId)
    button.setOnClickListener(listener)
}

/**
 * Tours the card, the work and break duration editors, the stat and the summary in that order,
 * then the add-category button when one is passed. That gives five steps when addCategoryFab is
 * null and six otherwise.
 */
fun showCategoryTutorial(
    activity: Activity,
    cardView: View,
    editWorkDuration: View,
    editBreakDuration: View,
    stat: View,
    summary: View,
    addCategoryFab: View?
) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
    // The flag stays false until this function has started a tour once, so every later call
    // returns here.
    val isTutorialShown = prefs.getBoolean("category_tutorial_shown", false)
    if (isTutorialShown) {
        return
    }
    // Back presses are held before any step is shown. The queue listener or the skip handler
    // releases them.
    if (activity is IgnoresBackPress) activity.setPreservedOnBackPressActive(true)

    val queue = ShowcaseQueue()

    // Both listeners capture the same queue, so every step's buttons act on whichever step is
    // current at click time, not on the step that bound them.
    val onNextShowcase = View.OnClickListener { v: View -> nextCategoryShowcase(queue, v) }
    val onSkipShowcase = View.OnClickListener { v: View -> skipCategoryShowcase(queue, activity, v) }

    val cardShowcase = ShowcaseView.Builder(activity)
        .target(cardView)
        .shape(ShowcaseShape.ROUNDED_RECTANGLE)
        .tag("category_item_card")
        .layout(R.layout.custom_showcase_view_text_center) { view ->
            val text = view.findViewById<TextView>(R.id.showcase_custom_view_text)
            text.setText(R.string.tutorial_category_item_card)

            // "Got it" closes only the current step, while skip ends the whole tour.
            bindShowcaseButton(view, R.id.showcase_next_button, R.string.tutorial_got_it, onNextShowcase)
            bindShowcaseButton(view, R.id.showcase_skip_button, R.string.tutorial_skip, onSkipShowcase)
        }
        .setCloseOnTouch(false)
        .build()

    val workDurationShowcase = ShowcaseView.Builder(activity)
        .target(editWorkDuration)
        .tag("edit_work_duration")
        .layout(R.layout.custom_showcase_view_text_center_big_text) { view ->
            val text = view.findViewById<TextView>(R.id.showcase_custom_view_text)
            text.setText(R.string.tutorial_category_item_edit_work_duration)

            bindShowcaseButton(view, R.id.showcase_next_button, R.string.tutorial_got_it, onNextShowcase)
            bindShowcaseButton(view, R.id.showcase_skip_button, R.string.tutorial_skip, onSkipShowcase)
        }
        .setCloseOnTouch(false)
        .build()
    val breakDurationShowcase = ShowcaseView.Builder(activity)
        .target(editBreakDuration)
        .tag("edit_break_duration")
        .layout(R.layout.custom_showcase_view_text_center_big_text) { view ->
            val text = view.findViewById<TextView>(R.id.showcase_custom_view_text)
            text.setText(R.string.tutorial_category_item_edit_break_duration)

            bindShowcaseButton(view, R.id.showcase_next_button, R.string.tutorial_got_it, onNextShowcase)
            bindShowcaseButton(view, R.id.showcase_skip_button, R.string.tutorial_skip, onSkipShowcase)
        }
        .setCloseOnTouch(false)
        .build()

    val statShowcase = ShowcaseView.Builder(activity)
        .target(stat)
        .tag("category_item_stat")
        .layout(R.layout.custom_showcase_view_text_center_big_text) { view ->
            val text = view.findViewById<TextView>(R.id.showcase_custom_view_text)
            text.setText(R.string.tutorial_category_item_stat)

            bindShowcaseButton(view, R.id.showcase_next_button, R.string.tutorial_got_it, onNextShowcase)
            bindShowcaseButton(view, R.id.showcase_skip_button, R.string.tutorial_skip, onSkipShowcase)
        }
        .setCloseOnTouch(false)
        .build()

    val summaryShowcase = ShowcaseView.Builder(activity)
        .target(summary)
        .shape(ShowcaseShape.ROUNDED_RECTANGLE)
        .tag("category_item_summary")
        .layout(R.layout.custom_showcase_view_text_center_big_text) { view ->
            val text = view.findViewById<TextView>(R.id.showcase_custom_view_text)
            text.setText(R.string.tutorial_category_item_summary)

            bindShowcaseButton(view, R.id.showcase_next_button, R.string.tutorial_got_it, onNextShowcase)
            bindShowcaseButton(view, R.id.showcase_skip_button, R.string.tutorial_skip, onSkipShowcase)
        }
        .setCloseOnTouch(false)
        .build()

    // Steps run in the order they are added here.
    queue
        .add(cardShowcase)
        .add(workDurationShowcase)
        .add(breakDurationShowcase)
        .add(statShowcase)
        .add(summaryShowcase)

    // The add-category step goes last, so leaving it out does not shift the other steps.
    if (addCategoryFab != null) {
        val fabShowcase = ShowcaseView.Builder(activity)
            .target(addCategoryFab)
            .tag("add_category_fab")
            .layout(R.layout.custom_showcase_view_text_center) { view ->
                val text = view.findViewById<TextView>(R.id.showcase_custom_view_text)
                text.setText(R.string.tutorial_category_add_category_content)

                bindShowcaseButton(view, R.id.showcase_next_button, R.string.tutorial_got_it, onNextShowcase)
                bindShowcaseButton(view, R.id.showcase_skip_button, R.string.tutorial_skip, onSkipShowcase)
            }
            .setCloseOnTouch(false)
            .build()
        queue.add(fabShowcase)
    }

    // Registered before start(), so the hold is released through this callback whenever the queue
    // invokes it.
    queue.setListener {
        if (activity is IgnoresBackPress) activity.setPreservedOnBackPressActive(false)
    }
    queue.start()

    // Written right after start() rather than when the tour finishes, so leaving the screen
    // mid-tour still counts as shown.
    prefs.edit().putBoolean("category_tutorial_shown", true).apply()
}

/**
 * Closes whatever view the queue reports as current. When getCurrent() returns null, nothing
 * happens.
 */
private fun nextCategoryShowcase(queue: ShowcaseQueue, v: View) {
    val current = queue.getCurrent()
    current?.dismiss()
}

/**
 * Skips the rest of the queue and releases the back-press hold directly on the host.
 */
private fun skipCategoryShowcase(queue: ShowcaseQueue, activity: Activity, v: View) {
    queue.skip(true)
    if (activity is IgnoresBackPress) activity.setPreservedOnBackPressActive(false)
}

/**
 * Tours the timer screen: four control steps when no Activity record exists, then the swipe hint,
 * category name and intervals steps. That makes seven steps on a first run with an empty database
 * and three otherwise.
 */
fun showTimerTutorial(
    activity: Activity,
    playPauseView: View,
    stopButton: View,
    customBreak: View,
    category: View,
    intervals: View,
    timerSoundButton: View
) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
    val isTutorialShown = prefs.getBoolean("timer_tutorial_shown", false)
    if (isTutorialShown) {
        return
    }
    // The hold is set first and then checked. If the host is not resumed, it is undone and the
    // function returns before the preference is written, so a later call can still show the tour.
    if (activity is IgnoresBackPress) {
        activity.setPreservedOnBackPressActive(true)
        if (!activity.isResumed) {
            activity.setPreservedOnBackPressActive(false)
            return
        }
    }

    val queue = ShowcaseQueue()

    val onNextShowcase = View.OnClickListener { view: View -> nextTimerShowcase(queue, view) }
    val onSkipShowcase = View.OnClickListener { view: View -> skipTimerShowcase(queue, activity, view) }

    // With an empty Activity table, play/pause, stop, custom break and sound steps lead the tour.
    // With at least one record they are never built.
    if (isActivityMissing()) {
        val playPauseShowcase = ShowcaseView.Builder(activity)
            .target(playPauseView)
            .tag("play_pause_view_case")
            .layout(R.layout.custom_showcase_view_text_top_big_text) { view ->
                val text = view.findViewById<TextView>(R.id.showcase_custom_view_text)
                text.setText(R.string.tutorial_timer_play_pause_content)

                bindShowcaseButton(view, R.id.showcase_next_button, R.string.tutorial_got_it, onNextShowcase)
                bindShowcaseButton(view, R.id.showcase_skip_button, R.string.tutorial_skip, onSkipShowcase)
            }
            .setCloseOnTouch(false)
            .build()

        // This step is built without a shape call, unlike the category, intervals, card and
        // summary steps, which use ROUNDED_RECTANGLE.
        val stopButonShowcase = ShowcaseView.Builder(activity)
            .target(stopButton)
            .tag("stop_button_case")
            .layout(R.layout.custom_showcase_view_text_top_big_text) { view ->
                val text = view.findViewById<TextView>(R.id.showcase_custom_view_text)
                text.setText(R.string.tutorial_timer_stop_content)

                bindShowcaseButton(view, R.id.showcase_next_button, R.string.tutorial_got_it, onNextShowcase)
                bindShowcaseButton(view, R.id.showcase_skip_button, R.string.tutorial_skip, onSkipShowcase)
            }
            .setCloseOnTouch(false)
            .build()

        val customBreakShowcase = ShowcaseView.Builder(activity)
            .target(customBreak)
            .tag("custom_break_case")
            .layout(R.layout.custom_showcase_view_text_center_big_text) { view ->
                val text = view.findViewById<TextView>(R.id.showcase_custom_view_text)
                text.setText(R.string.tutorial_timer_custom_break_content)

                bindShowcaseButton(view, R.id.showcase_next_button, R.string.tutorial_got_it, onNextShowcase)
                bindShowcaseButton(view, R.id.showcase_skip_button, R.string.tutorial_skip, onSkipShowcase)
            }
            .setCloseOnTouch(false)
            .build()

        val timerSoundShowcase = ShowcaseView.Builder(activity)
            .target(timerSoundButton)
            .tag("timer_sound_case")
            .layout(R.layout.custom_showcase_view_text_center_big_text) { view ->
                val text = view.findViewById<TextView>(R.id.showcase_custom_view_text)
                text.setText(R.string.tutorial_timer_sound_background_content)

                bindShowcaseButton(view, R.id.showcase_next_button, R.string.tutorial_got_it, onNextShowcase)
                bindShowcaseButton(view, R.id.showcase_skip_button, R.string.tutorial_skip, onSkipShowcase)
            }
            .setCloseOnTouch(false)
            .build()

        queue.add(playPauseShowcase)
            .add(stopButonShowcase)
            .add(customBreakShowcase)
            .add(timerSoundShowcase)
    }

    // No target is given for this step, so it only carries its text and buttons.
    val swipeLeftShowcase = ShowcaseView.Builder(activity)
        .tag("swipe_left")
        .layout(R.layout.custom_showcase_view_text_center_big_text) { view ->
            val text = view.findViewById<TextView>(R.id.showcase_custom_view_text)
            text.setText(R.string.tutorial_timer_swipe_content)

            bindShowcaseButton(view, R.id.showcase_next_button, R.string.tutorial_got_it, onNextShowcase)
            bindShowcaseButton(view, R.id.showcase_skip_button, R.string.tutorial_skip, onSkipShowcase)
        }
        .setCloseOnTouch(false)
        .build()

    val categoryNameShowcase = ShowcaseView.Builder(activity)
        .target(category)
        .shape(ShowcaseShape.ROUNDED_RECTANGLE)
        .tag("category_name_case")
        .layout(R.layout.custom_showcase_view_text_top_big_text) { view ->
            val text = view.findViewById<TextView>(R.id.showcase_custom_view_text)
            text.setText(R.string.tutorial_timer_category_content)

            bindShowcaseButton(view, R.id.showcase_next_button, R.string.tutorial_got_it, onNextShowcase)
            bindShowcaseButton(view, R.id.showcase_skip_button, R.string.tutorial_skip, onSkipShowcase)
        }
        .setCloseOnTouch(false)
        .build()

    val intervalsShowcase = ShowcaseView.Builder(activity)
        .target(intervals)
        .shape(ShowcaseShape.ROUNDED_RECTANGLE)
        .tag("intervals_case")
        .layout(R.layout.custom_showcase_view_text_center_big_text) { view ->
            val text = view.findViewById<TextView>(R.id.showcase_custom_view_text)
            // Joins two string resources with a period and a newline. For example, titles "A" and
            // "B" give "A.\nB", shown as two lines in one TextView.
            @SuppressLint("SetTextI18n")
            val longText = activity.getString(R.string.tutorial_timer_intervals_title_content) + ".\n" +
                    activity.getString(R.string.tutorial_timer_intervals_content)
            text.setText(longText)

            bindShowcaseButton(view, R.id.showcase_next_button, R.string.tutorial_got_it, onNextShowcase)
            bindShowcaseButton(view, R.id.showcase_skip_button, R.string.tutorial_skip, onSkipShowcase)
        }
        .setCloseOnTouch(false)
        .build()

    // These three steps always run and follow any control steps queued above.
    queue
        .add(swipeLeftShowcase)
        .add(categoryNameShowcase)
        .add(intervalsShowcase)

    queue.setListener {
        if (activity is IgnoresBackPress) activity.setPreservedOnBackPressActive(false)
    }
    queue.start()

    // Written after start(), so a tour that is abandoned partway is not shown again.
    prefs.edit().putBoolean("timer_tutorial_shown", true).apply()
}

/**
 * Logs each click and then closes only the view the queue reports as current. A null current view
 * leaves the queue untouched.
 */
private fun nextTimerShowcase(queue: ShowcaseQueue, view: View) {
    Log.d("", "onClick: ")
    val current = queue.getCurrent()
    current?.dismiss()
}

/**
 * Skips the remaining steps and releases the back-press hold without waiting for the queue
 * listener.
 */
private fun skipTimerShowcase(queue: ShowcaseQueue, activity: Activity, view: View) {
    queue.skip(true)
    if (activity is IgnoresBackPress) activity.setPreservedOnBackPressActive(false)
}

// True when no activity record has been stored in the database yet.
private fun isActivityMissing(): Boolean {
    // use closes the Realm instance even though the result is returned from inside the block.
    // findFirst() yields null when no Activity row exists, which makes this true.
    Realm.getDefaultInstance().use { realm ->
        return realm.where(org.fentazo.workresttimer.objects.activity.Activity::class.java).findFirst() == null
    }
}
