// Stand-in for Realm Java's io.realm.RealmObjectSchema: one stored class (its fields, primary key
// and rows), as a migration sees it; RealmStore also keeps the tables it read in this form.
package io.realm;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    final String name;
    String primaryKey;
    final Set<String> fields;
    final List<Map<String, Object>> rows;

    RealmObjectSchema(String name, String primaryKey, Collection<String> fields, List<Map<String, Object>> rows) {
        this.name = name;
        this.primaryKey = primaryKey;
        this.fields = new LinkedHashSet<>(fields);
        this.rows = new ArrayList<>(rows);
    }

    public boolean hasField(String fieldName) {
        return fields.contains(fieldName);
    }

    /** Existing rows get the type's default: false or 0 for a primitive, else null. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        newField(fieldName);
        if (fieldType.isPrimitive()) {
            for (Map<String, Object> row : rows) {
                row.put(fieldName, Array.get(Array.newInstance(fieldType, 1), 0));
            }
        }
        // Only PRIMARY_KEY takes effect: REQUIRED is ignored, so existing rows still get null for
        // a String or boxed field, where Realm makes the field non-nullable.
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.PRIMARY_KEY) {
                if (primaryKey != null) {
                    throw new IllegalStateException("A primary key is already defined for " + name);
                }
                primaryKey = fieldName;
            }
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        newField(fieldName);
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        newField(fieldName);
        for (Map<String, Object> row : rows) {
            row.put(fieldName, new ArrayList<>());
        }
        return this;
    }

    private void newField(String fieldName) {
        if (!fields.add(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + name + "': " + fieldName);
        }
    }

    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject object : objects()) {
            function.apply(object);
        }
        return this;
    }

    List<DynamicRealmObject> objects() {
        List<DynamicRealmObject> objects = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            objects.add(new DynamicRealmObject(row, fields));
        }
        return objects;
    }

    DynamicRealmObject create(Object primaryKeyValue) {
        if (primaryKey == null) {
            throw new IllegalArgumentException("'" + name + "' does not have a primary key defined");
        }
        for (Map<String, Object> row : rows) {
            if (Objects.equals(row.get(primaryKey), primaryKeyValue)) {
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue + " .");
            }
        }
        Map<String, Object> row = new HashMap<>();
        row.put(primaryKey, primaryKeyValue);
        rows.add(row);
        return new DynamicRealmObject(row, fields);
    }

    HashMap<String, Object> toFile() {
        HashMap<String, Object> table = new HashMap<>();
        table.put("primaryKey", primaryKey);
        table.put("fields", new ArrayList<>(fields));
        table.put("rows", new ArrayList<>(rows));
        return table;
    }
}
