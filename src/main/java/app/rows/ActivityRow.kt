/*
 * Wraps an activity as a list row with view type 1, the activity-row type.
 */
package app.rows

import org.fentazo.workresttimer.objects.activity.Activity

class ActivityRow(val activity: Activity) : ListRow(1)
