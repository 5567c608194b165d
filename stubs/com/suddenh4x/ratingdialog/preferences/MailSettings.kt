// Stand-in for com.suddenh4x.ratingdialog.preferences.MailSettings (see AppRating).
package com.suddenh4x.ratingdialog.preferences

class MailSettings(val mailAddress: String, val subject: String?)
