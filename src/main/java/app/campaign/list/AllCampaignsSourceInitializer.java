/*
 * Creates an empty MutableLiveData for a campaign list. The view model passes its single shared
 * instance to a lazy initializer, so the all-campaigns source is built on first use and its value
 * stays null until something sets it.
 */
package app.campaign.list;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cytevo.android.sauce.campaign.Campaign;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class AllCampaignsSourceInitializer extends Lambda<MutableLiveData<List<Campaign>>> implements Function0<MutableLiveData<List<Campaign>>> {

    @NonNull
    public static final AllCampaignsSourceInitializer INSTANCE = new AllCampaignsSourceInitializer();

    @NonNull
    @Override
    public final MutableLiveData<List<Campaign>> invoke() {
        return new MutableLiveData<>();
    }

    AllCampaignsSourceInitializer() {
        super(0);
    }
}
