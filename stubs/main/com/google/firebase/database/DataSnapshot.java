// Stand-in for the Firebase Realtime Database client: a copy of the value at one location.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value; // maps, strings, Long, Double, Boolean; null when nothing is there

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    // Numbers come back as the number type asked for; null when nothing is stored.
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        Object v = getValue();
        if (v == null) {
            return null;
        }
        if (v instanceof Number) {
            Number number = (Number) v;
            if (valueType == Long.class || valueType == long.class) {
                return (T) Long.valueOf(number.longValue());
            } else if (valueType == Double.class || valueType == double.class) {
                return (T) Double.valueOf(number.doubleValue());
            }
        }
        // Unlike the real client, maps are not converted to model classes.
        if (valueType.isInstance(v)) {
            return (T) v;
        }
        throw new RuntimeException("Failed to convert a value of type " + v.getClass().getName()
                + " to " + valueType.getName());
    }
}
