// Stand-in for Cloud Firestore's client: receives snapshot events.
package com.google.firebase.firestore;

import android.support.annotation.Nullable;

public interface EventListener<T> {

    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
