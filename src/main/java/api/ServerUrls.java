package api;

import android.content.Context;

import com.cytevo.android.sauce.R;

public final class ServerUrls {

    public static final ServerUrls instance = new ServerUrls();

    private ServerUrls() {
    }

    /**
     * The comparison is between two different literals, so it is always false and the non-dev URL,
     * the app's storage_base_url setting, is returned.
     */
    public static final String getStorageBaseUrl(Context context) {
        // The build flavour "prodapi" is compared against the dev flavour
        String storageBaseUrl = "prodapi".equals("devapi") ? "https://devstorage.example" : context.getString(R.string.storage_base_url);
        return storageBaseUrl;
    }

    public static final String getApiBaseUrl(Context context) {
        // Same constant comparison. The result always ends in "/api" with no trailing slash.
        String apiBaseUrl = "prodapi".equals("devapi") ? "https://devapi.example" + "/api" : context.getString(R.string.api_host) + "/api";
        return apiBaseUrl;
    }
}
