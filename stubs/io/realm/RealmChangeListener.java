// Stand-in for Realm Java's io.realm.RealmChangeListener.
package io.realm;

/** Called after a committed write changed the object it was added to. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
