// Stand-in for Cloud Firestore's client: a filtered, ordered view of one collection.
package com.google.firebase.firestore;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path; // the collection's path
    private final List<Map.Entry<String, Object>> filters;
    private final List<Map.Entry<String, Direction>> orders;

    Query(FirebaseFirestore firestore, String path) {
        this(firestore, path, new ArrayList<Map.Entry<String, Object>>(),
                new ArrayList<Map.Entry<String, Direction>>());
    }

    private Query(FirebaseFirestore firestore, String path, List<Map.Entry<String, Object>> filters,
                  List<Map.Entry<String, Direction>> orders) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.orders = orders;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Map.Entry<String, Object>> more = new ArrayList<>(filters);
        more.add(new AbstractMap.SimpleImmutableEntry<>(field, value));
        return new Query(firestore, path, more, orders);
    }

    // Documents without the field are left out.
    public Query orderBy(String field, Direction direction) {
        List<Map.Entry<String, Direction>> more = new ArrayList<>(orders);
        more.add(new AbstractMap.SimpleImmutableEntry<>(field, direction));
        return new Query(firestore, path, filters, more);
    }

    // Delivers the current result, then a new one whenever a document of the collection changes.
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.watch(null, this, listener);
    }

    QuerySnapshot run() {
        List<DocumentSnapshot> result = firestore.documentsIn(path);
        for (Iterator<DocumentSnapshot> it = result.iterator(); it.hasNext(); ) {
            DocumentSnapshot document = it.next();
            boolean keep = true;
            for (Map.Entry<String, Object> filter : filters) {
                keep &= valuesEqual(document.get(filter.getKey()), filter.getValue());
            }
            for (Map.Entry<String, Direction> order : orders) {
                keep &= document.get(order.getKey()) != null;
            }
            if (!keep) {
                it.remove();
            }
        }
        if (!orders.isEmpty()) {
            // Ties are broken by document id, in the direction of the last ordering.
            final boolean lastDescending =
                    orders.get(orders.size() - 1).getValue() == Direction.DESCENDING;
            Collections.sort(result, new Comparator<DocumentSnapshot>() {
                @Override
                public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                    for (Map.Entry<String, Direction> order : orders) {
                        int c = compareValues(a.get(order.getKey()), b.get(order.getKey()));
                        if (c != 0) {
                            return order.getValue() == Direction.DESCENDING ? -c : c;
                        }
                    }
                    int c = a.getId().compareTo(b.getId());
                    return lastDescending ? -c : c;
                }
            });
        }
        return new QuerySnapshot(result);
    }

    private static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    // Values of different kinds sort by kind: booleans, numbers, dates, strings, then the rest.
    private static int compareValues(Object a, Object b) {
        int kind = Integer.compare(kind(a), kind(b));
        if (kind != 0) {
            return kind;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        } else if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        } else if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int kind(Object value) {
        if (value instanceof Boolean) {
            return 0;
        } else if (value instanceof Number) {
            return 1;
        } else if (value instanceof Date) {
            return 2;
        } else if (value instanceof String) {
            return 3;
        }
        return 4;
    }
}
