// Stand-in for the Firebase Realtime Database, which is not served: one tree kept in memory, shared by the app.
package com.google.firebase.database;

import com.google.firebase.BeanMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    /** A copy of the node's value when the snapshot was taken: a map of children, a leaf or null. */
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> type) {
        return BeanMapper.toObject((Map<String, Object>) value, type);
    }
}
