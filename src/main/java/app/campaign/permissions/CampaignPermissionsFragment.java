/*
 * Shows one uploader's profile header above a three-column grid of permission toggles for a
 * campaign, and saves each toggle to the server as soon as it is made. Factory.create puts the
 * campaign id and uploader into the arguments bundle, onCreate reads them back and builds the API
 * service, and onCreateView hands the uploader's permissions to the adapter and registers the
 * fragment as its listener. A tap then flows through onPermissionChanged, saveChanges and
 * savePermissions, which shows the activity's progress bar, posts an add/remove JSON body and
 * routes the reply to onSaveSucceeded or showSaveError.
 */
package app.campaign.permissions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.campaign.permissions.PermissionType;
import com.cytevo.android.sauce.campaign.permissions.ProfileHeaderView;
import com.cytevo.android.sauce.campaign.uploaders.Uploader;
import com.cytevo.android.sauce.campaign.uploaders.UserInfo;

import api2.ApiUtils;
import api2.BaseResponse;
import api2.RetrofitAPI;

import app.campaign.api.CampaignApi;

import feedback.InfoPresenter;
import feedback.Message2;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CampaignPermissionsFragment extends androidx.fragment.app.Fragment implements PermissionChangeListener {

    /**
     * Shared factory; its create method supplies the arguments bundle that onCreate requires.
     */
    public static final Factory factory = new Factory(null);
    /**
     * Becomes true on the first toggle and is never reset here, whether or not the save later
     * succeeds.
     */
    private boolean hasChanges;
    private String campaignId;
    private Uploader uploader;
    private PermissionsAdapter adapter;
    /**
     * Looked up in the host activity's layout, not this fragment's view, so it can be null if the
     * activity has no such view; setSaveProcessing checks for that.
     */
    private ProgressBar progressBar;
    private RetrofitAPI requestManager;
    private CampaignApi permissionsService;

    @Override
    public void onPermissionChanged(Permission permission) {
        Logger2.i("CampaignPermissionsFragment", "onPermissionChanged: " + permission);
        // Set before saving, so hasChanges() reports true even if the request fails.
        this.hasChanges = true;
        saveChanges(permission);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity requireActivity = requireActivity();
        Activity activity = requireActivity;
        // The activity is available here because onAttach runs once the fragment is attached.
        this.progressBar = (ProgressBar) activity.findViewById(R.id.activity_single_fragment_progress);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was built without arguments; the keys must match those written in
        // Factory.create.
        Bundle args = this.requireArguments();
        this.campaignId = args.getString("campaign_id");
        this.uploader = (Uploader) args.getParcelable("uploader");
        Context requireContext = this.requireContext();
        this.requestManager = new RetrofitAPI(requireContext);
        RetrofitAPI retrofitAPI = this.requestManager;
        Objects.requireNonNull(retrofitAPI);
        this.permissionsService = retrofitAPI.createService(CampaignApi.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger2.i("CampaignPermissionsFragment", "onCreateView");
        View view = inflater.inflate(R.layout.campaign_permissions_fragment, container, false);
        Uploader uploader = this.uploader;
        // A missing uploader argument fails here, before any view is set up.
        Objects.requireNonNull(uploader);
        UserInfo userInfo = uploader.getUserInfo();
        View findViewById = view.findViewById(R.id.profile_header_view);
        ProfileHeaderView profileHeaderView = (ProfileHeaderView) findViewById;
        // Any missing user info leaves the id and both names null for the header.
        String lastName = null;
        String usersId = userInfo != null ? userInfo.getUsersId() : null;
        String firstName = userInfo != null ? userInfo.getFirstName() : null;
        if (userInfo != null) {
            lastName = userInfo.getLastName();
        }
        profileHeaderView.showProfile(usersId, firstName, lastName);
        View findViewById2 = view.findViewById(R.id.recycler_view);
        RecyclerView recyclerView2 = (RecyclerView) findViewById2;
        recyclerView2.setHasFixedSize(true);
        Context context = this.getContext();
        recyclerView2.setLayoutManager(new GridLayoutManager(context, 3));
        Uploader uploader2 = this.uploader;
        List<Permission> permissions;
        // Without an uploader permission list, the shared all-disabled default list is shown; the
        // adapter builds its own list from copy() of each entry.
        if (uploader2 == null || (permissions = uploader2.getPermissions()) == null) {
            permissions = PermissionDefaults.revokedPermissions;
        }
        List<Permission> permissions2 = permissions;
        this.adapter = new PermissionsAdapter(permissions2);
        PermissionsAdapter permissionsAdapter = this.adapter;
        Objects.requireNonNull(permissionsAdapter);
        // Routes every tap in the grid to onPermissionChanged.
        permissionsAdapter.setListener(this);
        recyclerView2.setAdapter(this.adapter);
        return view;
    }

    public final boolean hasChanges() {
        return this.hasChanges;
    }

    /**
     * Returns the adapter's list, with toggled states, once the view exists; before that it falls
     * back to the shared all-disabled default list.
     */
    public final List<Permission> getPermissions() {
        PermissionsAdapter adapter = this.adapter;
        List<Permission> permissions;
        if (adapter != null) {
            permissions = adapter.getPermissions();
            if (permissions != null) {
                return permissions;
            }
        }
        permissions = PermissionDefaults.revokedPermissions;
        return permissions;
    }

    private final void setSaveProcessing(boolean processing) {
        Logger2.i("CampaignPermissionsFragment", "setSaveProcessing: processing=" + processing);
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            // 0 and 8 are View.VISIBLE and View.GONE.
            progressBar.setVisibility(processing ? 0 : 8);
        }
    }

    private final void onSaveSucceeded() {
        Logger2.i("CampaignPermissionsFragment", "successSavingPermissions: " + this.getPermissions());
        // The reply can arrive after the fragment is detached; the progress bar is then left
        // alone.
        if (!this.isAdded()) {
            return;
        }
        this.setSaveProcessing(false);
    }

    /**
     * Handles exactly one permission: its key is the enum name lower-cased, e.g. EDIT_CAMPAIGN
     * becomes "edit_campaign", and it goes into the add set if now enabled or the remove set if
     * now disabled, so one set holds one key and the other is empty.
     */
    private final void saveChanges(Permission changedPermission) {
        Logger2.i("CampaignPermissionsFragment", "saveChanges");
        Set<String> permissionsToAdd = new LinkedHashSet<>();
        Set<String> permissionsToRemove = new LinkedHashSet<>();
        PermissionType type = changedPermission.getType();
        Objects.requireNonNull(type);
        String permissionToChange = type.name();
        // Locale.ROOT keeps the key independent of the device language, e.g. a Turkish locale
        // would otherwise change how "I" lower-cases.
        String permissionKey = permissionToChange.toLowerCase(Locale.ROOT);
        if (changedPermission.isEnabled()) {
            Logger2.i("CampaignPermissionsFragment", "Adding permission " + permissionKey);
            permissionsToAdd.add(permissionKey);
        } else {
            Logger2.i("CampaignPermissionsFragment", "Removing permission " + permissionKey);
            permissionsToRemove.add(permissionKey);
        }
        savePermissions(permissionsToAdd, permissionsToRemove);
    }

    /**
     * Also re-entered by retries with the same two sets; it does nothing when the fragment is
     * detached or both sets are empty.
     */
    private final void savePermissions(Set<String> addPermissions, Set<String> removePermissions) {
        Logger2.i("CampaignPermissionsFragment", "savePermissions");
        if (!this.isAdded()) {
            return;
        }
        if (addPermissions.isEmpty() && removePermissions.isEmpty()) {
            Logger2.i("CampaignPermissionsFragment", "savePermissions: No change");
            return;
        }
        this.setSaveProcessing(true);
        // The body is the standard request parameters plus an "add_permissions" and a
        // "remove_permissions" array of lower-case keys.
        JSONObject json = ApiUtils.getStandardParams(this.getContext());
        JSONArray add = new JSONArray();
        JSONArray remove = new JSONArray();
        for (String permission : addPermissions) {
            add.put(permission);
        }
        for (String permission2 : removePermissions) {
            remove.put(permission2);
        }
        // A JSONException is only logged; the request is still sent with whatever body was built
        // so far.
        try {
            json.put("add_permissions", add);
            json.put("remove_permissions", remove);
        } catch (JSONException e) {
            Logger2.logException("CampaignPermissionsFragment", "savePermissions", (Throwable) e);
        }
        CampaignApi campaignApi = this.permissionsService;
        Objects.requireNonNull(campaignApi);
        String campaignId = this.campaignId;
        Objects.requireNonNull(campaignId);
        Uploader uploader = this.uploader;
        UserInfo userInfo;
        // The uploader's user id is part of the request path; a missing one throws here, after the
        // progress bar has already been shown.
        String userId = (uploader == null || (userInfo = uploader.getUserInfo()) == null) ? null : userInfo.getUsersId();
        Objects.requireNonNull(userId);
        String string = json.toString();
        // The call runs asynchronously, so the fragment may be detached by the time a callback
        // fires; onSaveSucceeded and showSaveError both check isAdded.
        campaignApi.updateUploaderPermissions(campaignId, userId, string).enqueue(new Callback<BaseResponse>() {
            // A retry rebuilds the whole request, including fresh standard parameters, from the
            // same add and remove sets.
            private void retryRequest(CampaignPermissionsFragment fragment, Set addPermissions, Set removePermissions) {
                Logger2.i("CampaignPermissionsFragment", "retryRequest");
                CampaignPermissionsFragment.retrySavePermissions(fragment, addPermissions, removePermissions);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Transport failures show the error at once and are never retried.
                Logger2.logFailure("CampaignPermissionsFragment", "savePermissions: onFailure", t);
                CampaignPermissionsFragment.notifySaveFailed(CampaignPermissionsFragment.this);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> r) {
                // A non-2xx status shows the error at once without consulting the request manager.
                if (!r.isSuccessful()) {
                    Logger2.i("CampaignPermissionsFragment", "savePermissions: !r.isSuccessful(): " + r.code());
                    CampaignPermissionsFragment.notifySaveFailed(CampaignPermissionsFragment.this);
                    return;
                }
                BaseResponse response = r.body();
                if (response != null) {
                    Boolean success = response.getSuccess();
                    // A body whose success flag is null throws here.
                    Objects.requireNonNull(success);
                    if (success) {
                        Logger2.i("CampaignPermissionsFragment", "savePermissions: success");
                        CampaignPermissionsFragment.notifySaveSucceeded(CampaignPermissionsFragment.this);
                        return;
                    }
                }
                // Reached when the body is missing or reports failure; a missing body is logged as
                // the text "null".
                String message;
                if (response != null) {
                    message = response.getError();
                } else {
                    message = "null";
                }
                Logger2.i("CampaignPermissionsFragment", "savePermissions: !response.isSuccess(): " + message);
                RetrofitAPI requestManager = CampaignPermissionsFragment.getRequestManager(CampaignPermissionsFragment.this);
                Objects.requireNonNull(requestManager);
                CampaignPermissionsFragment fragment = CampaignPermissionsFragment.this;
                // The request manager may offer a retry; the error is only shown once it has finished handling
                if (requestManager.checkRetrofitResponse(message, () -> retryRequest(fragment, addPermissions, removePermissions)).isComplete()) {
                    CampaignPermissionsFragment.notifySaveFailed(CampaignPermissionsFragment.this);
                }
            }
        });
    }

    /**
     * Hides the progress bar and shows an error message; the toggled value in the adapter is left
     * as it is.
     */
    private final void showSaveError() {
        Logger2.i("CampaignPermissionsFragment", "problemSavingPermissions");
        if (!this.isAdded()) {
            return;
        }
        this.setSaveProcessing(false);
        FragmentActivity requireActivity = this.requireActivity();
        requireActivity.runOnUiThread(new Runnable() {
            public final void run() {
                CampaignPermissionsFragment.showSaveErrorMessage(CampaignPermissionsFragment.this);
            }
        });
    }

    private static final void showSaveErrorMessage(CampaignPermissionsFragment fragment) {
        // Shows the problem_saving_permissions string at prominent info level, tied to this
        // fragment.
        InfoPresenter.presentForFragmentById$default(fragment, R.string.problem_saving_permissions, Message2.MessageLevel.INFO_PROMINENT, null, null, 24, null);
    }

    /**
     * Static accessor the save callback uses to reach the request manager.
     */
    public static final RetrofitAPI getRequestManager(CampaignPermissionsFragment fragment) {
        return fragment.requestManager;
    }

    /**
     * Static entry points the callback uses to reach the private error, retry and success
     * handlers.
     */
    public static final void notifySaveFailed(CampaignPermissionsFragment fragment) {
        fragment.showSaveError();
    }

    public static final void retrySavePermissions(CampaignPermissionsFragment fragment, Set addPermissions, Set removePermissions) {
        fragment.savePermissions(addPermissions, removePermissions);
    }

    public static final void notifySaveSucceeded(CampaignPermissionsFragment fragment) {
        fragment.onSaveSucceeded();
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Builds the fragment with the two arguments onCreate reads back under the same keys.
         */
        public final CampaignPermissionsFragment create(String campaignId, Uploader uploader) {
            CampaignPermissionsFragment fragment = new CampaignPermissionsFragment();
            Bundle args = new Bundle();
            args.putString("campaign_id", campaignId);
            args.putParcelable("uploader", uploader);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
