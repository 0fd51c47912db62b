/*
 * Creates the inviteCodeLoading flag, starting at false so the in-progress guard in
 * fetchInviteCode lets the first request through. InviteViewModel's lazy delegate invokes INSTANCE
 * once.
 */
package app.campaign.invite;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ProcessingStateFactory extends Lambda<MutableLiveData<Boolean>> implements Function0<MutableLiveData<Boolean>> {

    public static final ProcessingStateFactory INSTANCE = new ProcessingStateFactory();

    @Override
    public final MutableLiveData<Boolean> invoke() {
        return new MutableLiveData<>(false);
    }

    ProcessingStateFactory() {
        super(0);
    }
}
