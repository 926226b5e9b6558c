// Stand-in for the Firebase Realtime Database client: a location in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path; // "" for the root

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // No path check here; the Realtime Database client throws on keys containing '.', '#',
        // '$', '[' or ']'.
        return new DatabaseReference(database, FirebaseDatabase.normalize(path + "/" + pathString));
    }

    public Task<Void> setValue(Object value) {
        return database.write(path, value);
    }

    public Task<Void> removeValue() {
        return database.write(path, null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }
}
