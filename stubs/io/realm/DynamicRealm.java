// Stand-in for Realm Java's io.realm.DynamicRealm: the stored rows by class name, as a migration
// sees them (see RealmStore).
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmStore store) {
        this.schema = new RealmSchema(store.rawTables);
    }

    public RealmSchema getSchema() {
        return schema;
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(null, null, table(className)::objects);
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        return table(className).create(primaryKeyValue);
    }

    private RealmObjectSchema table(String className) {
        RealmObjectSchema table = schema.get(className);
        if (table == null) {
            throw new IllegalArgumentException("Class does not exist in the Realm: " + className);
        }
        return table;
    }
}
