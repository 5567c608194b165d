/*
 * Adapts a nineoldandroids animator to the AnimationWrapper surface. Every method fetches the
 * animator through a weak reference and does nothing once it has been collected, so the wrapper
 * never keeps the animation alive.
 */
package reveal;

import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;

import java.lang.ref.WeakReference;

final class CompatAnimationWrapper extends AnimationWrapper {

    /**
     * Weak, so holding the wrapper does not stop the animator from being garbage collected.
     */
    WeakReference<com.nineoldandroids.animation.Animator> animatorRef;

    CompatAnimationWrapper(com.nineoldandroids.animation.Animator animator, Revealable owner) {
        super(owner);
        animatorRef = new WeakReference<>(animator);
    }

    @Override
    public void addListener(final RevealAnimationListener listener) {
        com.nineoldandroids.animation.Animator a = animatorRef.get();
        if (a == null) {return;}

        // A null listener is passed straight to the animator instead of being wrapped.
        if (listener == null) {
            a.addListener(null);
            return;
        }

        // Each call adds one more adapter, which maps the four animator callbacks onto the reveal
        // listener's start, end, cancel and repeat.
        a.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onRepeat();
            }
        });
    }

    @Override
    public void setDuration(int durationMillis) {
        Animator a = animatorRef.get();
        if (a == null) {return;}

        a.setDuration(durationMillis);
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        Animator a = animatorRef.get();
        if (a == null) {return;}

        a.setInterpolator(interpolator);
    }

    @Override
    public void start() {
        Animator a = animatorRef.get();
        if (a == null) {return;}

        a.start();
    }

}
