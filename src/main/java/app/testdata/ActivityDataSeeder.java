/*
 * Fills the default Realm with sample categories and activities spread over several days.
 * seedSampleData creates three categories through CategoryService and then makes many
 * createActivities calls. Each call parses a day string, and for each requested item it runs two
 * transactions. The first, updateSettings, overwrites the work or break duration in the Settings
 * row. The second, createActivity, adds an Activity linked to a category found by name. Categories
 * must exist before activities are created, because a missing category name throws.
 */
package app.testdata;

import android.text.TextUtils;
import android.util.Log;

import io.realm.Realm;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.fentazo.workresttimer.objects.activity.Activity;
import org.fentazo.workresttimer.objects.activity.ActivityState;
import org.fentazo.workresttimer.objects.activity.ActivityType;
import org.fentazo.workresttimer.objects.category.Category;
import org.fentazo.workresttimer.objects.category.CategoryService;
import org.fentazo.workresttimer.settings.Settings;

public class ActivityDataSeeder {
    /**
     * Shared by every parseDate call. The pattern puts the day first, then the month, then a
     * four-digit year, and uses the device's default locale.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    /**
     * Opens the default Realm for the whole call and closes it through try-with-resources. Each of
     * the amount iterations re-parses the same string, so every Activity it creates shares one
     * start. Each iteration then runs two separate transactions, Settings first and Activity
     * second. With amount 0 the Realm is opened and closed without any write.
     */
    private static void createActivities(String startDateS, ActivityType activityType, ActivityState activityState, int duration, int amount, String categoryName) {
        try (Realm realm = Realm.getDefaultInstance()) {
            for (int index = 0; index < amount; index++) {
                Date startDate = parseDate(startDateS);
                // A string that fails to parse arrives here as null from parseDate and stops
                // seeding with an exception.
                if (startDate == null)
                    throw new IllegalArgumentException("Start date cannot be null");
                // Settings is queried outside the transactions on every iteration and then
                // modified inside the first one.
                Settings settings = realm.where(Settings.class).findFirst();
                realm.executeTransaction(r -> updateSettings(activityType, settings, duration, r));
                realm.executeTransaction(r -> createActivity(startDate, duration, activityState, categoryName, activityType, r));
            }
        }
    }

    /**
     * Adds three of the four category names used below. Work is not created here, so
     * createActivity relies on a non-deleted category named Work already being present.
     */
    private static void createCategories() {
        CategoryService.createCategory("Pet project");
        CategoryService.createCategory("Movies");
        CategoryService.createCategory("Dog walking");
    }

    /**
     * Logs the ParseException and returns null instead of throwing; createActivities turns that
     * null into an IllegalArgumentException.
     */
    private static Date parseDate(String startDateS) {
        try {
            return dateFormat.parse(startDateS);
        } catch (ParseException ex) {
            Log.e("test", ex.toString());
            return null;
        }
    }

