/*
 * Holds the separator used to join short weekday names in the reminder-days preference summary.
 */
package org.fentazo.workresttimer.fragments

const val DAY_OF_WEEK_DISPLAY_SEPARATOR = " "
