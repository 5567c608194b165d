/*
 * Sets up process-wide state when the Android application starts. onCreate configures the default
 * Realm database and registers four notification channels. It then starts the time and category
 * modules, loads the user id from the stored Settings row, makes sure a device id exists in
 * default shared preferences, and applies the saved dark theme choice. Static accessors give the
 * rest of the app the application instance, a weakly held context and the shared Secrets holder.
 * The order of steps in onCreate matters, because later steps read the database and preferences
 * that earlier steps prepare.
 */
package org.fentazo.workresttimer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import app.db.migration.AppRealmMigration;

import codec.ConfigStrings;
import codec.XorDecoder;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.lang.ref.WeakReference;
import java.util.UUID;

import app.time.TimeUtils;

import utils.StringUtils;

import org.fentazo.workresttimer.objects.category.DefaultCategoryService;
import org.fentazo.workresttimer.settings.Settings;
import org.solovyev.android.checkout.Billing;

public class App extends Application {
    /**
     * Null until onCreate runs, so a getContext call made earlier fails with a
     * NullPointerException.
     */
    private static WeakReference<Context> contextReference;
    /**
     * Set in the constructor rather than in onCreate, so getInstance returns the object before
     * onCreate runs, though fields filled in onCreate, such as userId, are still null then.
     */
    private static App instance;
    /**
     * Created when the class loads, before any App constructor runs, so both the constructor and
     * the billing configuration can read from it.
     */
    private static final Secrets secrets = new Secrets();

    // Google Play Billing
    private final Billing checkout = new Billing(this, new Billing.DefaultConfiguration() {
        // The Billing library calls this when it needs the key, and the result is not cached, so
        // each call fetches the four parts again and decodes them again.
        @Override
        public String getPublicKey() {
            final String pp1 = secrets.getBillingKeyOne("org.fentazo.workresttimer");
            final String pp2 = secrets.getBillingKeyTwo("org.fentazo.workresttimer");
            final String pp3 = secrets.getBillingKeyThree("org.fentazo.workresttimer");
            final String pp4 = secrets.getBillingKeyFour("org.fentazo.workresttimer");

            final XorDecoder xorDec = new XorDecoder();
            // The four parts are joined in this fixed order into one text before decoding, and
            // that whole text is decoded against the body built by ConfigStrings.
            return xorDec.decodeXor(pp1 + pp2 + pp3 + pp4, ConfigStrings.buildBody());
        }
    });

    /**
     * Stays null until loadUserId runs in onCreate, so getAppUserId returns null if it is called
     * before then.
     */
    private String userId;

    // Server
    private final String serverKey;

    /**
     * Runs before onCreate, while contextReference is still unset, so nothing called from here may
     * use getContext.
     */
    public App() {
        instance = this;

        final XorDecoder xorDec = new XorDecoder();
        String serverKeyEnc = secrets.getServerKey("org.fentazo.workresttimer");
        // The decoded text then has each occurrence of one fixed character sequence replaced by
        // another, and the result is stored once in the final serverKey field.
        String s1 = xorDec.decodeXor(serverKeyEnc, ConfigStrings.buildToken());
        // CHEKCSTYLE:OFF
        this.serverKey = s1.replace("l$;}|", "5v8y/");
        // CHEKCSTYLE:ON
    }

    /**
     * Builds a high-importance channel that plays the default alarm sound under alarm usage; below
     * API 26 the method does nothing.
     */
    private void createAlarmBreakChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // getSystemService can return null, and since onCreate calls this method, throwing
            // here stops app startup.
            if (notificationManager == null) {
                throw new IllegalStateException("Notification service cannot be null");
            }

            final AudioAttributes alarmAudioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

            final CharSequence name = getString(R.string.alarm_break_channel_name);
            final String description = getString(R.string.alarm_break_channel_description);
            // Notifications must be posted with this exact id to use this channel; changing the id
            // registers a separate channel, and the old one stays with the user's settings.
            final String channelId = "wr_rest_alarm_channel";
            final int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableLights(true);
            channel.enableVibration(true);

