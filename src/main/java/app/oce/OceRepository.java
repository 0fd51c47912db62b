/*
 * Fetches OCE repositories, collections and channels from the server through OceCommandsApi and
 * publishes each result list as LiveData, along with a busy flag per kind, one shared load status
 * and an error message. The user's selected repositories, collections, channels and tags are kept
 * in DAOs from LocalStorage and read back as LiveData mapped from their flows. Each fetch raises
 * its busy flag and calls the API with a callback. That callback lowers the flag, then stores
 * either the list with status KNOWN or an error message with status FAILED. The in-memory holders
 * and the Retrofit service are Lazy and built on first access, while the database streams are
 * wired in the constructor.
 */
package app.oce;

import androidx.lifecycle.MutableLiveData;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.FlowLiveDataConversions;

import api.response2.GetOceChannelsResponse;
import api.response2.GetOceCollectionsResponse;
import api.response2.GetOceRepositoriesResponse;

import api2.RetrofitAPI;

import app.api.OceApi;

import app.oce.db.RecentOceTagDao;
import app.oce.db.RecentOceTagEntity;
import app.oce.db.SelectedOceChannelDao;
import app.oce.db.SelectedOceChannelEntity;
import app.oce.db.SelectedOceCollectionDao;
import app.oce.db.SelectedOceCollectionEntity;
import app.oce.db.SelectedOceRepositoryDao;
import app.oce.db.SelectedOceRepositoryEntity;
import app.oce.db.SelectedOceTagDao;
import app.oce.db.SelectedOceTagEntity;
import app.oce.db.SelectionAndOceTag;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.room.LocalStorage;

import feedback.Message2;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.permission.AnyTrueLiveData;

import logging.Logger2;

import kotlin.Result;

/**
 * State lives in two places: server results in Lazy MutableLiveData fields, written only by the
 * fetch callbacks, clearError and the static accessors; and selections read through LiveData
 * mapped from DAO flows and written by the suspend set* methods.
 */
public final class OceRepository {

    /**
     * Log tag used by every Logger2 call here, also returned by the static tagOf.
     */
    private final String tag;
    /**
     * Used for the error string resource, for obtaining LocalStorage and for building the Retrofit
     * service in ApiInitializer.
     */
    private final Context context;
    /**
     * Source of all five DAOs, each taken once in the constructor.
     */
    private final LocalStorage storage;

    /**
     * Each Lazy below is built from a factory INSTANCE on its first getValue. List and error
     * holders start with no value (null), busy flags start false and status starts UNKNOWN.
     */
    private final Lazy<MutableLiveData<List<? extends NamedContainer>>> channelsHolder;
    private final Lazy<MutableLiveData<List<? extends NamedContainer>>> collectionsHolder;
    private final Lazy<MutableLiveData<Message2>> errorHolder;
    /**
     * Shared by all three fetches, so the callback that finishes last decides the value. For
     * example, repositories succeeding (KNOWN) and then channels failing (FAILED) leaves FAILED.
     */
    private final Lazy<MutableLiveData<LoadStatus>> statusHolder;
    private final Lazy<MutableLiveData<Boolean>> channelsBusyHolder;
    private final Lazy<MutableLiveData<Boolean>> collectionsBusyHolder;
    /**
     * Guards fetchRepositories against overlapping requests; with the collections and channels
     * flags it feeds getBusy.
     */
    private final Lazy<MutableLiveData<Boolean>> repositoriesBusyHolder;
    private final Lazy<MutableLiveData<List<? extends NamedContainer>>> repositoriesHolder;

    /**
     * The unchecked cast narrows the wildcard element type so callers get List<NamedContainer>.
     */
    private final MutableLiveData<List<NamedContainer>> getChannelsHolder() {
        // Reading through here forces the Lazy, so the holder exists after the first call even if
        // no fetch has run yet.
        return (MutableLiveData) channelsHolder.getValue();
    }

