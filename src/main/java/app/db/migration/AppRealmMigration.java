/*
 * Upgrades an on-device Realm database from an older schema version to the current one, one
 * version step at a time. migrate() reads the schema from the DynamicRealm and then runs a chain
 * of if-blocks. Each block applies one step's helpers and increments oldVersion, so a database at
 * version 3 runs the steps for 3, 4, 5, 6 and 7 in that order. Each helper looks up a class schema
 * by name, adds the fields it lacks and usually fills values on every existing object through
 * transform. The helpers that link categories share getOrCreateDefaultCategory, so they all point
 * at one Category row with a fixed id.
 */
package app.db.migration;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

import app.time.TimeUtils;

/**
 * The class has no fields and every helper is private, so each call to migrate() works only from
 * the realm and schema it is given.
 */
public class AppRealmMigration implements RealmMigration {

    /**
     * Schema changes from version 1 to version 2:
     * - Add fields to Settings
     */
    private void migrateToVibrationMode(RealmSchema schema) {
        // Add fields to Settings
        final RealmObjectSchema settingsSchema = schema.get("Settings");
        // The hasField guard makes this step do nothing when the field already exists. Because the
        // transform sits inside the guard, existing vibrationMode values are never overwritten:
        // only a freshly added field gets true on every Settings object.
        if (settingsSchema != null && !settingsSchema.hasField("vibrationMode")) {
            settingsSchema.addField("vibrationMode", boolean.class);
            settingsSchema.transform(obj -> obj.setBoolean("vibrationMode", true));
        }
    }

    /**
     * Schema changes from version 2 to version 3:
     * - Add fields to Settings
     */
    private void migrateDarkTheme(RealmSchema schema) {
        // Add fields to Settings
        final RealmObjectSchema settingsSchema = schema.get("Settings");
        // Same pattern as the vibrationMode step: darkTheme is added and set to false on every
        // Settings object only when the field is absent.
        if (settingsSchema != null && !settingsSchema.hasField("darkTheme")) {
            settingsSchema.addField("darkTheme", boolean.class);
            settingsSchema.transform(obj -> obj.setBoolean("darkTheme", false));
        }
    }

    /**
     * Used as the per-object transform function: it fills an Activity's category link only when
     * the link is null, so an Activity already linked keeps its category.
     */
    private static void setCategoryIfMissing(DynamicRealmObject defaultCategory, DynamicRealmObject obj) {
        if (obj.getObject("category") == null) {
            obj.setObject("category", defaultCategory);
        }
    }

    /**
     * Looks the default category up by its primary key and creates it only if it is absent, so
     * every step that calls this shares one Category row. A new row gets name Work, isRootCategory
     * true, 1500 as its work duration and 300 as its break duration; its other fields are not set
     * here.
     */
    private DynamicRealmObject getOrCreateDefaultCategory(DynamicRealm realm) {
        DynamicRealmObject defaultCategory = realm.where("Category")
                .equalTo("id", "default-work").findFirst();
        if (defaultCategory == null) {
            defaultCategory = realm.createObject("Category", "default-work");
            defaultCategory.set("name", "Work");
            defaultCategory.set("isRootCategory", true);
            defaultCategory.set("categoryWorkDuration", 1500);
            defaultCategory.set("categoryBreakDuration", 300);
        }
        return defaultCategory;
    }

    /**
     * Resolves the default category once, outside the transform, then links it to every Activity
     * whose category is still null.
     */
    private void assignDefaultCategory(RealmObjectSchema activitySchema, DynamicRealm realm) {
        DynamicRealmObject defaultCategory = getOrCreateDefaultCategory(realm);
        activitySchema.transform(obj -> setCategoryIfMissing(defaultCategory, obj));
    }

    /**
     * Counterpart of setCategoryIfMissing for the currentCategory link on Settings objects.
     */
    private static void setCurrentCategoryIfMissing(DynamicRealmObject defaultCategory, DynamicRealmObject obj) {
        if (obj.getObject("currentCategory") == null) {
            obj.setObject("currentCategory", defaultCategory);
        }
    }

