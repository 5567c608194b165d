/*
 * Builds a Realm file at schema version 4 and edits it on disk so that Settings looks as it did
 * before the version-7 field existed. It then reopens the same file at version 8 with
 * AppRealmMigration and checks the values the migration steps write into Settings, Activity and
 * Category. The file is read and rewritten as a Java-serialized map of tables, so the edit happens
 * between closing the version-4 instance and opening with the new configuration.
 */
package app.db.migration

import io.realm.Realm
import io.realm.RealmConfiguration
import org.fentazo.workresttimer.objects.activity.Activity
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Date
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class AppRealmMigrationTest {

    @Test
    fun aVersion4FileOpensMigratedToVersion8() {
        // the file as version 4 left it (its fields are those of today's models, which the
        // migration steps check for before adding, but for Settings.autoBackupEnabled of version 7)
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().name("old.realm").schemaVersion(4).build())
        // The instance is opened only to learn the file's path and is closed at once, so the file
        // can be rewritten before the next configuration opens it.
        val file = File(Realm.getDefaultInstance().use { it.path })
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction {
                val work = r.createObject(Category::class.java, "default-work").apply { name = "Work"; color = "#123456" }
                r.createObject(Settings::class.java).apply {
                    currentCategory = work; longBreakDuration = 600; isAutoBackupEnabled = false; isDirty = false
                }
                r.createObject(Activity::class.java, "a1").apply {
                    category = work; actualStart = Date(1000); isRatingAllowed = true; isManuallyModified = true
                }
                r.createObject(Activity::class.java, "a2")
            }
        }
        // The file holds a serialized map from "tables" to each table name, whose entry has a
        // "fields" list and a "rows" list of per-row maps. The cast is unchecked, so a different
        // layout only fails when a member is used.
        @Suppress("UNCHECKED_CAST")
        val root = ObjectInputStream(file.inputStream()).use { it.readObject() } as Map<String, Map<String, Map<String, Any>>>
        // The field is removed from both the field list and every row. If it stayed, the version-7
        // step would find it present and skip it, and the assertion on isAutoBackupEnabled would
        // not exercise that step.
        val settingsTable = root["tables"]!!["Settings"]!!
        (settingsTable["fields"] as MutableList<*>).remove("autoBackupEnabled")
        (settingsTable["rows"] as List<*>).forEach { (it as MutableMap<*, *>).remove("autoBackupEnabled") }
        // Writes the edited map back over the same file, so the next open sees version-4 data
        // without that field.
        ObjectOutputStream(file.outputStream()).use { it.writeObject(root) }

        // Same file name, higher schemaVersion and a migration: opening the default instance now
        // runs AppRealmMigration from version 4 to 8.
        Realm.setDefaultConfiguration(
            RealmConfiguration.Builder().name("old.realm").schemaVersion(8).migration(AppRealmMigration()).build()
        )
        Realm.getDefaultInstance().use { r ->
            val settings = r.where(Settings::class.java).findFirst()!!
            // The Settings row was created with no userId set, so a non-empty value here must come
            // from the migration.
            assertTrue(settings.userId.isNotEmpty())
            // The stored 600 is not kept: the migrated row holds 1200.
            assertEquals(1200, settings.longBreakDuration)
            // The field added back by the migration comes out true, and the row is marked dirty
            // although isDirty was stored false.
            assertTrue(settings.isAutoBackupEnabled && settings.isDirty)
            assertEquals("1,2,3,4,5", settings.dailyReminderDaysOfWeek)

            val a1 = r.where(Activity::class.java).equalTo("id", "a1").findFirst()!!
            // Both flags were stored true for a1 and both come out false.
            assertFalse(a1.isRatingAllowed || a1.isManuallyModified)
            // a1 had only actualStart set (Date(1000)), and the migration copies that instant into
            // lastTimerStartDate.
            assertEquals(Date(1000), a1.lastTimerStartDate)
            // a2 was created with no category and ends up under default-work.
            assertEquals("default-work", r.where(Activity::class.java).equalTo("id", "a2").findFirst()!!.category.id)

            val work = r.where(Category::class.java).equalTo("id", "default-work").findFirst()!!
            // The colour stored at version 4 is replaced, and createdDate is set to a fixed
            // calendar value.
            assertEquals("#00BCD4", work.color)
            assertEquals(GregorianCalendar(2000, 1, 1).time, work.createdDate)
        }
    }
}
