/*
 * Gson model of the curated shots reply: BaseResponse fields plus the "shots" list, which Gson
 * leaves null when absent.
 */
package curated;

import com.google.gson.annotations.SerializedName;
import com.cytevo.android.sauce.campaign.shots.curated.CuratedShot;

import api2.BaseResponse;

import java.util.List;

public class CuratedShotsResponse extends BaseResponse {

    @SerializedName("shots")
    private List<CuratedShot> shots;

    public List<CuratedShot> getShots() {
        return shots;
    }
}
