// Stand-in for Cloud Firestore, which is not served: documents kept in memory, shared by the app.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final Map<String, Map<String, Object>> documents;
    private final String path;

    DocumentReference(Map<String, Map<String, Object>> documents, String path) {
        this.documents = documents;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        synchronized (documents) {
            return Tasks.forResult(new DocumentSnapshot(documents.get(path)));
        }
    }

    public Task<Void> set(Map<String, ?> data) {
        synchronized (documents) {
            documents.put(path, new HashMap<>(data));
        }
        return Tasks.forResult(null);
    }

    /** Changes one field; fails on a document that does not exist. */
    public Task<Void> update(String field, Object value) {
        synchronized (documents) {
            Map<String, Object> fields = documents.get(path);
            if (fields == null) {
                return Tasks.forException(new IllegalStateException("No document to update: " + path));
            }
            fields.put(field, value);
        }
        return Tasks.forResult(null);
    }
}
