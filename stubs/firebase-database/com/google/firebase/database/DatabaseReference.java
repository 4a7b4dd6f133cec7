package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database (not served): a path in the in-memory tree. setValue
 * stores the value as a tree (maps by their entries, other objects by their public fields and
 * getters, integers as Long, fractions as Double; null removes) and tells every listener of the
 * change at once, as a local write does in the real database. There is no server, so the
 * connection switches have nothing to do.
 */
public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushId;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null);
    }

    public static void goOnline() {
    }

    public static void goOffline() {
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(db, childPath);
    }

    /**
     * A child under a new key: the epoch milliseconds times 1000, or one more than the last key
     * when that is not larger, written as ten characters of an alphabet in ASCII order, so keys
     * are unique in the process and later keys sort after earlier ones.
     */
    public DatabaseReference push() {
        char[] key = new char[10];
        synchronized (DatabaseReference.class) {
            lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
            long id = lastPushId;
            for (int i = key.length - 1; i >= 0; i--) {
                key[i] = PUSH_CHARS.charAt((int) (id & 63));
                id >>>= 6;
            }
        }
        return child(new String(key));
    }

    public String getKey() {
        return key();
    }

    public Task<Void> setValue(Object value) {
        Object node = toNode(value);
        synchronized (db) {
            db.root = put(db.root, 0, node);
            // Child events of a write come before its value events.
            for (Registration registration : db.registrations) {
                if (registration.childListener != null) registration.update(false);
            }
            for (Registration registration : db.registrations) {
                if (registration.valueListener != null) registration.update(false);
            }
        }
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    private Object put(Object node, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        Map<String, Object> copy = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(copy.get(path.get(depth)), depth + 1, value);
        if (child == null) {
            copy.remove(path.get(depth));
        } else {
            copy.put(path.get(depth), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    private static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> map = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    putChild(map, String.valueOf(entry.getKey()), entry.getValue());
                }
            } else {
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        putChild(map, field.getName(), field.get(value));
                    }
                }
                for (Method method : value.getClass().getMethods()) {
                    String name = method.getName();
                    int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                    if (prefix > 0 && name.length() > prefix && method.getParameterTypes().length == 0
                            && !Modifier.isStatic(method.getModifiers()) && method.getDeclaringClass() != Object.class) {
                        putChild(map, Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), method.invoke(value));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object node = toNode(value);
        if (node != null) {
            map.put(key, node);
        }
    }
}
