/*
 * Prepares what App.onCreate relies on before calling it. The static block sets the VM name when
 * the class loads, before any of App's code runs. onCreate then starts Firebase once. It also
 * makes sure a libffmpeg.so exists in the native library directory, as a link to the host's
 * /usr/bin/ffmpeg.
 */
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
        // Initialises only when no FirebaseApp exists, so a second onCreate in the same process
        // does not initialise it twice.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
        // The app runs ffmpeg as <nativeLibraryDir>/libffmpeg.so; this machine's ffmpeg stands there.
        android.content.pm.ApplicationInfo info = getApplicationInfo();
        // When the application info has no native library directory, a lib directory beside the
        // files directory is used.
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = new java.io.File(getFilesDir().getParentFile(), "lib").getPath();
        }
        java.io.File ffmpeg = new java.io.File(info.nativeLibraryDir, "libffmpeg.so");
        // A link left by an earlier run is reused. Failure to create one becomes an
        // IllegalStateException, so the application does not start without ffmpeg.
        if (!ffmpeg.exists()) {
            try {
                ffmpeg.getParentFile().mkdirs();
                java.nio.file.Files.createSymbolicLink(ffmpeg.toPath(), java.nio.file.Paths.get("/usr/bin/ffmpeg"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // App.onCreate runs last, once Firebase and the ffmpeg path exist.
        super.onCreate();
    }
}
