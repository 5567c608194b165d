/*
 * Exposes string lookups implemented in native code; the companion initializer loads the library
 * when the class is first initialized, before any instance can call them. Each method passes its
 * key code to native code and returns the string it yields.
 */
package org.fentazo.workresttimer

class Secrets {
    companion object {
        init {
            System.loadLibrary("secrets")
        }
    }

    external fun getGSignRequestIdToken(keyCode: String): String

    external fun getAdTimerBannerId(keyCode: String): String

    external fun getAdCategoryNativeId(keyCode: String): String

    external fun getAdStatNativeId(keyCode: String): String

    external fun getBillingKeyOne(keyCode: String): String
    external fun getBillingKeyTwo(keyCode: String): String

    external fun getBillingKeyThree(keyCode: String): String

    external fun getBillingKeyFour(keyCode: String): String

    external fun getServerKey(keyCode: String): String
}
