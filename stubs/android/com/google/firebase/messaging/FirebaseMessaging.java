// Stand-in for Firebase Messaging (com.google.firebase:firebase-messaging): only the calls the app makes.
// The push token stands for this installation: made once, kept in its own SharedPreferences file.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
    }

    /** A completed Task; its listeners run on the main thread. */
    public synchronized Task<String> getToken() {
        SharedPreferences pref = ActivityThread.currentApplication()
                .getSharedPreferences("FirebaseMessagingStub", Context.MODE_PRIVATE);
        String token = pref.getString("token", "");
        if (token.length() == 0) {
            token = UUID.randomUUID().toString();
            pref.edit().putString("token", token).commit();
        }
        return Tasks.forResult(token);
    }
}
