package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for Firebase Realtime Database (not served): a location of the in-memory tree, with an
 * optional order (by a child's value, ties by key) and lower bound, computed on the data at each
 * read. Values order as the real database orders them: missing, booleans, numbers, strings, then
 * objects. Listeners get the current data when attached and the changes after every write until
 * they are removed; all callbacks run on the main looper, in the order of the writes.
 */
public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final Object start;

    Query(FirebaseDatabase db, List<String> path, String orderBy, Object start) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
    }

    public Query orderByChild(String path) {
        return new Query(db, this.path, path, start);
    }

    public Query startAt(String value) {
        return new Query(db, path, orderBy, value);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        attach(new Registration(listener, null));
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        attach(new Registration(null, listener));
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        synchronized (db) {
            db.registrations.removeIf(registration -> registration.childListener == listener);
        }
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (db) {
            db.registrations.removeIf(registration -> registration.valueListener == listener);
        }
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        synchronized (db) {
            DataSnapshot snapshot = new DataSnapshot(key(), read());
            post(() -> listener.onDataChange(snapshot));
        }
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    private void attach(Registration registration) {
        synchronized (db) {
            db.registrations.add(registration);
            registration.update(true);
        }
    }

    /** The data of this query now: the node at the path, or its matching children in order. */
    @SuppressWarnings("unchecked")
    private Object read() {
        Object node = db.root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        if ((orderBy == null && start == null) || !(node instanceof Map)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        // The children come in key order, and the sort is stable, so ties stay in key order.
        Collections.sort(children, (a, b) -> compare(sortValue(a), sortValue(b)));
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            if (start == null || compare(sortValue(child), start) >= 0) {
                result.put(child.getKey(), child.getValue());
            }
        }
        return result.isEmpty() ? null : result;
    }

    @SuppressWarnings("unchecked")
    private Object sortValue(Map.Entry<String, Object> child) {
        if (orderBy == null) {
            return child.getKey();
        }
        return child.getValue() instanceof Map ? ((Map<String, Object>) child.getValue()).get(orderBy) : null;
    }

    private static int compare(Object a, Object b) {
        int rank = rank(a) - rank(b);
        if (rank != 0) {
            return rank;
        } else if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        } else if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    /** One attached listener and the data it was last told of. */
    final class Registration {
        final ChildEventListener childListener;
        final ValueEventListener valueListener;
        private Object last;

        Registration(ChildEventListener childListener, ValueEventListener valueListener) {
            this.childListener = childListener;
            this.valueListener = valueListener;
        }

        /** Posts what changed since the last call; on attaching, the value event comes always. */
        void update(boolean attaching) {
            Object now = read();
            if (!attaching && Objects.equals(now, last)) {
                return;
            }
            Map<String, Object> before = children(last);
            Map<String, Object> after = children(now);
            last = now;
            if (valueListener != null) {
                DataSnapshot snapshot = new DataSnapshot(key(), now);
                post(() -> valueListener.onDataChange(snapshot));
                return;
            }
            for (Map.Entry<String, Object> child : before.entrySet()) {
                if (!after.containsKey(child.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                    post(() -> childListener.onChildRemoved(snapshot));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> child : after.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                String previousKey = previous;
                if (!before.containsKey(child.getKey())) {
                    post(() -> childListener.onChildAdded(snapshot, previousKey));
                } else if (!before.get(child.getKey()).equals(child.getValue())) {
                    post(() -> childListener.onChildChanged(snapshot, previousKey));
                }
                previous = child.getKey();
            }
        }
    }
}
