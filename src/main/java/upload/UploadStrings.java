/*
 * Names the string resource ids for the upload analytics category and its slow-motion, effect and
 * music actions. Callers resolve them to text.
 */
package upload;

import com.cytevo.android.sauce.R;

/**
 * Analytics names sent when a movie is made with slow motion, an effect or music.
 */
public final class UploadStrings {

    public static final int CAMPAIGN_CATEGORY_UPLOADS = R.string.ga_category_upload;
    public static final int CAMPAIGN_ACTION_SLOWMO = R.string.ga_action_upload_slowmo;
    public static final int CAMPAIGN_ACTION_EFFECT = R.string.ga_action_upload_effect;
    public static final int CAMPAIGN_ACTION_MUSIC = R.string.ga_action_upload_music;

    /**
     * A private constructor, so no instances.
     */
    private UploadStrings() {
    }
}
