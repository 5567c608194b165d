/*
 * Moves records between the local Realm database and a sync server in both directions. Inbound,
 * syncInbound fetches a SyncRecords batch and applies it in a fixed order: categories first, then
 * settings, activities and purchases, each in its own transaction. Settings and activities look up
 * categories by id and fail when one is missing, which is why categories go first. Outbound,
 * syncOutbound builds DTOs from dirty rows (or from every category when the remote config flag
 * sync_all_categories is on) and pushes them; only after an "ok" reply does it clear the dirty
 * flags, in four separate transactions. In both directions a local row whose lastModifiedDate is
 * later than the incoming one is kept, and rows written from the server get the current time as
 * lastModifiedDate and dirty false.
 */
package org.fentazo.workresttimer.data.sync

import android.content.Context
import android.text.TextUtils
import android.util.Log
import sync.api.SyncApiClient
import app.logging.Logger
import com.google.firebase.remoteconfig.ktx.get
import remoteconfig.RemoteConfigService
import io.realm.Realm
import java.io.IOException
import java.time.Instant
import java.time.ZoneId
import java.util.Date
import java.util.UUID
import app.notification.ReminderScheduler
import org.fentazo.workresttimer.data.sync.api.UserUnauthorizedException
import org.fentazo.workresttimer.data.sync.api.pojo.ActivityDto
import org.fentazo.workresttimer.data.sync.api.pojo.CategoryDto
import org.fentazo.workresttimer.data.sync.api.pojo.PurchaseDto
import org.fentazo.workresttimer.data.sync.api.pojo.SyncRecords
import org.fentazo.workresttimer.data.sync.api.pojo.WrSettingsDto
import org.fentazo.workresttimer.donate.Purchase
import org.fentazo.workresttimer.objects.activity.Activity
import org.fentazo.workresttimer.objects.activity.ActivityState
import org.fentazo.workresttimer.objects.activity.ActivityType
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.settings.Settings

/**
 * Synchronizes local Realm objects with the server.
 * Inbound sync applies records fetched from the server,
 * outbound sync pushes dirty local records to the server.
 */
