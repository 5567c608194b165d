// Stand-in for org.solovyev.android:checkout (not served by Maven Central): EmptyRequestListener.
package org.solovyev.android.checkout;

/** A RequestListener that ignores both answers; subclasses override what they need. */
public class EmptyRequestListener<R> implements RequestListener<R> {
    @Override
    public void onSuccess(R result) {
    }

    @Override
    public void onError(int response, Exception e) {
    }
}
