// Stand-in for the Firebase Realtime Database client: one in-memory tree in this process, with
// live value listeners. Its server clock is this machine's, so .info/serverTimeOffset is 0.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final String OFFSET_PATH = ".info/serverTimeOffset";
    private static final String ONLINE_USERS = "status/onlineUser";
    private static final String[] TOTAL_ONLINE = {"status", "totalonline"};

    private static FirebaseDatabase instance;

    // Nested TreeMaps with the written values as leaves; never holds an empty map.
    // Writes copy the maps along the written path, so an older root stays unchanged.
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    // "/a//b/" becomes "a/b".
    static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                out.append(out.length() == 0 ? "" : "/").append(segment);
            }
        }
        return out.toString();
    }

    private static boolean isInfo(String path) {
        return path.equals(".info") || path.startsWith(".info/");
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    Task<Void> write(String path, Object value) {
        Object stored = store(value);
        synchronized (this) {
            Object before = root;
            root = replace(root, segments(path), 0, stored);
            for (Registration registration : new ArrayList<>(registrations)) {
                if (registration.once) {
                    continue;
                }
                Object old = valueAt(before, registration.path);
                Object now = valueAt(root, registration.path);
                if (old == null ? now != null : !old.equals(now)) {
                    registration.deliver(now);
                }
            }
        }
        // The task is complete before it is returned; the real client completes it only once the
        // server confirms the write.
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    synchronized void listen(String path, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(path, listener, once);
        registrations.add(registration);
        registration.deliver(valueAt(root, path));
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.path.equals(path) && registration.listener == listener) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    // The value a reader sees at path in the given tree, with the values the backend keeps.
    private static Object valueAt(Object tree, String path) {
        if (isInfo(path)) {
            // Every .info path other than the offset reads as null here, including
            // .info/connected, which the real client fills with the connection state.
            return path.equals(OFFSET_PATH) ? (Object) 0L : null;
        }
        // status/totalonline is computed on each read as the number of children under
        // status/onlineUser; the real database stores only what was written.
        Object online = lookup(tree, segments(ONLINE_USERS));
        long count = online instanceof Map ? ((Map<?, ?>) online).size() : 0;
        return copy(lookup(replace(tree, TOTAL_ONLINE, 0, count), segments(path)));
    }

    private static Object lookup(Object node, String[] segments) {
        for (String segment : segments) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    // Returns a copy of node with the value under segments[i..] replaced; empty maps disappear.
    @SuppressWarnings("unchecked")
    private static Object replace(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) {
            return value;
        }
        Map<String, Object> map = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = replace(map.get(segments[i]), segments, i + 1, value);
        if (child == null) {
            map.remove(segments[i]);
        } else {
            map.put(segments[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    // Converts a value to its stored form: maps become TreeMaps; empty maps and null children are
    // dropped.
    private static Object store(Object value) {
        if (!(value instanceof Map)) {
            // Numbers keep the Java type they were written with, so an Integer reads back as an
            // Integer; the real client returns whole numbers as Long.
            return value;
        }
        Map<String, Object> out = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = store(entry.getValue());
            if (child != null) {
                out.put(String.valueOf(entry.getKey()), child);
            }
        }
        return out.isEmpty() ? null : out;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            out.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return out;
    }

    private final class Registration {

        final String path;
        final ValueEventListener listener;
        final boolean once;
        volatile boolean active = true;

        Registration(String path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }

        // Hands the value to the listener later on the main thread.
        void deliver(Object value) {
            final DataSnapshot snapshot = new DataSnapshot(value);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!active) {
                        return;
                    }
                    if (once) {
                        synchronized (FirebaseDatabase.this) {
                            active = false;
                            registrations.remove(Registration.this);
                        }
                    }
                    listener.onDataChange(snapshot);
                }
            });
        }
    }
}