    /**
     * Schema changes from version 3 to version 4:
     * - Create Category schema and link it to Activity
     */
    private void createCategorySchema(RealmSchema schema, DynamicRealm realm) {
        // Returning early when Category already exists keeps this step from recreating the class
        // or adding the Activity link a second time.
        if (schema.get("Category") != null) {
            return;
        }

        RealmObjectSchema categorySchema = schema.create("Category")
                .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                .addField("name", String.class, FieldAttribute.REQUIRED)
                .addField("isRootCategory", boolean.class)
                .addField("categoryWorkDuration", int.class)
                .addField("categoryBreakDuration", int.class);

        // Added after create() returns because the list field must reference the Category schema
        // itself, giving each category a list of other Category objects.
        categorySchema.addRealmListField("subCategories", categorySchema);

        // add category
        RealmObjectSchema activitySchema = schema.get("Activity");
        // Activity must exist because its category link is added below; without it the exception
        // propagates out of migrate() and no later step runs.
        if (activitySchema == null) {
            throw new IllegalStateException("Failed migrate Schema To Categories, because Activity schema does not exists");
        }

        // The new link is null on every existing Activity, which is why assignDefaultCategory runs
        // right after it to fill the link in.
        activitySchema.addRealmObjectField("category", categorySchema);
        assignDefaultCategory(activitySchema, realm);
    }

    /**
     * Runs only when Settings exists and lacks currentCategory. It must follow
     * createCategorySchema, because it links to the Category class and throws if that class is
     * absent.
     */
    private void migrateCurrentCategory(RealmSchema schema, DynamicRealm realm) {
        final RealmObjectSchema settingsSchema = schema.get("Settings");
        if ((settingsSchema == null) || (settingsSchema.hasField("currentCategory"))) {
            return;
        }

        // add current category to Settings
        RealmObjectSchema categorySchema = schema.get("Category");
        if (categorySchema == null) {
            throw new IllegalStateException("Failed migrate Schema To Current Category, because Category schema does not exists");
        }

        settingsSchema.addRealmObjectField("currentCategory", categorySchema);

        // The same default-work row that Activity objects link to becomes the current category of
        // every Settings object that has none.
        DynamicRealmObject defaultCategory = getOrCreateDefaultCategory(realm);
        settingsSchema.transform(obj -> setCurrentCategoryIfMissing(defaultCategory, obj));
    }

    /**
     * The per-object initializers for migrateLongBreakSettings each write one fixed value into one
     * Settings field.
     */
    private static void initLongBreak(DynamicRealmObject obj) {
        obj.setBoolean("longBreak", true);
    }

    private static void initLongBreakDuration(DynamicRealmObject obj) {
        obj.setLong("longBreakDuration", 1200);
    }

    private static void initToLongBreakInterval(DynamicRealmObject obj) {
        obj.setLong("toLongBreakInterval", 4);
    }

    /**
     * Schema changes from version 4 to version 5:
     * - Add fields to Settings
     */
    private void migrateLongBreakSettings(RealmSchema schema, DynamicRealm realm) {
        final RealmObjectSchema settingsSchema = schema.get("Settings");
        if (settingsSchema == null) {
            return;
        }

        if (!settingsSchema.hasField("longBreak")) {
            settingsSchema.addField("longBreak", boolean.class);
        }
        // Unlike the vibrationMode step, each transform here runs even when the field already
        // existed. Every Settings object therefore ends with longBreak true, longBreakDuration
        // 1200 and toLongBreakInterval 4, replacing earlier values.
        settingsSchema.transform(obj -> initLongBreak(obj));

        if (!settingsSchema.hasField("longBreakDuration")) {
            settingsSchema.addField("longBreakDuration", int.class);
        }
        settingsSchema.transform(obj -> initLongBreakDuration(obj));

        if (!settingsSchema.hasField("toLongBreakInterval")) {
            settingsSchema.addField("toLongBreakInterval", int.class);
        }
        settingsSchema.transform(obj -> initToLongBreakInterval(obj));

        // currentIntervalCont and lastCompletedWorkActivityDate get no initializer, so existing
        // objects keep the default value Realm gives a newly added field.
        if (!settingsSchema.hasField("currentIntervalCont")) {
            settingsSchema.addField("currentIntervalCont", int.class);
        }
        if (!settingsSchema.hasField("lastCompletedWorkActivityDate")) {
            settingsSchema.addField("lastCompletedWorkActivityDate", Date.class);
        }

        // select existing setting object and set long break as enable
        DynamicRealmObject settings = realm.where("Settings").findFirst();
        // The first Settings object found receives the same three values again. When there is no
        // Settings row, this block does nothing.
        if (settings != null) {
            settings.setBoolean("longBreak", true);
            settings.setLong("toLongBreakInterval", 4);
            settings.setLong("longBreakDuration", 1200);
        }
    }

