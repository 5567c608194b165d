/*
 * Gives reveal animations one common surface, so callers can set the duration and interpolator,
 * add a listener and start, whichever animator class backs the wrapper.
 */
package reveal;

import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

public abstract class AnimationWrapper {

	public interface RevealAnimationListener {

		void onRepeat();

		void onStart();

		void onAnimationCancel();

		void onAnimationEnd();

	}

	/**
	 * Supplies empty repeat and cancel handlers, leaving onStart and onAnimationEnd for subclasses
	 * to implement.
	 */
	public static abstract class ListenerAdapter implements RevealAnimationListener {

		@Override
		public void onRepeat() {

		}

		@Override
		public void onAnimationCancel() {

		}
	}

	public AnimationWrapper(Revealable owner) {
		new WeakReference<Revealable>(owner);
	}

	abstract public void setDuration(int durationMillis);

	abstract public void setInterpolator(Interpolator interpolator);

	abstract public void addListener(RevealAnimationListener listener);

	abstract public void start();
}
