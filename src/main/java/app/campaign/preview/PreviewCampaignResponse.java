/*
 * Holds the preview endpoint's reply. The campaign and the success and error fields come from
 * CampaignWrapper, and Gson fills the two flags from the "already_joined" and "user_can_join"
 * keys. The mask constructor follows Kotlin's default-argument convention. equals, hashCode and
 * toString use only the two flags and ignore the inherited fields.
 */
package app.campaign.preview;

import com.google.gson.annotations.SerializedName;

import app.campaign3.CampaignWrapper;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PreviewCampaignResponse extends CampaignWrapper {

  @SerializedName("already_joined")
  private final boolean alreadyJoined;

  @SerializedName("user_can_join")
  private final boolean userCanJoin;

  // Applies default values (false, true) for the fields selected by the mask bits.
  public PreviewCampaignResponse(boolean alreadyJoined, boolean userCanJoin, int defaultsMask, DefaultConstructorMarker marker) {
    this((defaultsMask & 1) != 0 ? false : alreadyJoined, (defaultsMask & 2) != 0 ? true : userCanJoin);
  }

  public PreviewCampaignResponse(boolean alreadyJoined, boolean userCanJoin) {
    super(null, 1, null);
    this.alreadyJoined = alreadyJoined;
    this.userCanJoin = userCanJoin;
  }

  /**
   * Mask 3 sets both defaults, giving alreadyJoined false and userCanJoin true; when Gson builds
   * the object through this constructor, a reply without "user_can_join" keeps true.
   */
  public PreviewCampaignResponse() {
    this(false, false, 3, null);
  }

  public final boolean getUserCanJoin() {
    return userCanJoin;
  }

  public final boolean getAlreadyJoined() {
    return alreadyJoined;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PreviewCampaignResponse)) {
      return false;
    }
    PreviewCampaignResponse other = (PreviewCampaignResponse) o;
    if (alreadyJoined != other.alreadyJoined) {
      return false;
    }
    return userCanJoin == other.userCanJoin;
  }

  @Override
  public int hashCode() {
    // Example: both flags true gives 1*31 + 1 = 32.
    int result = (alreadyJoined ? 1 : 0) * 31;
    return result + (userCanJoin ? 1 : 0);
  }

  @Override
  public String toString() {
    return "PreviewCampaignResponse(wasAlreadyJoined=" + alreadyJoined + ", userCanJoin=" + userCanJoin + ")";
  }

}
