/*
 * Holds app-wide theme helpers built around the Settings record stored in Realm. The theme name
 * lives in the first Settings row: setThemeName stores it with a modified date and a dirty flag,
 * and applyTheme later reads it with the dark flag to pick one of the AppTheme styles for a
 * Context. The other members are stateless color utilities and a fixed map from color resource ids
 * to display names.
 */
package app.ui

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import app.logging.Logger
import io.realm.Realm
import java.util.Collections
import java.util.Date
import java.util.HashMap
import kotlin.jvm.JvmStatic
import utils.StringUtils
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.settings.Settings

object ThemeHelper {

    /**
     * Maps each material 500 color resource id to a display name; it is filled once in init and
     * cannot be modified afterwards.
     */
    private var colorNames: Map<Int, String>

    init {
        val colorsMap = HashMap<Int, String>()
        colorsMap[R.color.material_red_500] = "Red"
        colorsMap[R.color.material_pink_500] = "Pink"
        colorsMap[R.color.material_purple_500] = "Purple"
        colorsMap[R.color.material_deep_purple_500] = "Deep Purple"
        colorsMap[R.color.material_indigo_500] = "Indigo"
        colorsMap[R.color.material_blue_500] = "Blue"
        colorsMap[R.color.material_light_blue_500] = "Light Blue"
        colorsMap[R.color.material_cyan_500] = "Cyan"
        colorsMap[R.color.material_teal_500] = "Teal"
        colorsMap[R.color.material_green_500] = "Green"
        colorsMap[R.color.material_light_green_500] = "Light Green"
        colorsMap[R.color.material_lime_500] = "Lime"
        colorsMap[R.color.material_yellow_500] = "Yellow"
        colorsMap[R.color.material_amber_500] = "Amber"
        colorsMap[R.color.material_orange_500] = "Orange"
        colorsMap[R.color.material_deep_orange_500] = "Deep Orange"
        colorNames = Collections.unmodifiableMap(colorsMap)
    }

    /**
     * Resolves the attribute through references to its final value and returns the raw data word.
     * The boolean result of resolveAttribute is ignored, so an attribute missing from the theme
     * yields whatever the fresh TypedValue holds.
     */
    @JvmStatic
    fun resolveThemeColor(context: Context, colorAttr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(colorAttr, value, true)
        return value.data
    }

    /**
     * Masks off the alpha byte and prints six uppercase hex digits, e.g. 0xFF00BCD4 becomes
     * "#00BCD4".
     */
    fun colorToHex(color: Int): String {
        return String.format("#%06X", 0xFFFFFF and color)
    }

    /**
     * Opens the default Realm for one read and closes it through use. The value is null when no
     * Settings row exists or the row holds no name.
     */
    val themeName: String?
        get() {
            Realm.getDefaultInstance().use { realm ->
                    val settings = realm.where(Settings::class.java).findFirst()
                    return settings?.themeName
                }
        }

