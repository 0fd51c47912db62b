/*
 * Creates the empty LiveData that holds the creator invite code. InviteViewModel's lazy delegate
 * calls the shared INSTANCE once, and the value stays null until a code is fetched.
 */
package app.campaign.invite;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CreatorCodeFactory extends Lambda<MutableLiveData<String>> implements Function0<MutableLiveData<String>> {

    public static final CreatorCodeFactory INSTANCE = new CreatorCodeFactory();

    @Override
    public final MutableLiveData<String> invoke() {
        return new MutableLiveData<>();
    }

    CreatorCodeFactory() {
        super(0);
    }
}
