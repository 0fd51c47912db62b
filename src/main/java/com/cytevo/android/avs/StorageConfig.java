/*
 * Keeps the storage base URL in a static field, so every reference shares one value, which
 * StorageUrls hands to VideoStorageBase when clients are built.
 */
package com.cytevo.android.avs;

/**
 * Configuration for the video storage.
 */
public final class StorageConfig {
    public static String storageBaseUrl;

    public static final StorageConfig INSTANCE = new StorageConfig();

    private StorageConfig() {   }

    public final String getStorageBaseUrl() {
        return storageBaseUrl;
    }

    public final void setStorageBaseUrl(String string) {
        storageBaseUrl = string;
    }

}
