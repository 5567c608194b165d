// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics, not
// served here): what the app reports is kept in memory, nothing is sent.
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    /** The user id crash reports are filed under; null until set. */
    public String userId;

    private FirebaseCrashlytics() {
    }

    /**
     * Needs no initialised FirebaseApp here, unlike the real one.
     */
    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }
}
