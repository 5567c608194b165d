/*
 * Asks, once a break is over, what the timer should do next, and passes the answer to the host
 * activity through three listener calls. onAttach takes the listener from the context, so it is
 * set before onCreateDialog builds the buttons that use it. Back presses and outside taps cannot
 * close the dialog, so the user has to pick a button.
 */
package alarm

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import org.fentazo.workresttimer.R

/**
 * Shown when a break ends: start work, rest a little more (another break) or finish. The host
 * activity must implement [Listener].
 */
class BreakEndDialogFragment : DialogFragment() {

    interface Listener {
        fun startWork()
        fun allowBreak()
        fun finishTimer()
    }

    private lateinit var listener: Listener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time when the host lacks the interface, instead of failing later on a
        // button press.
        listener = context as? Listener
            ?: throw RuntimeException("$context must implement BreakEndDialogFragment.Listener")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.break_end_dialog_title)
            .setMessage(R.string.break_end_dialog_content)
            .setPositiveButton(R.string.break_end_alarm_dialog_accept) { _, _ -> listener.startWork() }
            .setNegativeButton(R.string.break_end_alarm_dialog_deny) { _, _ -> listener.allowBreak() }
            .setNeutralButton(R.string.break_end_alarm_dialog_stop) { _, _ -> listener.finishTimer() }
            .create()
    }
}
