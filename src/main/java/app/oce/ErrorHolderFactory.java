/*
 * Creates a MutableLiveData<Message2> with no initial value. OceRepository builds its error holder
 * lazily from INSTANCE, so getError reads null until reportError sets a message.
 */
package app.oce;

import androidx.lifecycle.MutableLiveData;

import feedback.Message2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ErrorHolderFactory extends Lambda<MutableLiveData<Message2>> implements Function0<MutableLiveData<Message2>> {
    public static final ErrorHolderFactory INSTANCE = new ErrorHolderFactory();
    ErrorHolderFactory() {
        super(0);
    }
    @Override
    public final MutableLiveData<Message2> invoke() {
        return new MutableLiveData<Message2>();
    }
}
