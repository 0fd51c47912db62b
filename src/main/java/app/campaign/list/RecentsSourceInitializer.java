/*
 * Creates an empty MutableLiveData for the recents campaign list. Its shared instance is the view
 * model's lazy initializer, so the source appears on first use with a null value.
 */
package app.campaign.list;

import androidx.lifecycle.MutableLiveData;

import com.cytevo.android.sauce.campaign.Campaign;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class RecentsSourceInitializer extends Lambda<MutableLiveData<List<Campaign>>> implements Function0<MutableLiveData<List<Campaign>>> {
    @Override
    public MutableLiveData<List<Campaign>> invoke() {
        return new MutableLiveData<>();
    }

    public static final RecentsSourceInitializer INSTANCE = new RecentsSourceInitializer();

    RecentsSourceInitializer() {
        super(0);
    }
}
