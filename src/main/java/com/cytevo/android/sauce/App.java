/*
 * Sets up process-wide state when the Android application starts. onCreate stores the application
 * context, configures the API, storage and upload settings, and builds the Picasso instance and
 * the single player manager. It then wires up logging, media loading, the album helpers, the
 * low-storage receiver and the notification channels. The static fields are written through the
 * nested Companion's setters and read through its getters. Those getters throw while a field is
 * unset, so code that reads them must run after onCreate has set them. Coil obtains its image
 * loader by calling newImageLoader, which also reads the context through the Companion. The memory
 * callbacks only log.
 */
package com.cytevo.android.sauce;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import coil.decode.VideoFrameDecoder;

import coil.ComponentRegistry;
import coil.ImageLoader;
import coil.ImageLoaderFactory;
import coil.disk.DiskCache;
import coil.memory.MemoryCache;

import com.squareup.picasso.Picasso;
import com.cytevo.android.avs.StorageConfig;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

import androidx.multidex.MultiDexApplication;

import settings.SettingsUtil;

import logging.Logger2;

import app.media4.AppLogger;
import imaging.PicassoProvider;
import app.media.MediaLoaderInit;
import app.album.AlbumLauncher;
import app.profile.AlbumPicker;
import app.notifications.NotificationChannels;
import api2.ApiConfig;
import api.ServerUrls;
import upload3.UploadSettings;
import analytics2.Analytics;

public class App extends MultiDexApplication implements ImageLoaderFactory {
    /**
     * Holds the application context rather than an activity, so the static reference does not keep
     * a screen in memory; onCreate sets it first.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    /**
     * Single accessor object whose getters turn an unset static field into an
     * uninitialized-property exception instead of returning null.
     */
    public static final Companion Companion = new Companion();

    /**
     * Built once in onCreate by PicassoProvider and read through Companion.getPicasso.
     */
    public static Picasso picasso;

    /**
     * Player manager created in onCreate; read through Companion.getPlaybackManager, whose error
     * message uses this field's name.
     */
    public static app.player.SinglePlayerManager vpm;

    /**
     * Used as the upload namespace in configureSdks.
     */
    private final String appName = "videoapp";

    /**
     * Registered in onCreate for the device-storage-low broadcast; it only logs.
     */
    private final BroadcastReceiver lowStorageReceiver = new LowStorageReceiver();

   /**
    * Installed as the AppLogger delegate so the media code's log calls reach Logger2.
    */
   private final AppLogDelegate logger = new AppLogDelegate();

    @Override
    public ImageLoader newImageLoader() {
        Logger2.info("App", "newImageLoader (Coil)");
        // The memory cache is capped at a tenth of the memory Coil treats as available to the app;
        // with 256 MB available, that is about 25.6 MB.
        MemoryCache memoryCache = new MemoryCache.Builder(Companion.getContext())
                .maxSizePercent(0.1) // Percentage of the application's available memory it can use.
                .build();

        // The disk cache lives in its own folder under the app cache directory and is capped at 1%
        // of the disk; on a 64 GB volume that is roughly 640 MB.
        File cacheDirectory = Companion.getContext().getCacheDir();
        DiskCache diskCache = new DiskCache.Builder()
                .directory(FilesKt.resolve(cacheDirectory, "coil_image_cache"))
                .maxSizePercent(0.01) // Percentage of the disk space it can use.
                .build();

        // Adding VideoFrameDecoder lets this loader turn video sources into still frames as well
        // as decode ordinary images.
        return new ImageLoader.Builder(Companion.getContext())
                .components(new ComponentRegistry.Builder()
                        .add(new VideoFrameDecoder.Factory())
                        .build())
                .memoryCache(memoryCache)
                .diskCache(diskCache)
                .build();
    }

