/*
 * Zero-argument function singleton that creates a LiveData starting at false; ShowcaseViewModel
 * hands it to kotlin lazy so its sharing flag is built on first read.
 */
package app.share;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;

final class BooleanStateInitializer extends kotlin.jvm.internal.Lambda<MutableLiveData<Boolean>> implements Function0<MutableLiveData<Boolean>> {

    public static final BooleanStateInitializer INSTANCE = new BooleanStateInitializer();

    @Override
    public final MutableLiveData<Boolean> invoke() {
        return new MutableLiveData<>(false);
    }

    BooleanStateInitializer() {
        super(0);
    }
}
