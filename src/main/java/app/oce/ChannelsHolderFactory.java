package app.oce;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Builds the channels holder with no initial argument. Compare the busy holders, which are given
 * false.
 */
final class ChannelsHolderFactory extends Lambda<androidx.lifecycle.f0_2<List<? extends Item>>> implements Function0<androidx.lifecycle.f0_2<List<? extends Item>>> {
    public static final ChannelsHolderFactory INSTANCE = new ChannelsHolderFactory();
    ChannelsHolderFactory() {
        super(0);
    }
    @Override
    public final androidx.lifecycle.f0_2<List<? extends Item>> invoke() {
        return new androidx.lifecycle.f0_2<List<? extends Item>>();
    }
}
