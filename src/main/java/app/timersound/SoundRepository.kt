/*
 * Keeps the fixed catalogue of timer sounds and saves the user's pick in default SharedPreferences
 * under a single id key. setCurrentSound stores only the sound's id. currentSound reads that id
 * back on every access and resolves it against the catalogue through findSoundById, so the list
 * and any stored ids must stay in step. One shared instance is created per process.
 */
package app.timersound

import android.content.Context
import androidx.preference.PreferenceManager
import org.fentazo.workresttimer.R

class SoundRepository private constructor(private val context: Context) {
    companion object {
        /**
         * Used as the isPro flag for every entry after the first five in sounds.
         */
        private const val PRO_SOUND_DEFAULT_VALUE: Boolean = true
        private const val CURRENT_SOUND_PREF_KEY: String = "wr_current_sound"
        /**
         * Equals the id of TimerSound.NONE, so a user who never chose a sound resolves to NONE.
         */
        private const val DEFAULT_SOUND_ID: String = "none"

        @Volatile
        private var instance: SoundRepository? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): SoundRepository {
            return instance ?: SoundRepository(context).also { instance = it }
        }
    }

    /**
     * Twenty entries in display order with NONE first; all ids are distinct, so each id maps to
     * exactly one entry.
     */
    val sounds: List<TimerSound> = arrayListOf(
            TimerSound.NONE,
            TimerSound("tick_tock", R.raw.tick_tock, R.string.timer_sound_item_tick_tock, false),
            TimerSound("tick_tock_2", R.raw.tick_tock_2, R.string.timer_sound_item_tick_tock_2, false),
            TimerSound("rain", R.raw.rain, R.string.timer_sound_rain, false),
            TimerSound("birds_singing", R.raw.birds_singing, R.string.timer_sound_birds_singing, false),

            TimerSound("tick_tock_3", R.raw.tick_tock_3, R.string.timer_sound_item_tick_tock_3, PRO_SOUND_DEFAULT_VALUE),
            TimerSound("tick_tock_4", R.raw.tick_tock_4, R.string.timer_sound_item_tick_tock_4, PRO_SOUND_DEFAULT_VALUE),
            TimerSound("tick_tock_5", R.raw.tick_tock_5, R.string.timer_sound_item_tick_tock_5, PRO_SOUND_DEFAULT_VALUE),

            TimerSound("ocean", R.raw.ocean_waves, R.string.timer_sound_item_ocean, PRO_SOUND_DEFAULT_VALUE),
            TimerSound("ocean_2", R.raw.ocean_waves_2, R.string.timer_sound_item_ocean_2, PRO_SOUND_DEFAULT_VALUE),
            TimerSound("ocean_3", R.raw.ocean_waves_3, R.string.timer_sound_item_ocean_3, PRO_SOUND_DEFAULT_VALUE),

            TimerSound("crackling_fireplace", R.raw.crackling_fireplace, R.string.timer_sound_crackling_fireplace, PRO_SOUND_DEFAULT_VALUE),
            TimerSound("rain_and_thunder", R.raw.rain_and_thunder, R.string.timer_sound_rain_and_thunder, PRO_SOUND_DEFAULT_VALUE),
            TimerSound("rain_on_car_roof", R.raw.rain_on_car_roof, R.string.timer_sound_rain_on_car_roof, PRO_SOUND_DEFAULT_VALUE),
            TimerSound("rain_on_roof", R.raw.rain_on_roof, R.string.timer_sound_rain_on_roof, PRO_SOUND_DEFAULT_VALUE),
            TimerSound("water_splashing", R.raw.water_splashing, R.string.timer_sound_water_splashing, PRO_SOUND_DEFAULT_VALUE),
            TimerSound("dripping_water", R.raw.dripping_water, R.string.timer_sound_dripping_water, PRO_SOUND_DEFAULT_VALUE),
            TimerSound("birds_2", R.raw.birds_2, R.string.timer_sound_birds_2, PRO_SOUND_DEFAULT_VALUE),
            TimerSound("birds_and_water", R.raw.birds_and_water, R.string.timer_sound_birds_and_water, PRO_SOUND_DEFAULT_VALUE),
            TimerSound("garden", R.raw.garden, R.string.timer_sound_garden, PRO_SOUND_DEFAULT_VALUE)
    )

    val currentSound: TimerSound
        get() {
            // Read fresh on each access, so a value just written by setCurrentSound is seen at
            // once. For example, when nothing is stored this yields "none", which findSoundById
            // maps to NONE.
            val currentSoundId = PreferenceManager.getDefaultSharedPreferences(context).getString(CURRENT_SOUND_PREF_KEY, DEFAULT_SOUND_ID)
            return if (currentSoundId.isNullOrBlank()) {
                TimerSound.NONE
            } else {
                // A stored id that is no longer in sounds makes this throw instead of falling back
                // to NONE.
                findSoundById(currentSoundId)
            }
        }

    /**
     * Scans the whole list and collects every match. When several entries share an id, the
     * earliest in list order wins, and no match throws IllegalArgumentException.
     */
    fun findSoundById(id: String): TimerSound {
        val foundSounds: MutableList<TimerSound> = ArrayList()
        for (sound in sounds) {
            if (sound.id == id) {
                foundSounds.add(sound)
            }
        }
        if (foundSounds.isEmpty()) {
            throw IllegalArgumentException("Sound with id: $id not found")
        }
        return foundSounds[0]
    }

    fun setCurrentSound(sound: TimerSound) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        editor.putString(CURRENT_SOUND_PREF_KEY, sound.id)
        // apply updates the in-memory preferences immediately and writes to disk in the
        // background, so no write failure is reported here.
        editor.apply()
    }
}
