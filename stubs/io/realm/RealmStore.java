// Part of the Realm stand-in (no Realm class of this name): the data of one Realm file, shared by
// the Realm instances of all threads while any of them is open.
//
// The file is Java serialization of a HashMap<String, Object> with
//   "schemaVersion" -> Long
//   "tables"        -> LinkedHashMap<String, HashMap<String, Object>>: model class simple name ->
//      "primaryKey" -> String field name, or null
//      "fields"     -> ArrayList<String> field names
//      "rows"       -> ArrayList<HashMap<String, Object>>: field name -> value (String, Boolean,
//                      Integer, Long, Date, ...); a link is the linked row's own HashMap and a
//                      list of links an ArrayList of them (serialization keeps their identity).
// It is read when the first instance opens (running the configured migration when its version is
// lower) and written on every commit that changed something. Rows become model objects (the class
// of the same simple name) when a query, a createObject or a link first needs their class; from
// then on one object stands for one row. Model fields are the non-static, non-transient fields of the class.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> openStores = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> fieldsByClass = new ConcurrentHashMap<>();

    final File file;
    private long version;
    private int users;
    /** Counts changes of the data, so that live results know when to run their query again. */
    volatile int modCount;
    private final ReentrantLock writeLock = new ReentrantLock();
    /** Tables whose model class nothing has asked for yet (all of them while migrating). */
    final Map<String, RealmObjectSchema> rawTables = new LinkedHashMap<>();
    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    private final Map<Class<?>, RealmObjectSchema> readSchemas = new HashMap<>();
    private final Map<Object, Map<String, Object>> rowOf = new IdentityHashMap<>();
    private final Map<Map<String, Object>, Object> objectOf = new IdentityHashMap<>();
    // the open write transaction: the data before it, for a roll-back and the change listeners
    private Map<Object, Object[]> before;
    private Map<Class<?>, List<Object>> tablesBefore;
    private List<Object> created;
    private int modCountAtBegin;

    static synchronized RealmStore current(RealmConfiguration configuration) {
        return openStores.get(configuration.getPath());
    }

    static synchronized RealmStore open(RealmConfiguration configuration) {
        RealmStore store = openStores.get(configuration.getPath());
        if (store == null) {
            store = new RealmStore(configuration);
            openStores.put(configuration.getPath(), store);
        }
        store.users++;
        return store;
    }

    /** When the last instance closes, the data is let go and its objects become invalid, as in Realm. */
    static synchronized void release(RealmStore store) {
        if (--store.users == 0) {
            openStores.remove(store.file.getAbsolutePath(), store);
            synchronized (store) {
                for (List<Object> table : store.tables.values()) {
                    for (Object object : table) {
                        if (object instanceof RealmObject) {
                            ((RealmObject) object).removed = true;
                        }
                    }
                }
            }
        }
    }

    /** True once, for the instance that created the file. */
    static synchronized void forgetAll() {
        openStores.clear();
    }

    private RealmStore(RealmConfiguration configuration) {
        file = configuration.file;
        if (!file.exists()) {
            version = configuration.schemaVersion;
            write();
            return;
        }
        read();
        if (version > configuration.schemaVersion) {
            throw new IllegalArgumentException("Provided schema version " + configuration.schemaVersion
                    + " is less than last set version " + version + ".");
        }
        if (version < configuration.schemaVersion) {
            // Realm throws RealmMigrationNeededException here, not IllegalStateException.
            if (configuration.migration == null) {
                throw new IllegalStateException("Migration is required: schema version " + version
                        + " of " + file + " is lower than " + configuration.schemaVersion);
            }
            configuration.migration.migrate(new DynamicRealm(this), version, configuration.schemaVersion);
            version = configuration.schemaVersion;
            write();
        }
    }

    @SuppressWarnings("unchecked")
    private void read() {
        Map<String, Object> root;
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            root = (Map<String, Object>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not read the Realm file " + file, e);
        }
        version = ((Number) root.get("schemaVersion")).longValue();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) root.get("tables")).entrySet()) {
            Map<String, Object> table = (Map<String, Object>) entry.getValue();
            rawTables.put(entry.getKey(), new RealmObjectSchema(entry.getKey(), (String) table.get("primaryKey"),
                    (Collection<String>) table.get("fields"), (List<Map<String, Object>>) table.get("rows")));
        }
    }

    private void write() {
        Map<Object, Map<String, Object>> live = new IdentityHashMap<>();
        for (List<Object> table : tables.values()) {
            for (Object object : table) {
                Map<String, Object> row = rowOf.computeIfAbsent(object, o -> new HashMap<>());
                objectOf.put(row, object);
                live.put(object, row);
            }
        }
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (RealmObjectSchema schema : rawTables.values()) {
            out.put(schema.name, schema.toFile());
        }
        for (Map.Entry<Class<?>, List<Object>> entry : tables.entrySet()) {
            Class<?> clazz = entry.getKey();
            RealmObjectSchema schema = readSchemas.get(clazz);
            Field key = primaryKey(clazz);
            Set<String> fields = new LinkedHashSet<>(schema == null ? new ArrayList<>() : schema.fields);
            fields.addAll(fields(clazz).keySet());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object object : entry.getValue()) {
                Map<String, Object> row = live.get(object);
                for (Field field : fields(clazz).values()) {
                    row.put(field.getName(), encode(get(object, field), live));
                }
                rows.add(row);
            }
            String keyName = key != null ? key.getName() : schema == null ? null : schema.primaryKey;
            out.put(clazz.getSimpleName(), new RealmObjectSchema(clazz.getSimpleName(), keyName, fields, rows).toFile());
        }
        HashMap<String, Object> root = new HashMap<>();
        root.put("schemaVersion", version);
        root.put("tables", out);
        File temporary = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream stream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temporary)))) {
            stream.writeObject(root);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write the Realm file " + file, e);
        }
        if (!temporary.renameTo(file)) {
            throw new IllegalStateException("Could not write the Realm file " + file);
        }
    }

    private static Object encode(Object value, Map<Object, Map<String, Object>> live) {
        if (value instanceof RealmList) {
            ArrayList<Object> rows = new ArrayList<>();
            for (Object element : (List<?>) value) {
                if (live.containsKey(element)) {
                    rows.add(live.get(element));
                }
            }
            return rows;
        }
        // a link to an object that is not stored (any more) is stored as null
        return value instanceof RealmModel ? live.get(value) : value;
    }

    /** The objects of a model class, made from the stored rows the first time. */
    synchronized List<Object> table(Class<?> clazz) {
        List<Object> table = tables.get(clazz);
        if (table != null) {
            return table;
        }
        table = new ArrayList<>();
        tables.put(clazz, table);
        RealmObjectSchema schema = rawTables.remove(clazz.getSimpleName());
        if (schema != null) {
            readSchemas.put(clazz, schema);
            for (Map<String, Object> row : schema.rows) {
                Object object = newInstance(clazz);
                rowOf.put(object, row);
                objectOf.put(row, object);
                table.add(object);
            }
            for (Object object : table) {
                Map<String, Object> row = rowOf.get(object);
                for (Field field : fields(clazz).values()) {
                    // A model field the stored row lacks keeps the constructor's value, and stored
                    // fields the class lacks are kept; Realm instead refuses, with
                    // RealmMigrationNeededException, to open without a migration a file whose
                    // schema differs from the model classes.
                    if (row.containsKey(field.getName())) {
                        set(object, field, decode(field, row.get(field.getName())));
                    }
                }
            }
        }
        if (writeLock.isHeldByCurrentThread()) {
            remember(clazz, table);
        }
        return table;
    }

    private Object decode(Field field, Object value) {
        if (RealmList.class.isAssignableFrom(field.getType())) {
            RealmList<Object> list = new RealmList<>();
            for (Object row : value == null ? new ArrayList<>() : (List<?>) value) {
                Object element = objectFor(elementType(field), row);
                if (element != null) {
                    list.add(element);
                }
            }
            return list;
        }
        return value != null && RealmModel.class.isAssignableFrom(field.getType()) ? objectFor(field.getType(), value) : value;
    }

    private Object objectFor(Class<?> clazz, Object row) {
        table(clazz);
        return objectOf.get(row);
    }

    synchronized <E> E create(Class<E> clazz, boolean withKey, Object key) {
        checkInTransaction();
        List<Object> table = table(clazz);
        Field keyField = primaryKey(clazz);
        if (withKey && keyField == null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' does not have a primary key defined");
        }
        if (!withKey && keyField != null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        // A taken key throws IllegalArgumentException here; Realm throws
        // RealmPrimaryKeyConstraintException.
        if (withKey) {
            for (Object object : table) {
                if (Objects.equals(get(object, keyField), coerce(keyField.getType(), key))) {
                    throw new IllegalArgumentException("Primary key value already exists: " + key + " .");
                }
            }
        }
        E object = clazz.cast(newInstance(clazz));
        if (withKey) {
            set(object, keyField, key);
        }
        table.add(object);
        created.add(object);
        modCount++;
        return object;
    }

    synchronized void delete(Object object) {
        checkInTransaction();
        // Only the object's own table drops it: links and RealmLists in memory still hold it,
        // where Realm clears such links and removes it from lists at once; the file drops them on
        // the next write (see encode).
        List<Object> table = tables.get(object.getClass());
        if (table != null) {
            table.removeIf(o -> o == object);
        }
        if (object instanceof RealmObject) {
            ((RealmObject) object).removed = true;
        }
        modCount++;
    }

    // --- write transactions ---

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void checkInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    void begin() {
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + file);
        }
        writeLock.lock();
        synchronized (this) {
            before = new IdentityHashMap<>();
            tablesBefore = new HashMap<>();
            created = new ArrayList<>();
            modCountAtBegin = modCount;
            for (Map.Entry<Class<?>, List<Object>> entry : tables.entrySet()) {
                remember(entry.getKey(), entry.getValue());
            }
        }
    }

    private void remember(Class<?> clazz, List<Object> table) {
        tablesBefore.put(clazz, new ArrayList<>(table));
        for (Object object : table) {
            before.put(object, values(object));
        }
    }

    void commit() {
        checkInTransaction();
        List<RealmObject> changed = new ArrayList<>();
        try {
            synchronized (this) {
                // rows created or deleted count in modCount; a transaction that changed nothing
                // leaves the file as it is
                boolean dirty = modCount != modCountAtBegin;
                for (Map.Entry<Object, Object[]> entry : before.entrySet()) {
                    Object object = entry.getKey();
                    boolean removed = object instanceof RealmObject && ((RealmObject) object).removed;
                    if (removed || !sameValues(object, entry.getValue())) {
                        dirty = true;
                        if (object instanceof RealmObject && ((RealmObject) object).hasListeners()) {
                            changed.add((RealmObject) object);
                        }
                    }
                }
                if (dirty) {
                    write();
                }
            }
        } finally {
            endTransaction();
        }
        for (RealmObject object : changed) {
            object.notifyListeners();
        }
    }

    @SuppressWarnings("unchecked")
    void rollback() {
        checkInTransaction();
        try {
            synchronized (this) {
                for (Map.Entry<Class<?>, List<Object>> entry : tablesBefore.entrySet()) {
                    List<Object> table = tables.get(entry.getKey());
                    table.clear();
                    table.addAll(entry.getValue());
                }
                for (Map.Entry<Object, Object[]> entry : before.entrySet()) {
                    Object object = entry.getKey();
                    int i = 0;
                    for (Field field : fields(object.getClass()).values()) {
                        Object value = entry.getValue()[i++];
                        if (value instanceof Object[]) {
                            RealmList<Object> list = (RealmList<Object>) ((Object[]) value)[0];
                            list.clear();
                            list.addAll((List<Object>) ((Object[]) value)[1]);
                            value = list;
                        }
                        set(object, field, value);
                    }
                    if (object instanceof RealmObject) {
                        ((RealmObject) object).removed = false;
                    }
                }
                for (Object object : created) {
                    if (object instanceof RealmObject) {
                        ((RealmObject) object).removed = true;
                    }
                }
            }
        } finally {
            endTransaction();
        }
    }

    private void endTransaction() {
        synchronized (this) {
            before = null;
            tablesBefore = null;
            created = null;
            modCount++;
        }
        writeLock.unlock();
    }

    /** Field values of an object; a list is kept as {the list, a copy of its content}. */
    private static Object[] values(Object object) {
        Collection<Field> fields = fields(object.getClass()).values();
        Object[] values = new Object[fields.size()];
        int i = 0;
        for (Field field : fields) {
            Object value = get(object, field);
            values[i++] = value instanceof RealmList ? new Object[]{value, new ArrayList<>((List<?>) value)} : value;
        }
        return values;
    }

    private static boolean sameValues(Object object, Object[] before) {
        Object[] now = values(object);
        for (int i = 0; i < now.length; i++) {
            boolean same = now[i] instanceof Object[]
                    ? before[i] instanceof Object[] && ((Object[]) now[i])[0] == ((Object[]) before[i])[0]
                            && ((Object[]) now[i])[1].equals(((Object[]) before[i])[1])
                    : Objects.equals(now[i], before[i]);
            if (!same) {
                return false;
            }
        }
        return true;
    }

    // --- model classes by reflection ---

    static Map<String, Field> fields(Class<?> clazz) {
        return fieldsByClass.computeIfAbsent(clazz, c -> {
            List<Class<?>> hierarchy = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                hierarchy.add(0, k);
            }
            Map<String, Field> fields = new LinkedHashMap<>();
            for (Class<?> k : hierarchy) {
                for (Field field : k.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.put(field.getName(), field);
                    }
                }
            }
            return fields;
        });
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz).values()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Class<?> elementType(Field field) {
        return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
    }

    /** Throws, as Realm does, when a query names a field the model class does not have. */
    static void checkPath(Class<?> clazz, String path) {
        for (String name : path.split("\\.")) {
            Field field = clazz == null ? null : fields(clazz).get(name);
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                        + (clazz == null ? "" : clazz.getSimpleName()) + "'.");
            }
            clazz = RealmList.class.isAssignableFrom(field.getType()) ? elementType(field) : field.getType();
        }
    }

    /** The value at a field path such as "category.id", of a model object or a migration row. */
    static Object value(Object object, String path) {
        for (String name : path.split("\\.")) {
            if (object instanceof DynamicRealmObject) {
                object = ((DynamicRealmObject) object).row;
            }
            if (object == null) {
                return null;
            } else if (object instanceof Map) {
                object = ((Map<?, ?>) object).get(name);
            } else {
                Field field = fields(object.getClass()).get(name);
                if (field == null) {
                    throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                            + object.getClass().getSimpleName() + "'.");
                }
                object = get(object, field);
            }
        }
        return object;
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an object of " + clazz, e);
        }
    }

    /** A new object of the model's class with the same field values (linked objects are not copied). */
    static Object copy(Object object) {
        Object copy = newInstance(object.getClass());
        for (Field field : fields(object.getClass()).values()) {
            set(copy, field, get(object, field));
        }
        return copy;
    }

    private static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object object, Field field, Object value) {
        if (value == null && field.getType().isPrimitive()) {
            return;
        }
        try {
            field.set(object, coerce(field.getType(), value));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Numbers are stored as they were set (a migration sets an int field with setLong). */
    private static Object coerce(Class<?> type, Object value) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        } else if (type == short.class || type == Short.class) {
            return number.shortValue();
        }
        return value;
    }
}
