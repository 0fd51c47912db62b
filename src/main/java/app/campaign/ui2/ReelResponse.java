/*
 * Gson-mapped server response that adds a "reel" field to the fields of BaseResponse.
 */
package app.campaign.ui2;

import com.google.gson.annotations.SerializedName;
import com.cytevo.android.sauce.campaign.choose.Reel;

import api2.BaseResponse;

public class ReelResponse extends BaseResponse {
   @SerializedName("reel")
   private Reel reel;

   public Reel getReel() {
      return this.reel;
   }
}
