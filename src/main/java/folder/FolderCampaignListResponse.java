package folder;

import com.cytevo.android.sauce.campaign.Campaign;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import api2.BaseResponse;

/**
 * Gson model of a folder listing; a missing list reads as empty.
 */
public final class FolderCampaignListResponse extends BaseResponse {
    @SerializedName("items")
    private List<Item> items;

    public final List<Item> getItems() {
        return items == null ? Collections.<Item>emptyList() : items;
    }

    public static final class Item {
        @SerializedName("campaign")
        private Campaign campaign;

        public final Campaign getCampaign() { return campaign; }
    }
}
