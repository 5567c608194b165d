// Stand-in for Realm Java's io.realm.RealmResults: the rows a query found. Results of a query on
// a Realm are live: they run the query again after the data changed (a commit, a create, a delete).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmStore store;
    private final Supplier<List<E>> query;
    private List<E> rows;
    private int seen;

    RealmResults(RealmStore store, Supplier<List<E>> query) {
        this.store = store;
        this.query = query;
        this.rows = query.get();
        this.seen = store == null ? 0 : store.modCount;
    }

    private List<E> rows() {
        // Every thread sees a change at once; in Realm, results on a thread other than the
        // writer's update only when that thread's Realm refreshes.
        if (store != null && seen != store.modCount) {
            seen = store.modCount;
            rows = query.get();
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Iterates over the rows found when the iteration starts, as Realm's iterators do. */
    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(rows()).iterator();
    }

    public boolean deleteAllFromRealm() {
        List<E> all = new ArrayList<>(rows());
        for (E object : all) {
            store.delete(object);
        }
        return !all.isEmpty();
    }
}