    /**
     * Sets both rating flags together, so a single transform covers the two fields that
     * migrateActivityRating adds.
     */
    private static void initManuallyModified(DynamicRealmObject obj) {
        obj.setBoolean("manuallyModified", false);
        obj.setBoolean("ratingAllowed", false);
    }

    /**
     * Schema changes from version 7 to version 8:
     * - Add 'manuallyModified' and 'ratingAllowed' fields to Activity
     */
    private void migrateActivityRating(RealmSchema schema) {
        final RealmObjectSchema activitySchema = schema.get("Activity");
        if (activitySchema == null) {
            return;
        }

        // Each field is added only if it is absent, but the transform below runs either way,
        // resetting manuallyModified and ratingAllowed to false on every Activity.
        if (!activitySchema.hasField("manuallyModified")) {
            activitySchema.addField("manuallyModified", boolean.class);
        }
        if (!activitySchema.hasField("ratingAllowed")) {
            activitySchema.addField("ratingAllowed", boolean.class);
        }

        // initialize default value
        activitySchema.transform(obj -> initManuallyModified(obj));
    }

    private static void initAlwaysOnDisplay(DynamicRealmObject obj) {
        obj.setBoolean("alwaysOnDisplay", false);
    }

    /**
     * Schema changes from version 5 to version 6:
     * - Add field 'alwaysOnDisplay'
     */
    private void migrateAlwaysOnDisplay(RealmSchema schema) {
        final RealmObjectSchema settingsSchema = schema.get("Settings");
        if (settingsSchema == null) {
            return;
        }

        // alwaysOnDisplay is set to false only when the field is newly added; a field that already
        // existed keeps its values.
        if (!settingsSchema.hasField("alwaysOnDisplay")) {
            settingsSchema.addField("alwaysOnDisplay", boolean.class);

            // initialize default value
            settingsSchema.transform(obj -> initAlwaysOnDisplay(obj));
        }
    }

    /**
     * Schema changes from version 6 to version 7:
     * - Add field 'userId'
     */
    private void migrateUserId(RealmSchema schema, DynamicRealm realm) {
        final RealmObjectSchema settingsSchema = schema.get("Settings");
        if (settingsSchema == null) {
            return;
        }

        if (!settingsSchema.hasField("userId")) {
            settingsSchema.addField("userId", String.class);
        }

        // initialize default value
        DynamicRealmObject settings = realm.where("Settings").findFirst();
        // Only the first Settings object returned gets a random UUID string, written even when
        // userId already held a value; any other Settings rows are not given one here.
        if (settings != null) {
            settings.setString("userId", UUID.randomUUID().toString());
        }
    }

    /**
     * Schema changes from version 6 to version 7:
     * - Add field 'lastModifiedDate'
     */
    private void migrateLastModifiedDate(RealmSchema schema, DynamicRealm realm) {
        // Adds a Date field to each of the four classes that exist. No values are written, so
        // existing rows have no modification date after this step.
        final RealmObjectSchema settingsSchema = schema.get("Settings");
        if (settingsSchema != null) {
            if (!settingsSchema.hasField("lastModifiedDate")) {
                settingsSchema.addField("lastModifiedDate", Date.class);
            }
        }

        final RealmObjectSchema activitySchema = schema.get("Activity");
        if (activitySchema != null) {
            if (!activitySchema.hasField("lastModifiedDate")) {
                activitySchema.addField("lastModifiedDate", Date.class);
            }
        }

        final RealmObjectSchema categorySchema = schema.get("Category");
        if (categorySchema != null) {
            if (!categorySchema.hasField("lastModifiedDate")) {
                categorySchema.addField("lastModifiedDate", Date.class);
            }
        }
        final RealmObjectSchema purchaseSchema = schema.get("Purchase");
        if (purchaseSchema != null) {
            if (!purchaseSchema.hasField("lastModifiedDate")) {
                purchaseSchema.addField("lastModifiedDate", Date.class);
            }
        }
    }

    private static void initDirty(DynamicRealmObject obj) {
        obj.setBoolean("dirty", true);
    }