    private final MutableLiveData<List<NamedContainer>> getCollectionsHolder() {
        return (MutableLiveData) collectionsHolder.getValue();
    }

    private final MutableLiveData<Message2> getErrorHolder() {
        return errorHolder.getValue();
    }

    private final MutableLiveData<Boolean> getChannelsBusyHolder() {
        return channelsBusyHolder.getValue();
    }

    private final MutableLiveData<Boolean> getCollectionsBusyHolder() {
        return collectionsBusyHolder.getValue();
    }

    private final MutableLiveData<Boolean> getRepositoriesBusyHolder() {
        return repositoriesBusyHolder.getValue();
    }

    private final MutableLiveData<List<NamedContainer>> getRepositoriesHolder() {
        // Same unchecked narrowing as the channels and collections getters, so getRepositories can
        // return List<NamedContainer>.
        return (MutableLiveData) repositoriesHolder.getValue();
    }

    private final MutableLiveData<LoadStatus> getStatusHolder() {
        return statusHolder.getValue();
    }

    // ************************************************************************************************************************************************
    // CONTEXT
    //
    public final Context getContext() {
        return context;
    }

    // ************************************************************************************************************************************************
    // ERRORS
    //
    private final Lazy<LiveData<Boolean>> busyState;
    /**
     * Upcast to LiveData so outside code can observe the message while reportError and clearError
     * remain the only instance methods that change it.
     */
    public final LiveData<Message2> getError() {
        return this.getErrorHolder();
    }
    public final void clearError() {
        // Writes only when a message is present, so observers are not notified again with null
        // when the error is already clear; setValue means this must run on the main thread.
        if (this.getError().getValue() != null) {
            this.getErrorHolder().setValue(null);
        }
    }
    private final void reportError(Message2 error) {
        // Logs the whole Message2 before publishing it; setValue replaces any earlier message
        // rather than queueing it.
        Logger2.i(tag,"handleError: " + error);
        this.getErrorHolder().setValue(error);
    }

    // ************************************************************************************************************************************************
    // REPOSITORIES
    //
    public final void fetchRepositories() {
        Logger2.i(tag,"fetchRepositories");
        // A call made while the flag is true is dropped, not queued; if a callback never arrives
        // the flag stays true and every later call is ignored.
        if (Intrinsics.areEqual(this.getRepositoriesBusy().getValue(), true)) {
            Logger2.i(tag,"fetchRepositories: busy; ignoring");
            return;
        }
        // Raised before the request so a second call during the round trip hits the guard above.
        this.getRepositoriesBusyHolder().setValue(true);
        Logger2.i(tag,"fetchRepositories: querying server for all Repositories");
        // The callback uses setValue, which LiveData allows only on the main thread, so the
        // callback must run there; status alone goes through postValue and reaches observers after
        // the list change.
        OceCommandsApi.instance.getOceRepositories(this.context, this.getApi(), (response2, status) -> {
                // Lowered before the response is inspected, so it resets on success and failure
                // alike.
                this.getRepositoriesBusyHolder().setValue(false);
                // a failed result carries no response
                GetOceRepositoriesResponse getOCERepositoriesResponse = response2 instanceof Result.Failure ? null : ((GetOceRepositoriesResponse) response2);
                // Success needs a non-null response whose getSuccess() is exactly true; a Failure
                // result, a null flag or false all take the error branch.
                boolean getOCERepositoriesSuccessFlag = getOCERepositoriesResponse != null ? Intrinsics.areEqual(getOCERepositoriesResponse.getSuccess(), true) : false;
                if (getOCERepositoriesSuccessFlag) {
                    Logger2.i(tag,"fetchRepositories: getOCERepositories success: discovered " + (getOCERepositoriesResponse.getRepositories().size()) + " repos");
                    // Replaces the whole list; nothing from an earlier fetch is merged in.
                    this.getRepositoriesHolder().setValue(getOCERepositoriesResponse.getRepositories());
                    // Posted rather than set, so it lands after the repositories list is already
                    // visible to observers.
                    this.getStatusHolder().postValue(LoadStatus.KNOWN);
                } else {
                    Logger2.i(tag,"fetchRepositories: getOCERepositories failed: " + (getOCERepositoriesResponse != null ? getOCERepositoriesResponse.getError() : null));
                    // The server's own error text is only logged; the user sees the generic string
                    // resource at ACKNOWLEDGE level.
                    String problemgettingradiodata = context.getString(R.string.problem_getting_oce_data);
                    Message2 message2 = new Message2(problemgettingradiodata, Message2.MessageLevel.ACKNOWLEDGE, null, 4, null);
                    reportError(message2);
                    // The list holder keeps whatever an earlier successful fetch stored, so
                    // observers may see FAILED next to an older list.
                    this.getStatusHolder().postValue((LoadStatus.FAILED));
                }
            }
        );
    }
    public final LiveData<Boolean> getRepositoriesBusy() {
        return this.getRepositoriesBusyHolder();
    }
    public final LiveData<List<NamedContainer>> getRepositories() {
        return this.getRepositoriesHolder();
    }

