// Stand-in for the Facebook Android SDK's com.facebook.FacebookRequestError (facebook-core
// 12.2.x-12.3.x), which no served facebook-core holds as app/talvonex needs: only its Category
// enum, with the constants app/talvonex/ErrorCategorySwitchMap names.
package com.facebook;

/**
 * The SDK's class also holds an error's code, message and category, with getters.
 */
public final class FacebookRequestError {

    private FacebookRequestError() {
    }

    public enum Category {
        LOGIN_RECOVERABLE,
        OTHER,
        TRANSIENT
    }
}
