/*
 * Zero-argument function singleton that creates a LiveData with no value set; ShowcaseViewModel
 * uses it lazily for its user-facing message, so observers see nothing until an error is posted.
 */
package app.share;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;

import feedback.Message2;

final class MessageStateInitializer extends kotlin.jvm.internal.Lambda<MutableLiveData<Message2>> implements Function0<MutableLiveData<Message2>> {

    public static final MessageStateInitializer INSTANCE = new MessageStateInitializer();

    @Override
    public final MutableLiveData<Message2> invoke() {
        return new MutableLiveData<>();
    }

    MessageStateInitializer() {
        super(0);
    }
}
