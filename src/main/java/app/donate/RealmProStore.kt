/*
 * Decides whether the app runs as pro and records purchases, using Realm Purchase rows and a trial
 * tracker. getPurchaseState gives PURCHASED if any stored purchase is marked purchased, otherwise
 * TRIALED while the trial is active, otherwise FREE; isPro and isFree derive from it. setPurchased
 * upserts a Purchase row by sku inside a transaction. resetToDefault acts only when not pro: it
 * rewrites the Realm Settings row and the default shared preferences with resource defaults, then
 * resets the reminder.
 */
package app.donate

import android.content.Context
import androidx.preference.PreferenceManager
import app.logging.Logger
import app.notification.ReminderScheduler
import io.realm.Realm
import java.util.Date
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.donate.LicenseType
import org.fentazo.workresttimer.donate.Purchase
import org.fentazo.workresttimer.donate.TrialManager
import org.fentazo.workresttimer.donate.TrialStatus
import org.fentazo.workresttimer.settings.Settings

class RealmProStore private constructor(private val context: Context) : ProStore {

    companion object {

        /**
         * Together with the synchronized getInstance, this keeps one store; the context from the
         * first call is kept and later contexts are ignored.
         */
        @Volatile
        private var instance: ProStore? = null

        /**
         * Get [ProStore] instance
         * @return ProStore instance
         */
        @Synchronized
        @JvmStatic
        fun getInstance(context: Context): ProStore {
            if (instance == null) {
                instance = RealmProStore(context)
            }

            return instance!!
        }

        private fun fillPurchase(sku: String, purchased: Boolean, realm: Realm) {
            var purchase = realm.where(Purchase::class.java).equalTo(
                "sku", sku
            ).findFirst()
            // With no row for the sku, one is created with the sku as primary key, so repeated
            // calls update a single row. The method must run inside a Realm transaction.
            if (purchase == null) {
                purchase = realm.createObject(Purchase::class.java, sku)
            }

            Logger.log("DONATE", "fill purchase: $sku - $purchased")

            purchase!!.setPurchasedValue(purchased)
            purchase.lastModifiedDate = Date()
            // The lastModifiedDate and dirty flag mark the row as changed on every write, even
            // when the purchased value is the same.
            purchase.dirty = true
        }

        /**
         * Writes the given defaults onto a managed Settings object, so the caller must already be
         * in a transaction, as applyDefaults is.
         */
        private fun applySettings(
            settings: Settings, autoBackup: Boolean,
            darkTheme: Boolean,
            dailyReminder: Boolean,
            defaultColor: String,
            realm: Realm,
        ) {
            settings.setAutoBackupEnabled(autoBackup)
            settings.setDarkThemeEnabled(darkTheme)
            settings.setDailyReminderEnabled(dailyReminder)
            settings.setTheme(defaultColor)
            settings.lastModifiedDate = Date()
            settings.dirty = true
        }
    }

    /**
     * The trial manager is fetched once per store, when it is constructed.
     */
    private val trial = TrialManager.getOrCreate(context)

    /**
     * Set default settings values
     */
    private fun applyDefaults() {
        val autoBackup = context.resources.getBoolean(R.bool.settings_auto_backup_enabled_default)
        val darkTheme = context.resources.getBoolean(R.bool.settings_dark_theme_default)
        val dailyReminder =
            context.resources.getBoolean(R.bool.settings_daily_reminder_enabled_default)
        val defaultColor = context.getString(R.string.settings_theme_default)
        val alwaysOnDisplay = context.resources.getBoolean(R.bool.settings_always_on_display_default)

        // Only an existing Settings row is updated; with no row, only the shared preferences below
        // get the defaults.
        Realm.getDefaultInstance().use { realm ->
            val settings = realm.where(Settings::class.java).findFirst()

            if (settings != null) {
                realm.executeTransaction { rlm ->
                    applySettings(settings, autoBackup, darkTheme, dailyReminder, defaultColor, rlm)
                    // Always-on-display is set in the same transaction, after the values
                    // applySettings writes.
                    settings.setAlwaysOnDisplay(alwaysOnDisplay)
                }
            }
        }

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPreferences.edit()
        editor.putBoolean(context.getString(R.string.auto_backup_key), autoBackup)
        editor.putBoolean(context.getString(R.string.dark_theme_key), darkTheme)
        editor.putBoolean(context.getString(R.string.daily_reminder_enabled_key), dailyReminder)
        // The theme is stored here as a fixed int, while Realm receives the string resource
        // default.
        editor.putInt(context.getString(R.string.settings_theme_key), -16728876)
        editor.putBoolean(context.getString(R.string.always_on_display), alwaysOnDisplay)
        // The edits are written asynchronously, so a read right after this may still see the old
        // values.
        editor.apply()
    }

    private fun resetProSettings() {
        applyDefaults()
        // Settings and preferences are reset first, then the reminder.
        ReminderScheduler.getInstance(context).resetReminder()
    }

    /**
     * Set purchase state and fill purchase info
     * @param sku
     * @param purchased
     */
    override fun setPurchased(sku: String, purchased: Boolean) {
        val realm = Realm.getDefaultInstance()
        // The purchase update commits as one transaction before the Realm instance is closed.
        realm.executeTransaction { rlm -> fillPurchase(sku, purchased, rlm) }
        realm.close()
    }

    /**
     * Get info about free rules
     * @return `true`, if rules is free, `false` if pro
     */
    override fun isFree(): Boolean = !isPro()

    override fun isPurchased(sku: String): Boolean {
        val purchased = Realm.getDefaultInstance().use { realm ->
            val purchase = realm.where(Purchase::class.java)
                .equalTo("sku", sku)
                .findFirst()

            // An unknown sku counts as not purchased.
            purchase?.isPurchased() ?: false
        }

        return purchased
    }

    override fun resetToDefault() {
        // A pro user keeps their settings; only a free user is reset.
        if (!isPro()) {
            Logger.log("DONATE", "Reset to default pro settings")
            resetProSettings()
        }
    }

    /**
     * Get info about pro rules
     * @return `true`, if rules is pro, `false` if free
     */
    override fun isPro(): Boolean {
        val licenseType = getPurchaseState()
        // A user with an active trial counts as pro, the same as a buyer.
        val isPro = licenseType == LicenseType.PURCHASED || licenseType == LicenseType.TRIALED
        Logger.log("DONATE", "PRO : $isPro")

        return isPro
    }

    internal fun getPurchaseState(): LicenseType {
        var licenseType = LicenseType.FREE

        Realm.getDefaultInstance().use { realm ->
            val purchases = realm.where(Purchase::class.java).findAll()
            if (!purchases.isEmpty()) {
                // The loop stops at the first purchased row; rows that are present but not
                // purchased leave the result FREE.
                for (purchase in purchases) {
                    if (purchase.isPurchased()) {
                        licenseType = LicenseType.PURCHASED
                        break
                    }
                }
            }
        }

        // A purchase takes precedence over the trial, so the trial is checked only when nothing is
        // purchased. For example, one purchased row plus an active trial gives PURCHASED, while no
        // purchased rows plus an active trial gives TRIALED.
        if (licenseType == LicenseType.PURCHASED) {
            return licenseType
        }

        if (trial.trialStatus == TrialStatus.ACTIVE) {
            licenseType = LicenseType.TRIALED
        }

        return licenseType
    }
}
