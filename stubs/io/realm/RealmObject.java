// Stand-in for Realm Java's io.realm.RealmObject: the base class of the project's models. The
// stand-in stores the model objects themselves (one object per row, see RealmStore).
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class RealmObject implements RealmModel {
    /** Set when the row is deleted or its Realm closed; an object never stored stays valid, as in Realm. */
    transient boolean removed;
    private transient List<Object[]> listeners;

    public final boolean isValid() {
        return !removed;
    }

    /**
     * The listener runs on the adding thread's looper after a commit that changed this object.
     * (Realm's method has a type parameter E for the listener; a Kotlin lambda that does not name
     * it could not infer E, so this one takes any listener of RealmModel.)
     */
    public final void addChangeListener(RealmChangeListener<? super RealmModel> listener) {
        // Realm throws here for an unmanaged object (IllegalArgumentException) or on a thread
        // without a looper (IllegalStateException); this accepts both, and with no looper the
        // listener runs on the committing thread.
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(new Object[]{listener, Looper.myLooper()});
    }

    public final void removeAllChangeListeners() {
        listeners = null;
    }

    boolean hasListeners() {
        return listeners != null && !listeners.isEmpty();
    }

    @SuppressWarnings("unchecked")
    void notifyListeners() {
        for (Object[] entry : new ArrayList<>(listeners)) {
            RealmChangeListener<RealmModel> listener = (RealmChangeListener<RealmModel>) entry[0];
            Looper looper = (Looper) entry[1];
            if (looper == null || looper == Looper.myLooper()) {
                listener.onChange(this);
            } else {
                new Handler(looper).post(() -> listener.onChange(this));
            }
        }
    }
}
