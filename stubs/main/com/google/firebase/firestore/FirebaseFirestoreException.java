// Stand-in for Cloud Firestore's client: the error a write or listener fails with.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
