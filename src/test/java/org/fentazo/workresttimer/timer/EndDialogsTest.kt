package org.fentazo.workresttimer.timer

import alarm.BreakEndDialogFragment
import alarm.WorkEndDialogFragment
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EndDialogsTest {

    private fun TimerHostActivity.press(dialog: DialogFragment, button: Int) {
        dialog.show(supportFragmentManager, null)
        supportFragmentManager.executePendingTransactions()
        assertFalse(dialog.isCancelable)
        (dialog.dialog as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun endDialogButtonsCallTheHost() {
        val host = Robolectric.buildActivity(TimerHostActivity::class.java).setup().get()
        host.press(WorkEndDialogFragment(), DialogInterface.BUTTON_POSITIVE)
        host.press(WorkEndDialogFragment(), DialogInterface.BUTTON_NEGATIVE)
        host.press(WorkEndDialogFragment(), DialogInterface.BUTTON_NEUTRAL)
        host.press(BreakEndDialogFragment(), DialogInterface.BUTTON_POSITIVE)
        host.press(BreakEndDialogFragment(), DialogInterface.BUTTON_NEGATIVE)
        host.press(BreakEndDialogFragment(), DialogInterface.BUTTON_NEUTRAL)
        assertEquals(listOf("allowBreak", "denyBreak", "finish", "startWork", "allowBreak", "finish"), host.calls)
    }
}
