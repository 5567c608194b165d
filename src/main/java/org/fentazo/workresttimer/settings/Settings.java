/*
 * Holds all user settings in one Realm object: timer durations and the long-break cycle, display,
 * sound and notification switches, backup and sync bookkeeping, the daily reminder and the trial
 * start. Most fields have two to five accessors under different names, and all of them read or
 * write that one field, so changing a field changes every alias at once. No accessor checks or
 * converts its value. A new row starts dirty, with lastModifiedDate still null.
 */
package org.fentazo.workresttimer.settings;

import app.time.TimeUtils;

import io.realm.RealmObject;

import java.util.Date;

import org.fentazo.workresttimer.objects.category.Category;

/**
 * The app's single settings row. Field names are the stored column names that AppRealmMigration
 * and WrSettingsDto use; where callers use several accessor names for one value, all of them read
 * and write the same field. Defaults are those the migration and the sync give.
 */
public class Settings extends RealmObject {

    /**
     * The selected Category, null until one is set; getCategory, getCurrentCategory and their
     * setters are interchangeable.
     */
    private Category currentCategory;
    // Durations are stored in seconds
    private int workDuration = 1500;
    /**
     * 300 is 5 minutes; getCategoryBreakDuration reads this field too.
     */
    private int breakDuration = 300;
    // Completed work intervals since the last long break
    private int currentIntervalCont;
    /**
     * Default 4. It is stored under this name but read as intervalCount, intervalLimit,
     * longBreakInterval, toLongBreakCount and toLongBreakInterval, and set only through the last
     * two names.
     */
    private int toLongBreakInterval = 4;
    /**
     * Default true; exposed both as longBreak and as longBreakEnabled.
     */
    private boolean longBreak = true;
    /**
     * 1200 is 20 minutes; the value is kept even while longBreak is false.
     */
    private int longBreakDuration = 1200;
    /**
     * Null until set; written by setLastCompletedWorkActivityDate or setLastWorkCompletionDate,
     * and also returned by getIntervalDate.
     */
    private Date lastCompletedWorkActivityDate;
    /**
     * Written only through setLastSyncDate, which SyncManager.clear calls with null, and read only
     * through getLastCompletedBreakActivityDate.
     */
    private Date lastBackupDate;
    /**
     * One flag behind isAutoAcceptTimerEnabled, isAutoSwitchEnabled and isNotificationEnabled, so
     * turning auto-accept off also makes isNotificationEnabled false.
     */
    private boolean autoAcceptTimerEnabled;
    /**
     * Also answered by isKeepScreenOn, which has no setter of its own.
     */
    private boolean alwaysOnDisplay;
    /**
     * Default false; setDarkTheme and setDarkThemeEnabled both write it.
     */
    private boolean darkTheme;
    /**
     * Null until set, so readers must handle having no theme; theme and themeName are the same
     * value.
     */
    private String theme;
    /**
     * Null until a ringtone is stored.
     */
    private String ringtone;
    /**
     * Default true; isLongNotification, isLongNotificationEnabled and isInsistent all return it.
     */
    private boolean longNotificationEnabled = true;
    /**
     * Also read as isCustomSound, so the two always agree.
     */
    private boolean silentMode;
    /**
     * Default true; isDefaultVibrate returns it too.
     */
    private boolean vibrationMode = true;
    /**
     * Default true; isSyncEnabled is the same flag, so turning backup off also reads as sync off.
     */
    private boolean autoBackupEnabled = true;
    /**
     * True on a new row and written only by setRestoreOnSignIn; SyncManager.clear sets it to
     * false.
     */
    private boolean inboundFullSyncRequired = true;
    /**
     * Null until a user id is stored.
     */
    private String userId;
    private boolean dailyReminderEnabled;
    /**
     * Computed for each new instance from TimeUtils.defaultDailyReminderTime(); getReminderTime
     * and setReminderTime are aliases for it.
     */
    private Date dailyReminderTime = TimeUtils.defaultDailyReminderTime().getTime();
    /**
     * Comma-separated day numbers, five by default, kept as plain text that nothing here parses or
     * checks.
     */
    private String dailyReminderDaysOfWeek = "1,2,3,4,5";
    /**
     * Null until set.
     */
    private Date trialStartDate;
    /**
     * Null until set, even though dirty starts true.
     */
    private Date lastModifiedDate;
    /**
     * New rows start marked as changed; isDirty and getDirty both return this flag, and only
     * setDirty changes it.
     */
    private boolean dirty = true;
    /**
     * Default false; setting it changes only this flag.
     */
    private boolean deleted;

