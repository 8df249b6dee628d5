// Stand-in for com.google.firebase.database.FirebaseDatabase of Firebase: the app only takes the
// instance and reads or writes nothing through it.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }
}
