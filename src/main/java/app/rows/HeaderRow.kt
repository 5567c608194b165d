/*
 * Wraps a day as a list row with view type 0, the type used for day headers.
 */
package app.rows

import org.fentazo.workresttimer.objects.activity.ActivityDate

class HeaderRow(val date: ActivityDate) : ListRow(0)
