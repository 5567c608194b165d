/*
 * Realm entity for one work or break timer session. It holds start and end times, a state string,
 * durations, a category, and deleted, dirty and last-modified fields. setType is the one setter
 * with logic: it requires the category to be set first, then derives the default duration in
 * milliseconds from that category's work or break duration.
 */
package org.fentazo.workresttimer.objects.activity;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.fentazo.workresttimer.objects.category.Category;

/** Stores information about one work or break activity. */
public class Activity extends RealmObject {

    /**
     * String primary key, so Realm keeps at most one row per id.
     */
    @PrimaryKey
    private String id;
    private Date actualStart;
    private Date plannedEnd;
    private Date actualEnd;
    /**
     * Set only through setType, which checks it and compares it with ActivityType strings.
     */
    private String type;
    /**
     * Stored as a plain String, and nothing here checks it against ActivityState.
     */
    private String state;
    private Long period;
    // defaultDuration is stored in milliseconds
    private int defaultDuration;
    private int duration;
    private int delay;
    private int completionDuration;
    private boolean manuallyModified;
    private boolean ratingAllowed;
    private boolean deleted;
    private boolean dirty;
    private Date lastModifiedDate;
    private Date lastTimerStartDate;
    private Category category;

    /**
     * Realm needs a public no-argument constructor on RealmObject subclasses.
     */
    public Activity() {
    }

    @Deprecated
    public Date getActualEnd() {
        return actualEnd;
    }

    public Date getActualStart() {
        return actualStart;
    }

    public Category getCategory() {
        return category;
    }

    public int getCompletionDuration() {
        return completionDuration;
    }

    /** Default duration in milliseconds. */
    public int getDefaultDuration() {
        return defaultDuration;
    }

    public int getDelay() {
        return delay;
    }

    public int getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public Date getLastTimerStartDate() {
        return lastTimerStartDate;
    }

    @Deprecated
    public Long getPeriod() {
        return period;
    }

    public Date getPlannedEnd() {
        return plannedEnd;
    }

    public String getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Reads the same field as isDirty.
     */
    public boolean getDirty() {
        return dirty;
    }

    public boolean isManuallyModified() {
        return manuallyModified;
    }

    public boolean isRatingAllowed() {
        return ratingAllowed;
    }

    @Deprecated
    public void setActualEnd(Date actualEnd) {
        this.actualEnd = actualEnd;
    }

    public void setActualStart(Date actualStart) {
        this.actualStart = actualStart;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setCompletionDuration(final int completionDuration) {
        this.completionDuration = completionDuration;
    }

    /** Default duration in milliseconds. */
    public void setDefaultDuration(int defaultDuration) {
        this.defaultDuration = defaultDuration;
    }

    public void setDelay(final int delay) {
        this.delay = delay;
    }

    public void setDeleted(final boolean deleted) {
        this.deleted = deleted;
    }

    public void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }

    public void setDuration(final int duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastModifiedDate(final Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public void setLastTimerStartDate(final Date lastTimerStartDate) {
        this.lastTimerStartDate = lastTimerStartDate;
    }

    public void setManuallyModified(boolean manuallyModified) {
        this.manuallyModified = manuallyModified;
    }

    @Deprecated
    public void setPeriod(final Long period) {
        this.period = period;
    }

    public void setPlannedEnd(Date plannedEnd) {
        this.plannedEnd = plannedEnd;
    }

    public void setRatingAllowed(final boolean ratingAllowed) {
        this.ratingAllowed = ratingAllowed;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setType(final String type) {
        // Order rule: setCategory must run before setType, or this throws IllegalStateException
        // with the id in the message.
        if (category == null)
            throw new IllegalStateException("You must set category first. Id: " + id);

        // TextUtils.isEmpty is true for null as well as "", so both are rejected.
        if(TextUtils.isEmpty(type)){
            throw new IllegalArgumentException("Type is blank");
        }

        // Category durations are multiplied by 1000 to give milliseconds. For example, a work
        // duration of 1500 gives 1,500,000. The int product overflows for values above 2,147,483.
        int workDuration = category.getCategoryWorkDuration() * 1000;
        int breakDuration = category.getCategoryBreakDuration() * 1000;

        // A type that is neither WORK nor BREAK leaves defaultDuration unchanged but is still
        // stored.
        if(type.equals(ActivityType.WORK.toString()))
            defaultDuration = workDuration;
        else if(type.equals(ActivityType.BREAK.toString()))
            defaultDuration = breakDuration;
        this.type = type;
    }

    @Override
    public String toString() {
        // Includes category through its own toString. The lastModifiedDate and lastTimerStartDate
        // fields are not printed.
        return "Activity{" +
                "id='" + id + '\'' +
                ", actualStart=" + actualStart +
                ", plannedEnd=" + plannedEnd +
                ", actualEnd=" + actualEnd +
                ", type='" + type + '\'' +
                ", state='" + state + '\'' +
                ", period=" + period +
                ", defaultDuration=" + defaultDuration +
                ", duration=" + duration +
                ", delay=" + delay +
                ", completionDuration=" + completionDuration +
                ", manuallyModified=" + manuallyModified +
                ", ratingAllowed=" + ratingAllowed +
                ", category=" + category +
                ", dirty=" + dirty +
                ", deleted=" + deleted +
                '}';
    }
}
