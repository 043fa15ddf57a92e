// Stand-in for Cloud Firestore, which is not served: a transaction's reads and writes.
package com.google.firebase.firestore;

/**
 * Applies each update at once, unlike Firestore, which commits a transaction's writes together.
 */
public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    public DocumentSnapshot get(DocumentReference document) {
        return document.get().getResult();
    }

    public Transaction update(DocumentReference document, String field, Object value, Object... moreFieldsAndValues) {
        document.update(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            document.update((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return this;
    }
}
