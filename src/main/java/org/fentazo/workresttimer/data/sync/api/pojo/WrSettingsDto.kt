/*
 * Holds one timer-settings record as a Serializable object whose fields are all nullable, so a
 * partly filled record can be represented. Equality and hashing depend on id alone, while toString
 * prints every property.
 */
package org.fentazo.workresttimer.data.sync.api.pojo

import java.io.Serializable
import java.time.Instant
import java.time.ZonedDateTime

/**
 * Because equals, hashCode and toString are overridden, the data class does not generate them, but
 * copy and componentN are still generated. dailyReminderEnabled defaults to false rather than
 * null. trialStartDate and autoAcceptTimerEnabled are val, so they are set only through the
 * constructor or copy.
 */
data class WrSettingsDto(
    var id: Long? = null,
    var workDuration: Int? = null,
    var breakDuration: Int? = null,
    var longBreakDuration: Int? = null,
    var toLongBreakInterval: Int? = null,
    var currentIntervalCount: Int? = null,
    var longNotificationEnabled: Boolean? = null,
    var autoBackupEnabled: Boolean? = null,
    var silentMode: Boolean? = null,
    var vibrationMode: Boolean? = null,
    var darkTheme: Boolean? = null,
    var alwaysOnDisplay: Boolean? = null,
    var ringtone: String? = null,
    var theme: String? = null,
    var longBreak: Boolean? = null,
    var lastCompletedWorkActivityDate: ZonedDateTime? = null,
    var lastBackupDate: ZonedDateTime? = null,
    var userId: String? = null,
    var categoryId: String? = null,
    var socialUserId: String? = null,
    var lastModifiedDate: Instant? = null,
    var dailyReminderTime: ZonedDateTime? = null,
    var dailyReminderEnabled: Boolean? = false,
    var dailyReminderDaysOfWeek: String? = null,
    var deleted: Boolean? = null,
    val trialStartDate: ZonedDateTime? = null,
    val autoAcceptTimerEnabled: Boolean? = null,
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WrSettingsDto) return false
        // Two instances with id 5 are equal even if their other fields differ. Two separate
        // instances with null ids are never equal, even when every other field matches.
        return other.id != null && id != null && id == other.id
    }

    /**
     * A null id hashes to 0, which stays consistent with equals. Since id is var, changing it
     * while the object sits in a HashSet or HashMap key makes that entry unreachable.
     */
    override fun hashCode(): Int = id?.hashCode() ?: 0

    /**
     * Lists all 27 properties in declaration order; a new property does not appear here unless it
     * is added by hand.
     */
    override fun toString(): String {
        return "WrSettingsDto(id=$id, workDuration=$workDuration, breakDuration=$breakDuration, " +
                "longBreakDuration=$longBreakDuration, toLongBreakInterval=$toLongBreakInterval, " +
                "currentIntervalCount=$currentIntervalCount, longNotificationEnabled=$longNotificationEnabled, " +
                "autoBackupEnabled=$autoBackupEnabled, silentMode=$silentMode, vibrationMode=$vibrationMode, " +
                "darkTheme=$darkTheme, alwaysOnDisplay=$alwaysOnDisplay, ringtone=$ringtone, theme=$theme, " +
                "longBreak=$longBreak, lastCompletedWorkActivityDate=$lastCompletedWorkActivityDate, " +
                "lastBackupDate=$lastBackupDate, userId=$userId, categoryId=$categoryId, " +
                "socialUserId=$socialUserId, lastModifiedDate=$lastModifiedDate, " +
                "dailyReminderTime=$dailyReminderTime, dailyReminderEnabled=$dailyReminderEnabled, " +
                "dailyReminderDaysOfWeek=$dailyReminderDaysOfWeek, deleted=$deleted, " +
                "trialStartDate=$trialStartDate, autoAcceptTimerEnabled=$autoAcceptTimerEnabled)"
    }
}
