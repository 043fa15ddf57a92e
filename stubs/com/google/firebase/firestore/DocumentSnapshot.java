// Stand-in for Cloud Firestore, which is not served: documents kept in memory, shared by the app.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    /** A copy of the fields when the snapshot was taken, null for a missing document. */
    final Map<String, Object> fields;

    DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields == null ? null : new HashMap<>(fields);
    }

    public boolean exists() {
        return fields != null;
    }

    public Object get(String field) {
        return exists() ? fields.get(field) : null;
    }
}
