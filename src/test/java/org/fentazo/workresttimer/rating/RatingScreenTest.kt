/*
 * Runs RatingActivity against a SyncServer filled by separate sign-ins. Other users push work with
 * their own server tokens. Ada's token comes from SyncAuthenticator and is stored in
 * AccountManager for the screen to use. Each test waits on the main looper for the asynchronous
 * loads, then checks the user's own place and rating, the ordered list, scrolling to the user's
 * row, the login-required state or the failure toasts. The client singleton is cleared around each
 * test so it is rebuilt for that test's server URL.
 */
package org.fentazo.workresttimer.rating

import account.sync.SyncAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.RatingActivity
import org.fentazo.workresttimer.data.sync.api.pojo.ActivityDto
import org.fentazo.workresttimer.data.sync.api.pojo.SyncRecords
import org.fentazo.workresttimer.objects.activity.ActivityState
import org.fentazo.workresttimer.objects.activity.ActivityType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sync.api.SyncApiClient
import syncserver.SyncServer
import java.time.ZonedDateTime
import java.util.Base64

/**
 * The rating screen, started by its intent, against the sync server stand-in holding the work of
 * several users: Ada (the Google account the sign-in stand-in offers) has 3 hours, eleven users
 * have more (4..14 hours) and two have less, so Ada is 12th of 14.
 */
@RunWith(RobolectricTestRunner::class)
class RatingScreenTest {
    private val server = SyncServer()
    private val context = RuntimeEnvironment.getApplication()
    private val syncAccount = Account("Work Rest Sync", "wr-sync.example")

    @Before
    fun startServer() {
        // Points the sync URL property at this test's server before any client is built.
        System.setProperty("wr.sync.url", server.start())
        // Fields are id, display name and e-mail separated by |; the sign-in in signInAda yields
        // this account.
        System.setProperty("gms.signin.account", "ada-1|Ada|ada@example.org")
        resetClient()
    }

    @After
    fun stopServer() {
        server.stop()
        resetClient()
    }

    /** SyncApiClient keeps one instance per process, bound to the server URL it was made with. */
    private fun resetClient() =
        SyncApiClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

    private val client get() = SyncApiClient.get(context)

    /**
     * One completed work activity of hours * 3,600,000 ms that may count towards the rating; 3
     * hours gives 10,800,000 ms, which the screen shows as 3.0.
     */
    private fun work(hours: Int) = SyncRecords(activities = listOf(ActivityDto(
        "work-$hours", actualStart = ZonedDateTime.now(), type = ActivityType.WORK,
        state = ActivityState.COMPLETE, duration = hours * 3_600_000, categoryId = "default-work",
        ratingAllowed = true
    )))

    /** Another user's device: signs in with its own Google ID token and pushes its work. */
    private fun otherUser(name: String, hours: Int) {
        val claims = """{"sub":"$name","name":"$name"}"""
        // Builds an ID token of three dot-separated parts with the claims base64url-encoded in the
        // middle and an empty last part; socialSignIn trades it for a server token that authorises
        // the push.
        val idToken = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + "."
        client.pushRecords("Bearer " + client.socialSignIn(idToken), work(hours))
    }

    /**
     * This device: Ada signs in, and AccountManager holds the server token SyncAuthenticator gets
     * for the sync account (Robolectric's AccountManager asks no authenticator itself).
     */
    private fun signInAda(hours: Int) {
        GoogleSignIn.getClient(Robolectric.buildActivity(Activity::class.java).get(), GoogleSignInOptions.DEFAULT_SIGN_IN)
        assertTrue(GoogleSignIn.getSignedInAccountFromIntent(Intent()).isSuccessful)
        // The response is built from a parcel holding a null binder; rewinding to position 0 lets
        // createFromParcel read it back.
        val parcel = Parcel.obtain().apply { writeStrongBinder(null); setDataPosition(0) }
        val token = SyncAuthenticator(context).getAuthToken(
            AccountAuthenticatorResponse.CREATOR.createFromParcel(parcel), syncAccount, "wr_server_token", Bundle()
        ).getString(AccountManager.KEY_AUTHTOKEN)!!
        // The account and its token go into AccountManager so the screen finds Ada signed in; the
        // login-required test adds neither.
        AccountManager.get(context).apply {
            addAccountExplicitly(syncAccount, null, null)
            setAuthToken(syncAccount, "wr_server_token", token)
        }
        client.pushRecords("Bearer $token", work(hours))
    }

