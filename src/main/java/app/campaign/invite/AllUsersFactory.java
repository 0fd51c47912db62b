/*
 * Supplies the empty holder for the full uploader list. InviteViewModel's lazy delegate invokes
 * the shared INSTANCE once, on first access. The holder starts with no value, not an empty list.
 */
package app.campaign.invite;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AllUsersFactory extends Lambda<MutableLiveData<List<Invitee>>> implements Function0<MutableLiveData<List<Invitee>>> {

    public static final AllUsersFactory INSTANCE = new AllUsersFactory();

    @Override
    public final MutableLiveData<List<Invitee>> invoke() {
        return new MutableLiveData<>();
    }

    AllUsersFactory() {
        super(0);
    }
}
