// Stand-in for the showcase (guided tour) library behind showcase.* (not served here): shows its
// steps one after another and calls its listener when the last one is dismissed.
package showcase;

import java.util.ArrayDeque;
import java.util.Deque;

public final class ShowcaseQueue {

    public interface OnCompleteListener {
        void onComplete();
    }

    private final Deque<ShowcaseView> steps = new ArrayDeque<>();
    private ShowcaseView current;
    private OnCompleteListener listener;

    public ShowcaseQueue add(ShowcaseView view) {
        view.queue = this;
        steps.add(view);
        return this;
    }

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public ShowcaseView getCurrent() {
        return current;
    }

    public void start() {
        showNext();
    }

    /** Ends the tour: the current step is removed and the rest are dropped. */
    public void skip(boolean callListener) {
        steps.clear();
        if (current != null) {
            current.remove();
            current = null;
        }
        if (callListener && listener != null) {
            listener.onComplete();
        }
    }

    void onDismissed(ShowcaseView view) {
        if (view == current) {
            showNext();
        }
    }

    private void showNext() {
        current = steps.poll();
        if (current != null) {
            current.show();
        } else if (listener != null) {
            listener.onComplete();
        }
    }
}