    /**
     * Reads the stored name and dark flag, then sets the matching style pair on the context. Names
     * are compared exactly and case-sensitively against lowercase, space-separated keys, and any
     * other value, null included, falls back to AppTheme or AppTheme_Dark. A style set this way
     * only affects views inflated afterwards, so call this before inflating layouts.
     */
    fun applyTheme(context: Context) {
        // The getter opens and closes its own Realm, separate from the one opened next.
        val themeName = themeName
        val realm = Realm.getDefaultInstance()
        // Stays false when no Settings row exists.
        var isDarkTheme = false
        val settings = realm.where(Settings::class.java).findFirst()
        if (settings != null) {
            isDarkTheme = settings.isDarkTheme
        }
        realm.close()
        Logger.debug("THEME INIT: ", "$themeName isDark:$isDarkTheme")

        when (themeName) {
            "amber" -> if (isDarkTheme) {
                context.setTheme(R.style.AppTheme_Amber_Dark)
            } else {
                context.setTheme(R.style.AppTheme_Amber)
            }
            "blue" -> if (isDarkTheme) {
                context.setTheme(R.style.AppTheme_Blue_Dark)
            } else {
                context.setTheme(R.style.AppTheme_Blue)
            }
            "deep orange" -> if (isDarkTheme) {
                context.setTheme(R.style.AppTheme_DeepOrange_Dark)
            } else {
                context.setTheme(R.style.AppTheme_DeepOrange)
            }
            "deep purple" -> if (isDarkTheme) {
                context.setTheme(R.style.AppTheme_DeepPurple_Dark)
            } else {
                context.setTheme(R.style.AppTheme_DeepPurple)
            }
            "green" -> if (isDarkTheme) {
                context.setTheme(R.style.AppTheme_Green_Dark)
            } else {
                context.setTheme(R.style.AppTheme_Green)
            }
            "indigo" -> if (isDarkTheme) {
                context.setTheme(R.style.AppTheme_Indigo_Dark)
            } else {
                context.setTheme(R.style.AppTheme_Indigo)
            }
            "light blue" -> if (isDarkTheme) {
                context.setTheme(R.style.AppTheme_LightBlue_Dark)
            } else {
                context.setTheme(R.style.AppTheme_LightBlue)
            }
            "light green" -> if (isDarkTheme) {
                context.setTheme(R.style.AppTheme_LightGreen_Dark)
            } else {
                context.setTheme(R.style.AppTheme_LightGreen)
            }
            "lime" -> if (isDarkTheme) {
                context.setTheme(R.style.AppTheme_Lime_Dark)
            } else {
                context.setTheme(R.style.AppTheme_Lime)
            }
            "orange" -> if (isDarkTheme) {
                context.setTheme(R.style.AppTheme_Orange_Dark)
            } else {
                context.setTheme(R.style.AppTheme_Orange)
            }
            "pink" -> if (isDarkTheme) {
                context.setTheme(R.style.AppTheme_Pink_Dark)
            } else {
                context.setTheme(R.style.AppTheme_Pink)
            }
            "purple" -> if (isDarkTheme) {
                context.setTheme(R.style.AppTheme_Purple_Dark)
            } else {
                context.setTheme(R.style.AppTheme_Purple)
            }
            "red" -> if (isDarkTheme) {
                context.setTheme(R.style.AppTheme_Red_Dark)
            } else {
                context.setTheme(R.style.AppTheme_Red)
            }
            "teal" -> if (isDarkTheme) {
                context.setTheme(R.style.AppTheme_Teal_Dark)
            } else {
                context.setTheme(R.style.AppTheme_Teal)
            }
            "yellow" -> if (isDarkTheme) {
                context.setTheme(R.style.AppTheme_Yellow_Dark)
            } else {
                context.setTheme(R.style.AppTheme_Yellow)
            }
            // default theme
            else -> if (isDarkTheme) {
                context.setTheme(R.style.AppTheme_Dark)
            } else {
                context.setTheme(R.style.AppTheme)
            }
        }
    }

    /**
     * Mutates the managed Settings object, so it must run inside a write transaction. It stamps
     * the modification date and marks the row dirty. With null settings nothing changes.
     */
    private fun updateSettings(settingsData: Settings?, themeName: String?, realm: Realm) {
        if (settingsData != null) {
            settingsData.themeName = themeName
            settingsData.lastModifiedDate = Date()
            settingsData.setDirty(true)
        }
    }

    fun setThemeName(themeName: String?) {
        Realm.getDefaultInstance().use { realm ->
            val settingsData = realm.where(Settings::class.java).findFirst()
            // The query runs before the transaction on the same Realm instance, so the fetched
            // object stays managed and writable inside it. Without a Settings row the transaction
            // commits with no change.
            realm.executeTransaction { innerRealm -> updateSettings(settingsData, themeName, innerRealm) }
        }
    }

    /**
     * Falls back to #00BCD4 when StringUtils.isNotEmpty rejects the input. Any other string goes
     * to Color.parseColor, which throws IllegalArgumentException for formats it can't read.
     */
    fun parseColor(color: String?): Int {
        return if (StringUtils.isNotEmpty(color)) Color.parseColor(color) else Color.parseColor("#00BCD4")
    }
}