    /**
     * Schema changes from version 6 to version 7:
     * - Add field 'dirty'
     */
    private void migrateDirtyFlags(RealmSchema schema) {
        // Each of the four classes is handled on its own. A missing class is skipped and a missing
        // dirty field is added. Then every object of that class is set dirty, whether or not the
        // field existed before.
        final RealmObjectSchema settingsSchema = schema.get("Settings");
        if (settingsSchema != null) {
            if (!settingsSchema.hasField("dirty")) {
                settingsSchema.addField("dirty", boolean.class);
            }
        }
        if (settingsSchema != null) {
            settingsSchema.transform(obj -> initDirty(obj));
        }

        final RealmObjectSchema activitySchema = schema.get("Activity");
        if (activitySchema != null) {
            if (!activitySchema.hasField("dirty")) {
                activitySchema.addField("dirty", boolean.class);
            }
        }
        if (activitySchema != null) {
            activitySchema.transform(obj -> initDirty(obj));
        }

        final RealmObjectSchema categorySchema = schema.get("Category");
        if (categorySchema != null) {
            if (!categorySchema.hasField("dirty")) {
                categorySchema.addField("dirty", boolean.class);
            }
        }
        if (categorySchema != null) {
            categorySchema.transform(obj -> initDirty(obj));
        }
        final RealmObjectSchema purchaseSchema = schema.get("Purchase");
        if (purchaseSchema != null) {
            if (!purchaseSchema.hasField("dirty")) {
                purchaseSchema.addField("dirty", boolean.class);
            }
        }
        if (purchaseSchema != null) {
            purchaseSchema.transform(obj -> initDirty(obj));
        }
    }

    /**
     * Four identical initializers, one per class, each clearing the deleted flag;
     * migrateDeletedFlags pairs each class schema with its own initializer.
     */
    private static void initSettingsDeleted(DynamicRealmObject obj) { obj.setBoolean("deleted", false); }

    private static void initActivityDeleted(DynamicRealmObject obj) { obj.setBoolean("deleted", false); }

    private static void initCategoryDeleted(DynamicRealmObject obj) { obj.setBoolean("deleted", false); }

    private static void initPurchaseDeleted(DynamicRealmObject obj) { obj.setBoolean("deleted", false); }

    /**
     * Schema changes from version 6 to version 7:
     * - Add field 'deleted'
     */
    private void migrateDeletedFlags(RealmSchema schema) {
        // Follows the same per-class pattern as migrateDirtyFlags, so every existing Settings,
        // Activity, Category and Purchase row ends with deleted set to false.
        final RealmObjectSchema settingsSchema = schema.get("Settings");
        if (settingsSchema != null) {
            if (!settingsSchema.hasField("deleted")) {
                settingsSchema.addField("deleted", boolean.class);
            }
        }
        if (settingsSchema != null) {
            settingsSchema.transform(obj -> initSettingsDeleted(obj));
        }

        final RealmObjectSchema activitySchema = schema.get("Activity");
        if (activitySchema != null) {
            if (!activitySchema.hasField("deleted")) {
                activitySchema.addField("deleted", boolean.class);
            }
        }
        if (activitySchema != null) {
            activitySchema.transform(obj -> initActivityDeleted(obj));
        }

        final RealmObjectSchema categorySchema = schema.get("Category");
        if (categorySchema != null) {
            if (!categorySchema.hasField("deleted")) {
                categorySchema.addField("deleted", boolean.class);
            }
        }
        if (categorySchema != null) {
            categorySchema.transform(obj -> initCategoryDeleted(obj));
        }

        final RealmObjectSchema purchaseSchema = schema.get("Purchase");
        if (purchaseSchema != null) {
            if (!purchaseSchema.hasField("deleted")) {
                purchaseSchema.addField("deleted", boolean.class);
            }
        }
        if (purchaseSchema != null) {
            purchaseSchema.transform(obj -> initPurchaseDeleted(obj));
        }
    }

    private static void initSettingsInboundFullSyncRequired(DynamicRealmObject obj) { obj.setBoolean("inboundFullSyncRequired", true); }

    /**
     * Schema changes from version 6 to version 7:
     * - Add field 'inboundFullSyncRequired'
     */
    private void migrateSettingsInboundFullSync(RealmSchema schema) {
        // Every Settings object ends with inboundFullSyncRequired true, including objects where
        // the field already existed.
        final RealmObjectSchema settingsSchema = schema.get("Settings");
        if (settingsSchema != null) {
            if (!settingsSchema.hasField("inboundFullSyncRequired")) {
                settingsSchema.addField("inboundFullSyncRequired", boolean.class);
            }
        }
        if (settingsSchema != null) {
            settingsSchema.transform(obj -> initSettingsInboundFullSyncRequired(obj));
        }
    }

    private static void initColor(DynamicRealmObject obj) {
        // Applied by migrateCategoryColor to every Category, so after the step all categories
        // share this one color string, replacing any color already stored.
        obj.setString("color", "#00BCD4");
    }

