/*
 * Manages the lifecycle of the current timer activity stored in Realm: starting it, pausing,
 * resuming, shifting it by a minute, stopping, completing and flagging its end. The current
 * activity is reached through CurrentActivity link rows; startCurrent adds one, while stopCurrent
 * and completeCurrent delete all of them. Each change stamps a last-modified date, sets the dirty
 * flag and, in most paths, copies the category from Settings. Every method opens and closes its
 * own default Realm instance, so callers need not hold one.
 */
package org.fentazo.workresttimer.objects.activity;

import android.util.Log;

import app.logging.Logger;

import io.realm.RealmResults;
import io.realm.Realm;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import org.fentazo.workresttimer.objects.category.Category;
import org.fentazo.workresttimer.settings.Settings;

public class CurrentActivityService {
	/**
	 * Milliseconds added to the current time in synchronize, so an activity switches to its end
	 * alarm up to two seconds before its planned end.
	 */
	private static final int CORRECTION_DELAY = 2000;

	public static void completeCurrent() {
		completeCurrent(true);
	}

	/**
	 * Records a refused break as a BREAK activity in state BREAK_DENY, lasting the configured
	 * break length. The break length is in seconds and is converted to milliseconds, so 300
	 * becomes 300000. No CurrentActivity row is created, so the record never becomes the current
	 * activity.
	 */
	public static void denyBreak() {
		// Creates a new denied break activity
		try (Realm realm = Realm.getDefaultInstance()) {
			final Settings settings = realm.where(Settings.class).findFirst();
			final int duration = settings.getBreakDuration();
			final Category category = settings.getCategory();
			final Date currentDate = new Date();
			final Date plannedEndDate = new Date(System.currentTimeMillis() + duration * 1000L);

			realm.executeTransaction(transactionRealm -> {
				final Activity activity = transactionRealm.createObject(Activity.class,
						UUID.randomUUID().toString());
				activity.setDuration(duration * 1000);
				activity.setActualStart(currentDate);
				activity.setLastTimerStartDate(currentDate);
				activity.setPlannedEnd(plannedEndDate);
				activity.setState(ActivityState.BREAK_DENY.toString());
				activity.setCategory(category);
				activity.setType(ActivityType.BREAK.toString());
				activity.setLastModifiedDate(new Date());
				activity.setDirty(true);
			});
		}
	}

	/**
	 * Returns the activity linked from the first CurrentActivity row, or null when there are none.
	 * When more than one row exists, it logs an error but still uses the first row.
	 */
	public static Activity getCurrent(Realm realm) {
		final RealmResults<CurrentActivity> result = realm.where(CurrentActivity.class)
				.findAll();

		Activity activity = null;

		if (result.size() > 0) {
			Logger.debug("CurrentActivity", "SIZE > 0");
			activity = result
				.get(0)
				.getActivity();
		}

		if (result.size() > 1) {
			Log.e("CurrentActivity", "SIZE > 1 !!!");
		}

		return activity;
	}

	/**
	 * Needs a current activity to exist; with none, getCurrent returns null and calling getType on
	 * it throws.
	 */
	public static ActivityType getCurrentActivityType() {
		try (Realm realm = Realm.getDefaultInstance()) {
			return ActivityType.valueOf(getCurrent(realm)
				.getType());
		}
	}

	/**
	 * Must run inside an open transaction, because it writes to Settings. It does nothing if no
	 * Settings row exists.
	 */
	private static void increaseCurrentIntervalInTransaction(Realm realm) {
		// Change current interval in settings + 1.
		// If it's last -> 0
		final Settings settings = realm.where(Settings.class).findFirst();

		if (settings == null) {
			return;
		}

		final int currentInterval = settings.getCurrentInterval();

		// If it's last general -> 0
		if (currentInterval >= settings.getIntervalCount()) {
			settings.setCurrentInterval(0);
		} else {
			settings.setCurrentInterval(currentInterval + 1);
		}
	}

	public static void pauseCurrent(final int remainedTime) {
		// Update current activity to PAUSE activity
		try (Realm realm = Realm.getDefaultInstance()) {
			// Opens the transaction before the lookup so that the managed activity returned by
			// getCurrent can be changed directly.
			realm.beginTransaction();

			final Activity currentActivity = getCurrent(realm);

			if (currentActivity != null && currentActivity.isValid()) {
				currentActivity.setState(ActivityState.PAUSE.toString());
				// The delay holds the milliseconds still left when the pause happens; resume
				// methods receive that figure back as remainedTime.
				currentActivity.setDelay(remainedTime);
				currentActivity.setLastModifiedDate(new Date());
				currentActivity.setDirty(true);

				final Settings settings = realm.where(Settings.class).findFirst();
				if (settings != null) {
					currentActivity.setCategory(settings.getCategory());
				}
			}

			realm.commitTransaction();
		}
	}

