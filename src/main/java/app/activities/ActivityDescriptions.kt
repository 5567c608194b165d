/*
 * Maps an activity's type string to a localized description read through the app context's
 * resources, with one string for WORK and one for BREAK.
 */
package app.activities

import org.fentazo.workresttimer.App
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.objects.activity.Activity
import org.fentazo.workresttimer.objects.activity.ActivityType

object ActivityDescriptions {

    @JvmStatic
    fun getActivityTypeDescription(activity: Activity): String {
        // Types are matched against the enum constants' toString text, so any other value yields
        // an empty description.
        return when (activity.type) {
            ActivityType.WORK.toString() -> App.getContext().resources.getString(R.string.circle_root_category_type_description_work)
            ActivityType.BREAK.toString() -> App.getContext().resources.getString(R.string.circle_root_category_type_description_rest)
            else -> {
                ""
            }
        }
    }
}
