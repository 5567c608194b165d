// Stand-in for Realm Java's io.realm.DynamicRealmObject: one stored row, read and written by field
// name during a migration.
package io.realm;

import java.util.Date;
import java.util.Map;

public class DynamicRealmObject {
    final Map<String, Object> row;

    DynamicRealmObject(Map<String, Object> row) {
        this.row = row;
    }

    @SuppressWarnings("unchecked")
    public DynamicRealmObject getObject(String fieldName) {
        Object value = row.get(fieldName);
        return value == null ? null : new DynamicRealmObject((Map<String, Object>) value);
    }

    public void setObject(String fieldName, DynamicRealmObject value) {
        row.put(fieldName, value == null ? null : value.row);
    }

    public void set(String fieldName, Object value) {
        row.put(fieldName, value instanceof DynamicRealmObject ? ((DynamicRealmObject) value).row : value);
    }

    public void setBoolean(String fieldName, boolean value) {
        row.put(fieldName, value);
    }

    public void setLong(String fieldName, long value) {
        row.put(fieldName, value);
    }

    public void setString(String fieldName, String value) {
        row.put(fieldName, value);
    }

    public void setDate(String fieldName, Date value) {
        row.put(fieldName, value);
    }

    public String getString(String fieldName) {
        return (String) row.get(fieldName);
    }

    public Date getDate(String fieldName) {
        return (Date) row.get(fieldName);
    }
}
