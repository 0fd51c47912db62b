/*
 * Builds the LiveData that SelectedVideosTransientStore creates lazily on first use, starting it
 * with the store's shared selection list so observers get that list instead of null.
 */
package app.selectedvideos;

import androidx.lifecycle.MutableLiveData;

import com.cytevo.android.sauce.selecteditems.SelectedVideo;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class LiveDataFactory extends Lambda<MutableLiveData<List<SelectedVideo>>>
        implements Function0<MutableLiveData<List<SelectedVideo>>> {
    public static final LiveDataFactory INSTANCE = new LiveDataFactory();

    LiveDataFactory() {
        super(0);
    }

    @Override
    public final MutableLiveData<List<SelectedVideo>> invoke() {
        // Reading the list here also creates it through its own lazy holder if it does not exist
        // yet.
        return new MutableLiveData<>(SelectedVideosTransientStore.getSelectedVideosOf(SelectedVideosTransientStore.INSTANCE));
    }
}
