/*
 * Creates the empty LiveData for invitees already invited. It stays null until requestInvite
 * records a first success, and isInvited answers false while it is null.
 */
package app.campaign.invite;

import androidx.lifecycle.MutableLiveData;

import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SelectedUsersFactory extends Lambda<MutableLiveData<Set<Invitee>>> implements Function0<MutableLiveData<Set<Invitee>>> {

    public static final SelectedUsersFactory INSTANCE = new SelectedUsersFactory();

    @Override
    public final MutableLiveData<Set<Invitee>> invoke() {
        return new MutableLiveData<>();
    }

    SelectedUsersFactory() {
        super(0);
    }
}
