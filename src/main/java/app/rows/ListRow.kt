package app.rows

/**
 * A row of the activity list: 0 is a day header, 1 an activity.
 */
abstract class ListRow(val viewType: Int)
