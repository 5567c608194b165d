// Stand-in for com.facebook.FacebookSdk (the Facebook SDK, an analytics SDK: no served version
// holds every class the project names): it keeps the switches the app sets; nothing is sent.
package com.facebook;

public final class FacebookSdk {
    private static boolean autoInitEnabled;
    private static boolean autoLogAppEventsEnabled;
    private static boolean advertiserIDCollectionEnabled;
    private static boolean fullyInitialized;

    private FacebookSdk() {
    }

    /**
     * In the SDK, passing true also calls fullyInitialize, and the switch is saved.
     */
    public static void setAutoInitEnabled(boolean flag) {
        autoInitEnabled = flag;
    }

    public static void setAutoLogAppEventsEnabled(boolean flag) {
        autoLogAppEventsEnabled = flag;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean flag) {
        advertiserIDCollectionEnabled = flag;
    }

    public static void fullyInitialize() {
        fullyInitialized = true;
    }

}
