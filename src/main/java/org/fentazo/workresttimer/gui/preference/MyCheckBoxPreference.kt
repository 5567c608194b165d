package org.fentazo.workresttimer.gui.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.CheckBoxPreference

/**
 * The settings page's checkbox for premium options; SettingsFragment swaps its change listener
 * for the premium prompt when the user is not pro.
 */
class MyCheckBoxPreference(context: Context, attrs: AttributeSet?) : CheckBoxPreference(context, attrs)