    // ************************************************************************************************************************************************
    // COLLECTIONS
    //
    public final void fetchCollections(NamedContainer repository) {
        Logger2.i(tag,"fetchCollections");
        // Collections have their own flag, so a collections fetch can run while a repositories or
        // channels fetch is still in flight.
        if (Intrinsics.areEqual(this.getCollectionsBusy().getValue(), true)) {
            Logger2.i(tag,"fetchCollections: busy; ignoring");
            return;
        }
        this.getCollectionsBusyHolder().setValue(true);
        // repository must be non-null: its name is read here and its id is sent with the request.
        Logger2.i(tag,"fetchCollections: getting Collections for Repository '" + (repository.getName()));
        OceCommandsApi.instance.getOceCollections(this.context, this.getApi(), (repository.getId()), (response2, status) -> {
                this.getCollectionsBusyHolder().setValue(false);
                GetOceCollectionsResponse getOCECollectionsResponse = response2 instanceof Result.Failure ? null : ((GetOceCollectionsResponse) response2);
                boolean getOCECollectionsSuccessFlag = getOCECollectionsResponse != null ? Intrinsics.areEqual(getOCECollectionsResponse.getSuccess(), true) : false;
                if (getOCECollectionsSuccessFlag) {
                    Logger2.i(tag,"fetchCollections: getOCECollections success: discovered " + (getOCECollectionsResponse.getCollections().size()) + " collections");
                    // Results are not keyed by repository, so fetching for a different repository
                    // overwrites the previous collections.
                    this.getCollectionsHolder().setValue(getOCECollectionsResponse.getCollections());
                    this.getStatusHolder().postValue(LoadStatus.KNOWN);
                } else {
                    Logger2.i(tag,"fetchCollections: getOCECollections failed: " + (getOCECollectionsResponse != null ? getOCECollectionsResponse.getError() : null));
                    // Same resource string as the other two fetches, so the message does not say
                    // which kind of data failed.
                    String problemgettingradiodata = context.getString(R.string.problem_getting_oce_data);
                    Message2 message2 = new Message2(problemgettingradiodata, Message2.MessageLevel.ACKNOWLEDGE, null, 4, null);
                    reportError(message2);
                    this.getStatusHolder().postValue((LoadStatus.FAILED));
                }
            }
        );
    }
    public final LiveData<Boolean> getCollectionsBusy() {
        return this.getCollectionsBusyHolder();
    }
    /**
     * Assigned from storage.getUserDao() in the constructor; setSelectedCollections writes through
     * it and selectedCollectionsLive reads its flow.
     */
    private final SelectedOceCollectionDao collectionDao;
    /**
     * Returns the mapped database stream of selections, not the server list returned by
     * getCollections.
     */
    public final LiveData<List<NamedContainer>> getSelectedCollections() {
        return this.selectedCollectionsLive;
    }
    public final LiveData<List<NamedContainer>> getCollections() {
        return this.getCollectionsHolder();
    }

