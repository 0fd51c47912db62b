/*
 * Gson-mapped reply to a session refresh that adds the session id and refresh token to the base
 * fields. equals, hashCode and toString use only these two fields, so the inherited success, error
 * and time play no part when two replies are compared.
 */
package api2;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class RefreshSessionResponse extends BaseResponse {
  @SerializedName("sessionid")
  private String sessionId;

  @SerializedName("refresh_token")
  private String refreshToken;

  public final String getRefreshToken() {
    return this.refreshToken;
  }

  public final String getSessionId() {
    return this.sessionId;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    } else if (!(object instanceof RefreshSessionResponse)) {
      return false;
    } else {
      RefreshSessionResponse other = (RefreshSessionResponse) object;
      if (!Intrinsics.areEqual(this.sessionId, other.sessionId)) {
        return false;
      } else {
        return Intrinsics.areEqual(this.refreshToken, other.refreshToken);
      }
    }
  }

  @Override
  public int hashCode() {
    String value = this.sessionId;
    int refreshTokenHash = 0;
    int sessionIdHash;
    if (value == null) {
      sessionIdHash = 0;
    } else {
      sessionIdHash = value.hashCode();
    }

    // Null fields hash to 0 and the first is multiplied by 31. With both fields null the result is
    // 0*31+0 = 0.
    int result = sessionIdHash * 31;
    value = this.refreshToken;
    if (value != null) {
      refreshTokenHash = value.hashCode();
    }

    return result + refreshTokenHash;
  }

  @Override
  public String toString() {
    return "RefreshSessionResponse(sessionId=" + this.sessionId + ", refreshToken=" + this.refreshToken + ")";
  }
}
