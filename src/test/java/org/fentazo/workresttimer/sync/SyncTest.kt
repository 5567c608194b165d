/*
 * Runs the app's sign-in, account sync and push-token code under Robolectric against a SyncServer
 * started once per class. Each test then inspects both sides: the server's per-user records, and
 * the local Realm rows and AccountManager token. Before each test the singletons that cache their
 * context and the server URL are cleared. A sync account gets its server token from
 * SyncAuthenticator, and SyncAdapter.onPerformSync is called directly on the test thread. Work on
 * other threads is awaited by polling the main looper. Activities marked dirty are pushed and
 * marked clean once the server has them, and in these tests server records are pulled only after
 * enableSync.
 */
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
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.notification.FcmTokenManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.firebase.messaging.FirebaseMessaging
import driveserver.DriveServer
import org.fentazo.workresttimer.MainActivity
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.data.sync.SyncManager as DataSyncManager
import org.fentazo.workresttimer.notification.WrFirebaseMessagingService
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files
import android.os.Bundle
import android.os.Parcel
import app.donate.RealmProStore
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.SignInScreenActivity
import com.google.gson.JsonObject
import io.realm.Realm
import org.fentazo.workresttimer.App
import org.fentazo.workresttimer.objects.activity.Activity as WorkActivity
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
        /**
         * The content authority under which the sync provider client is acquired and sync requests
         * are looked up.
         */
        private const val AUTHORITY = "org.example.workresttimer.data.sync.provider"

        /** Started once and kept for the run. */
        private val server = SyncServer().apply { start() }

        @JvmStatic
        @BeforeClass
        fun settings() {
            // Its first field is the account id that the tests expect back from GoogleSignIn and
            // look up on the server with googleUser.
            System.setProperty("gms.signin.account", "ada-1|Ada|ada@example.org")
        }
    }

    private val context = RuntimeEnvironment.getApplication()
    /**
     * All token calls, sync status checks and runSync go through this one Account.
     */
    private val account = Account("Work Rest Sync", "wr-sync.example")
    private val accountManager = AccountManager.get(context)

    /**
     * The sync client, the sync manager holding it and the push-token manager are process
     * singletons that keep what they were first made with (another test's application, the URL
     * at that time): let them be made anew for this test.
     */
    @Before
    fun freshSingletons() {
        // The URL is set before the reset, so the sync client made next uses this server.
        System.setProperty("wr.sync.url", server.baseUrl())
        for (cls in listOf(SyncApiClient::class.java, DataSyncManager::class.java, FcmTokenManager::class.java)) {
            // Each class keeps its singleton in a static field named instance; nulling it by
            // reflection makes the next get build a new one on this test's application.
            cls.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    /** What SyncAuthenticator answers AccountManager for the sync account's server token. */
    private fun authenticatorToken(): String? {
        // The response is built from a parcel holding a null binder, rewound to position 0 so
        // createFromParcel reads it back. getAuthToken answers through the returned Bundle, so the
        // response is never used to reply.
        val parcel = Parcel.obtain().apply { writeStrongBinder(null); setDataPosition(0) }
        val response = AccountAuthenticatorResponse.CREATOR.createFromParcel(parcel)
        return SyncAuthenticator(context).getAuthToken(response, account, "wr_server_token", Bundle())
            .getString(AccountManager.KEY_AUTHTOKEN)
    }

    /** The sync account with the server token AccountManager caches for it. */
    private fun addSyncAccount() {
        accountManager.addAccountExplicitly(account, null, null)
        // Caching the token lets peekAuthToken return it without asking the authenticator again.
        accountManager.setAuthToken(account, "wr_server_token", authenticatorToken())
    }

    private fun token() = accountManager.peekAuthToken(account, "wr_server_token")

    /** This device's user on the server: it signed in by its user id (no Google account). */
    private fun user() = server.externalUser((context as App).appUserId)!!

    private fun runSync() {
        // use closes the provider client afterwards. onPerformSync runs to its end on this thread,
        // so results can be checked right after the call.
        context.contentResolver.acquireContentProviderClient(AUTHORITY)!!.use { provider ->
            SyncAdapter(context, true).onPerformSync(account, Bundle(), AUTHORITY, provider, SyncResult())
        }
    }

    /**
     * Each block gets its own transaction on a Realm instance that is closed afterwards.
     */
    private fun transaction(block: (Realm) -> Unit) = Realm.getDefaultInstance().use { it.executeTransaction(block) }

    /** A paid user with sync (auto backup) on: the inbound half runs too. */
    private fun enableSync() {
        // The purchase is also a record the sync pushes:
        // syncPushesDirtyRecordsAndAppliesServerChanges finds pro_test among the server's
        // purchases.
        RealmProStore.getInstance(context).setPurchased("pro_test", true)
        transaction { it.where(Settings::class.java).findFirst()!!.setAutoBackupEnabled(true) }
    }

    private fun addWork(id: String) = transaction {
        it.createObject(WorkActivity::class.java, id).apply {
            // Links to the category with id default-work, the same id the server records in
            // putServerWork use.
            category = it.where(Category::class.java).equalTo("id", "default-work").findFirst()
            type = "WORK"
            state = "COMPLETE"
            duration = 1_500_000
            actualStart = Date()
            // The dirty flag makes the next sync push the row, and a successful push clears it.
            setDirty(true)
        }
    }

    /** A completed 10-minute work interval that another device of this user pushed. */
    private fun putServerWork(id: String) = user().put("activities", JsonObject().apply {
        addProperty("externalId", id); addProperty("type", "WORK"); addProperty("state", "COMPLETE")
        // 600,000 ms sets a pulled row apart from local work, which always has 1,500,000 ms here.
        addProperty("duration", 600_000); addProperty("categoryId", "default-work")
    })

    /** An activity's duration and dirty flag as stored, or null. */
    private fun work(id: String): Pair<Int, Boolean>? = Realm.getDefaultInstance().use {
        // Returns null when no row has the id, which is how a record that was not pulled shows up.
        it.where(WorkActivity::class.java).equalTo("id", id).findFirst()?.run { duration to dirty }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        // Checks every 20 ms and runs the main looper's due tasks in between, for at most 10 s.
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        // Asserting after the loop turns a timeout into a failed test.
        assertTrue(condition())
    }

    private fun signInWithGoogle() {
        GoogleSignIn.getClient(Robolectric.buildActivity(Activity::class.java).get(), GoogleSignInOptions.DEFAULT_SIGN_IN)
        // getSignedInAccountFromIntent with an empty Intent must succeed, so the configured
        // account counts as signed in from here on.
        assertTrue(GoogleSignIn.getSignedInAccountFromIntent(Intent()).isSuccessful)
    }

    /** The main screen of a user who has seen the intro and gave consent. */
    private fun startMain(signedIn: Boolean = true): MainActivity {
        // commit, not apply, writes the values synchronously, before MainActivity reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("firstStart", false).putBoolean("introNewCategoryWasShown", true).commit()
        context.getSharedPreferences("gdpr", Context.MODE_PRIVATE).edit()
            .putString("gdpr_consent", "PERSONAL_CONSENT").commit()
        if (signedIn) signInWithGoogle()
        // setup runs the activity to resumed, and idle then runs what that posted to the main
        // looper.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    @Test
    fun aNewPushTokenReachesTheServer() {
        signInWithGoogle()
        addSyncAccount()

        // onNewToken is called directly on a created service instance.
        Robolectric.buildService(WrFirebaseMessagingService::class.java).create().get().onNewToken("fcm-token-1")

        // sent from a thread of its own
        idleUntil { server.googleUser("ada-1")!!.deviceTokens[App.getAppDeviceId()] != null }
        // The token is kept on the server under this device's id in the Google user's
        // deviceTokens.
        assertEquals("fcm-token-1", server.googleUser("ada-1")!!.deviceTokens[App.getAppDeviceId()]!!.get("token").asString)
    }

    @Test
    fun restoreFromTheServerSignsInAndPullsEverything() {
        val main = startMain(signedIn = false)
        enableSync()
        // Restore on sign-in is off, so only the explicit restore() below leads to the pending
        // sync checked afterwards.
        transaction { it.where(Settings::class.java).findFirst()!!.setRestoreOnSignIn(false) }

        main.restore()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // Confirming the dialog started the sign-in screen for a result, and RESULT_OK is fed back
        // to complete it.
        val signIn = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, Intent())
        idle()

        assertEquals("ada-1", GoogleSignIn.getLastSignedInAccount(context)!!.id)
        // The forced inbound sync is flagged and a sync is requested through ContentResolver, but
        // nothing runs it until runSync clears the flag.
        assertTrue(ForcedInboundSync.isPending())
        assertTrue(ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests > 0)
        // The sync account and its token only exist from this point, after sign-in.
        addSyncAccount()
        runSync()
        assertFalse(ForcedInboundSync.isPending())
    }

    @Test
    fun signOutForgetsTheAccountItsServerTokenAndTheSyncState() {
        val main = startMain()
        addSyncAccount()
        // Sets the forced-inbound flag, which sign-out must clear.
        SyncState.requestFullSync()
        // The current push token; sign-out must lead to a different one.
        val pushToken = FirebaseMessaging.getInstance().token.result

        main.signOut()
        idle()

        assertNull(GoogleSignIn.getLastSignedInAccount(context))
        assertNull(token())
        assertFalse(ForcedInboundSync.isPending())
        assertNotEquals(pushToken, FirebaseMessaging.getInstance().token.result)
    }

    @Test
    fun driveRestoreSignsInAndReplacesTheDatabaseWithTheNewestBackup() {
        val main = startMain(signedIn = false)
        val database = File(Realm.getDefaultInstance().use { it.path })
        // backup_0 is three bytes, stamped a minute older. backup_1 is written now from the
        // database as it was after act-in-backup, so going by newest modification picks backup_1.
        val folder = Files.createTempDirectory("drive").toFile()
        File(folder, "backup_0.bk").writeBytes(byteArrayOf(1, 2, 3))
        File(folder, "backup_0.bk").setLastModified(System.currentTimeMillis() - 60_000)
        addWork("act-in-backup")
        val backup = database.readBytes()
        File(folder, "backup_1.bk").writeBytes(backup)
        // Added after the copy, so the live database differs from backup_1 until the restore
        // replaces it.
        addWork("act-after-backup")
        // start() returns the URL the Drive client is pointed at through drive.url.
        System.setProperty("drive.url", DriveServer(folder).start())

        main.driveRestore()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        // signed out: the sign-in screen, under the Drive restore's request code
        val signIn = shadowOf(main).nextStartedActivityForResult
        // 0 is the request code the Drive restore's sign-in is started with.
        assertEquals(0, signIn.requestCode)
        val screen = Robolectric.buildActivity(SignInScreenActivity::class.java, signIn.intent).setup().get()
        // button1 on the sign-in screen chooses the account. The screen's result code and intent
        // are then handed back to MainActivity.
        screen.findViewById<View>(android.R.id.button1).performClick()
        shadowOf(main).receiveResult(signIn.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

        idleUntil { database.readBytes().contentEquals(backup) }
        // No second sign-in screen is started after the restore.
        assertNull(shadowOf(main).nextStartedActivityForResult)
        // the app then offers to restart on the restored database
        val restored = context.getString(R.string.restore_completed)
        idleUntil {
            val dialog = ShadowDialog.getLatestDialog()
            dialog?.isShowing == true &&
                dialog.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message)?.text == restored
        }
        // its OK finishes the activity before the process ends (restartApp); that leaves the file as restored
        main.finish()
        idle()
        assertTrue(main.isFinishing)
        // Checked again after finish, so nothing written while finishing replaced the restored
        // file.
        assertTrue(database.readBytes().contentEquals(backup))
    }

    @Test
    fun syncPushesDirtyRecordsAndAppliesServerChanges() {
        addSyncAccount()
        enableSync()
        addWork("act-1")

        // The first sync pushes act-1 and the pro_test purchase, and the server records a sync
        // date.
        runSync()

        assertEquals(1_500_000, user().record("activities", "act-1")!!.get("duration").asInt)
        assertTrue(user().record("purchases", "pro_test")!!.get("purchased").asBoolean)
        // false means the pushed row is no longer dirty.
        assertEquals(1_500_000 to false, work("act-1"))
        assertNotNull(user().lastSyncDate)

        // another device of the same user changes the activity
        user().put("activities", user().record("activities", "act-1")!!.apply { addProperty("duration", 1_800_000) })
        // The second sync pulls the changed duration, and the row stays clean.
        runSync()

        assertEquals(1_800_000 to false, work("act-1"))
    }

    @Test
    fun forcedFullSyncPullsWhatTheServerHolds() {
        addSyncAccount()
        enableSync()
        // This first sync also leaves no forced sync pending.
        runSync()
        assertFalse(ForcedInboundSync.isPending())
        // a record the server got before this device's last successful sync, unknown to it
        putServerWork("act-old")
        // Moves the server's last successful sync date to now, after act-old arrived, so an
        // incremental pull leaves act-old out.
        SyncApiClient.get(context).setServerSuccessfulSyncDate("Bearer " + token(), Instant.now())
        runSync()
        // Not pulled, because the record predates the last successful sync.
        assertNull(work("act-old"))

        SyncState.requestFullSync()
        assertTrue(ForcedInboundSync.isPending())
        // a server error is no empty answer: the full sync stays pending
        server.failWith("/api/sync/get-records", 500)
        runSync()
        assertTrue(ForcedInboundSync.isPending())
        // With the get-records failure replaced, the same pending full sync runs again.
        server.failWith("/api/sync/get-records", 0)
        runSync()

        // The full sync pulled the server's 600,000 ms and stored the row as clean.
        assertEquals(600_000 to false, work("act-old"))
        assertFalse(ForcedInboundSync.isPending())
    }

    @Test
    fun withSyncOffWorkIsPushedAndNothingPulled() {
        // No enableSync here, so there is neither a purchase nor auto backup.
        addSyncAccount()
        addWork("act-3")
        // a record that only the server holds
        putServerWork("act-server")

        runSync()

        assertEquals(1_500_000, user().record("activities", "act-3")!!.get("duration").asInt)
        assertEquals(1_500_000 to false, work("act-3"))
        assertNotNull(user().lastSyncDate)
        // The server-only record stays absent locally.
        assertNull(work("act-server"))
    }

    @Test
    fun aRejectedTokenIsDroppedAndTheNextOneWorks() {
        addSyncAccount()
        enableSync()
        // Kept so the token fetched later can be shown to be a new one.
        val rejected = token()
        // From here the server rejects every token it issued, the cached one included.
        server.revokeTokens()
        addWork("act-2")

        runSync()

        // The rejected token is gone from AccountManager's cache, and act-2 stays dirty so it can
        // be pushed later.
        assertNull(token())
        assertEquals(1_500_000 to true, work("act-2"))

        // A new token comes from SyncAuthenticator and is cached by hand.
        accountManager.setAuthToken(account, "wr_server_token", authenticatorToken())
        assertNotEquals(rejected, token())
        runSync()
        // The retry with the new token pushes act-2 and clears its dirty flag.
        assertEquals(1_500_000 to false, work("act-2"))
    }
}
