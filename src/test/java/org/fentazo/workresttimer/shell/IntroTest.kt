/*
 * Clicks through both intro activities under Robolectric and checks that each closes on its
 * button. The main intro closes only after showing every title of intro_titles in order.
 */
package org.fentazo.workresttimer.shell

import android.widget.Button
import android.widget.TextView
import org.fentazo.workresttimer.IntroActivity
import org.fentazo.workresttimer.IntroNewCategoryActivity
import org.fentazo.workresttimer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntroTest {

    @Test
    fun introPagesThroughItsPagesAndClosesOnTheLast() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        val titles = intro.resources.getStringArray(R.array.intro_titles)
        val button = intro.findViewById<Button>(R.id.intro_next)
        // With n titles the activity is still open before each of the n clicks and finishes only
        // after the last one.
        for (i in titles.indices) {
            assertEquals(titles[i], intro.findViewById<TextView>(R.id.intro_title).text.toString())
            assertFalse(intro.isFinishing)
            button.performClick()
        }
        assertTrue(intro.isFinishing)
    }

    @Test
    fun newCategoryIntroClosesOnItsButton() {
        val intro = Robolectric.buildActivity(IntroNewCategoryActivity::class.java).setup().get()
        // A single click finishes this intro.
        intro.findViewById<Button>(R.id.intro_next).performClick()
        assertTrue(intro.isFinishing)
    }
}
