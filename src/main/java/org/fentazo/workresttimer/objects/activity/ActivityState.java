/*
 * Activity states whose toString returns the stored string. That string is spelled the same as the
 * constant's name, so a state can be kept as text, as Activity.state does.
 */
package org.fentazo.workresttimer.objects.activity;

/** Enum to store activity states. */
public enum ActivityState {
    PROCESSING("PROCESSING"),
    COMPLETE("COMPLETE"),
    STOPPED("STOPPED"),
    PAUSE("PAUSE"),
    BREAK_END_ALARM("BREAK_END_ALARM"),
    WORK_END_ALARM("WORK_END_ALARM"),
    BREAK_DENY("BREAK_DENY");

    private final String state;

    ActivityState(final String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return state;
    }
}
