package org.fentazo.workresttimer.timerplayer

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import androidx.annotation.RawRes
import app.timersound.SoundRepository
import app.timersound.TimerSound
import app.logging.Logger

class PlayerService : Service(),
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnCompletionListener {

    private lateinit var soundService: SoundRepository
    private var currentPlayer: MediaPlayer? = null
    private var nextPlayer: MediaPlayer? = null
    private var soundResourceId: Int? = null
    /** Pending timeout to stop the player */
    private var stopTimerTask: Runnable? = null
    private val stopHandler = Handler(Looper.getMainLooper())
    /** Amount of looped played */
    private var loopCount = 0

    @Suppress("DEPRECATION")
    override fun onCreate() {
        super.onCreate()
        soundService = SoundRepository.getInstance(this)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val action = intent.action
        var soundId = intent.getStringExtra(EXTRA_SOUND_ID)
        // A blank id becomes "none", so play never gets a blank id from an intent and ends without
        // sound.
        if (soundId.isNullOrBlank()) {
            Log.w(TAG, "sound id is blank from extra.")
            soundId = "none"
        }
        // A missing duration is 0, so the stop timer fires right away and the sound stops almost
        // at once.
        val duration = intent.getLongExtra(EXTRA_DURATION, 0)

        Logger.log(TAG, "Start player command." +
            " Action: $action, soundId: $soundId, duration: $duration")

        when(action) {
            ACTION_PLAY -> play(soundId, duration)
            // Pause and stop both release the players; no position is kept to resume from.
            ACTION_PAUSE -> stop()
            ACTION_STOP -> stop()
        }
        // If the process is killed, the last intent is delivered again and playback restarts.
        return START_REDELIVER_INTENT
    }

    private fun createPlayer(@RawRes soundResource: Int): MediaPlayer {
        // create returns an already prepared player, so start can follow without waiting for
        // onPrepared.
        return MediaPlayer.create(this, soundResource).apply {
            // A partial wake lock keeps the CPU running while sound plays with the screen off.
            setWakeMode(
                this@PlayerService,
                PowerManager.PARTIAL_WAKE_LOCK
            )
            setOnErrorListener(this@PlayerService)
        }
    }

    fun stop() {
        Logger.log(TAG, "stop")
        // The pending timer is cancelled first so it cannot stop a sound started after this call.
        cancelStopTimer()
        currentPlayer?.stop()
        nextPlayer?.stop()
        releasePlayers()
    }

    /**
     * @param soundId id of TimerSound obj
     * @param maxDuration auto stop player after this period of time and release it
     */
    private fun play(soundId: String, maxDuration: Long) {
        Logger.log(TAG, "play: $soundId")
        if (soundId.isBlank()) {
            throw IllegalStateException("Cannot play without resource")
        }
        // Releases any earlier players and timer before a new sound starts.
        stop()
        val sound = soundService.findSoundById(soundId)
        // For the "none" sound nothing is played and no stop is scheduled.
        if (sound == TimerSound.NONE) return
        soundResourceId = sound.soundResource
        currentPlayer = createPlayer(sound.soundResource)
        currentPlayer?.start()
        prepareNextPlayer()
        scheduleStop(maxDuration)
    }

    /** Prepare MediaPlayer with same sound. It allows to loop sound infinite  */
    private fun prepareNextPlayer() {
        Logger.log(TAG, "Create next media player")
        // soundResourceId must be set before this point; play sets it.
        nextPlayer = createPlayer(soundResourceId!!)
        // Chaining starts the next player as soon as the current one ends, which loops the sound
        // without a gap.
        currentPlayer?.setNextMediaPlayer(nextPlayer)
        currentPlayer?.setOnCompletionListener(this)
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onDestroy() {
        Logger.log(TAG, "onDestroy")
        releasePlayers()
    }

    private fun cancelStopTimer() {
        stopTimerTask?.let { stopHandler.removeCallbacks(it) }
        stopTimerTask = null
    }

    private fun scheduleStop(time: Long) {
        stopTimerTask = Runnable {
            Logger.log(TAG, "stopped by timer")
            stop()
        }
        // The task runs on the main thread, like the commands and the loop, so the players are
        // released on the thread that uses them.
        stopHandler.postDelayed(stopTimerTask!!, time)
    }

    private fun releasePlayers() {
        Logger.log(TAG, "shutdown")
        // Each player is reset before release, and both fields are cleared so later calls see no
        // player.
        currentPlayer?.reset()
        currentPlayer?.release()
        currentPlayer = null
        nextPlayer?.reset()
        nextPlayer?.release()
        nextPlayer = null
    }

    override fun onCompletion(mp: MediaPlayer?) {
        // Release the last media player
        mp?.release()
        // Change media player for looping
        currentPlayer = nextPlayer
        // The chained player has already started; a fresh player is queued behind it to keep the
        // loop going.
        prepareNextPlayer()
        Logger.log(TAG, String.format("Loop #%d", ++loopCount))
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        Log.e(TAG, "Media player error: $what")
        // Returning true marks the error as handled, so onCompletion is not called and the loop
        // does not advance.
        return true
    }

    override fun onPrepared(mp: MediaPlayer?) {
        Logger.log(TAG, "onPrepared")
    }

    companion object {

        private const val TAG = "wr_player"

        /** Play sound by id */
        const val ACTION_PLAY: String = "${TAG}_action_play"
        /** Pause any playing sound */
        const val ACTION_PAUSE: String = "${TAG}_action_pause"
        /** Stop any playing sound. Release any loaded sound */
        const val ACTION_STOP: String = "${TAG}_action_stop"
        /** Id of sound to play */
        const val EXTRA_SOUND_ID: String = "${TAG}_extra_sound_id"
        /** Maximum duration of sound in ms */
        const val EXTRA_DURATION: String = "${TAG}_extra_duration"
    }
}
