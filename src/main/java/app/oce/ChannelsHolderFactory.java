/*
 * Builds an empty MutableLiveData holding a list of NamedContainer. OceRepository passes INSTANCE
 * to LazyKt.lazy, so the channels list holder exists only after first access and stays null until
 * a fetch succeeds.
 */
package app.oce;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ChannelsHolderFactory extends Lambda<MutableLiveData<List<? extends NamedContainer>>> implements Function0<MutableLiveData<List<? extends NamedContainer>>> {
    public static final ChannelsHolderFactory INSTANCE = new ChannelsHolderFactory();
    ChannelsHolderFactory() {
        super(0);
    }
    @Override
    public final MutableLiveData<List<? extends NamedContainer>> invoke() {
        return new MutableLiveData<List<? extends NamedContainer>>();
    }
}
