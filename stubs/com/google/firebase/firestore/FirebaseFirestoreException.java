// Stand-in for Cloud Firestore, which is not served.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
