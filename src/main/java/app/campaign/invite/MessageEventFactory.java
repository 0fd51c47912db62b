/*
 * Creates the LiveData that carries user-facing Message2 notices from InviteViewModel. It starts
 * empty, and clearMessage resets it to null.
 */
package app.campaign.invite;

import androidx.lifecycle.MutableLiveData;

import feedback.Message2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MessageEventFactory extends Lambda<MutableLiveData<Message2>> implements Function0<MutableLiveData<Message2>> {

    public static final MessageEventFactory INSTANCE = new MessageEventFactory();

    @Override
    public final MutableLiveData<Message2> invoke() {
        return new MutableLiveData<>();
    }

    MessageEventFactory() {
        super(0);
    }
}
