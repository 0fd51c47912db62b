/*
 * Derives storage URLs from the base URL held in StorageConfig; the Context parameters are
 * accepted but not read.
 */
package com.cytevo.android.avs;

import android.content.Context;

public final class StorageUrls {

    public static final StorageUrls INSTANCE = new StorageUrls();

    private StorageUrls() {  }

    public static final String getBaseUrl(Context context) {
        return StorageConfig.INSTANCE.getStorageBaseUrl();
    }

    public static final String getVideoBaseUrl(Context context) {
        // If no base URL was set, string concatenation yields "null/vi/".
        return getBaseUrl(context) + "/vi/";
    }
}
