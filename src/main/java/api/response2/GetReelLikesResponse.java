/*
 * Holds the users who liked a reel; each like wraps one user_info object, read as UserInfo2.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import api2.BaseResponse;
import notification.UserInfo2;

/**
 * Gson model of the get_reel_likes reply. A field absent from the reply stays null.
 */
public final class GetReelLikesResponse extends BaseResponse {
    @SerializedName("likes")
    private List<Like> likes;

    /**
     * Null, not an empty list, when the reply has no likes field.
     */
    public final List<Like> getLikes() { return likes; }

    public static final class Like {
        @SerializedName("user_info")
        private UserInfo2 userInfo;

        public final UserInfo2 getUserInfo() { return userInfo; }
    }
}
