// Stand-in for Cloud Firestore's client: sentinel values replaced by the store on write.
package com.google.firebase.firestore;

public final class FieldValue {

    static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    // Stored as the time of the write, a java.util.Date.
    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