    // ************************************************************************************************************************************************
    // CHANNELS
    //
    public final void fetchChannels(NamedContainer repository) {
        Logger2.i(tag,"fetchChannels");
        // Independent of the repositories and collections flags; only a second channels fetch is
        // blocked here.
        if (Intrinsics.areEqual(this.getChannelsBusy().getValue(), true)) {
            Logger2.i(tag,"fetchChannels: busy; ignoring");
            return;
        }
        this.getChannelsBusyHolder().setValue(true);
        Logger2.i(tag,"fetchChannels: getting Channels for Repository '" + (repository.getName()));
        // Channels are requested with the same repository id as collections, not with a
        // collection.
        OceCommandsApi.instance.getOceChannels(this.context, this.getApi(), (repository.getId()), (response2, status) -> {
                this.getChannelsBusyHolder().setValue(false);
                GetOceChannelsResponse getOCEChannelsResponse = response2 instanceof Result.Failure ? null : ((GetOceChannelsResponse) response2);
                boolean getOCEChannelsSuccessFlag = getOCEChannelsResponse != null ? Intrinsics.areEqual(getOCEChannelsResponse.getSuccess(), true) : false;
                if (getOCEChannelsSuccessFlag) {
                    Logger2.i(tag,"fetchChannels: getOCEChannels success: discovered " + (getOCEChannelsResponse.getChannels().size()) + " channels");
                    // Overwrites the previous channel list, whatever repository it came from.
                    this.getChannelsHolder().setValue(getOCEChannelsResponse.getChannels());
                    this.getStatusHolder().postValue(LoadStatus.KNOWN);
                } else {
                    Logger2.i(tag,"fetchChannels: getOCEChannels failed: " + (getOCEChannelsResponse != null ? getOCEChannelsResponse.getError() : null));
                    String problemgettingradiodata = context.getString(R.string.problem_getting_oce_data);
                    Message2 message2 = new Message2(problemgettingradiodata, Message2.MessageLevel.ACKNOWLEDGE, null, 4, null);
                    reportError(message2);
                    this.getStatusHolder().postValue((LoadStatus.FAILED));
                }
            }
        );
    }
    public final LiveData<Boolean> getChannelsBusy() {
        return this.getChannelsBusyHolder();
    }
    /**
     * Assigned from storage.getNoteDao() in the constructor; setSelectedChannels writes through it
     * and selectedChannelsLive reads its flow.
     */
    private final SelectedOceChannelDao channelDao;
    public final LiveData<List<NamedContainer>> getSelectedChannels() {
        return this.selectedChannelsLive;
    }
    public final LiveData<List<NamedContainer>> getChannels() {
        return this.getChannelsHolder();
    }

    // **************************************************************************************************
    // TAGS
    //
    private final SelectedOceTagDao tagDao;
    /**
     * Rows from observeSelectedTags, each joining a selection with its tag; selectedTagsLive maps
     * them through toSelectedTagContainers.
     */
    private final LiveData<List<SelectionAndOceTag>> tagsLive;
    private final LiveData<List<OceTag>> selectedTagsLive;
    public final LiveData<List<OceTag>> getSelectedTags() {
        return selectedTagsLive;
    }

    /**
     * A separate store from tagDao: setTags writes here and getTags reads the mapped result, while
     * setSelectedTags writes to tagDao.
     */
    private final RecentOceTagDao tagEntityDao;
    private final LiveData<List<RecentOceTagEntity>> oceTagsLive;
    /**
     * Mapped from oceTagsLive by toTagContainers on each emission.
     */
    private final LiveData<List<OceTag>> tagsMapped;
    public final LiveData<List<OceTag>> getTags() {
        return tagsMapped;
    }

