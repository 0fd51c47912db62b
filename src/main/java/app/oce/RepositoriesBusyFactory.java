/*
 * Supplies, through its single shared INSTANCE, a new MutableLiveData<Boolean> that starts at
 * false, which OceRepository uses as its lazily built repositories busy flag.
 */
package app.oce;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RepositoriesBusyFactory extends Lambda<MutableLiveData<Boolean>> implements Function0<MutableLiveData<Boolean>> {
    public static final RepositoriesBusyFactory INSTANCE = new RepositoriesBusyFactory();
    RepositoriesBusyFactory() {
        super(0);
    }
    @Override
    public final MutableLiveData<Boolean> invoke() {
        return new MutableLiveData<Boolean>(false);
    }
}
