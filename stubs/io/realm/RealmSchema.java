// Stand-in for Realm Java's io.realm.RealmSchema: the stored classes, as a migration sees them.
package io.realm;

import java.util.ArrayList;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> tables;

    RealmSchema(Map<String, RealmObjectSchema> tables) {
        this.tables = tables;
    }

    public RealmObjectSchema get(String className) {
        return tables.get(className);
    }

    public RealmObjectSchema create(String className) {
        if (tables.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema table = new RealmObjectSchema(className, null, new ArrayList<>(), new ArrayList<>());
        tables.put(className, table);
        return table;
    }
}