    // **************************************************************************************************
    // API
    //
    private final Lazy<OceApi> api;
    /**
     * The first call runs ApiInitializer and creates the Retrofit service; later calls reuse the
     * same instance.
     */
    private final OceApi getApi() {
        return (OceApi) api.getValue();
    }

    // **************************************************************************************************
    // DB - Repositories
    //
    private final SelectedOceRepositoryDao repositoryDao;
    /**
     * Entity rows from repositoryDao.observeAll; selectedRepositoriesLive maps them to containers.
     */
    private final androidx.lifecycle.LiveData<java.util.List<SelectedOceRepositoryEntity>> repositoriesLive;
    private final LiveData<List<NamedContainer>> selectedRepositoriesLive;
    public final LiveData<List<NamedContainer>> getSelectedRepositories() {
        return selectedRepositoriesLive;
    }

    /**
     * Follows the Kotlin suspend convention: if insertAll suspends, COROUTINE_SUSPENDED is
     * returned and completion arrives through continuation; otherwise the write has finished and
     * Unit is returned.
     */
    public final Object setSelectedRepositories(List<? extends NamedContainer> repositories, Continuation<? super Unit> continuation) {
        Logger2.i(tag,"setSelectedRepositories");
        // Converts the containers to entities with fromItems before handing them to insertAll.
        Object insertAll = repositoryDao.insertAll(SelectedOceRepositoryEntity.Companion.fromItems(repositories), continuation);
        return insertAll == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? insertAll : Unit.INSTANCE;
    }

    // ************************************************************************************************************
    // STATUS
    //
    public final LiveData<LoadStatus> getStatus() {
        return this.getStatusHolder();
    }
    /**
     * UNKNOWN until the first fetch completes; each completed fetch then posts KNOWN or FAILED.
     */
    public enum LoadStatus {
        UNKNOWN, KNOWN, FAILED
    }

    public OceRepository(Context context) {
        tag = "OCERepository";
        this.context = context;

        // ****************************************************************************************************************
        // Room
        //
        this.storage = LocalStorage.Companion.getOrCreate(this.context);

        // Repositories
        this.repositoryDao = this.storage.getSyncDao();
        // asLiveData collects the DAO flow only while the LiveData has active observers, and
        // Transformations.map converts each emitted entity list to containers on the main thread.
        this.repositoriesLive = FlowLiveDataConversions.asLiveData(this.repositoryDao.observeAll());
        this.selectedRepositoriesLive = androidx.lifecycle.Transformations.map(this.repositoriesLive, (it) -> {
            return toRepositoryContainers(it);
        });

        // Collections
        this.collectionDao = this.storage.getUserDao();
        // Same flow-to-LiveData-to-containers chain as for repositories, using the collection
        // entity conversion.
        this.collectionsLive = FlowLiveDataConversions.asLiveData(this.collectionDao.observeAll());
        this.selectedCollectionsLive = androidx.lifecycle.Transformations.map(this.collectionsLive, (it) -> {
            return toCollectionContainers(it);
        });

        // Channels
        this.channelDao = this.storage.getNoteDao();
        // Same chain for channels, using the channel entity conversion.
        this.channelsLive = FlowLiveDataConversions.asLiveData(this.channelDao.observeAll());
        this.selectedChannelsLive = androidx.lifecycle.Transformations.map(this.channelsLive, (it) -> {
            return toChannelContainers(it);
        });

        // Tags
        this.tagDao = this.storage.getSettingsDao();
        // Uses observeSelectedTags, whose rows pair a selection with its tag, rather than
        // observeAll.
        this.tagsLive = FlowLiveDataConversions.asLiveData(this.tagDao.observeSelectedTags());
        this.selectedTagsLive = androidx.lifecycle.Transformations.map(this.tagsLive, (it) -> {
            return toSelectedTagContainers(it);
        });

        // Tag entities
        this.tagEntityDao = this.storage.getPlaybackDao();
        // Stream of tag entities behind getTags, kept apart from the selected tags above.
        this.oceTagsLive = FlowLiveDataConversions.asLiveData(this.tagEntityDao.observeAll());
        this.tagsMapped = androidx.lifecycle.Transformations.map(this.oceTagsLive, (it) -> {
            return toTagContainers(it);
        });

        // Repositories
        this.repositoriesHolder = LazyKt.lazy(RepositoriesHolderFactory.INSTANCE);

        // Collections
        this.collectionsHolder = LazyKt.lazy(CollectionsHolderFactory.INSTANCE);
        this.collectionsBusyHolder = LazyKt.lazy(CollectionsBusyFactory.INSTANCE);

        // Channels
        this.channelsHolder = LazyKt.lazy(ChannelsHolderFactory.INSTANCE);
        this.channelsBusyHolder = LazyKt.lazy(ChannelsBusyFactory.INSTANCE);

        // Status
        this.busyState = LazyKt.lazy(new BusyStateInitializer());
        // Only the Lazy wrappers are created here; no holder exists until it is first read.
        this.errorHolder = LazyKt.lazy(ErrorHolderFactory.INSTANCE);
        this.statusHolder = LazyKt.lazy(StatusHolderFactory.INSTANCE);
        // Assigned after busyState, which is fine because BusyStateInitializer runs only on the
        // first getBusy call, after construction has finished.
        this.repositoriesBusyHolder = LazyKt.lazy(RepositoriesBusyFactory.INSTANCE);

        // API
        this.api = LazyKt.lazy(new ApiInitializer());
    }