	public static void resumeCurrent(final int remainedTime) {
		// Update current activity to PROCESSING activity
		try (Realm realm = Realm.getDefaultInstance()) {
			// The new planned end is the current time plus the time left, so remainedTime 90000
			// puts the end 90 seconds from now.
			final Date plannedEndDate = new Date(System.currentTimeMillis() + remainedTime);

			realm.beginTransaction();

			final Activity currentActivity = getCurrent(realm);

			if (currentActivity != null && currentActivity.isValid()) {
				currentActivity.setLastTimerStartDate(new Date());
				currentActivity.setPlannedEnd(plannedEndDate);
				currentActivity.setState(ActivityState.PROCESSING.toString());
				currentActivity.setDelay(remainedTime);
				currentActivity.setLastModifiedDate(new Date());
				currentActivity.setDirty(true);

				final Settings settings = realm.where(Settings.class).findFirst();
				if (settings != null) {
					currentActivity.setCategory(settings.getCategory());
				}
			}

			realm.commitTransaction();
		}
	}

	public static void resumeCurrentMinusMinute(final int remainedTime) {
		// Update current activity to PROCESSING activity
		try (Realm realm = Realm.getDefaultInstance()) {
			final Date plannedEndDate = new Date(System.currentTimeMillis() + remainedTime);

			realm.beginTransaction();

			final Activity currentActivity = getCurrent(realm);

			if (currentActivity != null && currentActivity.isValid()) {
				currentActivity.setLastTimerStartDate(new Date());
				currentActivity.setPlannedEnd(plannedEndDate);
				currentActivity.setState(ActivityState.PROCESSING.toString());
				currentActivity.setDelay(remainedTime);
				// Shortens the stored total length by one minute; the caller supplies the
				// already-adjusted remaining time, which is used for the planned end.
				currentActivity.setDuration(currentActivity.getDuration() - 60000);
				currentActivity.setLastModifiedDate(new Date());
				currentActivity.setDirty(true);

				final Settings settings = realm.where(Settings.class).findFirst();
				if (settings != null) {
					currentActivity.setCategory(settings.getCategory());
				}
			}

			realm.commitTransaction();
		}
	}

	public static void resumeCurrentPlusMinute(final int remainedTime) {
		// Update current activity to PROCESSING activity
		try (Realm realm = Realm.getDefaultInstance()) {
			final Date plannedEndDate = new Date(System.currentTimeMillis() + remainedTime);

			realm.beginTransaction();

			final Activity currentActivity = getCurrent(realm);

			if (currentActivity != null && currentActivity.isValid()) {
				currentActivity.setLastTimerStartDate(new Date());
				currentActivity.setPlannedEnd(plannedEndDate);
				currentActivity.setState(ActivityState.PROCESSING.toString());
				currentActivity.setDelay(remainedTime);
				// Lengthens the stored total length by one minute, so a 1500000 ms activity
				// becomes 1560000 ms.
				currentActivity.setDuration(currentActivity.getDuration() + 60000);
				currentActivity.setLastModifiedDate(new Date());
				currentActivity.setDirty(true);

				final Settings settings = realm.where(Settings.class).findFirst();
				if (settings != null) {
					currentActivity.setCategory(settings.getCategory());
				}
			}

			realm.commitTransaction();
		}
	}

	/**
	 * Creates a PROCESSING activity with a random UUID key and links it as current in one
	 * transaction. Existing CurrentActivity rows are not removed here; synchronize marks the
	 * activities of any rows after the first as STOPPED.
	 */
	public static void startCurrent(int totalMilliseconds,
								   ActivityType type) {
		// Creates a new activity and marks it as the current one
		try (Realm realm = Realm.getDefaultInstance()) {
			final Date currentDate = new Date();
			final Date plannedEndDate = new Date(System.currentTimeMillis() + totalMilliseconds);

			Logger.debug("currentDate: ", currentDate.toString());
			Logger.debug("plannedEndDate: ", plannedEndDate.toString());

			realm.executeTransaction(transactionRealm -> {
				final Activity activity = transactionRealm.createObject(Activity.class,
						UUID.randomUUID().toString());
				activity.setDuration(totalMilliseconds);
				activity.setDelay(totalMilliseconds);
				activity.setActualStart(currentDate);
				activity.setLastTimerStartDate(currentDate);
				activity.setPlannedEnd(plannedEndDate);
				activity.setState(ActivityState.PROCESSING.toString());

				final Settings settings = transactionRealm.where(Settings.class).findFirst();
				if (settings == null) {
					// Throwing inside executeTransaction cancels the transaction, so neither the
					// new activity nor its link row is saved.
					throw new RuntimeException("Settings not found");
				}

				activity.setCategory(settings.getCategory());

				activity.setType(type.toString());
				activity.setLastModifiedDate(new Date());
				activity.setManuallyModified(false);
				activity.setRatingAllowed(true);
				activity.setDirty(true);

				CurrentActivity current = transactionRealm.createObject(CurrentActivity.class);
				current.setActivity(activity);
			});
		}
	}

