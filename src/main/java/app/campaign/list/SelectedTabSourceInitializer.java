/*
 * Creates the empty MutableLiveData that holds the selected tab. The view model builds it lazily
 * through this shared instance and then sets it to ALL in its constructor.
 */
package app.campaign.list;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SelectedTabSourceInitializer extends Lambda<MutableLiveData<CampaignTab>> implements Function0<MutableLiveData<CampaignTab>> {

    @Override
    public MutableLiveData<CampaignTab> invoke() {
        return new MutableLiveData<>();
    }

    @NonNull
    public static final SelectedTabSourceInitializer INSTANCE = new SelectedTabSourceInitializer();

    SelectedTabSourceInitializer() {
        super(0);
    }
}