    /**
     * Categories come first because each Activity looks up its category by name. Every call passes
     * amount 1, so each line adds exactly one Activity and one Settings update. Durations are
     * plain numbers such as 30 * 60 = 1800, which createActivity multiplies by 1000 before
     * storing.
     */
    public static void seedSampleData() {
        createCategories();

        ActivityType activityWork = ActivityType.WORK;
        ActivityState activityComplete = ActivityState.COMPLETE;
        ActivityType activityBreak = ActivityType.BREAK;
        ActivityState activityStopped = ActivityState.STOPPED;
        String workCategory = "Work";
        String movieCategory = "Movies";
        String projectCategory = "Pet project";
        String dogWalkCategory = "Dog walking";

        createActivities("01/01/2017", activityWork, activityComplete, 30 * 60, 1, workCategory);
        createActivities("01/01/2017", activityWork, activityComplete, 13 * 100, 1, workCategory);
        createActivities("01/01/2017", activityWork, activityComplete, 17 * 100, 1, workCategory);
        createActivities("01/01/2017", activityWork, activityComplete, 18 * 100, 1, workCategory);
        createActivities("01/01/2017", activityWork, activityComplete, 18 * 100, 1, workCategory);

        createActivities("01/01/2017", activityWork, activityStopped, 15 * 60, 1, dogWalkCategory);
        createActivities("01/01/2017", activityWork, activityStopped, 2 * 100, 1, movieCategory);
        createActivities("01/01/2017", activityWork, activityStopped, 3 * 100, 1, movieCategory);
        createActivities("01/01/2017", activityWork, activityStopped, 60 * 60, 1, projectCategory);

        createActivities("01/01/2017", activityBreak, activityComplete, 5 * 60, 1, projectCategory);
        createActivities("01/01/2017", activityBreak, activityStopped, 2 * 100, 1, projectCategory);

        createActivities("03/01/2017", activityWork, activityComplete, 27 * 60 + 30, 1, workCategory);
        createActivities("03/01/2017", activityWork, activityStopped, 15 * 60 + 25, 1, workCategory);
        createActivities("03/01/2017", activityBreak, activityComplete, 2 * 60 + 5, 1, dogWalkCategory);
        createActivities("03/01/2017", activityBreak, activityStopped, 4 * 60 + 10, 1, dogWalkCategory);

        createActivities("06/01/2017", activityWork, activityComplete, 57 * 60 + 30, 1, workCategory);
        createActivities("06/01/2017", activityWork, activityComplete, 75 * 60, 1, workCategory);
        createActivities("06/01/2017", activityWork, activityComplete, 5 * 60, 1, workCategory);
        createActivities("06/01/2017", activityWork, activityComplete, 41 * 60 + 40, 1, projectCategory);
        createActivities("06/01/2017", activityWork, activityComplete, 13 * 60 + 20, 1, projectCategory);
        createActivities("06/01/2017", activityWork, activityComplete, 16 * 60 + 40, 1, projectCategory);
        createActivities("06/01/2017", activityWork, activityComplete, 27 * 60 + 58, 1, projectCategory);

        createActivities("06/01/2017", activityWork, ActivityState.STOPPED, 21 * 60 + 50, 1, workCategory);

        createActivities("06/01/2017", activityBreak, ActivityState.COMPLETE, 5 * 60 + 33, 1, workCategory);
        createActivities("06/01/2017", activityBreak, ActivityState.STOPPED, 5 * 60 + 56, 1, workCategory);
        createActivities("06/01/2017", activityBreak, ActivityState.BREAK_DENY, 59 * 60 + 23, 1, workCategory);

        createActivities("12/01/2017", activityWork, ActivityState.COMPLETE, 77 * 60 + 30, 1, workCategory);
        createActivities("12/01/2017", activityWork, ActivityState.COMPLETE, 77 * 60 + 30, 1, projectCategory);
        createActivities("12/01/2017", activityWork, ActivityState.COMPLETE, 22 * 60 + 30, 1, projectCategory);
        createActivities("12/01/2017", activityWork, ActivityState.COMPLETE, 77 * 60 + 30, 1, workCategory);

        createActivities("12/01/2017", activityWork, ActivityState.COMPLETE, 33 * 60 + 20, 1, movieCategory);
        createActivities("12/01/2017", activityWork, ActivityState.COMPLETE, 77 * 60 + 30, 1, movieCategory);
        createActivities("12/01/2017", activityWork, ActivityState.COMPLETE, 77 * 60 + 30, 1, movieCategory);

        createActivities("12/01/2017", activityBreak, ActivityState.COMPLETE, 5 * 60 + 25, 1, workCategory);
        createActivities("12/01/2017", activityBreak, ActivityState.STOPPED, 3 * 60 + 40, 1, workCategory);

        createActivities("13/01/2017", activityWork, ActivityState.COMPLETE, 54 * 60 + 10, 1, workCategory);
        createActivities("13/01/2017", activityWork, ActivityState.COMPLETE, 54 * 60 + 10, 1, workCategory);
        createActivities("13/01/2017", activityWork, ActivityState.COMPLETE, 66 * 60 + 40, 1, workCategory);
        createActivities("13/01/2017", activityWork, ActivityState.COMPLETE, 100 * 60, 1, workCategory);
        createActivities("13/01/2017", activityWork, ActivityState.COMPLETE, 23 * 60 + 20, 1, workCategory);

        createActivities("13/01/2017", activityWork, ActivityState.COMPLETE, 54 * 60 + 10, 1, workCategory);
        createActivities("13/01/2017", activityWork, ActivityState.COMPLETE, 54 * 60 + 10, 1, movieCategory);
        createActivities("13/01/2017", activityWork, ActivityState.COMPLETE, 54 * 60 + 10, 1, movieCategory);

        createActivities("13/01/2017", activityWork, ActivityState.STOPPED, 75 * 60, 1, workCategory);

        createActivities("13/01/2017", activityBreak, ActivityState.COMPLETE, 6 * 60 + 40, 1, workCategory);

        createActivities("08/03/2017", activityWork, ActivityState.COMPLETE, 39 * 60 + 10, 1, workCategory);
        createActivities("08/03/2017", activityBreak, ActivityState.COMPLETE, 5 * 60, 1, workCategory);

        createActivities("09/03/2017", activityWork, ActivityState.COMPLETE, 96 * 60 + 40, 1, projectCategory);
        createActivities("09/03/2017", activityWork, ActivityState.STOPPED, 56 * 60 + 40, 1, projectCategory);

        // May
        createActivities("03/05/2017", activityWork, ActivityState.COMPLETE, 29 * 60 + 10, 1, movieCategory);
        createActivities("03/05/2017", activityWork, ActivityState.COMPLETE, 29 * 60 + 10, 1, movieCategory);
        createActivities("03/05/2017", activityWork, ActivityState.COMPLETE, 93 * 60 + 20, 1, movieCategory);

        createActivities("03/05/2017", activityWork, ActivityState.COMPLETE, 50 * 60, 1, projectCategory);
        createActivities("03/05/2017", activityWork, ActivityState.COMPLETE, 33 * 60 + 20, 1, projectCategory);
        createActivities("03/05/2017", activityWork, ActivityState.COMPLETE, 29 * 60 + 10, 1, projectCategory);
        createActivities("03/05/2017", activityWork, ActivityState.COMPLETE, 29 * 60 + 10, 1, projectCategory);

        createActivities("03/05/2017", activityWork, ActivityState.COMPLETE, 73 * 60 + 20, 1, workCategory);
        createActivities("03/05/2017", activityWork, ActivityState.COMPLETE, 29 * 60 + 10, 1, workCategory);
        // This is the last WORK call. Because updateSettings overwrites the value on each call,
        // the Settings work duration ends at 15 * 60 + 25 = 925.
        createActivities("03/05/2017", activityWork, ActivityState.STOPPED, 15 * 60 + 25, 1, workCategory);

        createActivities("03/05/2017", activityBreak, ActivityState.COMPLETE, 2 * 60 + 35, 1, workCategory);
        // Likewise, this last BREAK call leaves the Settings break duration at 4 * 60 + 10 = 250.
        createActivities("03/05/2017", activityBreak, ActivityState.STOPPED, 4 * 60 + 10, 1, workCategory);
    }

