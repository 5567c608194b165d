package org.fentazo.workresttimer.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import de.psdev.licensesdialog.LicensesDialog
import org.fentazo.workresttimer.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutPageTest {

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun aboutPageShowsVersionContactAndCopyright() {
        val host = Robolectric.buildActivity(SettingsHostActivity::class.java).setup().get()

        host.show(AboutFragment())

        val shown = texts(host.window.decorView)
        assertTrue(shown.toString(), shown.contains(host.getString(R.string.about_version) + " 3.3.9"))
        assertTrue(shown.toString(), shown.contains(host.getString(R.string.about_email_title)))
        assertTrue(shown.toString(), shown.any { it.contains(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR).toString()) })
    }

    @Test
    fun licenceDialogShowsTheNoticesFile() {
        val host = Robolectric.buildActivity(SettingsHostActivity::class.java).setup().get()

        // the call MainActivity.showLicenseDialog makes
        val dialog = LicensesDialog.Builder(host).setNotices(R.raw.license).build().show()

        assertTrue(dialog.isShowing)
    }
}