    /**
     * Realm needs a public no-argument constructor to create instances; the field initializers
     * above run whenever it is called.
     */
    public Settings() {
    }

    public Category getCategory() {
        return currentCategory;
    }

    public void setCategory(Category category) {
        this.currentCategory = category;
    }

    public Category getCurrentCategory() {
        return currentCategory;
    }

    public void setCurrentCategory(Category currentCategory) {
        this.currentCategory = currentCategory;
    }

    public int getWorkDuration() {
        return workDuration;
    }

    public void setWorkDuration(int workDuration) {
        this.workDuration = workDuration;
    }

    /** Work duration given to new categories, in seconds. */
    public int getCategoryWorkDuration() {
        return workDuration;
    }

    public int getBreakDuration() {
        return breakDuration;
    }

    public void setBreakDuration(int breakDuration) {
        this.breakDuration = breakDuration;
    }

    /** Break duration given to new categories, in seconds. */
    public int getCategoryBreakDuration() {
        return breakDuration;
    }

    public int getCurrentInterval() {
        return currentIntervalCont;
    }

    public void setCurrentInterval(int currentInterval) {
        this.currentIntervalCont = currentInterval;
    }

    public int getCompletedIntervalsCount() {
        return currentIntervalCont;
    }

    public void setCompletedIntervalsCount(int completedIntervalsCount) {
        this.currentIntervalCont = completedIntervalsCount;
    }

    public int getCurrentIntervalCount() {
        return currentIntervalCont;
    }

    public void setCurrentIntervalCount(int currentIntervalCount) {
        this.currentIntervalCont = currentIntervalCount;
    }

    public int getIntervalCount() {
        return toLongBreakInterval;
    }

    public int getIntervalLimit() {
        return toLongBreakInterval;
    }

    public int getLongBreakInterval() {
        return toLongBreakInterval;
    }

    public int getToLongBreakCount() {
        return toLongBreakInterval;
    }

    public void setToLongBreakCount(int toLongBreakCount) {
        this.toLongBreakInterval = toLongBreakCount;
    }

    public int getToLongBreakInterval() {
        return toLongBreakInterval;
    }

    public void setToLongBreakInterval(int toLongBreakInterval) {
        this.toLongBreakInterval = toLongBreakInterval;
    }

    public boolean isLongBreak() {
        return longBreak;
    }

    public void setLongBreak(boolean longBreak) {
        this.longBreak = longBreak;
    }

    public boolean isLongBreakEnabled() {
        return longBreak;
    }

    public void setLongBreakEnabled(boolean longBreakEnabled) {
        this.longBreak = longBreakEnabled;
    }

    public int getLongBreakDuration() {
        return longBreakDuration;
    }

    public void setLongBreakDuration(int longBreakDuration) {
        this.longBreakDuration = longBreakDuration;
    }

    public Date getLastCompletedWorkActivityDate() {
        return lastCompletedWorkActivityDate;
    }

    public void setLastCompletedWorkActivityDate(Date lastCompletedWorkActivityDate) {
        this.lastCompletedWorkActivityDate = lastCompletedWorkActivityDate;
    }

    /**
     * Alias of setLastCompletedWorkActivityDate, so getIntervalDate then returns the same date.
     */
    public void setLastWorkCompletionDate(Date lastWorkCompletionDate) {
        this.lastCompletedWorkActivityDate = lastWorkCompletionDate;
    }

    /** The day the interval counter last advanced, or null. */
    public Date getIntervalDate() {
        return lastCompletedWorkActivityDate;
    }

    /** Sent to the server as lastBackupDate. */
    public Date getLastCompletedBreakActivityDate() {
        return lastBackupDate;
    }