	public static void stopCurrent(final int remainedTime) {
		// Update current activity to Stopped activity, delete current object
		try (Realm realm = Realm.getDefaultInstance()) {
			realm.beginTransaction();

			final Activity currentActivity = getCurrent(realm);

			if (currentActivity != null && currentActivity.isValid()) {
				currentActivity.setState(ActivityState.STOPPED.toString());

				// Update remained
				currentActivity.setDelay(remainedTime);
				// Update completion duration
				currentActivity.setCompletionDuration(currentActivity.getDuration() - remainedTime);
				currentActivity.setLastModifiedDate(new Date());
				currentActivity.setDirty(true);

				final Settings settings = realm.where(Settings.class).findFirst();
				if (settings != null) {
					currentActivity.setCategory(settings.getCategory());
				}

				// Deletes every link row, not just the first, so no activity is current
				// afterwards. This happens only when a valid current activity was found.
				final RealmResults<CurrentActivity> result = realm.where(
					CurrentActivity.class)
					.findAll();
				result.deleteAllFromRealm();
			}

			realm.commitTransaction();
		}
	}

	/**
	 * Runs no transaction unless the first current activity is PROCESSING and its end has passed.
	 * Only the first row gets this check. Rows after it are marked STOPPED, but when the first
	 * activity is not PROCESSING the method returns before reaching them.
	 */
	public static void synchronize() {
		// If the planned end has passed, switch the current activity to its alarm state
		Logger.debug("Synchronize", "====START SYNC====");

		try (Realm realm = Realm.getDefaultInstance()) {
			final RealmResults<CurrentActivity> result = realm.where(CurrentActivity.class)
				.findAll();

			Logger.debug("Synchronize", "length: " + result.size());

			if (result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					final Activity currentActivity = result
						.get(i)
						.getActivity();

					if (i == 0) {
						if (!Objects.equals(currentActivity.getState(),
								ActivityState.PROCESSING.toString())) {
							return;
						}

						// With a planned end at 10000 ms and a current time of 8500 ms, the
						// corrected time is 10500, which is after the end, so the alarm state is
						// set.
						final Date currentDate = new Date(
								System.currentTimeMillis() + CORRECTION_DELAY);

						final Date plannedDate = currentActivity.getPlannedEnd();

						Logger.debug("Synchronize", "currentDate:" + currentDate.getTime());
						Logger.debug("Synchronize", "plannedDate:" + plannedDate.getTime());

						if (currentDate.after(plannedDate)) {
							Logger.debug("Synchronize: ", currentActivity.toString());

							// The alarm state follows the type: WORK goes to WORK_END_ALARM and
							// BREAK to BREAK_END_ALARM. Any other type only logs an error, but the
							// modified date and dirty flag are still updated.
							realm.executeTransaction(transactionRealm -> {
								// Change state of current activity
								if (ActivityType.WORK.toString()
									.equals(currentActivity.getType())) {
									currentActivity.setState(ActivityState.WORK_END_ALARM.toString());
								} else if (ActivityType.BREAK.toString()
									.equals(currentActivity.getType())) {
									currentActivity.setState(ActivityState.BREAK_END_ALARM.toString());
								} else {
									Log.e("Synchronize", "Incorrect activity type");
								}

								currentActivity.setLastModifiedDate(new Date());
								currentActivity.setDirty(true);
							});
						}
					} else {
						Log.e("Synchronize", "Current activities more than 1");
						// Extra activities are marked STOPPED, but their link rows stay in place;
						// they are only removed by stopCurrent or completeCurrent.
						realm.executeTransaction(transactionRealm -> currentActivity.setState(
								ActivityState.STOPPED.toString()));
					}
				}
			}
		}
	}

	/**
	 * Marks the current activity complete, credits its full length as completion time and deletes
	 * all link rows. The interval counter moves on only for a WORK activity and only when
	 * isWorkInterval is true; the no-argument overload passes true.
	 */
	public static void completeCurrent(boolean isWorkInterval) {
		// Update current activity to Complete activity, delete current object
		try (Realm realm = Realm.getDefaultInstance()) {
			realm.beginTransaction();

			final Activity currentActivity = getCurrent(realm);

			if (currentActivity != null && currentActivity.isValid()) {
				currentActivity.setState(ActivityState.COMPLETE.toString());

				// Update completion duration
				currentActivity.setCompletionDuration(currentActivity.getDuration());
				currentActivity.setLastModifiedDate(new Date());
				currentActivity.setDirty(true);

				final Settings settings = realm.where(Settings.class).findFirst();
				if (settings != null) {
					currentActivity.setCategory(settings.getCategory());
				}

				// Change current interval if it's work
				if (isWorkInterval && ActivityType.WORK.toString()
					.equals(currentActivity.getType())) {
					// Runs inside the transaction opened above, which
					// increaseCurrentIntervalInTransaction requires for its write to Settings.
					increaseCurrentIntervalInTransaction(realm);

					if (settings != null) {
						settings.setLastWorkCompletionDate(new Date());
					}

				}

				final RealmResults<CurrentActivity> result = realm.where(
					CurrentActivity.class)
					.findAll();
				result.deleteAllFromRealm();
			}

			realm.commitTransaction();
		}
    }
}
