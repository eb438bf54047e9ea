// Stand-in for firebase-iid (its old API is not served here): FirebaseInstanceId, which hands out one
// random token for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance()
    {
        return instance;
    }

    public String getToken()
    {
        return token;
    }
}
