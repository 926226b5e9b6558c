// Stand-in for Cloud Firestore's client: options for DocumentReference.set.
package com.google.firebase.firestore;

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    // Merge the given fields into the document instead of replacing it.
    public static SetOptions merge() {
        return MERGE;
    }
}
