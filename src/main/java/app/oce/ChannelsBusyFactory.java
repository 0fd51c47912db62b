package app.oce;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Starts the channels busy flag at false so the first fetchChannels call is not ignored.
 */
final class ChannelsBusyFactory extends Lambda<androidx.lifecycle.f0_2<Boolean>> implements Function0<androidx.lifecycle.f0_2<Boolean>> {
    public static final ChannelsBusyFactory INSTANCE = new ChannelsBusyFactory();
    ChannelsBusyFactory() {
        super(0);
    }
    @Override
    public final androidx.lifecycle.f0_2<Boolean> invoke() {
        return new androidx.lifecycle.f0_2<Boolean>(false);
    }
}
