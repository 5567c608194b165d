/*
 * Turns timer playback requests into intents for PlayerService. play looks up the selected sound
 * in SoundRepository and sends its id and a duration. stop and pause send bare action intents. A
 * single process-wide instance keeps the context and repository it was first built with.
 */
package app.timersound

import android.content.Context
import android.content.Intent
import org.fentazo.workresttimer.timerplayer.PlayerService

class PlayerController private constructor(
    private val context: Context,
    private val soundRepository: SoundRepository = SoundRepository.getInstance(context)
) {
    companion object {
        @Volatile
        private var instance: PlayerController? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PlayerController {
            // The context passed on the first call is kept for the life of the instance, and later
            // arguments are ignored.
            return instance ?: PlayerController(context).also { instance = it }
        }
    }

    fun play(duration: Int) {
        // currentSound throws IllegalArgumentException when the stored id matches no sound, and
        // that exception propagates out of play.
        val currentSound: TimerSound = soundRepository.currentSound
        if (currentSound == TimerSound.NONE) {
            return
        }
        val playIntent = Intent(context, PlayerService::class.java)
        playIntent.action = "wr_player_action_play"
        playIntent.putExtra("wr_player_extra_sound_id", currentSound.id)
        playIntent.putExtra("wr_player_extra_duration", duration.toLong())
        context.startService(playIntent)
    }

    fun stop() {
        val stopIntent = Intent(context, PlayerService::class.java)
        stopIntent.action = "wr_player_action_stop"
        context.startService(stopIntent)
    }

    fun pause() {
        val pauseIntent = Intent(context, PlayerService::class.java)
        pauseIntent.action = "wr_player_action_pause"
        context.startService(pauseIntent)
    }
}