    public final LiveData<Boolean> getBusy() {
        // The first call runs BusyStateInitializer; later calls return the same combined LiveData.
        return (LiveData<Boolean>) this.busyState.getValue();
    }

    /**
     * An inner class, so invoke can call the outer instance's busy getters, which in turn force
     * their Lazy holders.
     */
    final class BusyStateInitializer extends Lambda<LiveData<Boolean>> implements Function0<LiveData<Boolean>> {
        BusyStateInitializer() {
            super(0);
        }
        @Override
        public final LiveData<Boolean> invoke() {
            // Combines the flags in the order repositories, collections, channels, through
            // AnyTrueLiveData.anyTrue.
            return AnyTrueLiveData.INSTANCE.anyTrue(kotlin.collections.CollectionsKt.listOf(getRepositoriesBusy(), getCollectionsBusy(), getChannelsBusy()));
        }
    }

    final class ApiInitializer extends Lambda<OceApi> implements Function0<OceApi> {
        ApiInitializer() {
            super(0);
        }
        @Override
        public final OceApi invoke() {
            // Builds a RetrofitAPI from the outer context and asks it for an OceApi service; under
            // the Lazy this runs once.
            return (OceApi) (new RetrofitAPI(OceRepository.this.context)).createService(OceApi.class);
        }
    }

    /**
     * Writes to tagEntityDao, the store behind getTags, with the same suspend return convention as
     * setSelectedRepositories.
     */
    public final Object setTags(List<OceTag> list, Continuation<? super Unit> continuation) {
        Logger2.i(tag,"setTags");
        Object insertAll = tagEntityDao.insertAll(RecentOceTagEntity.Companion.fromItems(list), continuation);
        return insertAll == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? insertAll : Unit.INSTANCE;
    }
    /**
     * Writes to tagDao, whose joined rows feed getSelectedTags.
     */
    public final Object setSelectedTags(List<OceTag> list, Continuation<? super Unit> continuation) {
        Logger2.i(tag,"setSelectedTags");
        Object insertAll = tagDao.insertAll(SelectedOceTagEntity.Companion.fromItems(list), continuation);
        return insertAll == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? insertAll : Unit.INSTANCE;
    }

