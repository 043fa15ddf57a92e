// Stand-in for Cloud Firestore, which is not served: documents kept in memory, shared by the app.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    /** "collection/document id" to the document's fields; every use holds its lock. */
    private final Map<String, Map<String, Object>> documents = new TreeMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(documents, name);
    }

    /** Holds the store's lock while the function runs. */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        synchronized (documents) {
            try {
                return Tasks.forResult(updateFunction.apply(new Transaction()));
            } catch (FirebaseFirestoreException e) {
                return Tasks.forException(e);
            }
        }
    }
}
