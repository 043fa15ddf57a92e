// Stand-in for the Firebase Realtime Database, which is not served: one tree kept in memory, shared by the app.
package com.google.firebase.database;

public class DatabaseError {
}
