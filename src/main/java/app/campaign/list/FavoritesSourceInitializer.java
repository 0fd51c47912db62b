/*
 * Creates an empty MutableLiveData for the favorites campaign list. The view model passes its
 * single shared instance to a lazy initializer, so the favorites source is built on first use and
 * starts with a null value.
 */
package app.campaign.list;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cytevo.android.sauce.campaign.Campaign;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class FavoritesSourceInitializer extends Lambda<MutableLiveData<List<Campaign>>> implements Function0<MutableLiveData<List<Campaign>>> {

    public static final FavoritesSourceInitializer INSTANCE = new FavoritesSourceInitializer();

    @NonNull
    @Override
    public MutableLiveData<List<Campaign>> invoke() {
        return new MutableLiveData<>();
    }

    FavoritesSourceInitializer() {
        super(0);
    }
}
