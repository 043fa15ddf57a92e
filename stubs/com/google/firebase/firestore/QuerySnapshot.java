// Stand-in for Cloud Firestore, which is not served: documents kept in memory, shared by the app.
package com.google.firebase.firestore;

import com.google.firebase.BeanMapper;

import java.util.ArrayList;
import java.util.List;

public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public <T> List<T> toObjects(Class<T> type) {
        List<T> objects = new ArrayList<>();
        for (DocumentSnapshot document : documents) {
            objects.add(BeanMapper.toObject(document.fields, type));
        }
        return objects;
    }
}
