package app.oce;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Builds the collections holder with no initial argument. Compare the busy holders, which are
 * given false.
 */
final class CollectionsHolderFactory extends Lambda<androidx.lifecycle.f0_2<List<? extends Item>>> implements Function0<androidx.lifecycle.f0_2<List<? extends Item>>> {
    public static final CollectionsHolderFactory INSTANCE = new CollectionsHolderFactory();
    CollectionsHolderFactory() {
        super(0);
    }
    @Override
    public final androidx.lifecycle.f0_2<List<? extends Item>> invoke() {
        return new androidx.lifecycle.f0_2<List<? extends Item>>();
    }
}
