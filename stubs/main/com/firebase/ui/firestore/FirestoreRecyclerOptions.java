// Stand-in for FirebaseUI's Firestore adapter options: the query and the class of its rows.
package com.firebase.ui.firestore;

import com.google.firebase.firestore.Query;

public final class FirestoreRecyclerOptions<T> {

    private final Query query;
    private final Class<T> modelClass;

    private FirestoreRecyclerOptions(Query query, Class<T> modelClass) {
        this.query = query;
        this.modelClass = modelClass;
    }

    Query getQuery() {
        return query;
    }

    Class<T> getModelClass() {
        return modelClass;
    }

    public static final class Builder<T> {

        private Query query;
        private Class<T> modelClass;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        public FirestoreRecyclerOptions<T> build() {
            if (query == null || modelClass == null) {
                throw new IllegalStateException("Call setQuery(query, modelClass) before build()");
            }
            return new FirestoreRecyclerOptions<>(query, modelClass);
        }
    }
}
