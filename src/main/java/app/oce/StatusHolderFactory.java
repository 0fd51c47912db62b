/*
 * Creates the status holder starting at UNKNOWN; OceRepository builds it lazily from INSTANCE, and
 * each completed fetch later posts KNOWN or FAILED into it.
 */
package app.oce;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class StatusHolderFactory extends Lambda<MutableLiveData<OceRepository.LoadStatus>> implements Function0<MutableLiveData<OceRepository.LoadStatus>> {
    public static final StatusHolderFactory INSTANCE = new StatusHolderFactory();
    StatusHolderFactory() {
        super(0);
    }
    @Override
    public final MutableLiveData<OceRepository.LoadStatus> invoke() {
        return new MutableLiveData<OceRepository.LoadStatus>(OceRepository.LoadStatus.UNKNOWN);
    }
}
