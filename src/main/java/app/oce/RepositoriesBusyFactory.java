package app.oce;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Starts the repositories busy flag at false so the first fetchRepositories call is not ignored.
 */
final class RepositoriesBusyFactory extends Lambda<androidx.lifecycle.f0_2<Boolean>> implements Function0<androidx.lifecycle.f0_2<Boolean>> {
    public static final RepositoriesBusyFactory INSTANCE = new RepositoriesBusyFactory();
    RepositoriesBusyFactory() {
        super(0);
    }
    @Override
    public final androidx.lifecycle.f0_2<Boolean> invoke() {
        return new androidx.lifecycle.f0_2<Boolean>(false);
    }
}
