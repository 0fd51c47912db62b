package app.oce;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Starts status at UNKNOWN. It stays there until a fetch completes and writes KNOWN or FAILED.
 */
final class StatusHolderFactory extends Lambda<androidx.lifecycle.f0_2<OceRepository.LoadStatus>> implements Function0<androidx.lifecycle.f0_2<OceRepository.LoadStatus>> {
    public static final StatusHolderFactory INSTANCE = new StatusHolderFactory();
    StatusHolderFactory() {
        super(0);
    }
    @Override
    public final androidx.lifecycle.f0_2<OceRepository.LoadStatus> invoke() {
        return new androidx.lifecycle.f0_2<OceRepository.LoadStatus>(OceRepository.LoadStatus.UNKNOWN);
    }
}
