// Stand-in for the Firebase Realtime Database, which is not served: one tree kept in memory, shared by the app.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private final Map<String, Object> root = new TreeMap<>();
    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private long pushed;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /**
     * Keys are a dash and a counter padded to 19 digits; the real database builds push keys from
     * the time plus random characters.
     */
    synchronized String pushKey() {
        return String.format("-%019d", ++pushed);
    }

    /** Puts a copy of value at path (null removes it), then tells the listeners at, above and below it. */
    synchronized void write(String path, Object value) {
        String[] keys = path.split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                node.put(keys[i], child = new TreeMap<String, Object>());
            }
            node = (Map<String, Object>) child;
        }
        if (value == null) {
            // Emptied parent maps stay, so their snapshots still exist; the real database drops
            // childless nodes.
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], copy(value));
        }
        for (Map.Entry<String, ValueEventListener> listener : listeners) {
            String at = listener.getKey();
            if ((at + "/").startsWith(path + "/") || (path + "/").startsWith(at + "/")) {
                tell(at, listener.getValue());
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.add(new SimpleEntry<>(path, listener));
        tell(path, listener);
    }

    /** Calls the listener on the main thread with the node's value as it is now. */
    private void tell(String path, ValueEventListener listener) {
        Object value = root;
        for (String key : path.split("/")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        DataSnapshot snapshot = new DataSnapshot(copy(value));
        main.post(() -> listener.onDataChange(snapshot));
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
            copy.put(String.valueOf(child.getKey()), copy(child.getValue()));
        }
        return copy;
    }
}