class SyncManager private constructor(
    context: Context,
    private val wrServerService: SyncApiClient,
    private val reminderScheduler: ReminderScheduler = ReminderScheduler.getInstance(context),
    private val remoteConfig: RemoteConfigService = RemoteConfigService.getInstance(context)
) {

    /**
     * Returns true only when every apply step finished. Any failure after the fetch is logged and
     * reported as false, except UserUnauthorizedException. Each apply step commits on its own, so
     * a failure in a later step leaves earlier ones written, for example categories saved while
     * activities are not.
     */
    fun syncInbound(authToken: String, syncAllCategories: Boolean): Boolean {
        return try {
            // syncAllCategories goes both to the server request and to the category saver, where
            // it decides how an existing local default-work category is handled.
            val serverRecordsToSync = wrServerService.getRecords(authToken, syncAllCategories)
            Logger.d("SYNC_PRV", "Inbound sync:" +
                    "\nactivities: ${serverRecordsToSync.activities.size}" +
                    "\ncategories: ${serverRecordsToSync.categories.size}" +
                    "\npurchases: ${serverRecordsToSync.purchases.size}" +
                    "\nsettings: ${serverRecordsToSync.wrSettings.size}" +
                    "\n")

            // Must run before settings and activities: both throw WrSyncException when a
            // referenced category id is not in Realm, and CategorySaver is what creates those
            // rows.
            applyCategories(serverRecordsToSync.categories, syncAllCategories)
            applyWrSettings(serverRecordsToSync.wrSettings)
            applyActivities(serverRecordsToSync.activities)
            applyPurchases(serverRecordsToSync.purchases)
            true
        } catch (e: UserUnauthorizedException) {
            // a rejected token goes to the caller, which drops it
            throw e
        } catch (e: Exception) {
            Log.e("SYNC_PRV", "Inbound sync failed.", e)
            false
        }

    }

    /**
     * Returns true only when the server answered "ok" and all four dirty-clearing transactions
     * committed. Any other reply returns false with every flag still set, so the same rows are
     * sent again next time.
     */
    @Throws(IOException::class)
    fun syncOutbound(authToken: String): Boolean {
        // This snapshot is the only record of what was sent; the clear steps below look rows up
        // again by the ids and skus it holds.
        val clientRecordsToSync = buildSyncRecords()
        Logger.d("SYNC_PRV", "Outbound sync:" +
                "\nactivities: ${clientRecordsToSync.activities.size}" +
                "\ncategories: ${clientRecordsToSync.categories.size}" +
                "\npurchases: ${clientRecordsToSync.purchases.size}" +
                "\nsettings: ${clientRecordsToSync.wrSettings.size}" +
                "\n")

        // Exceptions from pushRecords propagate to the caller. Inbound sync turns every failure but
        // a rejected token into false instead.
        val result = wrServerService.pushRecords(authToken, clientRecordsToSync)
        Logger.d("SYNC_PRV", "pushSyncRecordsToServer result $result")
        if ("ok" == result) {
            Logger.d("SYNC_PRV", "set objects not dirty")
            return try {
                // Each entity type is cleared in its own transaction. If one throws, earlier types
                // stay cleared, later ones stay dirty, and the method returns false.
                Realm.getDefaultInstance().use { realm ->
                    realm.executeTransaction { realmTransaction -> clearDirtyActivities(clientRecordsToSync, realmTransaction) }
                }

                Realm.getDefaultInstance().use { realm ->
                    realm.executeTransaction { realmTransaction -> clearDirtyCategories(clientRecordsToSync, realmTransaction) }
                }

                Realm.getDefaultInstance().use { realm ->
                    realm.executeTransaction { realmTransaction -> clearDirtyPurchases(clientRecordsToSync, realmTransaction) }
                }

                Realm.getDefaultInstance().use { realm ->
                    realm.executeTransaction { realmTransaction -> clearDirtySettings(clientRecordsToSync, realmTransaction) }
                }
                true
            } catch (e: Exception) {
                Log.e("SYNC_PRV", "Outbound sync failed. Fail to undirty objects")
                false
            }

        }
        return false
    }

    /**
     * Sends the given instant to the server and returns true only for an "ok" reply. Every
     * exception, including an unauthorized token, becomes false here, unlike in syncInbound.
     */
    fun pushSuccessfulSyncDate(authToken: String, instant: Instant): Boolean {
        Logger.d("SYNC_PRV", "Push successfulSyncServerDate: $instant")
        return try {
            "ok" == wrServerService.setServerSuccessfulSyncDate(authToken, instant)
        } catch (e: Exception) {
            Log.e("SYNC_PRV", "Failed to push successful sync server date")
            false
        }

    }

    /**
     * Reads all rows through one Realm instance and maps them to DTOs before use closes it, so the
     * returned SyncRecords holds only DTO values built from the open instance.
     */
    fun buildSyncRecords(): SyncRecords {
        Realm.getDefaultInstance().use { realm ->
            val syncAllCategories = remoteConfig.getRemoteConfig().get("sync_all_categories").asBoolean()
            val categories = if (syncAllCategories) {
                realm.where(Category::class.java).findAll()
            } else {
                realm.where(Category::class.java)
                    .equalTo("dirty", true).findAll()
            }
            val activities = realm.where(Activity::class.java)
                .equalTo("dirty", true).findAll()
            val purchases = realm.where(Purchase::class.java)
                .equalTo("dirty", true).findAll()
            val settings = realm.where(Settings::class.java)
                .equalTo("dirty", true).findAll()

            // map runs eagerly here, so every Realm read finishes before the instance is closed on
            // return.
            return SyncRecords(
                activities = activities.map { activity -> toActivityDto(activity) },
                categories = categories.map { category -> toCategoryDto(category) },
                purchases = purchases.map { purchase -> toPurchaseDto(purchase) },
                wrSettings = settings.map { settings -> toWrSettingsDto(settings) }
            )
        }
    }

    /**
     * CategorySaver opens and closes its own Realm instance and writes all incoming categories in
     * one transaction.
     */
    private fun applyCategories(
        categories: List<CategoryDto>, syncAllCategories: Boolean
    ) {
        CategorySaver(categories, syncAllCategories).saveAll()
    }

    /**
     * All purchases are written in one transaction, so an exception cancels the whole batch.
     */
    private fun applyPurchases(purchases: List<PurchaseDto>) {
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { realmTransaction -> applyPurchaseDtos(purchases, realmTransaction) } }
    }

    /**
     * A WrSyncException for any activity cancels the transaction, so no activity from this batch
     * is written.
     */
    private fun applyActivities(activities: List<ActivityDto>) {
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { realmTransaction -> applyActivityDtos(activities, realmTransaction) } }
    }

    /**
     * Each incoming settings DTO is applied to the first Settings row found, which must already
     * exist or the transaction is cancelled. Local values win only when both modification dates
     * exist and the local one is strictly later; if either date is null, the server values are
     * applied.
     */
    private fun applyWrSettings(wrSettings: List<WrSettingsDto>) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { realmTransaction ->
                for (wrSettingsDto in wrSettings) {
                    val settings = realmTransaction.where(
                        Settings::class.java
                    ).findFirst()
                        ?: throw WrSyncException("Settings not found")

                    // Written before the date check, so the trial start date is taken from the
                    // server even when the local settings are newer. Inside the check it is
                    // written again, and there a null value clears it.
                    wrSettingsDto.trialStartDate?.let { settings.setTrialStartDate(Date.from((it.toInstant()))) }

                    // Set only when the reminder flag or time really changes, so the scheduler is
                    // not reset for unchanged settings.
                    var isResetDailyReminder = false
                    // Example: local 10:05 and incoming 10:00 makes after true, so the block is
                    // skipped. Equal times, 10:00 and 10:00, make after false, so the server
                    // values are applied.
                    if (settings.lastModifiedDate == null ||
                        wrSettingsDto.lastModifiedDate == null ||
                        !settings.lastModifiedDate!!.after(Date.from(wrSettingsDto.lastModifiedDate))
                    ) {

                        // A blank category id keeps the current category. An id not found in Realm
                        // throws and cancels the whole transaction.
                        if (!TextUtils.isEmpty(wrSettingsDto.categoryId)) {
                            val category = realmTransaction.where(
                                Category::class.java
                            )
                                .equalTo("id", wrSettingsDto.categoryId)
                                .findFirst()
                            if (category != null) {
                                settings.setCategory(category)
                            } else {
                                throw WrSyncException("Failed sync settings, category not found: ${wrSettingsDto.categoryId}")
                            }
                        }
                        // Null fields fall back to fixed defaults instead of keeping local values;
                        // a missing workDuration becomes 1500 whatever the local value was.
                        settings.setWorkDuration(wrSettingsDto.workDuration ?: 1500)
                        settings.setBreakDuration(wrSettingsDto.breakDuration ?: 300)
                        settings.setCurrentIntervalCount(wrSettingsDto.currentIntervalCount ?: 0)
                        settings.setAlwaysOnDisplay(wrSettingsDto.alwaysOnDisplay ?: false)
                        settings.setAutoBackupEnabled(wrSettingsDto.autoBackupEnabled ?: false)
                        settings.setDarkTheme(wrSettingsDto.darkTheme ?: false)
                        settings.setLongBreak(wrSettingsDto.longBreak ?: true)
                        settings.setLongNotificationEnabled(wrSettingsDto.longNotificationEnabled ?: true)
                        settings.setSilentMode(wrSettingsDto.silentMode ?: false)
                        settings.setVibrationMode(wrSettingsDto.vibrationMode ?: true)
                        settings.setLastCompletedWorkActivityDate(wrSettingsDto.lastCompletedWorkActivityDate?.let {
                            Date.from(
                                it.toInstant()
                            )
                        })

                        // Ringtone and theme are overwritten only by non-empty values, so a blank
                        // value from the server keeps the local one.
                        if (!TextUtils.isEmpty(wrSettingsDto.ringtone)) {
                            settings.setRingtone(wrSettingsDto.ringtone)
                        }
                        if (!TextUtils.isEmpty(wrSettingsDto.theme)) {
                            settings.setTheme(wrSettingsDto.theme)
                        }
                        settings.setLongBreakDuration(
                            wrSettingsDto.longBreakDuration ?: 1200
                        )
                        settings.setToLongBreakInterval(
                            wrSettingsDto.toLongBreakInterval ?: 4
                        )
                        settings.isDeleted = wrSettingsDto.deleted ?: false
                        settings.setAutoAcceptTimerEnabled(wrSettingsDto.autoAcceptTimerEnabled ?: false)
                        // The flag changes only when the server sends a non-null value that
                        // differs from the local one. A null value keeps the local flag and
                        // triggers no reset.
                        if (settings.isDailyReminderEnabled()!! != wrSettingsDto.dailyReminderEnabled &&
                            wrSettingsDto.dailyReminderEnabled != null
                        ) {
                            settings.setDailyReminderEnabled(wrSettingsDto.dailyReminderEnabled!!)
                            isResetDailyReminder = true
                        }
                        if (wrSettingsDto.dailyReminderTime != null) {
                            val reminderTime =
                                Date.from(wrSettingsDto.dailyReminderTime!!.toInstant())
                            // Compared as Date values, so an equal instant does not trigger a
                            // reschedule.
                            if (reminderTime != settings.getDailyReminderTime()) {
                                settings.setDailyReminderTime(reminderTime)
                                isResetDailyReminder = true
                            }
                        }
                        if (wrSettingsDto.dailyReminderDaysOfWeek != null) {
                            settings.setDailyReminderDaysOfWeek(wrSettingsDto.dailyReminderDaysOfWeek)
                        }
                        settings.setTrialStartDate(wrSettingsDto.trialStartDate?.let { Date.from(it.toInstant()) })
                        // The device's current time is stored, not the server's date, so later
                        // conflict checks compare against when this device applied the record.
                        settings.lastModifiedDate = Date()
                        // Clearing dirty keeps these server values from being pushed straight back
                        // on the next outbound sync.
                        settings.dirty = false
                    }

                    // Runs inside the transaction, after this DTO's writes and before the commit.
                    if (isResetDailyReminder) {
                        reminderScheduler.resetReminder()
                    }
                }
            }
        }
    }

    companion object {
        @Volatile
        private var instance: SyncManager? = null

        /**
         * Synchronized and backed by a volatile field, so concurrent first calls create a single
         * instance. Later calls return that instance and ignore both arguments, so the first
         * SyncApiClient passed is kept from then on.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, wrServerService: SyncApiClient): SyncManager {
            var syncManager = instance
            if (syncManager == null) {
                syncManager = SyncManager(context, wrServerService)
                instance = syncManager
            }
            return syncManager
        }

        /**
         * No id lookup is used. For each sent settings DTO, the first Settings row is cleared;
         * with none sent, nothing changes.
         */
        private fun clearDirtySettings(
            clientRecordsToSync: SyncRecords,
            realm: Realm
        ) {
            for (wrSettingsDto in clientRecordsToSync.wrSettings) {
                val settings = realm.where(Settings::class.java)
                    .findFirst()
                if (null != settings) {
                    settings.dirty = false
                }
            }
        }

        /**
         * Each row is found by matching the DTO's externalId against the local id field. Rows no
         * longer found are skipped.
         */
        private fun clearDirtyActivities(
            clientRecordsToSync: SyncRecords,
            realm: Realm
        ) {
            for (activityDto in clientRecordsToSync.activities) {
                val activity = realm.where(Activity::class.java)
                    .equalTo("id", activityDto.externalId).findFirst()
                if (null != activity) {
                    activity.dirty = false
                }
            }
        }

        /**
         * Same lookup as for activities: externalId against id, and a missing row is skipped.
         */
        private fun clearDirtyCategories(
            clientRecordsToSync: SyncRecords,
            realm: Realm
        ) {
            for (categoryDto in clientRecordsToSync.categories) {
                val category = realm.where(Category::class.java)
                    .equalTo("id", categoryDto.externalId).findFirst()
                if (null != category) {
                    category.dirty = false
                }
            }
        }

        /**
         * Purchases are matched by sku, and a missing row is skipped through the safe call.
         */
        private fun clearDirtyPurchases(
            clientRecordsToSync: SyncRecords,
            realm: Realm
        ) {
            for (purchaseDto in clientRecordsToSync.purchases) {
                val purchase = realm.where(Purchase::class.java)
                    .equalTo("sku", purchaseDto.sku).findFirst()
                purchase?.dirty = false
            }
        }

        /**
         * Each Date becomes a ZonedDateTime in the device's default zone; the instant stays the
         * same and only the attached zone varies. valueOf throws IllegalArgumentException for a
         * type or state string that is not an enum constant, and a null state throws on the !!.
         * Both propagate out of buildSyncRecords, which syncOutbound calls outside its try.
         */
        private fun toActivityDto(activity: Activity): ActivityDto {
            return ActivityDto(
                activity.id,
                activity.actualStart?.let { it.toInstant().atZone(ZoneId.systemDefault()) },
                activity.lastTimerStartDate?.let {
                    it.toInstant()
                        .atZone(ZoneId.systemDefault())
                },
                activity.plannedEnd?.let { it.toInstant().atZone(ZoneId.systemDefault()) },
                ActivityType.valueOf(activity.type),
                ActivityState.valueOf(activity.state!!),
                activity.defaultDuration,
                activity.duration,
                activity.delay,
                activity.completionDuration,
                activity.category?.id,
                deleted = activity.isDeleted,
                manuallyModified = activity.isManuallyModified,
                ratingAllowed = activity.isRatingAllowed
            )
        }

        /**
         * Sub categories are sent as a set of ids, so the receiver must rebuild the links by id,
         * as CategorySaver does for incoming records.
         */
        private fun toCategoryDto(category: Category): CategoryDto {
            return CategoryDto(
                category.id,
                category.name,
                category.isRootCategory,
                category.categoryWorkDuration,
                category.categoryBreakDuration,
                category.subCategories.map { it.id }.toMutableSet(),
                category.color,
                externalCreatedDate = category.createdDate?.let { it.toInstant().atZone(ZoneId.systemDefault()) },
                deleted = category.isDeleted
            )
        }

        /**
         * Only three values are sent: the product id, the purchased flag and the deleted flag.
         */
        private fun toPurchaseDto(purchase: Purchase): PurchaseDto {
            return PurchaseDto(
                purchase.productId, purchase.isPurchased, deleted = purchase.isDeleted
            )
        }

        /**
         * Arguments are positional, and several slots are passed as null, so those fields are
         * never sent from this side. Each !! on a Boolean getter throws if that setting is null,
         * which aborts buildSyncRecords.
         */
        private fun toWrSettingsDto(settings: Settings): WrSettingsDto {
            return WrSettingsDto(
                null,
                settings.getWorkDuration(),
                settings.getBreakDuration(),
                settings.getLongBreakDuration(),
                settings.getToLongBreakInterval(),
                settings.getCurrentIntervalCount(),
                settings.isLongNotificationEnabled()!!,
                settings.isAutoBackupEnabled()!!,
                settings.isSilentMode()!!,
                settings.isVibrationMode()!!,
                settings.isDarkTheme()!!,
                settings.isAlwaysOnDisplay()!!,
                settings.getRingtone(),
                settings.getTheme(),
                settings.isLongBreak()!!,
                if (settings.getLastCompletedWorkActivityDate() == null) null else settings.getLastCompletedWorkActivityDate()!!
                    .toInstant()
                    .atZone(ZoneId.systemDefault()),
                if (settings.getLastCompletedBreakActivityDate() == null) null else settings.getLastCompletedBreakActivityDate()!!
                    .toInstant()
                    .atZone(ZoneId.systemDefault()),
                null,
                if (settings.getCategory() == null) null else settings.getCategory()!!.id,
                null,
                null,
                if (settings.getDailyReminderTime() == null) null else settings.getDailyReminderTime()!!
                    .toInstant()
                    .atZone(ZoneId.systemDefault()),
                settings.isDailyReminderEnabled()!!,
                settings.getDailyReminderDaysOfWeek(),
                settings.isDeleted,
                if (settings.getTrialStartDate() == null) null else settings.getTrialStartDate()!!
                    .toInstant()
                    .atZone(ZoneId.systemDefault()),
                settings.isAutoAcceptTimerEnabled()!!
            )
        }

        /**
         * Uses the same conflict rule as settings: an activity is skipped only when both dates
         * exist and the local one is strictly later. New rows use the externalId as primary key,
         * or a random UUID when it is null.
         */
        private fun applyActivityDtos(
            activities: List<ActivityDto>,
            realm: Realm
        ) {
            for (activityDto in activities) {
                var activity: Activity? = realm.where(Activity::class.java)
                    .equalTo("id", activityDto.externalId).findFirst()
                Logger.d("SYNC_PRV",
                    "Activity modified dates: \n"
                            + "current: ${activity?.lastModifiedDate}"
                            + "\n"
                            + "income: ${activityDto.lastModifiedDate?.let { Date.from(it) } ?: ""}"
                )
                if (activity != null && activity.lastModifiedDate != null &&
                    activityDto.lastModifiedDate != null &&
                    activity.lastModifiedDate!!.after(Date.from(activityDto.lastModifiedDate))
                ) {
                    // Local activity is newer than activity from server
                    Logger.d("SYNC_PRV", "Activity sync not required")
                    continue
                }

                // No local row with this id exists, so a new one is created.
                if (null == activity) {
                    Logger.d("SYNC_PRV", "Create new activity")
                    // we need to create new activity
                    val id = activityDto.externalId ?: UUID.randomUUID().toString()
                    activity = realm.createObject(Activity::class.java, id)
                } else {
                    Logger.d("SYNC_PRV", "Update exists activity")
                }
                // synchronize non dependent fields
                activity?.actualStart = activityDto.actualStart?.let { Date.from(it.toInstant()) }
                activity?.plannedEnd = activityDto.plannedEnd?.let { Date.from(it.toInstant()) }
                activity?.lastTimerStartDate = activityDto.lastTimerStartDate?.let {
                    Date.from(
                        (it.toInstant())
                    )
                }
                activity?.state = activityDto.state?.toString()
                activity?.duration = activityDto.duration ?: 0
                activity?.delay = activityDto.delay ?: 0
                activity?.completionDuration = activityDto.completionDuration ?: 0
                activity?.isDeleted = activityDto.deleted ?: false
                activity?.isRatingAllowed = activityDto.ratingAllowed ?: false
                activity?.isManuallyModified = activityDto.manuallyModified ?: false

                // synchronize dependent fields
                if (activityDto.categoryId.isNullOrBlank()) {
                    // A blank category id is rewritten on the DTO itself to default-work, so the
                    // lookup below requires that category to exist.
                    activityDto.categoryId = "default-work"
                }
                val category = realm.where(Category::class.java)
                    .equalTo("id", activityDto.categoryId).findFirst()
                // Category, type, defaultDuration and modification date are set only once the
                // category is found. A missing category throws, which also discards the fields
                // already written above, because the whole transaction is cancelled.
                if (category != null) {
                    activity?.category = category
                    activity?.type = activityDto.type?.toString()
                    activity?.defaultDuration = activityDto.defaultDuration ?: 0
                    activity?.lastModifiedDate = Date()
                } else {
                    throw WrSyncException("You must to create category first. Activity: ${activityDto.externalId}")
                }

                // Marked clean so the server copy is not sent back on the next outbound sync.
                activity?.dirty = false
            }
        }

        /**
         * Purchases are keyed by sku, which is also the primary key passed to createObject for new
         * rows. A local row is kept only when both dates exist and the local one is later.
         */
        private fun applyPurchaseDtos(
            purchases: List<PurchaseDto>,
            realm: Realm
        ) {
            for (purchaseDto in purchases) {
                var purchase: Purchase? = realm.where(
                    Purchase::class.java
                ).equalTo("sku", purchaseDto.sku).findFirst()
                if (purchase != null && purchase.lastModifiedDate != null &&
                    purchaseDto.lastModifiedDate != null &&
                    purchase.lastModifiedDate!!.after(Date.from(purchaseDto.lastModifiedDate))
                ) {
                    // Local purchase is newer than purchase from server
                    continue
                }
                if (purchase == null) {
                    purchase = realm.createObject(Purchase::class.java, purchaseDto.sku)
                }
                // purchase is non-null here, because it was either found or just created.
                purchase!!.setPurchasedValue(purchaseDto.purchased)
                purchase.isDeleted = purchaseDto.deleted ?: false
                purchase.lastModifiedDate = Date()
                purchase.dirty = false
            }
        }

    }

    /**
     * Saves incoming categories in a single transaction, sub categories before their parents.
     */
    private class CategorySaver(
        private val categories: List<CategoryDto>,
        private val syncAllCategories: Boolean
    ) {
        /**
         * Opened when the saver is built and closed at the end of saveAll. Realm instances are
         * bound to the thread that opened them, so both steps must happen on the same thread.
         */
        private val realm = Realm.getDefaultInstance()
        /**
         * Used to find sub category DTOs by id. With duplicate externalIds the last one wins, and
         * a null externalId is stored as a key like any other.
         */
        private val categoriesById = categories.map { it.externalId to it }.toMap()

        /**
         * All categories are written in one transaction (cancelled if a save throws), then the
         * instance opened at construction is closed, so a saver can run only once.
         */
        fun saveAll() {
            // A category listed both at the top level and as a sub category is saved more than
            // once; each repeat overwrites the same fields.
            realm.use {
                it.executeTransaction {
                    for (categoryDto in categories) {
                        saveCategory(categoryDto)
                    }
                }
            }
        }

        /**
         * Recurses depth-first, so each sub category exists as a Realm object before it is linked
         * to its parent. The stored category is returned even when its update was skipped, so the
         * parent can still link to it. Example: A has subCategories [B] and B has []. Saving A
         * first saves B, then A, and adds B to A.subCategories; B is saved again when the loop
         * reaches it.
         */
        private fun saveCategory(categoryDto: CategoryDto): Category {
            val subCategories = mutableListOf<Category>()
            for (subCategory in categoryDto.subCategories) {
                // sub categories missing from the incoming records are skipped
                subCategories.add(saveCategory(categoriesById[subCategory] ?: continue))
            }

            val externalId = categoryDto.externalId
            var category = realm.where(Category::class.java).equalTo("id", externalId).findFirst()
            var dirtyOverride: Boolean? = null
            var saveCategory = true
            // With sync_all_categories on, an existing default-work row is always overwritten from
            // the server but left dirty, so the next outbound sync sends it back.
            if (category != null && category.id == "default-work" && syncAllCategories) {
                dirtyOverride = true
                saveCategory = true
            } else if (category != null) {
                // The update is skipped only when the local date is strictly later. A null local
                // date makes the safe call yield null, which is not == true, so the server copy is
                // applied.
                if (categoryDto.lastModifiedDate != null &&
                    category.lastModifiedDate?.after(Date.from(categoryDto.lastModifiedDate)) == true
                ) {
                    saveCategory = false
                }
            }

            if (saveCategory) {
                if (category == null) {
                    val id = categoryDto.externalId ?: UUID.randomUUID().toString()
                    category = realm.createObject(
                        Category::class.java, id
                    )
                }
                category?.name = categoryDto.name
                category?.isRootCategory = categoryDto.rootCategory ?: false
                category?.categoryWorkDuration =
                    categoryDto.categoryWorkDuration ?: 1500
                category?.categoryBreakDuration =
                    categoryDto.categoryBreakDuration ?: 300
                category?.color = categoryDto.color ?: "#00BCD4"
                category?.isDeleted = categoryDto.deleted ?: false
                category?.createdDate = categoryDto.externalCreatedDate?.toInstant()?.let { Date.from(it) }
                // Links are only added, never removed, so a sub category dropped on the server
                // stays linked locally.
                for (subCategory in subCategories) {
                    val currentSubCategories = category!!.subCategories

                    // The contains check prevents duplicate links when the same category is saved
                    // more than once in a batch.
                    if (!currentSubCategories.contains(subCategory)) {
                        currentSubCategories.add(subCategory)
                    }
                    category.subCategories = currentSubCategories
                }
                category?.lastModifiedDate = Date()
                category?.dirty = dirtyOverride ?: false
            }

            // category is non-null here: the update is skipped only when a row was found, and
            // otherwise one was created.
            return category!!

        }

    }
}