    /**
     * Converts with fromItems and inserts through collectionDao; the change reaches
     * getSelectedCollections through its flow.
     */
    public final Object setSelectedCollections(List<? extends NamedContainer> list, Continuation<? super Unit> continuation) {
        Logger2.i(tag,"setSelectedCollections");
        Object insertAll = collectionDao.insertAll(SelectedOceCollectionEntity.Companion.fromItems(list), continuation);
        return insertAll == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? insertAll : Unit.INSTANCE;
    }

    /**
     * Channel entities are built with asList instead of fromItems before insertAll.
     */
    public final Object setSelectedChannels(List<? extends NamedContainer> list, Continuation<? super Unit> continuation) {
        Logger2.i(tag,"setSelectedChannels");
        Object insertAll = channelDao.insertAll(SelectedOceChannelEntity.Companion.asList(list), continuation);
        return insertAll == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? insertAll : Unit.INSTANCE;
    }

    /**
     * Raw List types accept whatever the map lambdas pass; each helper delegates to its entity
     * companion's toItems.
     */
    private static final List toRepositoryContainers(List it) {
        return SelectedOceRepositoryEntity.Companion.toItems(it);
    }

    private static final List toCollectionContainers(List it) {
        return SelectedOceCollectionEntity.Companion.toItems(it);
    }

    private static final List toChannelContainers(List it) {
        return SelectedOceChannelEntity.Companion.toItems(it);
    }

    /**
     * Two steps: SelectionAndOceTag.toTags pulls the tags out of the joined rows, then
     * RecentOceTagEntity.toItems converts them into the list getSelectedTags publishes.
     */
    private static final List toSelectedTagContainers(List it) {
        return RecentOceTagEntity.Companion.toItems(SelectionAndOceTag.Companion.toTags(it));
    }

    private static final List toTagContainers(List it) {
        return RecentOceTagEntity.Companion.toItems(it);
    }

    /**
     * Assigned in the constructor from collectionsLive, like the other mapped fields below.
     */
    private final LiveData<List<NamedContainer>> selectedCollectionsLive;

    private final LiveData<List<SelectedOceChannelEntity>> channelsLive;

    private final LiveData<List<SelectedOceCollectionEntity>> collectionsLive;

    private final LiveData<List<NamedContainer>> selectedChannelsLive;

    /**
     * Static accessors that take the repository explicitly and return its private tag or holders,
     * or call reportError, giving package code direct write access to that state.
     */
    public static final String tagOf(OceRepository $this) {
        return $this.tag;
    }

    /**
     * Returns the mutable holder itself, not the read-only view, so a caller can replace the
     * channel list.
     */
    public static final MutableLiveData channelsHolderOf(OceRepository $this) {
        return $this.getChannelsHolder();
    }

    public static final MutableLiveData collectionsHolderOf(OceRepository $this) {
        return $this.getCollectionsHolder();
    }

    public static final MutableLiveData channelsBusyHolderOf(OceRepository $this) {
        return $this.getChannelsBusyHolder();
    }

    public static final MutableLiveData collectionsBusyHolderOf(OceRepository $this) {
        return $this.getCollectionsBusyHolder();
    }

    public static final MutableLiveData repositoriesBusyHolderOf(OceRepository $this) {
        return $this.getRepositoriesBusyHolder();
    }

    public static final MutableLiveData repositoriesHolderOf(OceRepository $this) {
        return $this.getRepositoriesHolder();
    }

    /**
     * Returns the shared status holder, so a caller can overwrite the value the fetches post.
     */
    public static final MutableLiveData statusHolderOf(OceRepository $this) {
        return $this.getStatusHolder();
    }

    /**
     * Goes through reportError, so the message is logged and set with setValue, which needs the
     * main thread.
     */
    public static final void reportErrorOf(OceRepository $this, Message2 message) {
        $this.reportError(message);
    }
}
