// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigValue (see FirebaseRemoteConfig).
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigValue {

    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    /** Like the real one: "1", "true", "t", "yes", "y", "on" are true; a missing key is false. */
    public boolean asBoolean() {
        if (value == null) {
            return false;
        }
        switch (value.toLowerCase(java.util.Locale.ROOT)) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            default:
                // Other text gives false; the real one throws for text it cannot read as false,
                // such as "maybe".
                return false;
        }
    }
}
