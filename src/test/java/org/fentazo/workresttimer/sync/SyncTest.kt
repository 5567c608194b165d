package org.fentazo.workresttimer.sync

import account.sync.ForcedInboundSync
import account.sync.SyncAdapter
import account.sync.SyncAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.content.SyncResult
import android.os.Bundle
import android.os.Parcel
import app.donate.RealmProStore
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.gson.JsonObject
import io.realm.Realm
import org.fentazo.workresttimer.objects.activity.Activity as WorkActivity
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.settings.Settings
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sync.SyncManager as SyncState
import sync.api.SyncApiClient
import syncserver.SyncServer
import java.time.Instant
import java.util.Date

/** Sign-in, sync and push-token registration against the sync server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    companion object {
        private const val AUTHORITY = "org.example.workresttimer.data.sync.provider"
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
    private val account = Account("Work Rest Sync", "wr-sync.example")
    private val accountManager = AccountManager.get(context)

    @Before
    fun signIn() {
        GoogleSignIn.getClient(Robolectric.buildActivity(Activity::class.java).get(), GoogleSignInOptions.DEFAULT_SIGN_IN)
        assertTrue(GoogleSignIn.getSignedInAccountFromIntent(Intent()).isSuccessful)
        accountManager.addAccountExplicitly(account, null, null)
        accountManager.setAuthToken(account, "wr_server_token", authenticatorToken())
    }

    /** What SyncAuthenticator hands AccountManager: the server token for the Google ID token. */
    private fun authenticatorToken(): String? {
        val parcel = Parcel.obtain().apply { writeStrongBinder(null); setDataPosition(0) }
        val response = AccountAuthenticatorResponse.CREATOR.createFromParcel(parcel)
        return SyncAuthenticator(context).getAuthToken(response, account, "wr_server_token", Bundle())
            .getString(AccountManager.KEY_AUTHTOKEN)
    }

    private fun runSync() {
        val provider = context.contentResolver.acquireContentProviderClient(AUTHORITY)!!
        SyncAdapter(context, true).onPerformSync(account, Bundle(), AUTHORITY, provider, SyncResult())
    }

    private fun <T> realm(block: (Realm) -> T): T = Realm.getDefaultInstance().use { realm ->
        var result: T? = null
        realm.executeTransaction { result = block(it) }
        result as T
    }

    private fun addWork(id: String) = realm {
        it.createObject(WorkActivity::class.java, id).apply {
            type = "WORK"
            state = "COMPLETE"
            duration = 1800
            actualStart = Date()
            isRatingAllowed = true
            category = it.where(Category::class.java).equalTo("id", "default-work").findFirst()
            setDirty(true)
        }
    }

    private fun work(id: String) = Realm.getDefaultInstance().use {
        it.copyFromRealm(it.where(WorkActivity::class.java).equalTo("id", id).findFirst()!!)
    }

    @Test
    fun syncPushesDirtyRecordsAndAppliesServerChanges() {
        RealmProStore.get(context).setPurchased("pro_test", true)
        realm { it.where(Settings::class.java).findFirst()!!.setAutoBackupEnabled(true) }
        addWork("act-1")

        runSync()

        val user = server.googleUser("ada-1")!!
        assertEquals(1800, user.record("activities", "act-1")!!.get("duration").asInt)
        assertTrue(user.record("purchases", "pro_test")!!.get("purchased").asBoolean)
        assertFalse(work("act-1").dirty)
        assertNotNull(user.lastSyncDate)
        assertFalse(ForcedInboundSync.isPending())

        // another device of the same user changes the activity on the server
        user.put("activities", user.record("activities", "act-1")!!.apply { addProperty("duration", 2400) })
        runSync()

        assertEquals(2400, work("act-1").duration)
        assertFalse(work("act-1").dirty)
    }

    @Test
    fun forcedFullSyncPullsWhatTheServerHolds() {
        RealmProStore.get(context).setPurchased("pro_test", true)
        realm { it.where(Settings::class.java).findFirst()!!.setAutoBackupEnabled(true) }
        runSync()
        // a record the server got before this device's last successful sync, unknown to it
        server.googleUser("ada-1")!!.put("activities", JsonObject().apply {
            addProperty("externalId", "act-old"); addProperty("type", "WORK"); addProperty("state", "COMPLETE")
            addProperty("duration", 600); addProperty("categoryId", "default-work")
        })
        val token = accountManager.peekAuthToken(account, "wr_server_token")
        SyncApiClient.get(context).setServerSuccessfulSyncDate("Bearer $token", Instant.now())
        runSync()
        assertNull(Realm.getDefaultInstance().use { it.where(WorkActivity::class.java).equalTo("id", "act-old").findFirst() })

        SyncState.requestFullSync()
        assertTrue(ForcedInboundSync.isPending())
        runSync()

        assertEquals(600, work("act-old").duration)
        assertFalse(ForcedInboundSync.isPending())
    }

    @Test
    fun rejectedTokenIsDroppedAndANewOneWorks() {
        val token = accountManager.peekAuthToken(account, "wr_server_token")
        server.revokeTokens()
        addWork("act-2")

        runSync()

        assertNull(accountManager.peekAuthToken(account, "wr_server_token"))
        assertTrue(work("act-2").dirty)

        val fresh = authenticatorToken()
        assertNotNull(fresh)
        assertFalse(fresh == token)
        accountManager.setAuthToken(account, "wr_server_token", fresh)
        runSync()
        assertFalse(work("act-2").dirty)
    }

    @Test
    fun deviceRegistersItsPushToken() {
        val token = accountManager.peekAuthToken(account, "wr_server_token")
        SyncApiClient.get(context).registerDeviceToken("Bearer $token", "device-1", "fcm-token-1")

        val info = server.googleUser("ada-1")!!.deviceTokens["device-1"]!!
        assertEquals("fcm-token-1", info.get("token").asString)
    }
}
