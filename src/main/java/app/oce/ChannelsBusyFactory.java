/*
 * Supplies, through its single shared INSTANCE, a new MutableLiveData<Boolean> that starts at
 * false, which OceRepository uses as its lazily built channels busy flag.
 */
package app.oce;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ChannelsBusyFactory extends Lambda<MutableLiveData<Boolean>> implements Function0<MutableLiveData<Boolean>> {
    public static final ChannelsBusyFactory INSTANCE = new ChannelsBusyFactory();
    ChannelsBusyFactory() {
        super(0);
    }
    @Override
    public final MutableLiveData<Boolean> invoke() {
        return new MutableLiveData<Boolean>(false);
    }
}