    /**
     * Writes the duration into the work field for WORK or the break field for BREAK, leaving the
     * other field untouched. Any other ActivityType changes neither field, but lastModifiedDate is
     * still set to now and dirty to true.
     */
    private static void updateSettings(ActivityType activityType, Settings settings, int
            duration, Realm realm) {
        if (activityType.equals(ActivityType.WORK)) {
            settings.setWorkDuration(duration);
        } else if (activityType.equals(ActivityType.BREAK)) {
            settings.setBreakDuration(duration);
        }

        settings.setLastModifiedDate(new Date());
        settings.setDirty(true);
    }

    /**
     * Runs inside the caller's transaction and creates an Activity keyed by a random UUID. The
     * start and last-timer-start get the same parsed date. Duration and completion duration both
     * store duration * 1000, so 1800 becomes 1800000.
     */
    private static void createActivity(Date startDate, int duration, ActivityState
            activityState, String categoryName, ActivityType type, Realm realm) {
        Activity activity = realm.createObject(Activity.class, UUID.randomUUID().toString());
        activity.setActualStart(startDate);
        activity.setLastTimerStartDate(startDate);
        activity.setDuration(duration * 1000);
        activity.setCompletionDuration(duration * 1000);
        activity.setState(activityState.toString());

        // A null or empty name falls back to Work.
        categoryName = !TextUtils.isEmpty(categoryName) ? categoryName : "Work";

        // The group holds only the name condition, so the query is deleted == false and name ==
        // categoryName. findFirst takes the first match if several categories share a name.
        Category category = realm.where(Category.class)
                .equalTo("deleted", false)
                .beginGroup()
                .equalTo("name", categoryName)
                .endGroup()
                .findFirst();

        if (category != null) {
            activity.setCategory(category);
        } else {
            // This is thrown inside executeTransaction, which cancels that transaction, so the
            // partly built Activity is not committed.
            throw new RuntimeException("Category not found: " + categoryName);
        }

        // State and type are stored as the enums' toString() strings rather than as enum values.
        activity.setType(type.toString());

        activity.setLastModifiedDate(new Date());
        activity.setDirty(true);
    }
}
