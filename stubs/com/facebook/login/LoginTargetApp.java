// Stand-in for the Facebook Android SDK's com.facebook.login.LoginTargetApp enum (facebook-core
// 12.2.x-12.3.x): the constant app/talvonex/LoginTargetAppSwitchMap names.
package com.facebook.login;

/**
 * The SDK's enum also has FACEBOOK, each constant with a string.
 */
public enum LoginTargetApp {
    INSTAGRAM
}
