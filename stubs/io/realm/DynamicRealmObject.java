// Stand-in for Realm Java's io.realm.DynamicRealmObject: one stored row, read and written by field
// name during a migration.
package io.realm;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public class DynamicRealmObject {
    final Map<String, Object> row;
    /** The fields of its class, which a setter must name; null for a linked row. */
    private final Set<String> fields;

    DynamicRealmObject(Map<String, Object> row) {
        this(row, null);
    }

    DynamicRealmObject(Map<String, Object> row, Set<String> fields) {
        this.row = row;
        this.fields = fields;
    }

    private void checkField(String fieldName) {
        if (fields != null && !fields.contains(fieldName)) {
            throw new IllegalArgumentException("Field not found: " + fieldName);
        }
    }

    @SuppressWarnings("unchecked")
    public DynamicRealmObject getObject(String fieldName) {
        Object value = row.get(fieldName);
        return value == null ? null : new DynamicRealmObject((Map<String, Object>) value);
    }

    public void setObject(String fieldName, DynamicRealmObject value) {
        checkField(fieldName);
        row.put(fieldName, value == null ? null : value.row);
    }

    public void set(String fieldName, Object value) {
        checkField(fieldName);
        row.put(fieldName, value instanceof DynamicRealmObject ? ((DynamicRealmObject) value).row : value);
    }

    public void setBoolean(String fieldName, boolean value) {
        checkField(fieldName);
        row.put(fieldName, value);
    }

    public void setLong(String fieldName, long value) {
        checkField(fieldName);
        row.put(fieldName, value);
    }

    public void setString(String fieldName, String value) {
        checkField(fieldName);
        row.put(fieldName, value);
    }

    public void setDate(String fieldName, Date value) {
        checkField(fieldName);
        row.put(fieldName, value);
    }

    /**
     * A field the row does not hold gives null here, unlike Realm, whose getters throw
     * IllegalArgumentException for a field the class lacks.
     */
    public String getString(String fieldName) {
        return (String) row.get(fieldName);
    }

    public Date getDate(String fieldName) {
        return (Date) row.get(fieldName);
    }
}