    /**
     * Schema changes from version 6 to version 7:
     * - Add field 'color'
     */
    private void migrateCategoryColor(RealmSchema schema) {
        final RealmObjectSchema categorySchema = schema.get("Category");
        if (categorySchema == null) {
            return;
        }

        if (!categorySchema.hasField("color")) {
            categorySchema.addField("color", String.class);
        }
        categorySchema.transform(obj -> initColor(obj));
    }

    /**
     * Schema changes from version 6 to version 7:
     * - Add field 'trialStartDate'
     */
    private void migrateTrialStartDate(RealmSchema schema) {
        // Only adds the field. No value is written, so existing Settings rows have no trial start
        // date after this step.
        final RealmObjectSchema settingsSchema = schema.get("Settings");
        if (settingsSchema != null) {
            if (!settingsSchema.hasField("trialStartDate")) {
                settingsSchema.addField("trialStartDate", Date.class);
            }
        }
    }

    /**
     * Reads each Category's primary key. The default-work row gets a fixed calendar date, built
     * with a Calendar month constant because GregorianCalendar months are zero-based. Every other
     * category gets the moment its transform runs.
     */
    private static void initCreatedDate(DynamicRealmObject obj) {
        if ("default-work".equals(obj.getString("id"))) {
            obj.setDate("createdDate", new GregorianCalendar(2000, Calendar.FEBRUARY, 1).getTime());
        } else {
            obj.setDate("createdDate", new Date());
        }
    }

    /**
     * Schema changes from version 6 to version 7:
     * - Add field 'createdDate'
     */
    private void migrateCategoryCreatedDate(RealmSchema schema) {
        final RealmObjectSchema categorySchema = schema.get("Category");
        if (categorySchema == null) {
            return;
        }
        if (!categorySchema.hasField("createdDate")) {
            categorySchema.addField("createdDate", Date.class);
        }
        categorySchema.transform(obj -> initCreatedDate(obj));
    }

    private static void initDailyReminderEnabled(DynamicRealmObject obj) {
        obj.setBoolean("dailyReminderEnabled", false);
    }
    private static void initDailyReminderTime(DynamicRealmObject obj) {
        obj.setDate("dailyReminderTime", TimeUtils.defaultDailyReminderTime().getTime());
    }
    private static void initDailyReminderDaysOfWeek(DynamicRealmObject obj) {
        obj.setString("dailyReminderDaysOfWeek", "1,2,3,4,5");
    }

    /**
     * Adds the three reminder fields if they are absent. Three separate transforms then overwrite
     * every Settings object: reminders disabled, a time from TimeUtils.defaultDailyReminderTime()
     * turned into a Date through getTime(), and a fixed comma-separated list of days.
     */
    private void migrateSettingsDailyReminder(RealmSchema schema) {
        final RealmObjectSchema settingsSchema = schema.get("Settings");
        if (settingsSchema == null) {
            return;
        }
        if (!settingsSchema.hasField("dailyReminderTime")) {
            settingsSchema.addField("dailyReminderTime", Date.class);
        }
        if (!settingsSchema.hasField("dailyReminderEnabled")) {
            settingsSchema.addField("dailyReminderEnabled", boolean.class);
        }
        if (!settingsSchema.hasField("dailyReminderDaysOfWeek")) {
            settingsSchema.addField("dailyReminderDaysOfWeek", String.class);
        }
        settingsSchema.transform(obj -> initDailyReminderEnabled(obj));
        settingsSchema.transform(obj -> initDailyReminderTime(obj));
        settingsSchema.transform(obj -> initDailyReminderDaysOfWeek(obj));
    }

    /**
     * Runs the transform only when Settings exists, setting autoBackupEnabled to true on every
     * Settings object even if the field was already there.
     */
    private void migrateSettingsAutoBackup(RealmSchema schema) {
        final RealmObjectSchema settingsSchema = schema.get("Settings");
        if (settingsSchema != null) {
            if (!settingsSchema.hasField("autoBackupEnabled")) {
                settingsSchema.addField("autoBackupEnabled", boolean.class);
            }
            settingsSchema.transform(obj -> initAutoBackupEnabled(obj));
        }
    }

    /**
     * Schema changes from version 6 to version 7:
     * - Add field 'autoBackupEnabled' and set it to true.
     */
    private static void initAutoBackupEnabled(DynamicRealmObject obj) {
        obj.setBoolean("autoBackupEnabled", true);
    }

