/*
 * Makes sure the default "Work" root category and the Settings row exist, and points Settings at
 * the default category when no current category is set. The work runs in one transaction and
 * changes only what is missing, so repeated calls leave existing data alone.
 */
package org.fentazo.workresttimer.objects.category;

import android.util.Log;

import io.realm.Realm;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.UUID;

import org.fentazo.workresttimer.settings.Settings;

public class DefaultCategoryService {

    /**
     * Fixed id, so the existence check finds the default category on every run instead of creating
     * a duplicate.
     */
    public static final String DEFAULT_WORK_CATEGORY_ID = "default-work";
    public static final String DEFAULT_CATEGORY_COLOR = "#00BCD4";

    public static void initDefaultWorkCategory() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                Category defaultWorkCategory = r.where(Category.class).equalTo("id", DEFAULT_WORK_CATEGORY_ID).findFirst();

                // The same fixed timestamp is used for the default category's created and modified
                // dates and for the settings stamp, instead of the current time.
                Date defaultDate = new GregorianCalendar(2000, Calendar.FEBRUARY, 1).getTime();
                if (defaultWorkCategory == null) {
                    defaultWorkCategory = r.createObject(Category.class, DEFAULT_WORK_CATEGORY_ID);
                    defaultWorkCategory.setCreatedDate(defaultDate);
                    defaultWorkCategory.setName("Work");
                    defaultWorkCategory.setRootCategory(true);
                    // 25 * 60 = 1500 for work and 5 * 60 = 300 for the break.
                    defaultWorkCategory.setCategoryWorkDuration(25 * 60);
                    defaultWorkCategory.setCategoryBreakDuration(5 * 60);
                    defaultWorkCategory.setLastModifiedDate(defaultDate);
                    defaultWorkCategory.setColor(DEFAULT_CATEGORY_COLOR);
                    defaultWorkCategory.setDirty(true);
                }

                Settings settings = r.where(Settings.class).findFirst();
                // A new database has no settings row yet: the first start creates it with a new
                // user id (a migrated one keeps the id the 6 -> 7 step gave it).
                if (settings == null) {
                    settings = r.createObject(Settings.class);
                    settings.setUserId(UUID.randomUUID().toString());
                }
                if (settings != null) {
                    // An existing current category is kept; only an unset one is pointed at the
                    // default category.
                    if (settings.getCurrentCategory() == null) {
                        settings.setCurrentCategory(defaultWorkCategory);
                        settings.setLastModifiedDate(defaultDate);
                        settings.setDirty(true);
                    }
                } else {
                    Log.e("DefaultCategoryService", "Failed set default work category to settings");
                }
            });
        }
    }

    /**
     * Compares ids only, and Objects.equals copes with a null id, though the category itself must
     * not be null.
     */
    public static boolean isDefaultWorkCategory(final Category category) {
        return Objects.equals(category.getId(), DEFAULT_WORK_CATEGORY_ID);
    }
}
