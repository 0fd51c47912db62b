package com.cytevo.android.sauce;

import com.google.firebase.FirebaseApp;

/**
 * The application Robolectric builds in tests (it picks Test + the manifest's class name): starts
 * Firebase first, as the manifest's FirebaseInitProvider does on a device before App.onCreate.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
        super.onCreate();
    }
}
