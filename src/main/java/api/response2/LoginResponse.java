/*
 * Carries what a login or register reply hands back for the session: ids and refresh token,
 * profile names and a nested UserInfo2, the account's login types and permissions, and two boxed
 * flags. Every field stays null when its key is missing.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import api2.BaseResponse;
import notification.UserInfo2;

/**
 * Gson model of a login or register reply. A field absent from the reply stays null.
 */
public final class LoginResponse extends BaseResponse {
    /**
     * The JSON key is usersid, all lower case, unlike the camel-case firstName and lastName keys.
     */
    @SerializedName("usersid")
    private String usersId;
    @SerializedName("sessionid")
    private String sessionId;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    /**
     * Both lists are null, not empty, when their key is absent.
     */
    @SerializedName("login_types")
    private List<String> loginTypes;
    @SerializedName("app_permissions")
    private List<String> appPermissions;
    /**
     * Boxed: null means the reply left the flag out, which is not the same as false, so unbox with
     * care.
     */
    @SerializedName("is_new_user")
    private Boolean isNewUser;
    @SerializedName("require_change_password")
    private Boolean requireChangePassword;
    @SerializedName("user_info")
    private UserInfo2 userInfo;

    public final String getUsersId() { return usersId; }

    public final String getSessionId() { return sessionId; }

    public final String getRefreshToken() { return refreshToken; }

    public final String getFirstName() { return firstName; }

    public final String getLastName() { return lastName; }

    public final List<String> getLoginTypes() { return loginTypes; }

    public final List<String> getAppPermissions() { return appPermissions; }

    public final Boolean getIsNewUser() { return isNewUser; }

    public final Boolean getRequireChangePassword() { return requireChangePassword; }

    public final UserInfo2 getUserInfo() { return userInfo; }
}
