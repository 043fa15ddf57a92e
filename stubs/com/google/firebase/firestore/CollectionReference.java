// Stand-in for Cloud Firestore, which is not served: documents kept in memory, shared by the app.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    private final Map<String, Map<String, Object>> documents;
    private final String name;

    CollectionReference(Map<String, Map<String, Object>> documents, String name) {
        this.documents = documents;
        this.name = name;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(documents, name + "/" + id);
    }

    /**
     * Returns a finished task at once; real Firestore completes get() later, so getResult() right
     * away would throw.
     */
    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        synchronized (documents) {
            for (Map.Entry<String, Map<String, Object>> document : documents.entrySet()) {
                if (document.getKey().startsWith(name + "/")) {
                    found.add(new DocumentSnapshot(document.getValue()));
                }
            }
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
