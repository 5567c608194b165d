package org.fentazo.workresttimer.gui.preference

import android.content.Context
import android.util.AttributeSet
import com.kizitonwose.colorpreferencecompat.ColorPreferenceCompat

/**
 * The settings page's theme colour choice; the chosen colour reaches the change listener as an Int.
 */
class MyColorPreference(context: Context, attrs: AttributeSet?) : ColorPreferenceCompat(context, attrs)
