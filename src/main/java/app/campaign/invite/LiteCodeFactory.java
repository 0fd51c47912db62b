/*
 * Creates the empty LiveData for the lite upload code, invoked once by InviteViewModel's lazy
 * delegate. Its value stays null, which links show as ?, until a code arrives.
 */
package app.campaign.invite;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class LiteCodeFactory extends Lambda<MutableLiveData<String>> implements Function0<MutableLiveData<String>> {

    public static final LiteCodeFactory INSTANCE = new LiteCodeFactory();

    @Override
    public final MutableLiveData<String> invoke() {
        return new MutableLiveData<>();
    }

    LiteCodeFactory() {
        super(0);
    }
}