    private fun seedUsers() {
        for (hours in 4..14) otherUser("user$hours", hours)
        otherUser("low1", 1)
        otherUser("low2", 2)
        signInAda(3)
    }

    private fun openScreen(): RatingActivity =
        Robolectric.buildActivity(RatingActivity::class.java, Intent(context, RatingActivity::class.java)).setup().get()

    /**
     * Loads complete asynchronously and their results wait on the paused main looper, so each
     * round sleeps 20 ms and then idles it; after 10 s the test fails with timed out.
     */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun RatingActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Each call measures and lays out the list at 480 by 400 px so its child views follow the
     * current adapter data and scroll position; that height shows fewer than 12 rows, as the
     * scrolling test relies on.
     */
    private fun RatingActivity.list(): RecyclerView = findViewById<RecyclerView>(R.id.rating_recycler).apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 400)
    }

    /**
     * Reads a child view, not an adapter position, as place, name and rating joined by spaces,
     * e.g. 1 user14 14.0.
     */
    private fun row(list: RecyclerView, i: Int) = list.getChildAt(i).let {
        listOf(R.id.rating_item_place, R.id.rating_item_name, R.id.rating_item_rating)
            .joinToString(" ") { id -> it.findViewById<TextView>(id).text }
    }

    @Test
    fun signedInUserSeesOwnRatingAndPlaceOverTheOrderedPublicList() {
        seedUsers()
        val screen = openScreen()
        waitUntil { screen.text(R.id.user_rating_place).isNotEmpty() && screen.list().childCount > 0 }

        assertEquals("Ada", screen.text(R.id.user_rating_account_name))
        assertEquals("12", screen.text(R.id.user_rating_place))
        assertEquals("3.0", screen.text(R.id.user_rating_account_rating))
        val list = screen.list()
        // 14 rows: the eleven users with 4..14 hours, the two lower ones and Ada.
        assertEquals(14, list.adapter!!.itemCount)
        assertEquals("1 user14 14.0", row(list, 0))
        assertEquals("2 user13 13.0", row(list, 1))
        // The bottom bar with the user's own rating is shown and the login-required container
        // stays hidden.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.user_rating_bottom_container).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.user_rating_data_container).visibility)
    }

    @Test
    fun tapOnTheBottomBarScrollsTheListToTheUsersPlace() {
        seedUsers()
        val screen = openScreen()
        waitUntil { screen.text(R.id.user_rating_place).isNotEmpty() && screen.list().childCount > 0 }
        val manager = screen.list().layoutManager as LinearLayoutManager
        // Ada is at list position 11 (place 12), below the rows visible before the tap.
        assertTrue(manager.findLastVisibleItemPosition() < 11)

        screen.findViewById<View>(R.id.user_rating_bottom_container).performClick()
        // Laying out again applies the scroll the tap requested.
        val list = screen.list()

        assertTrue(manager.findFirstVisibleItemPosition() <= 11 && manager.findLastVisibleItemPosition() >= 11)
        assertTrue((0 until list.childCount).any { row(list, it) == "12 Ada 3.0" })
    }

    @Test
    fun notSignedInShowsTheLoginRequiredState() {
        // No seeding here, so AccountManager holds no sync account.
        val screen = openScreen()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.user_rating_data_container).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.user_rating_bottom_container).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.user_rating_progressbar).visibility)
    }

    @Test
    fun failingServerShowsTheErrors() {
        seedUsers()
        // Tokens already issued are revoked, so both the list and the user's own rating fail to
        // load, each with its own toast.
        server.revokeTokens()
        val screen = openScreen()
        waitUntil { ShadowToast.showedToast("Failed to load rating") && ShadowToast.showedToast("Failed to load user rating") }

        assertEquals(screen.getString(R.string.rating_load_user_ratind_failed), screen.text(R.id.user_rating_account_name))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.user_rating_progressbar).visibility)
    }
}
