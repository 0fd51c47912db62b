/*
 * Holds one page of campaigns that Gson reads from the "campaigns" and "startIndex" fields;
 * equality and hashing cover both fields and treat null as a value.
 */
package app.campaign.list;

import com.google.gson.annotations.SerializedName;
import com.cytevo.android.sauce.campaign.Campaign;

import api2.BaseResponse;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CampaignListResponse extends BaseResponse {
  @SerializedName("campaigns")
  private List<Campaign> campaigns;
  @SerializedName("startIndex")
  private Integer startIndex;

  public final List<Campaign> getCampaigns() {
    return this.campaigns;
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof CampaignListResponse)) {
      return false;
    } else {
      CampaignListResponse response = (CampaignListResponse)other;
      if (!Intrinsics.areEqual(this.campaigns, response.campaigns)) {
        return false;
      } else if (!Intrinsics.areEqual(this.startIndex, response.startIndex)) {
        return false;
      } else {
        return true;
      }
    }
  }

  public int hashCode() {
    List<Campaign> campaigns = this.campaigns;
    int startIndexHash = 0;
    // The hash combines both fields as listHash*31 + indexHash, with 0 for null. For example, a
    // null list with startIndex 5 gives 0*31 + 5 = 5.
    int result = (campaigns == null ? 0 : campaigns.hashCode()) * 31;
    Integer startIndex = this.startIndex;
    if (startIndex != null) {
      startIndexHash = startIndex.hashCode();
    }

    return result + startIndexHash;
  }

  public String toString() {
    return "CampaignListResponse(campaigns=" + this.campaigns + ", startIndex=" + this.startIndex + ")";
  }
}
