/*
 * Asks, when work ends, whether to take the break, skip it or stop, and forwards the choice to the
 * host activity. onAttach binds the listener before onCreateDialog builds the buttons that call
 * it. Setting isCancelable to false keeps back presses and outside taps from closing the dialog
 * without a choice.
 */
package alarm

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import org.fentazo.workresttimer.R

/**
 * Shown when a work interval ends: take the break, skip it (the host then offers the defer
 * choices) or finish. The host activity must implement [Listener].
 */
class WorkEndDialogFragment : DialogFragment() {

    interface Listener {
        fun allowBreak()
        fun denyBreak()
        fun finishTimer()
    }

    private lateinit var listener: Listener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement Listener throws here, before any button can be pressed.
        listener = context as? Listener
            ?: throw RuntimeException("$context must implement WorkEndDialogFragment.Listener")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.work_end_dialog_title)
            .setMessage(R.string.work_end_dialog_content)
            .setPositiveButton(R.string.work_end_alarm_dialog_accept) { _, _ -> listener.allowBreak() }
            .setNegativeButton(R.string.work_end_alarm_dialog_deny) { _, _ -> listener.denyBreak() }
            .setNeutralButton(R.string.break_end_alarm_dialog_stop) { _, _ -> listener.finishTimer() }
            .create()
    }
}
