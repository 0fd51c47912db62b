package app.core;

import android.content.Context;

import com.cytevo.android.common.upload.StorageType;
import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.R;
import com.cytevo.android.avs.StorageUrls;

import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

/**
 * Static utility methods for generating multiple URLs of images.
 */
public final class ImageUrls {

    // Build flavor that selects the production or development endpoints
    private static final String API_FLAVOR = "prodapi";

    /**
     * The base URL of the image endpoints: the app's image_base_url setting
     */
    public static final String imageBaseUrl = App.Companion.getContext().getString(R.string.image_base_url);

    /**
     * The host of the application endpoints
     */
    public static final String appHost = API_FLAVOR.equals("prodapi") ? "app.clipshare.example" : "devapp.clipshare.example";

    /**
     * The base URL of the application endpoints: the app's app_base_url setting
     */
    private static final String appBaseUrl = App.Companion.getContext().getString(R.string.app_base_url);

    public enum ImageQuality {
        LOW, MEDIUM, ORIGINAL
    }

    /***
     * Returns the image url for user media from creator
     *
     * @param usersId The id of the user
     */
    public static String getUserImageUrl(String usersId) {
        return buildUserImageUrl(usersId, ImageQuality.LOW);
    }

    /***
     * Returns the image url for user media from creator
     *
     * @param usersId The id of the user
     * @return image url
     */
    public static String buildUserImageUrl(String usersId, ImageQuality imageQuality) {
        return shotApiUrl + "usersid=" + usersId + "&quality=" + qualityName(imageQuality);
    }

    /***
     * Returns the image url for campaign media from creator
     *
     * @param usersId The id of the user
     */
    public static String getCampaignImageUrl(String usersId) {
        // The argument is passed on as the campaign id.
        return buildCampaignImageUrl(usersId, ImageQuality.LOW);
    }

    /***
     * Returns the image url for campaign media from creator
     *
     * @param campaignId The id of the campaign
     * @return image url
     */
    public static String buildCampaignImageUrl(String campaignId, ImageQuality imageQuality) {
        // The campaign endpoint names the quality parameter "q", not "quality" as the user
        // endpoint does.
        return campaignApiUrl + "campaign_id=" + campaignId + "&q=" + qualityName(imageQuality);
    }

    public static String getVideoThumbnailUrl(Context context, String videoId, StorageType storageType) {
        String thumbnailUrl;
        // Only AVS needs a context, so other storage types accept a null one.
        if (storageType == StorageType.AVS) {
            Objects.requireNonNull(context);
            thumbnailUrl = StorageUrls.getVideoBaseUrl(context) + videoId + "/640x480-jpg/";
        } else {
            // For example, videoId "abc" gives imageBaseUrl + "/vi/abc/mqdefault.jpg".
            thumbnailUrl = videoBaseUrl + videoId + thumbnailSuffix;
        }
        return thumbnailUrl;
    }

    /**
     * Instance method, reached through Instance.
     */
    public String getFaqUrl() {
        return faqUrl;
    }

    public String getHdThumbnailUrl(Context context, String videoId, StorageType storageType) {
        // Only AVS has an HD form. Any other type, including null, throws.
        if (storageType == StorageType.AVS) {
            Objects.requireNonNull(context);
            return StorageUrls.getVideoBaseUrl(context) + videoId + "/1280x720-jpg/";
        } else {
            throw new IllegalStateException("Unsupported storageType: " + storageType);
        }
    }

    public String getAppBaseUrl() {
        return appBaseUrl;
    }

    /**
     * Maps an image quality to the value used in the image query.
     *
     * @param imageQuality ImageQuality
     * @return image quality as string
     */
    private static String qualityName(ImageQuality imageQuality) {
        switch (imageQuality) {
            case LOW:
                return "low";
            case MEDIUM:
                return "medium";
            case ORIGINAL:
                return "original";
        }
        // Reached only by a constant missing from the switch. A null argument already fails at the
        // switch with NullPointerException.
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Static fields initialize in textual order. These concatenations read imageBaseUrl and
     * appBaseUrl, so they must stay below those declarations or the URLs would start with "null".
     * Instance is safe to create first because the constructor is empty.
     */
    public static final ImageUrls Instance = new ImageUrls();
    private static final String shotApiUrl = imageBaseUrl + "/p/get?";
    private static final String campaignApiUrl = imageBaseUrl + "/campaign/p/get?";
    private static final String videoBaseUrl = imageBaseUrl + "/vi/";
    private static final String thumbnailSuffix = "/mqdefault.jpg";
    private static final String faqUrl = appBaseUrl + "/faq";

    private ImageUrls() {
    }
}
