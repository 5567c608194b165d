/*
 * Stand-in for the app's native library "secrets" (libsecrets.so), which is not in the sources.
 * It has the JNI functions of org.fentazo.workresttimer.Secrets and holds no key: every one
 * answers an empty string, whatever key code it is given. Built into target/native by the
 * Maven build (exec-maven-plugin, gcc) and put on java.library.path for tests and the launcher.
 */
#include <jni.h>

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

#define SECRET(name) \
    JNIEXPORT jstring JNICALL Java_org_fentazo_workresttimer_Secrets_##name( \
            JNIEnv *env, jobject thiz, jstring keyCode) { \
        (void) thiz; (void) keyCode; \
        return empty(env); \
    }

SECRET(getGSignRequestIdToken)
SECRET(getAdTimerBannerId)
SECRET(getAdCategoryNativeId)
SECRET(getAdStatNativeId)
SECRET(getBillingKeyOne)
SECRET(getBillingKeyTwo)
SECRET(getBillingKeyThree)
SECRET(getBillingKeyFour)
SECRET(getServerKey)
