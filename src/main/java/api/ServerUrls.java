package api;

import android.content.Context;

public final class ServerUrls {

    public static final ServerUrls instance = new ServerUrls();

    private ServerUrls() {
    }

    /**
     * The context is not used. The comparison is between two different literals, so it is always
     * false and the non-dev URL is returned.
     */
    public static final String getStorageBaseUrl(Context context) {
        // The build flavour "prodapi" is compared against the dev flavour
        String storageBaseUrl = "prodapi".equals("devapi") ? "https://devstorage.example" : "https://storage.example";
        return storageBaseUrl;
    }

    public static final String getApiBaseUrl(Context context) {
        // Same constant comparison. The result always ends in "/api" with no trailing slash.
        String apiBaseUrl = "prodapi".equals("devapi") ? "https://devapi.example" + "/api" : "https://api.example" + "/api";
        return apiBaseUrl;
    }
}
