// Stand-in for Cloud Firestore's client: the handle of a live listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {

    // Stops the listener; events already queued for it are dropped.
    void remove();
}
