// Stand-in for Realm Java's io.realm.RealmList: a plain list of model objects; the stand-in
// stores its content with the owning row (see RealmStore).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {
    private final List<E> items = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, element);
    }

    @Override
    public void add(int index, E element) {
        items.add(index, element);
    }

    @Override
    public E remove(int index) {
        return items.remove(index);
    }

    public RealmQuery<E> where() {
        // Realm throws UnsupportedOperationException here on an unmanaged list; this always runs.
        return new RealmQuery<>(null, null, () -> this);
    }

    public RealmResults<E> sort(String fieldName) {
        return where().sort(fieldName).findAll();
    }
}
