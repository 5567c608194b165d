// Stand-in for Realm Java's io.realm.Realm (io.realm:realm-android-library), whose native library
// is built for Android and does not load on this JVM. Each thread shares one reference-counted
// instance per file; all threads share the file's data (RealmStore), which is read when the first
// instance opens and written on every commit that changed something.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> threadInstances = ThreadLocal.withInitial(HashMap::new);

    final RealmStore store;
    private int references = 1;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /**
     * A new application context stands for a new process (as under Robolectric, one per test):
     * the data held for the previous one is let go, so files are read afresh.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != applicationContext) {
            RealmStore.forgetAll();
            applicationContext = app;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    static Context context() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Map<String, Realm> instances = threadInstances.get();
        // Instances are matched by path alone; Realm also compares the configurations and throws
        // IllegalArgumentException when one file is opened with a different one.
        Realm realm = instances.get(configuration.getPath());
        if (realm != null && realm.store == RealmStore.current(configuration)) {
            realm.references++;
            return realm;
        }
        realm = new Realm(RealmStore.open(configuration));
        instances.put(configuration.getPath(), realm);
        return realm;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        // No method here checks the calling thread or whether the instance is still open; Realm
        // throws IllegalStateException on a wrong thread or after close.
        return new RealmQuery<>(store, clazz, () -> (List<E>) (List<?>) store.table(clazz));
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (store.isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        if (store.isInTransaction()) {
            commitTransaction();
        }
    }

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    public void cancelTransaction() {
        store.rollback();
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        return store.create(clazz, false, null);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        return store.create(clazz, true, primaryKeyValue);
    }

    /** Unmanaged copies of the objects: new objects of their classes with the same field values. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        // Unmanaged or deleted objects are copied too, where Realm throws
        // IllegalArgumentException; linked objects stay shared with the stored ones, where Realm
        // copies them as well.
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add((E) RealmStore.copy(object));
        }
        return copies;
    }

    public String getPath() {
        return store.file.getAbsolutePath();
    }

    @Override
    public void close() {
        if (references <= 0) {
            return;
        }
        if (--references == 0) {
            if (store.isInTransaction()) {
                store.rollback();
            }
            threadInstances.get().remove(getPath(), this);
            RealmStore.release(store);
        }
    }
}
