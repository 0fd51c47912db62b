/*
 * Gson model for one page of invitable uploaders. Each entry wraps a user_info object in an
 * Uploader2, so callers reach the user through getUserInfo.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;
import com.cytevo.android.sauce.campaign.uploaders.UserInfo;

import java.util.List;

import api2.BaseResponse;

/**
 * Response of campaign/user/uploaders: one page of users that can be invited.
 */
public final class CampaignUserUploadersResponse extends BaseResponse {

    @SerializedName("uploaders")
    private List<Uploader2> uploaders;

    /**
     * Null when the reply has no uploaders field, since Gson leaves an absent field at its
     * default.
     */
    public final List<Uploader2> getUploaders() {
        return this.uploaders;
    }

    public static final class Uploader2 {
        @SerializedName("user_info")
        private UserInfo userInfo;

        public final UserInfo getUserInfo() {
            return this.userInfo;
        }
    }
}
