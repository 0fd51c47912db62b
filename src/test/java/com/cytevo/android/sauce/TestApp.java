package com.cytevo.android.sauce;

import com.google.firebase.FirebaseApp;

/**
 * The application Robolectric builds in tests (it picks Test + the manifest's class name): starts
 * Firebase first, as the manifest's FirebaseInitProvider does on a device before App.onCreate.
 */
public class TestApp extends App {
    static {
        // A device's VM is Dalvik. Retrofit picks its platform by this name and only then hands
        // enqueued calls' callbacks to the main thread, as the app's callbacks expect.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Override
    public void onCreate() {
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
        super.onCreate();
    }
}
