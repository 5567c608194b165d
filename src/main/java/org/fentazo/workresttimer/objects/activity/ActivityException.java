/*
 * Checked exception that carries only a message string.
 */
package org.fentazo.workresttimer.objects.activity;

public class ActivityException extends Exception {
    public ActivityException(String message) {
        super(message);
    }
}
