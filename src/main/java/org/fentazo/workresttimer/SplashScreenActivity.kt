/*
 * Shows a splash screen while remote config is fetched, then opens MainActivity. onCreate
 * schedules a fallback start 500 ms later and begins the fetch; whichever finishes first calls
 * startMainActivity, and the mainStarted flag turns every later call into a no-op, so MainActivity
 * opens once and the splash finishes.
 */
package org.fentazo.workresttimer

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.Task
import remoteconfig.RemoteConfigService
import app.logging.Logger

class SplashScreenActivity : AppCompatActivity() {

    /**
     * Both the handler and the task listener run on the main thread, so this plain flag needs no
     * synchronization.
     */
    private var mainStarted = false
    private val handler = Handler(Looper.getMainLooper())

    // Same instance is posted and removed so the pending start can be cancelled
    private val startMainTask = Runnable {
        Logger.log(TAG, "start main activity by timer")
        startMainActivity()
    }
    private lateinit var remoteConfigService: RemoteConfigService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.log(TAG, "Started")
        remoteConfigService = RemoteConfigService.getInstance(this)

        startMainWithDelay(500)

        fetchRemoteConfig()
    }

    private fun fetchRemoteConfig() {
        // Passing the activity scopes the listener to it, so the listener is removed when the
        // activity stops.
        remoteConfigService.getRemoteConfig().fetchAndActivate()
            .addOnCompleteListener(this) { task -> onRemoteConfigFetched(task) }
    }

    private fun onRemoteConfigFetched(task: Task<Boolean>) {
        if (task.isSuccessful) {
            Logger.log(TAG, "Remote config params updated: ${task.result}")
        } else {
            Log.e(TAG, "Failed fetch remote configs")
        }
        // A fetch done at 200 ms cancels the 500 ms start here; a fetch done at 800 ms finds the
        // timer already run, and the flag returns early.
        handler.removeCallbacks(startMainTask)
        startMainActivity()
    }

    private fun startMainActivity() {
        Logger.log(TAG, "isMainStarted: $mainStarted")
        if (mainStarted) {
            Logger.log(TAG, "main activity already started")
            return
        }

        Logger.log(TAG, "start main activity")
        mainStarted = true
        val mainIntent = Intent(this, MainActivity::class.java)
        startActivity(mainIntent)
        finish()
    }

    private fun startMainWithDelay(ms: Long) {
        Logger.log(TAG, "start main with delay: $ms")
        handler.postDelayed(startMainTask, ms)
    }

    companion object {
        private const val TAG = "SplashScreenActivity"
    }
}
