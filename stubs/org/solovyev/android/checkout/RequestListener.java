// Stand-in for org.solovyev.android:checkout (not served by Maven Central): RequestListener.
package org.solovyev.android.checkout;

/** Receives the answer of one billing request. */
public interface RequestListener<R> {
    void onSuccess(R result);

    void onError(int response, Exception e);
}