    /**
     * Adds autoAcceptTimerEnabled when it is missing and then sets it to false on every Settings
     * object.
     */
    private void migrateSettingsAutoAcceptTimer(RealmSchema schema) {
        final RealmObjectSchema settingsSchema = schema.get("Settings");
        if (settingsSchema != null && !settingsSchema.hasField("autoAcceptTimerEnabled")) {
            settingsSchema.addField("autoAcceptTimerEnabled", boolean.class);
        }
        settingsSchema.transform(obj -> initAutoAcceptTimerEnabled(obj));
    }

    /**
     * Schema changes from version 6 to version 7:
     * - Set autoAcceptTimerEnabled = false.
     */
    private static void initAutoAcceptTimerEnabled(DynamicRealmObject obj) {
        obj.setBoolean("autoAcceptTimerEnabled", false);
    }

    private void migrateActivityLastTimerStart(RealmSchema schema) {
        final RealmObjectSchema activitySchema = schema.get("Activity");
        if (activitySchema == null) {
            return;
        }
        if (!activitySchema.hasField("lastTimerStartDate")) {
            activitySchema.addField("lastTimerStartDate", Date.class);
        }
        activitySchema.transform(obj -> initLastTimerStartDate(obj));
    }

    /**
     * Copies each Activity's actualStart into lastTimerStartDate, so the two dates match on every
     * existing Activity after this step.
     */
    private static void initLastTimerStartDate(DynamicRealmObject obj) {
        obj.setDate("lastTimerStartDate", obj.getDate("actualStart"));
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        final RealmSchema schema = realm.getSchema();
        // Every step needs the schema, so a null schema stops migration before any change is made.
        if (schema == null) {
            throw new RuntimeException("Schema cannot be null");
        }
        // The step from version 0 to 1 changes no schema; it only advances the counter so that the
        // following blocks run.
        if (oldVersion == 0L) {
            Log.i("--------Migration------", "0 to 1");
            ++oldVersion;
        }
        // These are separate ifs, not else-ifs. Each block increments oldVersion, which lets the
        // next block match, so every step from the stored version up to 8 runs in order within one
        // call.
        if (oldVersion == 1L) {
            Log.i("--------Migration------", "1 to 2");
            migrateToVibrationMode(schema);
            ++oldVersion;
        }
        if (oldVersion == 2L) {
            Log.i("--------Migration------", "2 to 3");
            migrateDarkTheme(schema);
            ++oldVersion;
        }
        if (oldVersion == 3L) {
            Log.i("--------Migration------", "3 to 4");
            // createCategorySchema must run before migrateCurrentCategory, which throws if the
            // Category class is missing.
            createCategorySchema(schema, realm);
            migrateCurrentCategory(schema, realm);
            ++oldVersion;
        }
        if (oldVersion == 4L) {
            Log.i("--------Migration------", "4 to 5");
            migrateLongBreakSettings(schema, realm);
            ++oldVersion;
        }
        if (oldVersion == 5L) {
            Log.i("--------Migration------", "5 to 6");
            migrateAlwaysOnDisplay(schema);
            ++oldVersion;
        }
        if (oldVersion == 6L) {
            Log.i("--------Migration------", "6 to 7");
            // Each helper here looks up its own class and adds only the fields it finds missing.
            migrateUserId(schema, realm);
            migrateLastModifiedDate(schema, realm);
            migrateDirtyFlags(schema);
            migrateDeletedFlags(schema);
            migrateSettingsInboundFullSync(schema);
            migrateSettingsAutoBackup(schema);
            migrateSettingsDailyReminder(schema);
            migrateCategoryColor(schema);
            migrateTrialStartDate(schema);
            migrateCategoryCreatedDate(schema);
            migrateSettingsAutoAcceptTimer(schema);
            migrateActivityLastTimerStart(schema);

            // Links any Activity whose category is still null to the default-work category,
            // creating that category if no row with its id exists.
            RealmObjectSchema activitySchema = schema.get("Activity");
            if (activitySchema != null) {
                assignDefaultCategory(activitySchema, realm);
            }
            ++oldVersion;
        }
        if (oldVersion == 7L) {
            Log.i("--------Migration------", "7 to 8");
            migrateActivityRating(schema);
            ++oldVersion;
        }

        // For a start version of 7 or lower, oldVersion ends at 8. If the caller asks for more,
        // for example newVersion 9, this throws "Migration missing from v8 to v9".
        if (oldVersion < newVersion) {
            throw new IllegalStateException(String.format("Migration missing from v%d to v%d", oldVersion, newVersion));
        }
    }
}
