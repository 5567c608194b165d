/*
 * Contract for a container that reveals one of its child views. The compat path animates the
 * container's reveal radius through the shared RevealRadiusProperty and gives it a RevealInfo
 * holding the center and a weak view reference. It reports start, end and cancel through the
 * listener classes nested here, which can also swap the container's layer type while the animation
 * runs.
 */
package reveal;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import java.lang.ref.WeakReference;

import com.nineoldandroids.util.FloatProperty;

public interface Revealable {

    /**
     * One shared instance, used by ObjectAnimator to get and set the radius of any Revealable.
     */
    RevealRadiusProperty revealRadiusProperty = new RevealRadiusProperty();

    void onRevealEnd();

    void onRevealStart();

    void onRevealCancel();

    void addRevealInfo(RevealInfo revealInfo);

    float getRevealRadius();

    void setRevealRadius(float radius);

    class RevealRadiusProperty extends FloatProperty<Revealable> {

        public RevealRadiusProperty() {
            super("revealRadius");
        }

        @Override
        public Float get(Revealable object) {
            return object.getRevealRadius();
        }

        @Override
        public void setValue(Revealable object, float floatValue) {
            object.setRevealRadius(floatValue);
        }
    }

    /**
     * Holds the reveal center and a weak reference to the revealed view; getView returns null once
     * that view has been collected.
     */
    class RevealInfo {

        public final int centerX;

        public final int centerY;

        public final WeakReference<View> viewRef;

        public RevealInfo(int centerX, int centerY, float startRadius, float finishRadius, WeakReference<View> viewRef) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.viewRef = viewRef;
        }

        public View getView() {
            return viewRef.get();
        }
    }

    /**
     * Forwards start, end and cancel to the owner through a weak reference, so the animator's
     * listener list does not keep the owner alive.
     */
    class WeakRevealListener extends RevealAnimations.EmptyAnimatorListener {

        WeakReference<Revealable> listenerRef;

        WeakRevealListener(Revealable listener) {
            listenerRef = new WeakReference<Revealable>(listener);
        }

        @Override
        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
            listenerRef.get().onRevealCancel();
        }

        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            listenerRef.get().onRevealStart();
        }

        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
            listenerRef.get().onRevealEnd();
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class LayerTypeListener extends WeakRevealListener {

        int originalLayerType;
        int revealLayerType = View.LAYER_TYPE_SOFTWARE;

        LayerTypeListener(Revealable listener) {
            super(listener);
            // The cast means the owner must be a View. Its layer type is captured here, at
            // creation, and restored when the reveal ends or is cancelled.
            originalLayerType = ((View) listener).getLayerType();
        }

        /**
         * The layer switch happens before the owner hears onRevealStart, so its start handler
         * already runs with the reveal layer in place.
         */
        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            ((View) listenerRef.get()).setLayerType(revealLayerType, null);
            super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
            ((View) listenerRef.get()).setLayerType(originalLayerType, null);
            super.onAnimationEnd(animation);
        }

        @Override
        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
            // restores the layer type and reports the cancel; the animator reports the end after it
            ((View) listenerRef.get()).setLayerType(originalLayerType, null);
            super.onAnimationCancel(animation);
        }
    }

    class HardwareLayerListener extends LayerTypeListener {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        HardwareLayerListener(Revealable listener) {
            super(listener);
            // Setting the field after the base constructor works because the layer type is read
            // only when the animation starts.
            revealLayerType = View.LAYER_TYPE_HARDWARE;
        }
    }

}
