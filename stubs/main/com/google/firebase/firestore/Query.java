// Stand-in for Cloud Firestore's client: one collection, filtered on one field or ordered by one.
package com.google.firebase.firestore;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path; // the collection's path
    private final String field; // the filtered or ordered field; null for the whole collection
    private final Object value; // the value the field must equal
    private final Direction direction; // null when filtered

    Query(FirebaseFirestore firestore, String path) {
        this(firestore, path, null, null, null);
    }

    private Query(FirebaseFirestore firestore, String path, String field, Object value,
                  Direction direction) {
        this.firestore = firestore;
        this.path = path;
        this.field = field;
        this.value = value;
        this.direction = direction;
    }

    public Query whereEqualTo(String field, Object value) {
        // Each call drops any earlier filter or order here; Firestore chains them.
        return new Query(firestore, path, field, value, null);
    }

    // Documents without the field are left out.
    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, path, field, null, direction);
    }

    // Delivers the current result, then a new one whenever a document of the collection changes.
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.watch(null, this, listener);
    }

    QuerySnapshot run() {
        List<DocumentSnapshot> result = firestore.documentsIn(path);
        if (field == null) {
            return new QuerySnapshot(result);
        }
        for (Iterator<DocumentSnapshot> it = result.iterator(); it.hasNext(); ) {
            Object got = it.next().get(field);
            // Uses equals(), so 1 and 1L differ; Firestore compares numbers by value.
            if (direction == null ? !value.equals(got) : got == null) {
                it.remove();
            }
        }
        if (direction != null) {
            // Ties are broken by document id.
            Collections.sort(result, new Comparator<DocumentSnapshot>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                    int c = ((Comparable<Object>) a.get(field)).compareTo(b.get(field));
                    c = c != 0 ? c : a.getId().compareTo(b.getId());
                    return direction == Direction.DESCENDING ? -c : c;
                }
            });
        }
        return new QuerySnapshot(result);
    }
}
