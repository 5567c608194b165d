package org.fentazo.workresttimer.objects.activity;

/** Activity duration constants. */
public class ActivityDuration {

    /** 5 min. */
    public final static int MIN_5 = 60 * 5;
    /** 10 min. */
    public final static int MIN_10 = 60 * 10;
    /** 15 min. */
    public final static int MIN_15 = 60 * 15;
    /** 20 min. */
    public final static int MIN_20 = 60 * 20;
    /** Default duration. */
    public final static int DEFAULT = -2;
    /** Other duration. */
    public final static int OTHER = -1;

}
