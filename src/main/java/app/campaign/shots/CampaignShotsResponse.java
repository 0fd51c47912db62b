/*
 * Gson response body that carries the shots under the "shots" key; equals and hashCode depend only
 * on that list.
 */
package app.campaign.shots;

import com.google.gson.annotations.SerializedName;
import com.cytevo.android.sauce.campaign.shots.Shot;

import api2.BaseResponse;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CampaignShotsResponse extends BaseResponse {
   /**
    * Gson leaves this null when the key is absent from the JSON.
    */
   @SerializedName("shots")
   private List<Shot> shots;

   public final List<Shot> getShots() {
      return this.shots;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CampaignShotsResponse)) {
         return false;
      } else if (!Intrinsics.areEqual(this.shots, ((CampaignShotsResponse)other).shots)) {
         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      List<Shot> shots = this.shots;
      // A null list hashes to 0, which matches equals treating two null lists as equal.
      return shots == null ? 0 : shots.hashCode();
   }

   @Override
   public String toString() {
      return "CampaignShotsResponse(shots=" + this.shots + ")";
   }
}
