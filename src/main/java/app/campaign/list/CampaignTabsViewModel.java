/*
 * Holds the campaign lists for the ALL, RECENTS and FAVORITES tabs, plus the selected tab, each in
 * its own lazily created MutableLiveData, and applies edits to them. Each edit builds a new list
 * and sets it on the source rather than changing the current list. When something changed, it then
 * writes that tab's leading items to the tab's offline CampaignInfoStore through
 * updateOfflineStore. Replace and remove act on every tab and match campaigns by campaign id,
 * while the add methods target one tab with its own ordering rule. Because setValue is used
 * throughout, these methods must be called on the main thread.
 */
package app.campaign.list;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.campaign.store.CampaignInfoStores;
import app.inprogress.CampaignInfoStore;
import logging.Logger2;
import app.permission.EndlessScrollListener;
import app.prefs.AppPreferences;

import com.cytevo.android.sauce.campaign.Campaign;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NonNls;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final public class CampaignTabsViewModel extends AndroidViewModel {

    @NonNls
    private final String tag;

    @NonNull
    private final Context appContext;

    public CampaignTabsViewModel(@NonNull Application application) {
        super(application);

        tag = "CampaignTabsViewModel";

        // Keeping the application context means the stored context is not tied to any activity
        // that comes and goes while this view model lives.
        appContext = getApplication().getApplicationContext();

        Logger2.info(tag, "init");

        final AppPreferences appPreferences = new AppPreferences(appContext);
        // Read once at construction; isCurrentUsers compares against this value for the whole life
        // of the instance.
        currentUserId = appPreferences.getUsersId();

        // The selected tab starts as ALL until the pager reports a page through selectTab.
        getSelectedTabSource().setValue(CampaignTab.ALL);
    }

    /**
     * Saves the leading items of the tab's current list to its offline store: four for RECENTS and
     * one scroll page for any other tab. For example, a favorites list of 50 with a page size of
     * 20 stores its first 20, and a null list is stored as an empty list.
     */
    private void updateOfflineStore(@NonNull CampaignTab tabType) {
        Logger2.info(tag, "updateOfflineStore: " + tabType);
        final CampaignInfoStore<Campaign> store = CampaignInfoStores.INSTANCE.getStore(tabType);
        final LiveData<List<Campaign>> liveCampaigns = getTabCampaigns(tabType);
        final int storeCount;
        switch (tabType) {
            case RECENTS:
                storeCount = 4;
                break;
            default:
                storeCount = EndlessScrollListener.Companion.getPageSize();
                break;
        }
        final List<Campaign> storeSetting;
        {
            final List<Campaign> allActiveCampaigns = liveCampaigns.getValue();
            if (allActiveCampaigns != null) {
                storeSetting = CollectionsKt.take(allActiveCampaigns, storeCount);
            } else {
                storeSetting = null;
            }
        }
        store.putStoredCampaigns(appContext, storeSetting != null ? storeSetting : CollectionsKt.emptyList());
    }

    @NonNull
    public LiveData<List<Campaign>> getTabCampaigns(@NonNull CampaignTab tabType) {
        return getSourceFor(tabType);
    }

    /**
     * The default branch throws, so each CampaignTab value needs its own case here or every lookup
     * for it fails.
     */
    @NonNull
    private MutableLiveData<List<Campaign>> getSourceFor(@NonNull CampaignTab tabType) {
        final MutableLiveData<List<Campaign>> source;
        switch (tabType) {
            case ALL:
                source = getAllSource();
                break;
            case RECENTS:
                source = getRecentsSource();
                break;
            case FAVORITES:
                source = getFavoritesSource();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return source;
    }

    public void selectTab(@NonNull CampaignTab tabType) {
        getSelectedTabSource().setValue(tabType);
    }

    /**
     * The cast sets the caller's own list object as the value without copying it, and no offline
     * store is written here.
     */
    @SuppressWarnings("unchecked")
    public void setCampaigns(@NonNull CampaignTab tabType, @NonNull List<? extends Campaign> campaigns) {
        getSourceFor(tabType).setValue((List<Campaign>) campaigns);
    }

    /**
     * Each tab is tried in turn; only tabs whose list held the campaign get a new value and are
     * saved.
     */
    public void replaceCampaign(@NonNull Campaign campaign) {
        for (CampaignTab tab : CampaignTab.Companion.getAll()) {
            if (replaceCampaignInSource(getSourceFor(tab), campaign)) {
                updateOfflineStore(tab);
            }
        }
    }

    /**
     * Swaps the given object in at the first entry with the same campaign id; later entries with
     * that id are left as they were. Returns false and leaves the source untouched when the list
     * is null or has no match.
     */
    private boolean replaceCampaignInSource(@NonNull MutableLiveData<List<Campaign>> source,
                                            @NonNull Campaign campaign) {
        Logger2.info(tag, "replace1Campaign: " + campaign.getTitle());

        Integer campaignIndex = null;
        {
            final List<Campaign> currentCampaigns = source.getValue();
            if (currentCampaigns != null) {
                campaignIndex = -1;
                int index = 0;
                for (Campaign aCampaign : currentCampaigns) {
                    if (Intrinsics.areEqual(aCampaign.getCampaignId(), campaign.getCampaignId())) {
                        campaignIndex = index;
                        break;
                    }

                    index++;
                }
            }
        }
        // campaignIndex is null when the list was null and -1 when no id matched; both count as
        // not found.
        if (campaignIndex != null && campaignIndex != -1) {
            final List<Campaign> newList;
            {
                final List<Campaign> currentCampaigns = source.getValue();
                if (currentCampaigns != null) {
                    newList = CollectionsKt.toMutableList(currentCampaigns);
                } else {
                    newList = null;
                }
            }
            if (newList != null) {
                newList.set(campaignIndex, campaign);
            }
            source.setValue(newList);
            return true;
        } else {
            Logger2.info(tag, "replace1Campaign: target not found");
            return false;
        }
    }

    public void removeCampaign(@NonNull Campaign campaign) {
        for (CampaignTab tab : CampaignTab.Companion.getAll()) {
            if (removeCampaignFromSource(getSourceFor(tab), campaign)) {
                updateOfflineStore(tab);
            }
        }
    }

    /**
     * Drops every entry whose id equals the argument's id and reports a change only if the size
     * shrank. For example, a list of 5 with two matching entries becomes 3 and returns true. A
     * null list gives two equal null sizes and returns false.
     */
    private boolean removeCampaignFromSource(@NonNull MutableLiveData<List<Campaign>> source,
                                             @NonNull Campaign campaignArg) {
        Logger2.info(tag, "remove1Campaign: " + campaignArg.getTitle());

        final List<Campaign> newList;
        {
            final List<Campaign> currentList = source.getValue();
            if (currentList != null) {
                newList = new ArrayList<>();
                for (Campaign campaign : currentList) {
                    if (!Intrinsics.areEqual(campaign.getCampaignId(), campaignArg.getCampaignId())) {
                        newList.add(campaign);
                    }
                }
            } else {
                newList = null;
            }
        }
        final Integer oldSize;
        {
            final List<Campaign> currentList = source.getValue();
            if (currentList != null) {
                oldSize = currentList.size();
            } else {
                oldSize = null;
            }
        }
        final Integer newSize = newList != null ? newList.size() : null;

        if (Intrinsics.areEqual(newSize, oldSize)) {
            Logger2.info(tag, "remove1Campaign: target not found");
            return false;
        } else {
            source.setValue(newList);
            return true;
        }
    }

    /**
     * Returns the index where the campaign was placed. For example, in [mine, mine, other] a new
     * campaign by someone else lands at 2, while one by the current user lands at 0.
     */
    public int addToAll(@NonNull Campaign newValue) {
        Logger2.info(tag, "addToAll: " + newValue.getTitle());

        // The current user's campaigns stay on top; other campaigns go right after them.
        final int index;
        {
            final List<Campaign> currentList = getAllSource().getValue();
            if ((currentList == null || currentList.isEmpty()) || isCurrentUsers(newValue)) {
                index = 0;
            } else {
                int currentIndex = 0;
                final Iterator<Campaign> iterator = currentList.iterator();
                for (; ; ) {
                    if (iterator.hasNext()) {
                        if (!isCurrentUsers(iterator.next())) {
                            break;
                        }
                        currentIndex++;
                    } else {
                        // Reaching the end means every entry belongs to the current user; -1 marks
                        // this and becomes the list size just below, so the new campaign is
                        // appended.
                        currentIndex = -1;
                        break;
                    }
                }

                if (currentIndex == -1) {
                    currentIndex = currentList.size();
                }

                index = currentIndex;
            }
        }

        insertCampaignAtIndex(CampaignTab.ALL, newValue, index, -1);
        return index;
    }

    /**
     * areEqual treats two nulls as equal, so a null stored user id matches a creator whose id is
     * also null.
     */
    private boolean isCurrentUsers(@NonNull Campaign campaign) {
        return Intrinsics.areEqual(currentUserId, campaign.requireCreator().getUserId());
    }

    private final String currentUserId;

    /**
     * A campaign already in recents is moved to the front. A new one is inserted at the front and
     * the list is cut to four, so this path never grows recents past four.
     */
    public void addToRecents(@NonNull Campaign newValue) {
        final Integer matchingIndex;
        {
            final List<Campaign> oldList = getRecentsSource().getValue();
            if (oldList != null) {
                int foundIndex = -1;
                int index = 0;
                for (Campaign campaign : oldList) {
                    if (Intrinsics.areEqual(campaign.getCampaignId(), newValue.getCampaignId())) {
                        foundIndex = index;
                        break;
                    }
                    index++;
                }
                matchingIndex = foundIndex;
            } else {
                matchingIndex = null;
            }
        }

        if (matchingIndex != null && matchingIndex != -1) {
            // If the match is already at index 0, the move returns early without setting or saving
            // anything.
            moveCampaignAtIndex(CampaignTab.RECENTS, matchingIndex, 0);
        } else {
            insertCampaignAtIndex(CampaignTab.RECENTS, newValue, 0, 4);
        }
    }

    /**
     * Inserts at the front with no cap and no id check, so adding a campaign already present gives
     * two entries with that id.
     */
    public void addToFavorites(@NonNull Campaign newValue) {
        insertCampaignAtIndex(CampaignTab.FAVORITES, newValue, 0, -1);
    }

    public void removeFromFavorites(@NonNull Campaign searchCampaign) {
        if (removeCampaignFromSource(getFavoritesSource(), searchCampaign)) {
            updateOfflineStore(CampaignTab.FAVORITES);
        }
    }

    /**
     * Returns without changes on a null or empty list or on equal indexes. It also returns, with a
     * warning, when either index lies outside 0 to size minus one.
     */
    private void moveCampaignAtIndex(@NonNull CampaignTab tabType, int initialIndex, int finalIndex) {
        Logger2.info(tag, "moveCampaignAtIndex: " + initialIndex + " to " + finalIndex);

        final MutableLiveData<List<Campaign>> tabCampaignsLiveData = getSourceFor(tabType);
        final List<Campaign> newList;
        {
            final List<Campaign> oldList = tabCampaignsLiveData.getValue();
            if (oldList != null && !oldList.isEmpty()) {
                if (initialIndex == finalIndex) {
                    return;
                } else {
                    final int oldSize = oldList.size();

                    if (initialIndex < 0 || initialIndex >= oldSize) {
                        Logger2.warning(tag, "moveCampaignAtIndex: initialIndex out of range (" + initialIndex + " / " + oldSize + ")");
                        return;
                    }

                    if (finalIndex < 0 || finalIndex >= oldSize) {
                        Logger2.warning(tag, "moveCampaignAtIndex: finalIndex out of range (" + finalIndex + " / " + oldSize + ")");
                        return;
                    }

                    newList = CollectionsKt.toMutableList(oldList);
                    // Removing first shifts later items left, so a forward move inserts one place
                    // earlier. For example, [A,B,C,D] moved from 0 to 2 becomes [B,C,D] and then
                    // [B,A,C,D].
                    newList.add(finalIndex > initialIndex? finalIndex - 1: finalIndex, newList.remove(initialIndex));
                }
            } else {
                return;
            }
        }
        tabCampaignsLiveData.setValue(newList);

        updateOfflineStore(tabType);
    }

    /**
     * campaignCount caps the list after the insert, and -1 means no cap. On a null or empty list
     * the campaign becomes the only entry and the cap is skipped.
     */
    private void insertCampaignAtIndex(@NonNull CampaignTab tabType, @NonNull Campaign campaign,
                                       int index, int campaignCount) {
        Logger2.info(tag, "insertCampaignAtIndex: tabType " + tabType + "; " + campaign.getTitle() + "; index: " + index);

        final MutableLiveData<List<Campaign>> tabCampaignsLiveData = getSourceFor(tabType);
        final List<Campaign> oldList = tabCampaignsLiveData.getValue();
        final int oldSize = oldList != null? oldList.size(): 0;

        // An index past the end is only logged here; the insert below clamps it to the size, so
        // index 7 on a list of 3 inserts at 3.
        if (index > oldSize) {
            Logger2.warning(tag, "insertCampaignAtIndex: Index out of range (" + index + " / " + oldSize + ")");
        }

        if (tabCampaignsLiveData.getValue() == null || tabCampaignsLiveData.getValue().isEmpty()) {
            final List<Campaign> newList = CollectionsKt.listOf(campaign);
            tabCampaignsLiveData.setValue(newList);
        } else {
            final List<Campaign> newList;
            {
                final List<Campaign> oldCampaigns = tabCampaignsLiveData.getValue();
                if (oldCampaigns != null) {
                    newList = CollectionsKt.toMutableList(oldCampaigns);
                } else {
                    newList = null;
                }
            }
            if (newList != null) {
                newList.add(RangesKt.coerceAtMost(index, oldSize), campaign);
            }
            // A count of -1 keeps every campaign.
            tabCampaignsLiveData.setValue(campaignCount == -1? newList: newList != null? CollectionsKt.take(newList, campaignCount): null);
        }

        // Runs after every insert, because an insert always sets a new value.
        updateOfflineStore(tabType);
    }

    @Override
    protected void onCleared() {
        Logger2.info(tag, "onCleared");
        super.onCleared();
    }

    /**
     * Each source is built on first access through its shared initializer, and its value is null
     * until set. Every edit method checks for that null: insert treats it as empty, while replace,
     * remove and move treat it as having nothing to change.
     */
    @NonNull
    private final Lazy<MutableLiveData<CampaignTab>> selectedTabSource = LazyKt.lazy(SelectedTabSourceInitializer.INSTANCE);

    @NonNull
    private final Lazy<MutableLiveData<List<Campaign>>> allSource = LazyKt.lazy(AllCampaignsSourceInitializer.INSTANCE);

    @NonNull
    private final Lazy<MutableLiveData<List<Campaign>>> recentsSource = LazyKt.lazy(RecentsSourceInitializer.INSTANCE);

    @NonNull
    private final Lazy<MutableLiveData<List<Campaign>>> favoritesSource = LazyKt.lazy(FavoritesSourceInitializer.INSTANCE);

    @NonNull
    private MutableLiveData<CampaignTab> getSelectedTabSource() {
        return selectedTabSource.getValue();
    }

    @NonNull
    private MutableLiveData<List<Campaign>> getAllSource() {
        return allSource.getValue();
    }

    @NonNull
    private MutableLiveData<List<Campaign>> getRecentsSource() {
        return recentsSource.getValue();
    }

    @NonNull
    private MutableLiveData<List<Campaign>> getFavoritesSource() {
        return favoritesSource.getValue();
    }
}
