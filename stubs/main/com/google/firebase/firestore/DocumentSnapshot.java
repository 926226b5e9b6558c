// Stand-in for Cloud Firestore's client: a copy of one document as it was at one moment.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one document's id and a map of its fields, which is null for a missing document. It hands
 * out copies of the map and of Date values, and toObject fills objects by reflection, converting
 * numbers to each field's type.
 */
public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data; // null when the document does not exist

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : new HashMap<>(data);
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public Date getDate(String field) {
        Object value = get(field);
        if (value != null && !(value instanceof Date)) {
            throw new RuntimeException("Field '" + field + "' is not a Date but a "
                    + value.getClass().getName());
        }
        return value == null ? null : new Date(((Date) value).getTime());
    }

    /**
     * This stub always returns the same metadata, with no pending writes, unlike Firestore, where
     * a snapshot of local writes not yet committed reports pending writes.
     */
    public SnapshotMetadata getMetadata() {
        return SnapshotMetadata.SERVER;
    }

    // Builds an object with the no-arg constructor and sets each field named like a key.
    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Class<?> c = valueType; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    Object value = data.get(field.getName());
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isSynthetic() || !data.containsKey(field.getName())
                            || (value == null && field.getType().isPrimitive())) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(object, convert(value, field));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class "
                    + valueType.getName() + ": " + e, e);
        }
    }

    private static Object convert(Object value, Field field) {
        Class<?> type = field.getType();
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type.isInstance(value) || (type == boolean.class && value instanceof Boolean)) {
            return value;
        }
        throw new RuntimeException("Could not convert field '" + field.getName() + "': a "
                + value.getClass().getName() + " can't go into a " + type.getName());
    }
}
