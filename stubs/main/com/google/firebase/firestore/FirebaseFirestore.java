// Stand-in for Cloud Firestore's client: an in-memory store in this process, with live listeners.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    // Documents by full path, e.g. "user/42" or "newQuiz/q1/2019-01-01/counter"; collections
    // exist only through the documents in them.
    private final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch> watches = new ArrayList<>();
    // Path prefixes whose writes fail, as the service's rules refuse them; set by a test's own call.
    private final List<String> refused = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, path("", collectionPath));
    }

    public synchronized void refuseWrites(String pathPrefix) {
        refused.add(pathPrefix);
    }

    // Empties the store, drops every listener and refusal (used between tests).
    public Task<Void> clearPersistence() {
        // Wipes live data and listeners at any time here; Firestore clears only its local cache
        // and fails while in use.
        synchronized (this) {
            documents.clear();
            refused.clear();
            for (Watch watch : watches) {
                watch.removed = true;
            }
            watches.clear();
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    // Joins a parent path and a path relative to it.
    static String path(String parent, String relative) {
        return parent.isEmpty() ? relative : parent + "/" + relative;
    }

    static String parentOf(String documentPath) {
        return documentPath.substring(0, documentPath.lastIndexOf('/'));
    }

    // Writes data to a document: replaces it, or merges the fields into it. With mustExist, a
    // missing document fails the task as the service does for update().
    Task<Void> write(String path, Map<String, Object> data, boolean merge, boolean mustExist) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (this) {
            Map<String, Object> old = documents.get(path);
            if (mustExist && old == null) {
                source.setException(new FirebaseFirestoreException(
                        "NOT_FOUND: No document to update: " + path));
                return source.getTask();
            }
            for (String prefix : refused) {
                if (path.startsWith(prefix)) {
                    source.setException(new FirebaseFirestoreException("PERMISSION_DENIED: " + path));
                    return source.getTask();
                }
            }
            Map<String, Object> next = new HashMap<>();
            if (merge && old != null) {
                next.putAll(old);
            }
            Date now = new Date();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                next.put(entry.getKey(), copy(entry.getValue(), now));
            }
            documents.put(path, next);
            if (!next.equals(old)) {
                for (Watch watch : new ArrayList<>(watches)) {
                    // Query listeners fire on any change in their collection, even with an
                    // unchanged result; Firestore raises no event then.
                    if (watch.covers(path)) {
                        watch.fire();
                    }
                }
            }
        }
        // Already complete on return here; Firestore's task completes after the server
        // acknowledges the write.
        source.setResult(null);
        return source.getTask();
    }

    // Deep copy of a value; the server timestamp sentinel becomes the write time.
    @SuppressWarnings("unchecked")
    static Object copy(Object value, Date now) {
        if (value == FieldValue.SERVER_TIMESTAMP) {
            return new Date(now.getTime());
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Map) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                out.put(String.valueOf(entry.getKey()), copy(entry.getValue(), now));
            }
            return out;
        }
        // Kept as given, so an Integer reads back as Integer; Firestore returns whole numbers as
        // Long.
        return value;
    }

    @SuppressWarnings("unchecked")
    synchronized DocumentSnapshot snapshot(String path) {
        Map<String, Object> data = documents.get(path);
        String id = path.substring(path.lastIndexOf('/') + 1);
        return new DocumentSnapshot(id,
                data == null ? null : (Map<String, Object>) copy(data, null));
    }

    // The documents directly inside a collection, ordered by id.
    synchronized List<DocumentSnapshot> documentsIn(String collectionPath) {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (String path : documents.keySet()) {
            if (parentOf(path).equals(collectionPath)) {
                result.add(snapshot(path));
            }
        }
        return result;
    }

    // Registers a listener on one document (query == null) or on a query; the current state is
    // delivered first.
    @SuppressWarnings("unchecked")
    synchronized ListenerRegistration watch(String documentPath, Query query,
                                            EventListener<?> listener) {
        Watch watch = new Watch(documentPath, query, (EventListener<Object>) listener);
        watches.add(watch);
        watch.fire();
        return watch;
    }

    private final class Watch implements ListenerRegistration {

        private final String documentPath;
        private final Query query;
        private final EventListener<Object> listener;
        volatile boolean removed;

        Watch(String documentPath, Query query, EventListener<Object> listener) {
            this.documentPath = documentPath;
            this.query = query;
            this.listener = listener;
        }

        boolean covers(String changedPath) {
            return query == null ? documentPath.equals(changedPath)
                    : query.path.equals(parentOf(changedPath));
        }

        // Takes the snapshot now and hands it to the listener later on the main thread.
        void fire() {
            final Object snapshot = query == null ? snapshot(documentPath) : query.run();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!removed) {
                        listener.onEvent(snapshot, null);
                    }
                }
            });
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                removed = true;
                watches.remove(this);
            }
        }
    }
}
