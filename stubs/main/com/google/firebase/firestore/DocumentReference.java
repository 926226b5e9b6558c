// Stand-in for Cloud Firestore's client: a document of the in-memory store, by path.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        String full = FirebaseFirestore.path(path, collectionPath);
        return new CollectionReference(firestore, full);
    }

    // Replaces the whole document.
    public Task<Void> set(Map<String, Object> data) {
        return firestore.write(path, data, false, false);
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        return firestore.write(path, data, options != null, false);
    }

    // Merges fields into an existing document; the task fails if the document does not exist.
    public Task<Void> update(Map<String, Object> data) {
        return firestore.write(path, data, true, true);
    }

    /**
     * Dots stay in one literal key here; Firestore treats a dotted field as nested.
     */
    public Task<Void> update(String field, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(field, value);
        return update(data);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.watch(path, null, listener);
    }
}
