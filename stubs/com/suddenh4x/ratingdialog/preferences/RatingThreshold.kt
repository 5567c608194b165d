// Stand-in for com.suddenh4x.ratingdialog.preferences.RatingThreshold (see AppRating).
package com.suddenh4x.ratingdialog.preferences

enum class RatingThreshold(val stars: Float) {
    /**
     * Only FOUR here; the real enum offers other thresholds too.
     */
    FOUR(4f)
}
