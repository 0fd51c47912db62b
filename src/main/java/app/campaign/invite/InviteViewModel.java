/*
 * Backs the campaign invite screen: it fetches pages of uploader accounts, sends invites to single
 * users and fetches a creator or lite invite code, publishing each result through lazily created
 * LiveData holders. Requests go out through Retrofit enqueue. The nested callbacks turn each reply
 * into one listener event, which passes through RetrofitAPI's response check, with a retry lambda,
 * before the process and on handlers update the LiveData. Two Boolean loading flags make
 * fetchAllUsers and fetchInviteCode drop calls made while their own request is still in flight.
 * The campaign must be set before any request or title-bearing message is built, and mode picks
 * the wording buildMessage returns.
 */
package app.campaign.invite;

import results.ResultCompat;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import api.response2.CampaignUserUploadersResponse;
import api.response2.CampaignUserUploadersResponse.Uploader2;

import api2.ApiResponse;
import api2.ApiUtils;
import api2.BaseResponse;
import api2.RetrofitAPI;

import app.campaign.api.CampaignApi;
import app.core.ImageUrls;
import app.core2.Base64Utils;
import app.permission.EndlessScrollListener;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;

import feedback.Message2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class InviteViewModel extends AndroidViewModel {

    /**
     * Builds share links from the app base URL. It is held as the Companion singleton so
     * buildMessage can call it without an instance.
     */
    public static final class ShareLinkBuilder {
        /**
         * Each mode gets its own path: CREATORS gives base + /campaign/join/ + code, and LITE
         * gives base + /c/upload/ + code. For example, code ab12 in LITE mode yields
         * <base>/c/upload/ab12. The code is inserted as given, with no encoding.
         */
        public final String buildLink(final InviteMode mode, final String code) {
            switch (mode) {
                case CREATORS: {
                    final String format = String.format("%s/campaign/join/%s",
                            Arrays.copyOf(new Object[]{ImageUrls.Instance.getAppBaseUrl(), code}, 2));
                    return format;
                }
                case LITE: {
                    final String str = "%s/c/upload/%s";
                    final String format = String.format(
                            str, Arrays.copyOf(new Object[]{ImageUrls.Instance.getAppBaseUrl(), code},2));
                    return format;
                }
            }
            // Reached only by an InviteMode constant that has no case above.
            throw new NoWhenBranchMatchedException();
        }

        private ShareLinkBuilder() {
        }
    }

    public static final ShareLinkBuilder Companion = new ShareLinkBuilder();

    /**
     * Log tag for the outer class; the nested callbacks log under their own fixed tag instead.
     */
    private final String TAG;

    /**
     * Application context, used for string resources, the standard request params and building the
     * Retrofit service.
     */
    private final Context appContext;

    /**
     * The CampaignApi service is built from the application context on the first getApiService
     * call, so no RetrofitAPI exists until the first request.
     */
    private final Lazy apiService$delegate;

    /**
     * Each LiveData holder below is created by its factory on first access through the matching
     * private getter. The public getters hand the same holders out as read-only LiveData.
     */
    private final Lazy inviteCodeLoadingData$delegate;

    private final Lazy usersLoadingData$delegate;

    private final Lazy messageData$delegate;

    private final Lazy creatorCodeData$delegate;

    private final Lazy liteCodeData$delegate;

    private final Lazy allUsersData$delegate;

    private final Lazy searchUsersData$delegate;

    private final Lazy selectedUsersData$delegate;

    /**
     * Must be set through setCampaign before sendInvite, fetchInviteCode or the MESSAGE_TEXT and
     * INVITE_TEXT cases of buildMessage run, because those dereference it without a null check.
     */
    public Campaign campaign;

    /**
     * Plain get/set value; resetSearch clears it.
     */
    private String inviteCode;

    /**
     * Read only by buildMessage: CREATORS selects the creator wording, and any other value selects
     * the lite wording.
     */
    private InviteMode mode;

    /**
     * Selects which piece of screen text buildMessage returns.
     */
    public enum InviteTextKind {
        MESSAGE_TEXT,
        INVITE_TEXT,
        YOUR_CODE_GROUP_TITLE,
        PROBLEM_GETTING_INVITE_CODE,
        SEND_BUTTON_TEXT
    }

    /**
     * success is true when the server answered success == TRUE, or when requestInvite finds the
     * invitee already selected.
     */
    public interface InviteCallback {
        void onResult(final Invitee invitee, final boolean success);
    }

    public InviteViewModel(final Application application) {
        super(application);
        this.TAG = "InviteViewModel";
        this.appContext = getApplication().getApplicationContext();
        // Default mode until setMode is called.
        this.mode = InviteMode.CREATORS;

        this.apiService$delegate = LazyKt.lazy(new Function0<CampaignApi>() {
            @Override
            public final CampaignApi invoke() {
                final Context context = InviteViewModel.this.appContext;
                return new RetrofitAPI(
                        context).createService(CampaignApi.class);
            }
        });

        this.inviteCodeLoadingData$delegate = LazyKt.lazy(ProcessingStateFactory.INSTANCE);
        this.usersLoadingData$delegate = LazyKt.lazy(InvitingStateFactory.INSTANCE);
        this.messageData$delegate = LazyKt.lazy(MessageEventFactory.INSTANCE);
        this.creatorCodeData$delegate = LazyKt.lazy(CreatorCodeFactory.INSTANCE);
        this.liteCodeData$delegate = LazyKt.lazy(LiteCodeFactory.INSTANCE);
        this.allUsersData$delegate = LazyKt.lazy(AllUsersFactory.INSTANCE);
        this.searchUsersData$delegate = LazyKt.lazy(SearchUsersFactory.INSTANCE);
        this.selectedUsersData$delegate = LazyKt.lazy(SelectedUsersFactory.INSTANCE);

        Logger2.info("InviteViewModel", "init: new instance created");
    }

    private final CampaignApi getApiService() {
        final Object value = this.apiService$delegate.getValue();
        return (CampaignApi)value;
    }

    private final MutableLiveData<List<Invitee>> getAllUsersData() {
        final Object value = this.allUsersData$delegate.getValue();
        return (MutableLiveData<List<Invitee>>)value;
    }

    private final MutableLiveData<Boolean> getInviteCodeLoadingData() {
        final Object value = this.inviteCodeLoadingData$delegate.getValue();
        return (MutableLiveData<Boolean>)value;
    }

    private final MutableLiveData<Boolean> getUsersLoadingData() {
        final Object value = this.usersLoadingData$delegate.getValue();
        return (MutableLiveData<Boolean>)value;

    }

    private final MutableLiveData<String> getCreatorCodeData() {
        final Object value = this.creatorCodeData$delegate.getValue();
        return (MutableLiveData<String>)value;
    }

    private final MutableLiveData<Message2> getMessageData() {
        final Object value = this.messageData$delegate.getValue();
        return (MutableLiveData<Message2>)value;
    }

    private final MutableLiveData<List<Invitee>> getSearchUsersData() {
        final Object value = this.searchUsersData$delegate.getValue();
        return (MutableLiveData<List<Invitee>>)value;
    }

    private final MutableLiveData<Set<Invitee>> getSelectedUsersData() {
        final Object value = this.selectedUsersData$delegate.getValue();
        return (MutableLiveData<Set<Invitee>>)value;
    }

    private final MutableLiveData<String> getLiteCodeData() {
        final Object value = this.liteCodeData$delegate.getValue();
        return (MutableLiveData<String>)value;
    }

    /**
     * Posts a prominent message for a failed user fetch. It prefers the server's error text and
     * falls back to the problem_getting_uploaders string when error is null, as on the
     * JSONException path.
     */
    private final void onFetchAllUsersFailed(final String error) {
        final String tag = this.TAG;
        Logger2.info(tag, "onFetchAllUsersFailed: message='" + error + "'");
        final MutableLiveData<Message2> messageData = this.getMessageData();
        final String message = (error != null) ? error
                : appContext.getString(R.string.problem_getting_uploaders);
        messageData.setValue(
                new Message2(message, Message2.MessageLevel.INFO_PROMINENT, null, 4, null));
    }

    /**
     * Turns uploaders into Invitee objects and merges them into the search list or the all-users
     * list; a null list becomes an empty list. replaceExisting, which is true for startIndex 0,
     * replaces the target list. Otherwise the page is appended when the current list is non-empty:
     * 20 users shown plus a 10-user page gives 30.
     */
    private final void onFetchAllUsersSucceeded(
            final List<Uploader2> list, final boolean isSearch, final boolean replaceExisting) {
        final String tag = this.TAG;
        String value;
        if (list != null) {
            value = String.valueOf(list.size());
        } else {
            value = null;
        }
        Logger2.info(tag, "onFetchAllUsersSuccess: " + value + " users returned;" + " isSearch=" + isSearch + "; replaceExisting=" + replaceExisting);
        List<Invitee> invitees;
        if (list != null) {
            final Collection<Uploader2> uploaders = list;
            invitees = new ArrayList<Invitee>(CollectionsKt.collectionSizeOrDefault(list, 10));
            final Iterator<Uploader2> iterator = uploaders.iterator();
            final Collection<Invitee> collection = invitees;
            while (iterator.hasNext()) {
                final Uploader2 uploader = iterator.next();
                collection.add(new Invitee(uploader));
            }
        }
        else {
            invitees = CollectionsKt.emptyList();
        }
        final List<Invitee> noUsers = null;
        List<Invitee> plus = null;
        // Search pages touch only the search list, so the all-users list keeps its paged content
        // for resetSearch to restore.
        if (isSearch) {
            if (!replaceExisting) {
                final Collection<Invitee> currentSearch = this.getSearchUsersData().getValue();
                // A further page of results is appended to what is already shown
                if (currentSearch != null && !currentSearch.isEmpty()) {
                    final MutableLiveData<List<Invitee>> searchUsersData = this.getSearchUsersData();
                    final List<Invitee> existingSearch = this.getSearchUsersData().getValue();
                    if (existingSearch != null) {
                        plus = CollectionsKt.plus(existingSearch, invitees);
                    }
                    searchUsersData.setValue(plus);
                    return;
                }
            }
            // Reached for a first page, or when no search results are shown yet.
            this.getSearchUsersData().setValue(invitees);
        }
        else {
            // Same append-or-replace rule as the search branch, applied to the full list.
            if (!replaceExisting) {
                final Collection<Invitee> currentAll = this.getAllUsersData().getValue();
                if (currentAll != null && !currentAll.isEmpty()) {
                    final MutableLiveData<List<Invitee>> allUsersData = this.getAllUsersData();
                    final List<Invitee> existingAll = this.getAllUsersData().getValue();
                    List<Invitee> plus2 = noUsers;
                    if (existingAll != null) {
                        plus2 = CollectionsKt.plus(existingAll, invitees);
                    }
                    allUsersData.setValue(plus2);
                }
                else {
                    this.getAllUsersData().setValue(invitees);
                }
            }
            else {
                this.getAllUsersData().setValue(invitees);
            }
            // After any non-search page the search list mirrors the merged full list, so a view
            // observing searchUsers also shows it.
            this.getSearchUsersData().setValue(this.getAllUsersData().getValue());
        }
    }

    /**
     * Tells the caller first, then posts a prominent message with the server error or, when that
     * is null, the problem_inviting_user string.
     */
    private final void onInviteUserFailed(final Invitee invitee, final String error, final InviteCallback inviteCallback) {
        Logger2.info(this.TAG, "onInviteUserFailed: message='" + error + "'");
        if (inviteCallback != null) {
            inviteCallback.onResult(invitee, false);
        }
        final MutableLiveData<Message2> messageData = this.getMessageData();
        final String message = (error != null) ? error
                : this.appContext.getString(R.string.problem_inviting_user);
        messageData.setValue(
                new Message2(message, Message2.MessageLevel.INFO_PROMINENT, null, 4, null));
    }

    /**
     * Only an explicit success == TRUE counts as success. A null response, a null flag or FALSE
     * all go to onFetchAllUsersFailed, with whatever error text the response carries.
     */
    private final void processAllUsersResponse(
            final CampaignUserUploadersResponse campaignUserUploadersResponse, final boolean isSearch, final boolean replaceExisting) {
        final String TAG = this.TAG;
        Logger2.info(TAG, "processAllUsersResponse: isSearch=" + isSearch + "; replaceExisting=" + replaceExisting);
        boolean success = false;
        if (campaignUserUploadersResponse != null) {
            success = Intrinsics.areEqual(campaignUserUploadersResponse.getSuccess(), Boolean.TRUE);
        }
        if (success) {
            this.onFetchAllUsersSucceeded(campaignUserUploadersResponse.getUploaders(), isSearch, replaceExisting);
        }
        else {
            String error = null;
            if (campaignUserUploadersResponse != null) {
                error = campaignUserUploadersResponse.getError();
            }
            this.onFetchAllUsersFailed(error);
        }
    }

    /**
     * Same rule for invites: only success == TRUE reports true to the callback; everything else
     * goes through onInviteUserFailed.
     */
    private final void processInviteResponse(final Invitee invitee, final BaseResponse baseResponse, final InviteCallback inviteCallback) {
        final String tag = this.TAG;
        Logger2.info(tag, "processAllUsersResponse");
        if (baseResponse != null && Intrinsics.areEqual(baseResponse.getSuccess(), Boolean.TRUE)) {
            if (inviteCallback != null) {
                inviteCallback.onResult(invitee, true);
            }
        }
        else {
            String error = baseResponse != null ? baseResponse.getError() : null;
            this.onInviteUserFailed(invitee, error, inviteCallback);
        }
    }

    /**
     * The text comes from buildMessage, so its wording follows the current mode field, not the
     * mode of the request that failed.
     */
    private final void showInviteCodeError() {
        Logger2.info(this.TAG, "problemGettingInviteCode");
        this.getMessageData().setValue(new Message2(
                this.buildMessage(InviteTextKind.PROBLEM_GETTING_INVITE_CODE),
                Message2.MessageLevel.INFO_PROMINENT, null, 4, null));
    }

    /**
     * The message text is a fixed token rather than a string resource, posted at ACKNOWLEDGE level
     * instead of INFO_PROMINENT.
     */
    private final void showMaxUploadersReached() {
        final String tag = this.TAG;
        Logger2.info(tag, "maxUploadersReached");
        this.getMessageData().setValue(new Message2("MAX_UPLOADERS_REACHED",
                Message2.MessageLevel.ACKNOWLEDGE, null, 4, null));
    }

    // Bit 0x2 of the mask selects the default page size, bit 0x4 a null hint
    public static void fetchAllUsers$default(final InviteViewModel inviteViewModel,
                                             final int startIndex, final int maxResults, final String hint, final int mask, final Object marker) {
        // Example: mask 6 fetches a page of EndlessScrollListener's page size with no hint, that
        // is, a plain all-users page. The marker argument is not read.
        int defaultPageSize = maxResults;
        if ((mask & 0x2) != 0x0) {
            defaultPageSize = EndlessScrollListener.Companion.getPageSize();
        }
        final String hintOrNull = (mask & 0x4) != 0x0 ? null : hint;

        inviteViewModel.fetchAllUsers(startIndex, defaultPageSize, hintOrNull);
    }

    /**
     * These retry hooks re-run the original request with the same arguments. They are handed to
     * RetrofitAPI's checks as lambdas.
     */
    private static final void fetchAllUsers$retryFetch(final InviteViewModel inviteViewModel,
                                         final int startIndex, final int maxResults, final String hint) {
        inviteViewModel.fetchAllUsers(startIndex, maxResults, hint);
    }

    private static final void retrySendInvite(final InviteViewModel inviteViewModel, final Invitee invitee, final InviteCallback inviteCallback) {
        inviteViewModel.sendInvite(invitee, inviteCallback);
    }

    private static final void retryFetchInviteCode(final InviteViewModel inviteViewModel, final InviteMode inviteMode) {
        inviteViewModel.fetchInviteCode(inviteMode);
    }

    public final LiveData<List<Invitee>> getAllUsers() {
        return this.getAllUsersData();
    }

    public final LiveData<Boolean> getInviteCodeLoading() {
        return this.getInviteCodeLoadingData();
    }

    public final LiveData<Boolean> getUsersLoading() {
        return this.getUsersLoadingData();
    }

    public final Campaign getCampaign() {
        return this.campaign;
    }

    /**
     * Returns the creator code holder. buildMessage reads it to fill the creator invite link and
     * code.
     */
    public final LiveData<String> getInviteText() {
        return this.getCreatorCodeData();
    }

    public final LiveData<Message2> getMessages() {
        return this.getMessageData();
    }

    public final LiveData<List<Invitee>> getSearchUsers() {
        return this.getSearchUsersData();
    }

    public final LiveData<Set<Invitee>> getSelectedUsers() {
        return this.getSelectedUsersData();
    }

    public final LiveData<String> getLiteCode() {
        return this.getLiteCodeData();
    }

    public final InviteMode getMode() {
        return this.mode;
    }

    /**
     * Picks a string resource by mode and kind: CREATORS uses the creator strings, and any other
     * mode uses the lite ones. MESSAGE_TEXT and INVITE_TEXT read the campaign title, so campaign
     * must be set first.
     */
    public final String buildMessage(final InviteTextKind inviteTextKind) {
        String string;
        if (this.mode == InviteMode.CREATORS) {
            switch (inviteTextKind) {
                case MESSAGE_TEXT: {
                    string = appContext.getString(R.string.invite_code_share_desc, this.getCampaign().getTitle());
                    return string;
                }
                case INVITE_TEXT: {
                    final Context appContext = this.appContext;
                    final int invite_text = R.string.invite_text;
                    final Campaign campaign = this.getCampaign();
                    final ShareLinkBuilder companion = InviteViewModel.Companion;
                    final InviteMode creators = InviteMode.CREATORS;
                    String creatorCode;
                    // The link gets ? when no creator code has been fetched yet. The separate code
                    // argument below is passed as it is and may be null.
                    if ((creatorCode = this.getInviteText().getValue()) == null) {
                        creatorCode = "?";
                    }
                    final String link = companion.buildLink(creators, creatorCode);
                    final String code = this.getInviteText().getValue();
                    // invite_text receives three format arguments, in order: campaign title, link,
                    // code.
                    string = appContext.getString(invite_text, new Object[]{campaign.getTitle(), link, code});
                    return string;
                }
                case YOUR_CODE_GROUP_TITLE: {
                    string = appContext.getString(R.string.your_sauce_code);
                    return string;
                }
                case PROBLEM_GETTING_INVITE_CODE: {
                    string = appContext.getString(R.string.problem_getting_invite_code);
                    return string;
                }
                case SEND_BUTTON_TEXT: {
                    string = appContext.getString(R.string.invite_send_creators);
                    return string;
                }
                // Reached only by a kind with no case above.
                default: {
                    throw new NoWhenBranchMatchedException();
                }
            }
        }
        else {
            switch (inviteTextKind) {
                case MESSAGE_TEXT: {
                    string = appContext.getString(R.string.sauce_lite_share_desc, this.getCampaign().getTitle());
                    return string;
                }
                case INVITE_TEXT: {
                    final Context appContext2 = this.appContext;
                    final int sauce_lite_invite_text = R.string.sauce_lite_invite_text;
                    final Campaign campaign2 = this.getCampaign();
                    final ShareLinkBuilder companion2 = InviteViewModel.Companion;
                    final InviteMode lite = InviteMode.LITE;
                    String liteCode;
                    // The lite text takes only the title and the link, so the lite code appears
                    // only inside the link, with ? while no code is loaded.
                    if ((liteCode = this.getLiteCode().getValue()) == null) {
                        liteCode = "?";
                    }
                    string = appContext2.getString(sauce_lite_invite_text, new Object[]{campaign2.getTitle(), companion2.buildLink(lite, liteCode)});
                    return string;
                }
                case YOUR_CODE_GROUP_TITLE: {
                    string = appContext.getString(R.string.your_sauce_lite_link);
                    return string;
                }
                case PROBLEM_GETTING_INVITE_CODE: {
                    string = appContext.getString(R.string.problem_getting_sauce_lite_link);
                    return string;
                }
                case SEND_BUTTON_TEXT: {
                    string = appContext.getString(R.string.invite_send_lite);
                    return string;
                }
                default: {
                    throw new NoWhenBranchMatchedException();
                }
            }
        }
    }

    public final String getInviteCode() {
        return this.inviteCode;
    }

    /**
     * Posts one invite request for a single user. The body is the standard params plus users_ids,
     * a one-element JSON array holding the invitee's id. The reply goes through
     * InviteResponseCallback to the listener, then through RetrofitAPI's check. Only when that
     * check reports complete does processInviteResponse run; the lambda given to the check resends
     * the same invite when invoked.
     */
    public final void sendInvite(final Invitee invitee, final InviteCallback inviteCallback) {
        final String tag = this.TAG;
        Logger2.info(tag, "inviteUser");

        final JSONObject standardParams = ApiUtils.getStandardParams(this.appContext);
        final ApiResponse.ResponseListener<BaseResponse> responseListener = new ApiResponse.ResponseListener<BaseResponse>() {
            @Override
            public void onEvent(final Object result, final int status) {
                final Object value = result;
                BaseResponse baseResponse;
                // A failure result, such as a transport error or an empty or unreadable body, is
                // treated as a null response by the check below.
                if (ResultCompat.isFailure(result)) {
                    baseResponse = null;
                }
                else {
                    baseResponse = (BaseResponse)value;
                }
                final RetrofitAPI.Companion companion = RetrofitAPI.Companion;
                final Context context = InviteViewModel.this.appContext;
                if (companion.checkRetrofitResponse(
                        context, baseResponse,
                        () -> retrySendInvite(InviteViewModel.this, invitee, inviteCallback)).isComplete()) {
                    InviteViewModel.this.processInviteResponse(invitee, baseResponse, inviteCallback);
                }
            }
        };
        try {
            final ArrayList<String> arrayList = CollectionsKt.arrayListOf(new String[] { invitee.getUsersId() });
            standardParams.put("users_ids", new JSONArray(arrayList));
            Logger2.info(this.TAG, "inviteUser: sending...");
            final ApiResponse<BaseResponse> apiResponse = new ApiResponse<>();
            this.getApiService()
                    .inviteUploaders(this.getCampaign().getCampaignId(), standardParams.toString())
                    .enqueue(new InviteViewModel.InviteResponseCallback(responseListener));
        }
        catch (final JSONException ex) {
            // A JSONException while building params goes down the normal failure path with the
            // default message, so the callback still hears false.
            Logger2.warn(this.TAG, "sendInvitation: JSONException", ex);
            this.onInviteUserFailed(invitee, null, inviteCallback);
        }
    }

    /**
     * Compares by Invitee equality. It is false while the selected set is null, which is the case
     * before any invite succeeds.
     */
    public final boolean isInvited(final Invitee invitee) {
        final Set<Invitee> set = this.getSelectedUsersData().getValue();
        return set != null && set.contains(invitee);
    }

    /**
     * Skips the network for an invitee already in the selected set and reports success at once.
     * Otherwise it sends the invite and, on success, adds the invitee to the selected set before
     * passing the result on to callback.
     */
    public final void requestInvite(
            final Invitee invitee, final InviteCallback callback) {
        Logger2.info(TAG, "inviteUser: invitee = " + invitee);
        if (isInvited(invitee)) {
            Logger2.info(TAG, "inviteUser: already invited; ignoring");
            if (callback != null) {
                callback.onResult(invitee, true);
            }
            return;
        }

        sendInvite(invitee, (innerInvitee, success) -> {
            if (success) {
                final Set<Invitee> set = getSelectedUsersData().getValue();
                if (set == null || set.isEmpty()) {
                    // A new set is stored each time instead of mutating the old one, so LiveData
                    // observers receive a fresh value.
                    getSelectedUsersData().setValue(SetsKt.setOf(innerInvitee));
                } else {
                    getSelectedUsersData().setValue(SetsKt.plus(
                            getSelectedUsersData().getValue(), innerInvitee));
                }
            }

            if (callback != null) {
                callback.onResult(innerInvitee, success);
            }
        });
    }

    public final void setCampaign(final Campaign campaign) {
        this.campaign = campaign;
    }

    public final void setInviteCode(final String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public final void setMode(final InviteMode mode) {
        this.mode = mode;
    }

    /**
     * Clears only when a message is present, so observers are not notified of a redundant null.
     */
    public final void clearMessage() {
        if (getMessages().getValue() != null) {
            getMessageData().setValue(null);
        }
    }

    /**
     * Restores the search list to the full user list and also clears inviteCode.
     */
    public final void resetSearch() {
        inviteCode = null;
        getSearchUsersData().setValue(getAllUsersData().getValue());
    }

    /**
     * Fetches one page of uploaders from startIndex, with hint as optional search text; calls are
     * dropped while usersLoading is true. isSearch comes from a non-empty hint and replaceExisting
     * from startIndex == 0. So startIndex 20 with hint an appends to the search results, and
     * startIndex 0 with no hint replaces the full list.
     */
    public final void fetchAllUsers(final int startIndex, final int maxResults, final String hint) {
        Logger2.info(TAG, "fetchAllUsers");
        if (Intrinsics.areEqual(this.getUsersLoading().getValue(), Boolean.TRUE)) {
            Logger2.info(TAG, "fetchAllUsers already processing");
            return;
        }

        final ApiResponse.ResponseListener responseListener = new ApiResponse.ResponseListener() {
            @Override
            public final void onEvent(final Object result, final int status) {
                Logger2.info(TAG, "fetchAllUsers: completed");
                // The flag is cleared before the retry check, so a retry started by that check
                // passes the in-progress guard above.
                getUsersLoadingData().setValue(false);
                CampaignUserUploadersResponse campaignUserUploadersResponse;
                if (ResultCompat.isFailure(result)) {
                    campaignUserUploadersResponse = null;
                }
                else {
                    campaignUserUploadersResponse = (CampaignUserUploadersResponse)result;
                }
                final RetrofitAPI.Companion companion = RetrofitAPI.Companion;
                final Context context = InviteViewModel.this.appContext;
                if (companion.checkRetrofitResponse(context, campaignUserUploadersResponse, () -> fetchAllUsers$retryFetch(InviteViewModel.this, startIndex, maxResults, hint)).isComplete()) {
                    InviteViewModel.this.processAllUsersResponse(
                            campaignUserUploadersResponse, !(hint == null || hint.length() == 0), startIndex == 0);
                }
            }
        };
        try {
            final JSONObject standardParams = ApiUtils.getStandardParams(this.appContext);
            standardParams.put("start_index", startIndex);
            standardParams.put("max_results", maxResults);
            if (!(hint == null || hint.length() == 0)) {
                // The hint is sent URL-safe Base64 encoded, and the key is left out entirely when
                // the hint is null or empty.
                standardParams.put("hint", Base64Utils.encodeUrlSafe$default(hint, null, 2, null));
            }
            Logger2.info(TAG, "fetchAllUsers: sending...");
            // Set only once the params are built, right before the enqueue; the listener clears it
            // when the reply arrives.
            getUsersLoadingData().setValue(true);
            final ApiResponse<CampaignUserUploadersResponse> apiResponse = new ApiResponse<>();
            final CampaignApi apiService = getApiService();
            final String string = standardParams.toString();
            apiService.getUserUploaders(string).enqueue(new UsersResponseCallback(responseListener));
        }
        catch (final JSONException ex) {
            Logger2.warn(TAG, "fetchAllUsers: JSONException", ex);
            getUsersLoadingData().setValue(false);
            this.onFetchAllUsersFailed(null);
        }
    }

    /**
     * Requests the invite code for the given mode. CREATORS calls getCampaignInvite and LITE calls
     * getCampaignLite, both with the campaign id and the standard params. The code is stored in
     * the creator or lite holder chosen by that same mode. Calls made while inviteCodeLoading is
     * true are dropped.
     */
    public final void fetchInviteCode(final InviteMode mode) {
        Logger2.info(TAG, "fetchInviteCode: mode = " + mode);

        if (Intrinsics.areEqual(getInviteCodeLoading().getValue(), Boolean.TRUE)) {
            Logger2.info(TAG, "fetchInviteCode already processing");
            return;
        }
        getInviteCodeLoadingData().setValue(true);

        final JSONObject standardParams = ApiUtils.getStandardParams(appContext);
        final Call<ErrorCodeResponse> request;
        switch (mode) {
            case CREATORS: {
                final CampaignApi apiService = getApiService();
                final String campaignId = getCampaign().getCampaignId();
                final String string = standardParams.toString();
                request = apiService.getCampaignInvite(campaignId, string);
                break;
            }
            case LITE: {
                final CampaignApi apiService2 = getApiService();
                final String campaignId2 = getCampaign().getCampaignId();
                final String string2 = standardParams.toString();
                request = apiService2.getCampaignLite(campaignId2, string2);
                break;
            }
            default: {
                throw new NoWhenBranchMatchedException();
            }
        }
        // Handles the reply directly rather than through a listener wrapper. Every path clears the
        // loading flag first, so a retry passes the guard.
        request.enqueue(new Callback<ErrorCodeResponse>() {
            @Override
            public void onFailure(final Call<ErrorCodeResponse> call, final Throwable t) {
                Logger2.error(TAG,
                        "getInvite: onFailure", t);
                getInviteCodeLoadingData().setValue(false);
                showInviteCodeError();
            }

            @Override
            public void onResponse(final Call<ErrorCodeResponse> call,
                          final Response<ErrorCodeResponse> r) {
                getInviteCodeLoadingData().setValue(false);
                // Non-2xx replies and empty bodies get the generic invite-code error, with no
                // retry offered.
                if (!r.isSuccessful()) {
                    Logger2.info(TAG,
                            "getInvite: !r.isSuccessful(): " + r.errorBody());
                    showInviteCodeError();
                    return;
                }
                final ErrorCodeResponse body = r.body();
                if (body == null) {
                    Logger2.info(TAG,
                            "getInvite: !response");
                    showInviteCodeError();
                    return;
                }
                // Only an explicit FALSE is a failure; a null success flag falls through to
                // reading the code.
                if (Intrinsics.areEqual(body.getSuccess(), Boolean.FALSE)) {
                    Logger2.info(TAG,
                            "getInvite: !response.isSuccess(): " + body.getError());

                    final RetrofitAPI.Companion companion = RetrofitAPI.Companion;
                    final Context context = InviteViewModel.this.appContext;
                    // RetrofitAPI's error check gets a retry lambda for the same mode. The
                    // messages below are shown only once it reports complete.
                    final boolean complete = companion.checkErrorMessage(
                            context,
                            body.getError(),
                            () -> retryFetchInviteCode(InviteViewModel.this, mode))
                            .isComplete();
                    if (complete) {
                        // Only the exact server text Max uploaders reached gets the acknowledge
                        // message; any other error gets the generic one.
                        if (Intrinsics.areEqual(body.getError(), "Max uploaders reached")) {
                            showMaxUploadersReached();
                        }
                        else {
                            showInviteCodeError();
                        }
                    }
                }
                else {
                    final String code = body.getCode();
                    Logger2.info(TAG,
                            "getInvite: success; code = " + code);
                    // Stored by the request's mode, while buildMessage reads whichever code the
                    // current mode field selects.
                    if (mode == InviteMode.CREATORS) {
                        getCreatorCodeData().setValue(code);
                    }
                    else {
                        getLiteCodeData().setValue(code);
                    }
                }
            }
        });
    }

    /**
     * Adapts a Retrofit uploaders call to ApiResponse.ResponseListener. Each outcome becomes one
     * onEvent call carrying a success result or a failure result, plus the HTTP status, or 0 when
     * there is no HTTP response.
     */
    public static final class UsersResponseCallback
            implements Callback<CampaignUserUploadersResponse> {
        public UsersResponseCallback(final ApiResponse.ResponseListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFailure(final Call<CampaignUserUploadersResponse> call, final Throwable t) {
            Logger2.error("RetrofitServiceWrapper", "send: onFailure: " + t);
            if (listener != null) {
                listener.onEvent(ResultCompat.of(ResultKt.createFailure(t)), 0);
            }
        }

        /**
         * A body is passed straight on. Without one, the error body is parsed with Gson as the
         * same response type, so the server's error text and success flag still reach
         * processAllUsersResponse. An unreadable or empty error body, or none at all, becomes a
         * failure result.
         */
        @Override
        public void onResponse(final Call<CampaignUserUploadersResponse> call,
                      final Response<CampaignUserUploadersResponse> response) {
            final int status = response.code();
            final BaseResponse body = response.body();
            if (body != null) {
                final ApiResponse.ResponseListener listener = this.listener;
                Logger2.info("RetrofitServiceWrapper", "send: onResponse: success; status=" + status);
                if (listener != null) {
                    listener.onEvent(ResultCompat.of(body), status);
                }
            }
            else {
                final ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    final ApiResponse.ResponseListener listener2 = this.listener;
                    BaseResponse baseResponse = null;
                    try {
                        baseResponse = new Gson().fromJson(errorBody.charStream(),
                                new UsersResponseType().getType());
                    } catch (final JsonParseException ex) {
                        Logger2.warn("RetrofitServiceWrapper", "send: onResponse: unreadable error body; status=" + status, ex);
                    }
                    // Gson returns null for an empty stream, so this one check covers both an
                    // empty body and one that failed to parse.
                    if (baseResponse == null) {
                        if (listener2 != null) {
                            listener2.onEvent(ResultCompat.of(ResultKt.createFailure(
                                    new NullPointerException("Error body is empty or unreadable"))), status);
                        }
                        return;
                    }
                    Logger2.info("RetrofitServiceWrapper", "send: onResponse: error=" + baseResponse.getError() + "; status=" + status);
                    if (listener2 != null) {
                        listener2.onEvent(ResultCompat.of(baseResponse), status);
                    }
                } else {
                    Logger2.warn("RetrofitServiceWrapper", "send: onResponse: failed -- no body; status=" + status);
                    final NullPointerException nullPointerException = new NullPointerException("Response body is null");
                    if (listener != null) {
                        listener.onEvent(ResultCompat.of(ResultKt.createFailure(nullPointerException)), status);
                    }
                }
            }
        }

        /**
         * May be null; every path checks it before calling.
         */
        final ApiResponse.ResponseListener listener;
    }

    /**
     * Type token that tells Gson to build a CampaignUserUploadersResponse from an error body.
     */
    public static final class UsersResponseType extends TypeToken<CampaignUserUploadersResponse> {
    }

    /**
     * Same adaptation as UsersResponseCallback, for invite calls that return BaseResponse.
     */
    public static final class InviteResponseCallback implements Callback<BaseResponse> {
        public InviteResponseCallback(final ApiResponse.ResponseListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFailure(final Call<BaseResponse> call, final Throwable t) {
            Logger2.error("RetrofitServiceWrapper", "send: onFailure: " + t);
            if (listener != null) {
                listener.onEvent(ResultCompat.of(ResultKt.createFailure(t)), 0);
            }
        }

        @Override
        public void onResponse(final Call<BaseResponse> call,
                      final Response<BaseResponse> response) {
            final int status = response.code();
            final BaseResponse body = response.body();
            if (body != null) {
                final ApiResponse.ResponseListener listener = this.listener;
                Logger2.info("RetrofitServiceWrapper", "send: onResponse: success; status=" + status);
                if (listener != null) {
                    listener.onEvent(ResultCompat.of(body), status);
                }
            }
            else {
                final ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    final ApiResponse.ResponseListener listener2 = this.listener;
                    BaseResponse baseResponse = null;
                    try {
                        baseResponse = new Gson().fromJson(errorBody.charStream(),
                                new InviteResponseType().getType());
                    } catch (final JsonParseException ex) {
                        Logger2.warn("RetrofitServiceWrapper", "send: onResponse: unreadable error body; status=" + status, ex);
                    }
                    if (baseResponse == null) {
                        if (listener2 != null) {
                            listener2.onEvent(ResultCompat.of(ResultKt.createFailure(
                                    new NullPointerException("Error body is empty or unreadable"))), status);
                        }
                        return;
                    }
                    Logger2.info("RetrofitServiceWrapper", "send: onResponse: error=" + baseResponse.getError() + "; status=" + status);
                    if (listener2 != null) {
                        listener2.onEvent(ResultCompat.of(baseResponse), status);
                    }
                } else {
                    Logger2.warn("RetrofitServiceWrapper", "send: onResponse: failed -- no body; status=" + status);
                    final NullPointerException nullPointerException = new NullPointerException("Response body is null");
                    if (listener != null) {
                        listener.onEvent(ResultCompat.of(ResultKt.createFailure(nullPointerException)), status);
                    }
                }
            }
        }

        final ApiResponse.ResponseListener listener;
    }

    /**
     * Type token for parsing an invite error body as BaseResponse.
     */
    public static final class InviteResponseType extends TypeToken<BaseResponse> {
    }

    /**
     * Chooses which code, link path and wording apply: creator invites or lite upload links.
     */
    public enum InviteMode {
        CREATORS, LITE
    }
}