    /**
     * Only meant to be called from onCreate.
     */
    public void configureSdks() {
        // The endpoints come from ServerUrls with this application as context, so configureSdks
        // needs a usable Context when it runs.
        ApiConfig.INSTANCE.setBaseUrl(ServerUrls.getApiBaseUrl(this));
        ApiConfig.INSTANCE.setApiKey(null);
        ApiConfig.INSTANCE.setFlavor("prodapi");

        // Hands ApiConfig a two-argument function that calls SettingsUtil.onLogout(context, flag).
        ApiConfig.INSTANCE.setClientFactory(new LogoutFunction(SettingsUtil.INSTANCE));

        StorageConfig.INSTANCE.setStorageBaseUrl(ServerUrls.getStorageBaseUrl(this));

        UploadSettings.instance.setBackend(UploadSettings.Backend.AVS);
        // The two literals differ, so the comparison is false and the namespace is plain appName;
        // a "devapi" flavor here would give "dev." plus appName.
        UploadSettings.instance.setNamespace("prodapi".equals("devapi") ? "dev." + appName : appName);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Context applicationContext = getApplicationContext();
        // Set before anything else because Companion.getContext throws until this runs, and
        // newImageLoader depends on it.
        Companion.setContext(applicationContext);
        Analytics.Companion.getInstance(getApplicationContext());

        // Endpoint, key, flavor and upload settings are applied before the objects below are
        // created.
        configureSdks();

        Companion.setPicasso(PicassoProvider.create(App.this));

        Companion.setVpm(new app.player.SinglePlayerManager(this));

        Logger2.init(this);

        // Writes one log line for each ABI the device supports, in the order Build.SUPPORTED_ABIS
        // lists them.
        String[] abi_strings = Build.SUPPORTED_ABIS;
        int len = abi_strings.length;
        int i;
        for (i = 0; i < len; i++)
            Logger2.info("App", "onCreate: abi: " + abi_strings[i]);

        AppLogger.setDelegate(logger);

        MediaLoaderInit.companion.init(this);

        AlbumLauncher.initColors(this);
        AlbumPicker.init(App.this);

        // The receiver is held in a field and registered once per process start.
        registerReceiver(lowStorageReceiver, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW));

        // Android treats re-creating an existing channel as a no-op, so calling this on every
        // start is harmless.
        NotificationChannels.createNotificationChannels(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger2.warn("App", "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Every level is only logged; COMPLETE, RUNNING_CRITICAL and unknown values are logged as
        // warnings, the rest as info.
        switch (level) {
            case TRIM_MEMORY_BACKGROUND:
                Logger2.info("App", "onTrimMemory: Background");
                break;
            case TRIM_MEMORY_COMPLETE:
                Logger2.warn("App", "onTrimMemory: Complete");
                break;
            case TRIM_MEMORY_MODERATE:
                Logger2.info("App", "onTrimMemory: Moderate");
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                Logger2.info("App", "onTrimMemory: Running low");
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                Logger2.warn("App", "onTrimMemory: Running critical");
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                Logger2.info("App", "onTrimMemory: UI hidden");
                break;
            case TRIM_MEMORY_RUNNING_MODERATE:
                Logger2.info("App", "onTrimMemory: Running moderate");
                break;
            default:
                Logger2.warn("App", "onTrimMemory: Unknown level: " + level);
                break;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * throwUninitializedPropertyAccessException always throws, so the return null that follows
         * is never reached.
         */
        public final Context getContext() {
            Context context = App.context;
            if (context != null)
                return context;

            Intrinsics.throwUninitializedPropertyAccessException("context");
            return null;
        }

        public final Picasso getPicasso() {
            Picasso picasso = App.picasso;
            if (picasso != null)
                return picasso;

            Intrinsics.throwUninitializedPropertyAccessException("picasso");
            return null;
        }

        /**
         * Reads the static vpm field; it is named differently from its setter, setVpm.
         */
        public final app.player.SinglePlayerManager getPlaybackManager() {
            app.player.SinglePlayerManager vpm = App.vpm;
            if (vpm != null)
                return vpm;

            Intrinsics.throwUninitializedPropertyAccessException("vpm");
            return null;
        }

        public final void setContext(Context context) {
            App.context = context;
        }

        public final void setPicasso(Picasso picasso) {
            App.picasso = picasso;
        }

        public final void setVpm(app.player.SinglePlayerManager vpm) {
            App.vpm = vpm;
        }
    }
}
