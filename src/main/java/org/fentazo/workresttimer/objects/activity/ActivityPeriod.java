package org.fentazo.workresttimer.objects.activity;

/** Abstract class that stores activity period. Can be ActivityDate or ActivityMonth.*/
public abstract class ActivityPeriod {
    /**
     * Longer label for display. ActivityDate adds the weekday, while ActivityMonth returns the
     * same text as toString.
     */
    public abstract String toStringExtended();
}