            Uri alarmSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_ALARM);
            channel.setSound(alarmSound, alarmAudioAttributes);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Built the same way as the break alarm channel but with its own id and strings, so users can
     * adjust reminders on their own.
     */
    private void createReminderChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                throw new IllegalStateException("Notification service cannot be null");
            }

            final AudioAttributes alarmAudioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

            final CharSequence name = getString(R.string.reminder_channel_name);
            final String description = getString(R.string.reminder_channel_description);
            final String channelId = "org.fentazo.action.reminder.notification";
            final int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableLights(true);
            channel.enableVibration(true);

            Uri alarmSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_ALARM);
            channel.setSound(alarmSound, alarmAudioAttributes);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Uses low importance and sets no sound or vibration, so timer status updates show quietly.
     * Its strings come through getContext, which works only because onCreate sets contextReference
     * before calling this method.
     */
    private void createTimerInfoChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                throw new IllegalStateException("Notification service cannot be null");
            }

            final String name = getContext().getString(R.string.timer_info_channel_title);
            final String description = getContext().getString(R.string.timer_info_channel_description);
            final int importance = NotificationManager.IMPORTANCE_LOW;
            final String channelId = "wr_timer_info_channel";

            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(true);
            channel.enableLights(true);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Alarm channel for the work phase, built like the break channel with alarm-usage sound,
     * lights and vibration.
     */
    private void createAlarmWorkChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                throw new IllegalStateException("Notification service cannot be null");
            }

            final AudioAttributes alarmAudioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

            final CharSequence name = getString(R.string.alarm_work_channel_name);
            final String description = getString(R.string.alarm_work_channel_description);
            final String channelId = "alarm_channel";
            final int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableLights(true);
            channel.enableVibration(true);

            Uri alarmSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_ALARM);
            channel.setSound(alarmSound, alarmAudioAttributes);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Throws a NullPointerException if called before onCreate sets contextReference, and returns
     * null if the referenced context has been collected.
     */
    public static Context getContext() {
        return contextReference.get();
    }

    /**
     * Reads the id that ensureDeviceId writes under the same preference key. A missing or empty
     * value throws, so this must not be called before onCreate has run ensureDeviceId.
     */
    public static String getAppDeviceId() {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        String deviceId = settings.getString("wr-device-id", "");
        if (StringUtils.isEmpty(deviceId)) {
            throw new IllegalStateException("Device id not fond");
        }

        return deviceId;
    }

    public static Secrets getSecrets() {
        return secrets;
    }

    /**
     * Generates a random UUID only when none is stored, so the id stays the same across launches.
     * apply() writes to disk asynchronously, but the in-memory preferences are updated at once, so
     * getAppDeviceId() sees the new value immediately.
     */
    private void ensureDeviceId() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String deviceId = preferences.getString("wr-device-id", "");
        if (StringUtils.isEmpty(deviceId)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("wr-device-id", UUID.randomUUID().toString());
            editor.apply();
        }
    }

    /**
     * Reads the first Settings row from the default Realm, and try-with-resources closes the Realm
     * instance even when the exception is thrown. With no Settings row, app startup fails, because
     * onCreate calls this method.
     */
    private void loadUserId() {
        try (final Realm realm = Realm.getDefaultInstance()) {
            final Settings settings = realm.where(Settings.class).findFirst();
            if (settings == null) {
                throw new IllegalStateException("Fail init user id. Settings is null");
            }

            userId = settings.getUserId();
        }
    }

    public Billing getCheckout() {
        return checkout;
    }

    public String getAppUserId() {
        return this.userId;
    }

    public String getServerKey() {
        return this.serverKey;
    }

    // OVERRIDE METHODS
    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before the channel setup and ensureDeviceId, which both call getContext.
        contextReference = new WeakReference<>(this);

        // Realm
        Realm.init(this);
        // Realm compares schemaVersion with the stored file. Raising it along with a schema change
        // lets AppRealmMigration upgrade older files, while changing the schema without raising it
        // makes opening the database fail.
        final RealmConfiguration config = new RealmConfiguration.Builder()
                .name("default.realm")
                .schemaVersion(8L)
                .migration(new AppRealmMigration())
                .build();

        // Every later Realm.getDefaultInstance call, including those in loadUserId and the dark
        // theme check, uses this configuration, so it must be set before them.
        Realm.setDefaultConfiguration(config);

        // Visual notification channels
        createAlarmWorkChannel();
        createAlarmBreakChannel();
        createReminderChannel();
        createTimerInfoChannel();

        // Initialize time module
        TimeUtils.init(this);

        // Initialize default work category
        DefaultCategoryService.initDefaultWorkCategory();

        // Initialize user id
        loadUserId();

        // Initialize device id
        ensureDeviceId();

        // Check dark theme mode settings
        try (final Realm realm = Realm.getDefaultInstance()) {
            // When no Settings row exists, the night mode is left as it is rather than forced
            // either way.
            final Settings settings = realm.where(Settings.class).findFirst();
            if (settings != null) {

                if (settings.isDarkTheme()) {
                    // Sets the process-wide default, so activities created after this start in the
                    // chosen theme.
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
        }
    }
}
