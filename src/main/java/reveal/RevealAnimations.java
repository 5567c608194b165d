/*
 * Creates a reveal animation for a view and picks its engine by platform level. On API 21 and
 * above it wraps the framework circular reveal. Below that it animates the parent's reveal radius
 * with an ObjectAnimator and attaches a listener chosen by SDK level.
 */
package reveal;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;

public class RevealAnimations {

    private static final boolean useCircularReveal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static AnimationWrapper createReveal(View view,
                                                            int x,
                                                            int y,
                                                            float from,
                                                            float to) {

        if (!(view.getParent() instanceof Revealable)) {
            throw new IllegalArgumentException("View must be inside RevealFrameLayout or RevealLinearLayout.");
        }

        Revealable owner = (Revealable) view.getParent();
        // The info is registered before either branch, so the parent gets the center and view even
        // when the platform reveal is used.
        owner.addRevealInfo(new Revealable.RevealInfo(x, y, from, to, new WeakReference<View>(view)));

        if (useCircularReveal) {
            return new PlatformAnimationWrapper(ViewAnimationUtils.createCircularReveal(view, x, y, from, to), owner);
        }

        // This drives owner.setRevealRadius from from to to through the shared property object.
        Animator a = ObjectAnimator.ofFloat(owner, Revealable.revealRadiusProperty, from, to);
        a.addListener(createListener(owner));
        return new CompatAnimationWrapper(a, owner);
    }

    private static Animator.AnimatorListener createListener(Revealable owner) {
        int sdk = Build.VERSION.SDK_INT;

        // For example, SDK 16 falls into the middle branch and uses a software layer during the
        // reveal; SDK 18 and above uses a hardware layer.
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return new Revealable.HardwareLayerListener(owner);
        } else if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new Revealable.LayerTypeListener(owner);
        } else {
            return new Revealable.WeakRevealListener(owner);
        }
    }

    abstract static class EmptyAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

}
