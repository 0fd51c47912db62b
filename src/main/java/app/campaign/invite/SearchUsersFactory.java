/*
 * Creates the empty LiveData for search results. InviteViewModel fills it from search pages, and
 * copies the full list into it after non-search pages and on resetSearch.
 */
package app.campaign.invite;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SearchUsersFactory extends Lambda<MutableLiveData<List<Invitee>>> implements Function0<MutableLiveData<List<Invitee>>> {

    public static final SearchUsersFactory INSTANCE = new SearchUsersFactory();

    @Override
    public final MutableLiveData<List<Invitee>> invoke() {
        return new MutableLiveData<>();
    }

    SearchUsersFactory() {
        super(0);
    }
}
