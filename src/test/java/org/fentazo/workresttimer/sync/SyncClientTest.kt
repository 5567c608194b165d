package org.fentazo.workresttimer.sync

import account.sync.SyncAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import org.fentazo.workresttimer.data.sync.api.UserUnauthorizedException
import org.fentazo.workresttimer.data.sync.api.pojo.ActivityDto
import org.fentazo.workresttimer.data.sync.api.pojo.SyncRecords
import org.fentazo.workresttimer.objects.activity.ActivityState
import org.fentazo.workresttimer.objects.activity.ActivityType
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sync.api.SyncApiClient
import syncserver.SyncServer
import java.time.Instant
import java.time.ZonedDateTime

/** Sign-in, the sync calls and push-token registration against the sync server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SyncClientTest {
    companion object {
        private val server = SyncServer()

        @JvmStatic
        @BeforeClass
        fun startServer() {
            System.setProperty("wr.sync.url", server.start())
            System.setProperty("gms.signin.account", "ada-1|Ada|ada@example.org")
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop()
    }

    private val context = RuntimeEnvironment.getApplication()
    private val client get() = SyncApiClient.get(context)

    private fun signInWithGoogle() {
        GoogleSignIn.getClient(Robolectric.buildActivity(Activity::class.java).get(), GoogleSignInOptions.DEFAULT_SIGN_IN)
        assertTrue(GoogleSignIn.getSignedInAccountFromIntent(Intent()).isSuccessful)
    }

    /** What SyncAuthenticator answers AccountManager for the sync account's server token. */
    private fun authenticate(): Bundle {
        val parcel = Parcel.obtain().apply { writeStrongBinder(null); setDataPosition(0) }
        val response = AccountAuthenticatorResponse.CREATOR.createFromParcel(parcel)
        return SyncAuthenticator(context).getAuthToken(
            response, Account("Work Rest Sync", "wr-sync.example"), "wr_server_token", Bundle()
        )
    }

    private fun bearer() = "Bearer " + authenticate().getString(AccountManager.KEY_AUTHTOKEN)!!

    @Test
    fun signedInAccountGetsAServerTokenAndRegistersThePushToken() {
        signInWithGoogle()

        client.registerDeviceToken(bearer(), "device-1", "fcm-token-1")

        val info = server.googleUser("ada-1")!!.deviceTokens["device-1"]!!
        assertEquals("fcm-token-1", info.get("token").asString)
        assertFalse(info.get("timeZone").asString.isEmpty())
    }

    @Test
    fun withoutAGoogleAccountTheDeviceSignsInByItsUserId() {
        assertEquals(null, GoogleSignIn.getLastSignedInAccount(context))
        val bundle = authenticate()

        assertEquals("wr-sync.example", bundle.getString(AccountManager.KEY_ACCOUNT_TYPE))
        assertEquals("ok", client.pushRecords("Bearer " + bundle.getString(AccountManager.KEY_AUTHTOKEN), SyncRecords()))
    }

    @Test
    fun pushedRecordsComeBackOnlyWhenChangedOnTheServerOrOnAFullSync() {
        signInWithGoogle()
        val auth = bearer()
        val work = ActivityDto(
            "act-1", actualStart = ZonedDateTime.now(), type = ActivityType.WORK,
            state = ActivityState.COMPLETE, duration = 1800, categoryId = "default-work"
        )

        assertEquals("ok", client.pushRecords(auth, SyncRecords(activities = listOf(work))))
        assertEquals("ok", client.setServerSuccessfulSyncDate(auth, Instant.now()))
        assertTrue(client.getRecords(auth, false).activities.isEmpty())

        // another device of the same user changes the activity
        val user = server.googleUser("ada-1")!!
        user.put("activities", user.record("activities", "act-1")!!.apply { addProperty("duration", 2400) })
        val pulled = client.getRecords(auth, false).activities.single()
        assertEquals(2400, pulled.duration)
        assertEquals(ActivityState.COMPLETE, pulled.state)
        assertNotNull(pulled.lastModifiedDate)
        assertEquals(work.actualStart!!.toEpochSecond(), pulled.actualStart!!.toEpochSecond())

        assertEquals(1, client.getRecords(auth, true).activities.size)
    }

    @Test
    fun aRejectedTokenRaisesUnauthorized() {
        signInWithGoogle()
        val auth = bearer()
        server.revokeTokens()

        assertThrows(UserUnauthorizedException::class.java) { client.pushRecords(auth, SyncRecords()) }
        assertThrows(UserUnauthorizedException::class.java) { client.getRecords(auth, false) }
    }
}
