/*
 * Shows a campaign's uploaders in a horizontal list with an invite button, backed by a view model
 * kept in this fragment's own store. onCreateView builds the binding, adapter and invite button,
 * and onViewCreated then observes the view model's uploader list and pushes each update into the
 * adapter. Tapping an uploader opens the full uploaders screen for a result. An OK result carrying
 * an update_campaign operation adjusts the campaign's uploader count and refetches. setCampaign
 * needs the view to exist, because it reads the binding to update the invite button.
 */
package com.cytevo.android.sauce.campaign.uploaders.mini;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.campaign.adapter.MiniCampaignUploadersAdapter;
import app.binding.CampaignUploadersMiniBinding;
import app.campaign.invite.InviteDialogFragment;
import app.campaign.permissions.PermissionDefaults;
import app.campaign.uploaders.CampaignUploadersViewModel;

import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.campaign.permissions.PermissionType;
import com.cytevo.android.sauce.campaign.uploaders.CampaignUploadersActivity;
import com.cytevo.android.sauce.campaign.uploaders.Uploader;

import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import logging.Logger2;

public final class MiniCampaignUploadersFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    public static final Companion companion = new Companion(null);

    /** Request code for the full uploaders screen. */
    private static final int UPLOADERS_ACTIVITY_REQUEST = 1231;

    /**
     * Both the store provider and the factory provider resolve this fragment as the owner, so the
     * view model lives in this fragment's store. It is built only on the first getViewModel call.
     */
    private final Lazy viewModel =
            FragmentViewModelLazyKt.createViewModelLazy(
                    this, Reflection.getOrCreateKotlinClass(CampaignUploadersViewModel.class),
                    new ViewModelStoreProvider(new FragmentOwnerProvider(this)),
                    new ViewModelFactoryProvider(new FragmentOwnerProvider(
                            this), this));

    /**
     * Created in onCreateView and null before then, which is why onUploadersChanged checks it.
     */
    private MiniCampaignUploadersAdapter adapter;


    /**
     * Set in onCreateView and never cleared in this class. getBinding throws if it is read before
     * that.
     */
    private CampaignUploadersMiniBinding binding;

    public MiniCampaignUploadersFragment() {
        // Required empty public constructor
    }

    /**
     * Returns the binding, or throws NullPointerException when onCreateView has not yet run, so
     * callers such as setCampaign must wait for the view.
     */
    private CampaignUploadersMiniBinding getBinding() {
        CampaignUploadersMiniBinding campaignUploadersMiniBinding = binding;
        Intrinsics.checkNotNull(campaignUploadersMiniBinding);
        return campaignUploadersMiniBinding;
    }

    /**
     * --------------------------------------------------------------------------- Private
     * Functions ---------------------------------------------------------------------------
     */

    private CampaignUploadersViewModel getViewModel() {
        return (CampaignUploadersViewModel) this.viewModel.getValue();
    }

    /**
     * The tapped view is ignored, so any uploader click opens the full uploaders screen with the
     * current campaign in the campaign extra. The reply comes back through onActivityResult under
     * the same request code.
     */
    private static void onUploaderClicked(MiniCampaignUploadersFragment fragment, View view) {
        Intent intent = new Intent(fragment.getContext(), CampaignUploadersActivity.class);
        intent.putExtra("campaign", fragment.getViewModel().getCampaign());
        fragment.startActivityForResult(intent, UPLOADERS_ACTIVITY_REQUEST);
    }

    /**
     * Receives each list the view model emits. The adapter gets the list together with the
     * campaign's uploader count, or 0 when there is no campaign, for example 3 shown items against
     * a count of 12. The options menu is then invalidated so it is rebuilt after the change.
     */
    private void onUploadersChanged(List<Uploader> uploaders) {
        Logger2.info("MiniCampaignUploadersFragment", "onUploadersChanged: count=" + uploaders.size());
        MiniCampaignUploadersAdapter uploadersAdapter = adapter;
        // Skipped when the view was never created, because the adapter is only made in
        // onCreateView.
        if (uploadersAdapter != null) {
            Campaign campaign = getViewModel().getCampaign();
            uploadersAdapter.setUploaders(uploaders, campaign != null ? campaign.getUploaderCount() : 0);
        }
        // getActivity is null once the fragment is detached, so the menu refresh is only attempted
        // while it is attached.
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Opens the invite dialog for the view model's current campaign on the parent fragment
     * manager, under the tag InviteDialogFragment.
     */
    private static void onInviteClicked(MiniCampaignUploadersFragment fragment,
            View view) {
        InviteDialogFragment dialogFragment = InviteDialogFragment.Companion.newInstance(
                fragment.getViewModel().getCampaign());
        FragmentManager parentFragmentManager = fragment.getParentFragmentManager();
        dialogFragment.show(parentFragmentManager, "InviteDialogFragment");
    }

    /**
     * Kept as one instance, so each updateInviteButton call attaches the same listener.
     */
    private final View.OnClickListener inviteClickListener = (view) -> onInviteClicked(this, view);

    /**
     * Stores the campaign in the view model and recomputes whether the invite button is visible.
     * The view must already exist, otherwise getBinding throws.
     */
    public final void setCampaign(@NonNull Campaign campaign) {
        Intrinsics.checkNotNullParameter(campaign, "campaign");
        Logger2.info("MiniCampaignUploadersFragment", "setCampaign");
        getViewModel().setCampaign(campaign);
        ImageButton imageButton = getBinding().buttonInvite;
        Intrinsics.checkNotNullExpressionValue(imageButton, "binding.buttonInvite");
        updateInviteButton(imageButton);
    }

    /**
     * Shows the button only when the campaign's permissions grant GET_INVITE_CODE, and hides it
     * when there is no campaign. The click listener is attached in both cases, but a button set to
     * GONE takes no taps.
     */
    private void updateInviteButton(ImageButton imageButton) {
        Campaign campaign = getViewModel().getCampaign();
        boolean flag = false;
        if (campaign != null) {
            flag = PermissionDefaults.INSTANCE.isGranted(campaign.getPermissions(),
                    PermissionType.GET_INVITE_CODE);
        }
        imageButton.setVisibility(flag ? View.VISIBLE : View.GONE);
        imageButton.setOnClickListener(this.inviteClickListener);
    }

    /**
     * Inflates without attaching to the container, because the returned root is added by the
     * fragment manager. The list uses a horizontal LinearLayoutManager (orientation 0) in normal
     * order. The invite button is set from whatever campaign the view model already holds, so a
     * recreated view keeps its visibility.
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup,
            Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        Logger2.info("MiniCampaignUploadersFragment", "onCreateView");
        this.binding = CampaignUploadersMiniBinding.inflate(layoutInflater, viewGroup, false);
        LinearLayout layout = getBinding().getRootLayout();
        Intrinsics.checkNotNullExpressionValue(layout, "binding.root");
        getBinding().uploadersRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), 0, false);
        getBinding().uploadersRecyclerView.setLayoutManager(linearLayoutManager);
        this.adapter = new MiniCampaignUploadersAdapter();
        MiniCampaignUploadersAdapter uploadersAdapter = this.adapter;
        Intrinsics.checkNotNull(uploadersAdapter);
        uploadersAdapter.setClickListener(view -> onUploaderClicked(this, view));
        getBinding().uploadersRecyclerView.setAdapter(this.adapter);
        ImageButton imageButton = getBinding().buttonInvite;
        Intrinsics.checkNotNullExpressionValue(imageButton, "binding.buttonInvite");
        updateInviteButton(imageButton);
        return layout;
    }

    /**
     * Acts only on this fragment's request code with RESULT_OK (-1) and an operation extra equal
     * to update_campaign, and everything else returns after logging. The changed number is added
     * to the stored count, so 10 plus -2 gives 8, and a missing extra counts as 0. The first page
     * is then fetched again. Both the intent and the view model's campaign must be non-null here.
     */
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        Logger2.info("MiniCampaignUploadersFragment", "onActivityResult: " + i);
        if (i != UPLOADERS_ACTIVITY_REQUEST || i2 != -1) {
            return;
        }
        Intrinsics.checkNotNull(intent);
        if (!Intrinsics.areEqual("update_campaign", intent.getStringExtra("operation"))) {
            return;
        }
        int numberChanged = intent.getIntExtra("no_of_uploaders_changed", 0);
        Campaign campaign = getViewModel().getCampaign();
        Intrinsics.checkNotNull(campaign);
        campaign.setUploaderCount(campaign.getUploaderCount() + numberChanged);
        getViewModel().fetchApiUploaders(0, false);
    }

    /**
     * Opts in to the options menu, which onUploadersChanged later invalidates through the
     * activity.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    /**
     * Swipe-to-refresh makes the same fetchApiUploaders(0, false) call that onActivityResult
     * makes.
     */
    @Override
    public void onRefresh() {
        Logger2.info("MiniCampaignUploadersFragment", "onRefresh");
        getViewModel().fetchApiUploaders(0, false);
    }

    /**
     * Observes with the view lifecycle owner, so updates stop when the view is destroyed and a
     * recreated view registers a fresh observer without duplicates.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        Logger2.info("MiniCampaignUploadersFragment", "onViewCreated");
        super.onViewCreated(view, bundle);
        getViewModel().getUploaders().observe(getViewLifecycleOwner(),
                uploaders -> onUploadersChanged(uploaders));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
