package app.oce;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Builds the repositories holder with no initial argument. Only a successful fetch writes a list
 * into it.
 */
final class RepositoriesHolderFactory extends Lambda<androidx.lifecycle.f0_2<List<? extends Item>>> implements Function0<androidx.lifecycle.f0_2<List<? extends Item>>> {
    public static final RepositoriesHolderFactory INSTANCE = new RepositoriesHolderFactory();
    RepositoriesHolderFactory() {
        super(0);
    }
    @Override
    public final androidx.lifecycle.f0_2<List<? extends Item>> invoke() {
        return new androidx.lifecycle.f0_2<List<? extends Item>>();
    }
}
