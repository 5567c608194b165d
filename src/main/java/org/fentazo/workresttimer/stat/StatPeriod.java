/*
 * Three values; each pie chart subclass returns one of them from getPeriod.
 */
package org.fentazo.workresttimer.stat;

/**
 * The period a statistics series is grouped by.
 */
public enum StatPeriod {
    DAY,
    WEEK,
    MONTH
}
