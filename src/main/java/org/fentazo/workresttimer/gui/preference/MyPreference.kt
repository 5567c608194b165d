package org.fentazo.workresttimer.gui.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference

/**
 * The settings page's plain entry for premium actions; SettingsFragment swaps its click listener
 * for the premium prompt when the user is not pro.
 */
class MyPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs)
