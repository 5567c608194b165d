// Stand-in for the showcase (guided tour) library behind showcase.* (not served here): a step of a
// tour. Showing it lays its layout over the activity's content; dismissing it removes the layout
// and lets its queue show the next step. No highlight is drawn around the target.
package showcase;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ShowcaseView {

    public interface OnViewInflateListener {
        void onViewInflated(View view);
    }

    private final Activity activity;
    private final View target;
    private final ShowcaseShape shape;
    private final String tag;
    private final int layoutRes;
    private final OnViewInflateListener inflateListener;
    private final boolean closeOnTouch;
    private View shownView;
    ShowcaseQueue queue;

    private ShowcaseView(Builder b) {
        activity = b.activity;
        target = b.target;
        shape = b.shape;
        tag = b.tag;
        layoutRes = b.layoutRes;
        inflateListener = b.inflateListener;
        closeOnTouch = b.closeOnTouch;
    }

    public View getTarget() {
        return target;
    }

    public String getTag() {
        return tag;
    }

    public boolean isShowing() {
        return shownView != null;
    }

    void show() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        shownView = LayoutInflater.from(activity).inflate(layoutRes, root, false);
        if (inflateListener != null) {
            inflateListener.onViewInflated(shownView);
        }
        if (closeOnTouch) {
            shownView.setOnClickListener(v -> dismiss());
        } else {
            shownView.setClickable(true);
        }
        root.addView(shownView);
    }

    void remove() {
        if (shownView != null) {
            ((ViewGroup) shownView.getParent()).removeView(shownView);
            shownView = null;
        }
    }

    public void dismiss() {
        remove();
        if (queue != null) {
            queue.onDismissed(this);
        }
    }

    public static final class Builder {
        private final Activity activity;
        private View target;
        private ShowcaseShape shape = ShowcaseShape.CIRCLE;
        private String tag;
        private int layoutRes;
        private OnViewInflateListener inflateListener;
        private boolean closeOnTouch = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder target(View target) {
            this.target = target;
            return this;
        }

        public Builder shape(ShowcaseShape shape) {
            this.shape = shape;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder layout(int layoutRes, OnViewInflateListener listener) {
            this.layoutRes = layoutRes;
            this.inflateListener = listener;
            return this;
        }

        public Builder setCloseOnTouch(boolean closeOnTouch) {
            this.closeOnTouch = closeOnTouch;
            return this;
        }

        public ShowcaseView build() {
            return new ShowcaseView(this);
        }
    }
}
