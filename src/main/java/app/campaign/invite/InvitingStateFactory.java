/*
 * Creates the usersLoading flag for InviteViewModel, starting at false so the in-progress guard in
 * fetchAllUsers lets the first fetch through. The lazy delegate invokes INSTANCE once.
 */
package app.campaign.invite;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class InvitingStateFactory extends Lambda<MutableLiveData<Boolean>> implements Function0<MutableLiveData<Boolean>> {

    public static final InvitingStateFactory INSTANCE = new InvitingStateFactory();

    @Override
    public final MutableLiveData<Boolean> invoke() {
        return new MutableLiveData<>(false);
    }

    InvitingStateFactory() {
        super(0);
    }
}
