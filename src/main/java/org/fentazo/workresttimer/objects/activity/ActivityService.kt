/*
 * Soft-deletes finished activities: each valid activity whose state is COMPLETE or STOPPED is
 * flagged as deleted and dirty instead of being removed from Realm.
 */
package org.fentazo.workresttimer.objects.activity

import io.realm.Realm

fun deleteFinishedActivity(activities: List<Activity>) {
    Realm.getDefaultInstance().use {
        activities.forEach { activity ->
            if (activity.isValid) {
                val activityState = activity.state
                if (isFinishedActivity(activityState)) {
                    // Each matching activity gets its own transaction.
                    it.executeTransaction {
                        activity.setDeleted(true)
                        activity.setDirty(true)
                    }
                }
            }
        }
    }
}

private fun isFinishedActivity(activityState: String): Boolean {
    return activityState == ActivityState.COMPLETE.toString()
            || activityState == ActivityState.STOPPED.toString()
}
