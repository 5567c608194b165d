/*
 * Drives DonateScrollingActivity under Robolectric against the app's checkout, which tests can
 * preload with owned purchases through addPurchaseForTest. Each test opens the activity and drains
 * the main looper so billing answers are handled. It then checks the shown prices, the pro-status
 * container and what RealmProStore recorded. Purchases are only recorded while the activity runs,
 * so some tests open it twice.
 */
package org.fentazo.workresttimer

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.donate.RealmProStore
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DonateScrollingActivityTest {

    /**
     * setup() takes the activity to resumed, and idle() then runs the callbacks it posted, such as
     * billing results, before anything is read.
     */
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

        // Each price is the one the checkout reports, written into the button's label; the
        // backslash only escapes Kotlin's $.
        assertEquals("Coffee (\$0.99)", text(activity, R.id.button_donate_1))
        assertEquals("\$0.99 / 12 months", text(activity, R.id.subscription_annually_price_text))
        // Monthly figure from the annual price: 0.99 / 12 = 0.0825, shown as $0.08.
        assertEquals("\$0.08 a month", text(activity, R.id.subscription_annually_description_text))
        // The pro-status container stays hidden while the store is not pro.
        assertEquals(View.GONE, proStatus(activity))
        assertFalse(RealmProStore.getInstance(activity).isPro())
    }

    @Test
    fun purchaseAttemptEndsUnpaid() {
        val activity = open()

        // Tapping the donation button starts a purchase, and idling lets it finish. It ends
        // without recording donate_3, so the store stays free.
        activity.findViewById<Button>(R.id.button_donate_3).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(RealmProStore.getInstance(activity).isPurchased("donate_3"))
        assertFalse(RealmProStore.getInstance(activity).isPro())
        assertEquals(View.GONE, proStatus(activity))
    }

    @Test
    fun purchaseOwnedAtTheBillingServiceShowsProStatus() {
        // An owned subscription is registered at the checkout before the activity ever opens.
        App.getInstance().checkout.addPurchaseForTest("subs", "subscription_annually")

        // the first visit finds the purchase and stores it, the next one shows pro
        open()
        // The second instance reads the pro state stored by the first.
        val activity = open()

        assertTrue(RealmProStore.getInstance(activity).isPro())
        assertEquals(View.VISIBLE, proStatus(activity))
        // Once pro, the button_donate_5 option is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.button_donate_5).visibility)
    }

    @Test
    fun repeatDonationIsConsumedFirst() {
        // An owned in-app donation: opening the activity records donate_1 as purchased.
        App.getInstance().checkout.addPurchaseForTest("inapp", "donate_1")
        val activity = open()
        assertTrue(RealmProStore.getInstance(activity).isPurchased("donate_1"))

        // Tapping a donation that is already owned shows a MaterialDialog, and its positive button
        // consumes the owned one.
        activity.findViewById<Button>(R.id.button_donate_1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // the consumed donation is gone at the service, and the new purchase was not made
        assertFalse(RealmProStore.getInstance(open()).isPurchased("donate_1"))
    }

    @Test
    fun tapSequenceShowsAllOptions() {
        val activity = open()
        // The annual subscription container starts hidden.
        val annually = activity.findViewById<View>(R.id.container_subscription_annually)
        assertEquals(View.GONE, annually.visibility)

        // Clicks the same view the given number of times with no idling in between.
        fun tap(id: Int, times: Int) = repeat(times) { activity.findViewById<View>(id).performClick() }
        // Only this exact order of taps is shown to reveal the container: 3, 5, 2 and then 1 on
        // the four feature rows.
        tap(R.id.pro_feature_no_ads, 3)
        tap(R.id.pro_feature_colorized, 5)
        tap(R.id.pro_feature_daily_reminder, 2)
        tap(R.id.pro_feature_data_backup, 1)

        assertEquals(View.VISIBLE, annually.visibility)
    }
}
