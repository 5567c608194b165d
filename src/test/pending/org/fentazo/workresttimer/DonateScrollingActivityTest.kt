package org.fentazo.workresttimer

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.donate.RealmProStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DonateScrollingActivityTest {

    private fun open(): DonateScrollingActivity {
        val activity = Robolectric.buildActivity(DonateScrollingActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun text(activity: DonateScrollingActivity, id: Int) =
        activity.findViewById<TextView>(id).text.toString()

    private fun proStatus(activity: DonateScrollingActivity) =
        activity.findViewById<View>(R.id.container_donate_pro_status).visibility

    @Test
    fun opensWithPricesAndUnpaidStatus() {
        val activity = open()

        assertEquals("Coffee (\$0.99)", text(activity, R.id.button_donate_1))
        assertEquals("\$0.99 / 12 months", text(activity, R.id.subscription_annually_price_text))
        assertEquals("\$0.08 a month", text(activity, R.id.subscription_annually_description_text))
        assertEquals(View.GONE, proStatus(activity))
        assertFalse(RealmProStore.getInstance(activity).isPro())
    }

    @Test
    fun purchaseAttemptEndsUnpaid() {
        val activity = open()

        activity.findViewById<Button>(R.id.button_donate_3).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(RealmProStore.getInstance(activity).isPurchased("donate_3"))
        assertFalse(RealmProStore.getInstance(activity).isPro())
        assertEquals(View.GONE, proStatus(activity))
    }

    @Test
    fun purchaseOwnedAtTheBillingServiceShowsProStatus() {
        App.getInstance().checkout.addPurchaseForTest("subs", "subscription_annually")

        // the first visit finds the purchase and stores it, the next one shows pro
        open()
        val activity = open()

        assertTrue(RealmProStore.getInstance(activity).isPro())
        assertEquals(View.VISIBLE, proStatus(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.button_donate_5).visibility)
    }
}