    /**
     * The only writer of lastBackupDate; passing null clears it.
     */
    public void setLastSyncDate(Date lastSyncDate) {
        this.lastBackupDate = lastSyncDate;
    }

    public boolean isAutoAcceptTimerEnabled() {
        return autoAcceptTimerEnabled;
    }

    public void setAutoAcceptTimerEnabled(boolean autoAcceptTimerEnabled) {
        this.autoAcceptTimerEnabled = autoAcceptTimerEnabled;
    }

    public boolean isAutoSwitchEnabled() {
        return autoAcceptTimerEnabled;
    }

    public boolean isAlwaysOnDisplay() {
        return alwaysOnDisplay;
    }

    public void setAlwaysOnDisplay(boolean alwaysOnDisplay) {
        this.alwaysOnDisplay = alwaysOnDisplay;
    }

    public boolean isKeepScreenOn() {
        return alwaysOnDisplay;
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }

    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
    }

    public void setDarkThemeEnabled(boolean darkThemeEnabled) {
        this.darkTheme = darkThemeEnabled;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getThemeName() {
        return theme;
    }

    public void setThemeName(String themeName) {
        this.theme = themeName;
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public boolean isLongNotification() {
        return longNotificationEnabled;
    }

    public void setLongNotification(boolean longNotification) {
        this.longNotificationEnabled = longNotification;
    }

    public boolean isLongNotificationEnabled() {
        return longNotificationEnabled;
    }

    public void setLongNotificationEnabled(boolean longNotificationEnabled) {
        this.longNotificationEnabled = longNotificationEnabled;
    }

    /** The alarm keeps sounding while the long notification is on. */
    public boolean isInsistent() {
        return longNotificationEnabled;
    }

    /** AlarmReceiver: on, the alarm is followed by the switch to the next interval (auto-accept). */
    public boolean isNotificationEnabled() {
        return autoAcceptTimerEnabled;
    }

    public boolean isSilentMode() {
        return silentMode;
    }

    public void setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
    }

    /** In silent mode the alarm notification carries no sound of its own. */
    public boolean isCustomSound() {
        return silentMode;
    }

    public boolean isVibrationMode() {
        return vibrationMode;
    }

    public void setVibrationMode(boolean vibrationMode) {
        this.vibrationMode = vibrationMode;
    }

    public boolean isDefaultVibrate() {
        return vibrationMode;
    }

    public boolean isAutoBackupEnabled() {
        return autoBackupEnabled;
    }

    public void setAutoBackupEnabled(boolean autoBackupEnabled) {
        this.autoBackupEnabled = autoBackupEnabled;
    }

    public boolean isSyncEnabled() {
        return autoBackupEnabled;
    }

    public void setRestoreOnSignIn(boolean restoreOnSignIn) {
        this.inboundFullSyncRequired = restoreOnSignIn;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isDailyReminderEnabled() {
        return dailyReminderEnabled;
    }

    public void setDailyReminderEnabled(boolean dailyReminderEnabled) {
        this.dailyReminderEnabled = dailyReminderEnabled;
    }

    public Date getDailyReminderTime() {
        return dailyReminderTime;
    }

    public void setDailyReminderTime(Date dailyReminderTime) {
        this.dailyReminderTime = dailyReminderTime;
    }

    public Date getReminderTime() {
        return dailyReminderTime;
    }

    public void setReminderTime(Date reminderTime) {
        this.dailyReminderTime = reminderTime;
    }

    public String getDailyReminderDaysOfWeek() {
        return dailyReminderDaysOfWeek;
    }

    public void setDailyReminderDaysOfWeek(String dailyReminderDaysOfWeek) {
        this.dailyReminderDaysOfWeek = dailyReminderDaysOfWeek;
    }

    public String getReminderDays() {
        return dailyReminderDaysOfWeek;
    }

    public void setReminderDays(String reminderDays) {
        this.dailyReminderDaysOfWeek = reminderDays;
    }

    public Date getTrialStartDate() {
        return trialStartDate;
    }

    public void setTrialStartDate(Date trialStartDate) {
        this.trialStartDate = trialStartDate;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Same value as isDirty, under the get prefix.
     */
    public boolean getDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
