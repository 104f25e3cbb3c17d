// Stand-in for com.google.firebase:firebase-iid: the real one needs a configured FirebaseApp and Google's servers to
// issue a token. This one issues the instance's token itself: a random id, kept for the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
