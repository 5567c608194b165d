/*
 * Describes one selectable timer sound: its stored id, its audio and label resource ids, and
 * whether it is marked pro, with value equality over all four fields.
 */
package app.timersound

import org.fentazo.workresttimer.R

class TimerSound(
    val id: String,
    val soundResource: Int,
    val textResource: Int,
    val isPro: Boolean
) {
    companion object {
        val NONE: TimerSound = TimerSound("none", -1, R.string.timer_sound_item_soundless, false)
    }

    /**
     * PlayerController compares against NONE with this method, so a sound counts as NONE only if
     * all four fields match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TimerSound) {
            return false
        }
        if (id != other.id) {
            return false
        }
        if (soundResource != other.soundResource) {
            return false
        }
        if (textResource != other.textResource) {
            return false
        }
        return isPro == other.isPro
    }

    /**
     * Combines the same four fields as equals, so equal sounds hash alike; isPro adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + soundResource
        result = 31 * result + textResource
        result = 31 * result + (if (isPro) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "TimerSoundItem(id=$id, soundResource=$soundResource, textResource=$textResource, pro=$isPro)"
    }
}
