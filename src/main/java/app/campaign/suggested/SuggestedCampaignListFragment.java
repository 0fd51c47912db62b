/*
 * Shows a grid of suggested campaigns from a view model and lets the user copy one, start one from
 * scratch, preview one or join one, then passes each outcome on to the hosting activity. The view
 * model's campaign list, loading state and error message reach the adapter, the progress bar and
 * the message display through observers bound to the view lifecycle. Copying runs through a
 * CampaignJoiner that calls back into this fragment. A shared busy flag blocks a second copy until
 * one of those callbacks, or a loading update, clears it. onCreate must run before onCreateView,
 * because the adapter is given the CampaignActions built there.
 */
package app.campaign.suggested;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultRegistry;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.campaign.actions.CampaignActions;
import com.cytevo.android.sauce.campaign.quota.QuotaType;
import com.cytevo.android.sauce.campaign.suggested.SuggestedCampaign;

import app.binding.SuggestedCampaignListBinding;
import app.campaign.api.CampaignGridLayoutUtils;
import app.campaign.join.EnterCodeListener;
import app.campaign.join.InvalidCodeDialogFragment;
import app.campaign.list.CampaignSelectionListener;
import app.campaign.preview.PreviewCampaignDialogFragment;
import app.campaign.ui.CampaignActionListener;
import app.quota.ui.QuotaDialogFragment;

import feedback.InfoPresenter;
import feedback.Message2;

import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import logging.Logger2;

import java.util.List;

public final class SuggestedCampaignListFragment extends Fragment implements CreateProjectListener, EnterCodeListener, ShowPreviewListener, CreateFromScratchListener, CampaignActionListener, CampaignSelectionListener, CampaignJoiner.CampaignJoinListener {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "SuggestedCampaignListFragment";

    /**
     * Builds the view model on the first getValue. Both the store and the factory come from this
     * fragment itself, so the view model is scoped to this fragment rather than to the activity.
     */
    private final Lazy viewModelDelegate;

    private SuggestedCampaignListBinding binding;
    private SuggestedCampaignListAdapter adapter;
    private SuggestedCampaignListListener listener;
    private CampaignActions campaignActions;
    private CampaignJoiner campaignCopier;

    private String campaignId;
    private boolean busy;


    public SuggestedCampaignListFragment() {
        FragmentOwnerProducer ownerProducer = new FragmentOwnerProducer(this);
        this.viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(SuggestedCampaignListViewModel.class), new ViewModelStoreProducer(ownerProducer), new ViewModelFactoryProducer(ownerProducer, this));
    }

    protected final SuggestedCampaignListViewModel getViewModel() {
        return (SuggestedCampaignListViewModel)this.viewModelDelegate.getValue();
    }

    @Override
    public void onJoined(Campaign campaign, boolean now, String source) {
        String msg = "onCampaignJoined: " + campaign;
        Logger2.i(TAG, msg);
        if(this.isAdded()) {
            SuggestedCampaignListListener listener = this.listener;
            if(listener != null) {
                listener.onCampaignJoined(campaign, now, source);
            }

        }
    }

    /**
     * Called after a copy succeeds. It passes the new campaign to the host under the same added
     * and non-null listener checks as the other forwarding callbacks.
     */
    public void onCampaignCreated(Campaign campaign) {
        String msg = "onCampaignCreated: " + campaign;
        Logger2.i(TAG, msg);
        if(this.isAdded()) {
            SuggestedCampaignListListener listener = this.listener;
            if(listener != null) {
                listener.onCampaignCreated(campaign);
            }

        }
    }

    @Override
    public void onInvalidCode() {
        Logger2.i(TAG, "onInvalidCode");
        if(this.isAdded()) {
            DialogFragment dialog = InvalidCodeDialogFragment.newInstance();
            dialog.show(this.getChildFragmentManager(), "InvalidCodeDialogFragment");
        }
    }

    @Override
    public void onCampaignCopied(Campaign campaign) {
        this.setBusy(false);
        this.onCampaignCreated(campaign);
    }




    @Override
    public void onCopyFailed() {

        this.setBusy(false);
        if(this.isAdded()) {
            Context context = this.requireContext();
            Message2.MessageLevel level = Message2.MessageLevel.INFO_PROMINENT;
            this.showMessage(new Message2(context, R.string.problem_copying_campaign, level, null, 8, null));
        }

    }


    @Override
    public void onError(String code) {
        String msg = "onCampaignAddedtoWaitlist";
        Logger2.i(TAG, msg);
        if(this.isAdded()) {

            SuggestedCampaignListListener listener = this.listener;
            if(listener != null) {
                listener.onCampaignAddedToWaitlist(code);
            }
        }

    }

    @Override
    public void onPreview(String code, Campaign campaign, boolean joinNow, boolean showButton, String source) {
        String msg = "showPreview: " + campaign;
        Logger2.i(TAG, msg);
        if(this.isAdded()) {
            if(joinNow) {
                SuggestedCampaignListListener listener = this.listener;
                if(listener != null) {
                    listener.onCampaignJoined(campaign, true, source);
                }
            } else {
                PreviewCampaignDialogFragment dialog = PreviewCampaignDialogFragment.Companion.newInstance(code, campaign, showButton, source);
                dialog.setListener(this);
                dialog.show(this.getChildFragmentManager(), "PreviewCampaignDialogFragment");
            }

        }
    }


    @Override
    public void onMaxCampaignsReached(SuggestedCampaign campaign) {
        String msg = "onMaxCampaignsReached: " + campaign;
        Logger2.i(TAG, msg);
        this.setBusy(false);
        if(this.isAdded()) {
            QuotaDialogFragment.Companion.newInstance(QuotaType.CAMPAIGN, null).show(this.getChildFragmentManager(), "QuotaDialogFragment");
        }

    }

    @Override
    public void onViewCampaign(Campaign campaign) {
        CampaignActionListener.CampaignEventDefaults.onViewCampaign(this, campaign);
    }

    @Override
    public void onLeave(Campaign campaign) {
        String msg = "onSelectProjectActionComplete: " + campaign.getTitle();
        Logger2.i(TAG, msg);
        if(Intrinsics.areEqual(campaign.getCampaignId(), Campaign.Companion.getNewCampaignTag())) {
            this.createCampaign();
        } else {
            this.copySuggestedCampaign(campaign);
        }

    }

    @Override
    public void onEdit(Campaign campaign) {
        CampaignActionListener.CampaignEventDefaults.onEdit(this, campaign);
    }

    @Override
    public void onRemoveFavorite(Campaign campaign) {
        CampaignActionListener.CampaignEventDefaults.onRemoveFavorite(this, campaign);
    }

    @Override
    public void onInvite(Campaign campaign) {
        CampaignActionListener.CampaignEventDefaults.onInvite(this, campaign);
    }

    @Override
    public void onDuplicate(Campaign campaign) {
        CampaignActionListener.CampaignEventDefaults.onDuplicate(this, campaign);
    }

    @Override
    public void onDelete(Campaign campaign) {
        CampaignActionListener.CampaignEventDefaults.onDelete(this, campaign);
    }



    @Override
    public void onAddFavorite(Campaign campaign) {
        CampaignActionListener.CampaignEventDefaults.onAddFavorite(this, campaign);
    }


    @Override
    public void onCampaignSelected(Campaign campaign) {
        String msg = "onCampaignClick: " + campaign.getTitle();
        Logger2.i(TAG, msg);
        // The new-campaign tag marks the "create from scratch" tile in the list, which has no real
        // campaign to copy.
        if(Intrinsics.areEqual(campaign.getCampaignId(), Campaign.Companion.getNewCampaignTag())) {
            this.createCampaign();
        } else {
            this.copySuggestedCampaign(campaign);
        }

    }


    /**
     * Only SuggestedCampaign instances can be copied, and other types are just logged. The busy
     * flag makes a second tap a no-op while a copy is in flight. It is reset by onCampaignCopied,
     * onCopyFailed, onMaxCampaignsReached or a loading-state change. campaignCopier is created in
     * onCreate, so this method needs onCreate to have run.
     */
    private final void copySuggestedCampaign(Campaign c) {
        SuggestedCampaign campaign = c instanceof SuggestedCampaign ? (SuggestedCampaign)c : null;
        if(campaign == null) {
            Logger2.i("SuggestedCampaignListFragment", "copySuggestedCampaign: " + c.getTitle() + " is not a SuggestedCampaign class");
        } else if(this.busy) {
            Logger2.i("SuggestedCampaignListFragment", "copySuggestedCampaign: Already copying. Ignoring");
        } else {
            this.setBusy(true);
            CampaignJoiner copier = this.campaignCopier;
            copier.copyCampaign(campaign);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        String msg = "onCreate: recreating=" + (savedInstanceState != null);
        Logger2.i(TAG, msg);
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if(arguments != null) {
            // Keeps the campaign id passed to newInstance, so refreshAdapterList can scroll to
            // that campaign once the list arrives.
            this.campaignId = arguments.getString("campaign_id");
        }

        ActivityResultRegistry registry = this.requireActivity().getActivityResultRegistry();
        // CampaignActions is registered with the activity's result registry and added as a
        // lifecycle observer of this fragment. It is later handed to the adapter as its navigator.
        this.campaignActions = new CampaignActions(registry, this);
        Lifecycle lifecycle = this.getLifecycle();
        CampaignActions actions = this.campaignActions;
        lifecycle.addObserver(actions);
        Context context = this.requireContext();
        // The copier reports results only through the listener set next. Without setListener, copy
        // outcomes would never reach this fragment.
        this.campaignCopier = new CampaignJoiner(context);
        this.campaignCopier.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        String msg = "onCreateView: isRecreatingFragment=" + (savedInstanceState != null);
        Logger2.i(TAG, msg);
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // root. getBinding throws until this assignment has run.
        this.binding = SuggestedCampaignListBinding.inflate(inflater, container, false);
        FrameLayout root = this.getBinding().getRoot();
        CampaignGridLayoutUtils gridUtils = CampaignGridLayoutUtils.INSTANCE;
        Context context = this.requireContext();
        // Initial column count from the context alone. The layout change listener later
        // recalculates it from the real width.
        int numColumns = gridUtils.getNumColumns(context);
        RecyclerView recyclerView = this.getBinding().recyclerView;
        Context layoutContext = this.requireContext();
        recyclerView.setLayoutManager(this.createLayoutManager(layoutContext));
        this.getBinding().recyclerView.setHasFixedSize(true);
        // After each layout, the listener re-derives the column count from the measured width and
        // updates the adapter and spacing only when the count changed.
        this.getBinding().recyclerView.addOnLayoutChangeListener(this.createLayoutChangeListener());
        RecyclerView spacedRecyclerView = this.getBinding().recyclerView;
        gridUtils.configureRecyclerSpacing(spacedRecyclerView, numColumns, 4);
        SuggestedCampaignListAdapter adapter = new SuggestedCampaignListAdapter();
        this.adapter = adapter;
        this.getBinding().recyclerView.setAdapter(adapter);
        adapter.setCreateProjectListener(this);
        adapter.setShowPreviewListener(this);
        adapter.setCreateFromScratchListener(this);
        adapter.setCampaignClickListener(this);
        CampaignActions actions = this.campaignActions;
        // The adapter also hands campaign actions to the navigator, which is why campaignActions
        // must already exist from onCreate.
        adapter.setNavigator(actions);
        adapter.setNumColumns(numColumns);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger2.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Observers use the view lifecycle owner, so they stop when the view is destroyed and are
        // registered again with the next view.
        this.getViewModel().getCampaignsLiveData().observe(this.getViewLifecycleOwner(), campaigns -> this.onCampaignsChanged(campaigns));
        this.getViewModel().getLoadingState().observe(this.getViewLifecycleOwner(), loading -> this.onBusyChanged(loading));
        this.getViewModel().getErrorMessageLiveData().observe(this.getViewLifecycleOwner(), error -> this.onErrorChanged(error));
    }

    private final FlexboxLayoutManager createLayoutManager(Context context) {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
        // Items flow in a row (direction 0), wrap onto new lines (wrap 1) and stretch to the
        // line's height (align 4).
        layoutManager.setFlexDirection(0);
        layoutManager.setFlexWrap(1);
        layoutManager.setAlignItems(4);
        return layoutManager;
    }

    private final View.OnLayoutChangeListener createLayoutChangeListener() {
        return (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            Logger2.i(TAG, "recyclerViewLayoutChangeListener");
            // Recalculate the column count for the new width once the layout pass is done
            new Handler(Looper.getMainLooper()).post(() -> {
                CampaignGridLayoutUtils gridUtils = CampaignGridLayoutUtils.INSTANCE;
                Context context = this.requireContext();
                // right minus left is the new width in pixels. For example, a 1080-wide view
                // yields whatever calcNumColumns returns for 1080.
                int numColumns = gridUtils.calcNumColumns(context, right - left);
                SuggestedCampaignListAdapter current = this.adapter;
                // With a null adapter, colsUnchanged is false, so the spacing is still
                // reconfigured. If the adapter already shows the computed count, nothing is
                // touched.
                boolean colsUnchanged = current != null && current.getNumColumns() == numColumns;
                if(!colsUnchanged) {
                    SuggestedCampaignListAdapter adapter = this.adapter;
                    if(adapter != null) {
                        adapter.setNumColumns(numColumns);
                    }

                    RecyclerView recyclerView = this.getBinding().recyclerView;
                    gridUtils.configureRecyclerSpacing(recyclerView, numColumns, 4);
                }
            });
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger2.i(TAG, "onAttach");

        try {
            // The host activity is expected to implement the listener. If the cast fails, listener
            // stays null and every forwarding callback becomes a no-op.
            this.listener = (SuggestedCampaignListListener)context;
        } catch (ClassCastException e) {
            Logger2.i(TAG, "onAttach: !CreatePageListener");
        }
    }

    private final void showMessage(Message2 msg) {
        if(this.isAdded()) {
            // Shown only while added, because presenting a message needs this fragment attached.
            InfoPresenter.presentMessageForFragment$default(this, msg, null, 4, null);
        }

    }

    /**
     * The view model's loading state drives the same busy flag and progress bar used by copying,
     * so a loading update also changes whether a copy may start.
     */
    private final void onBusyChanged(boolean busy) {
        String msg = "onBusyChanged: " + busy;
        Logger2.i(TAG, msg);
        this.setBusy(busy);
    }

    /**
     * The emitted list is used only for its size in the log. refreshAdapterList reads the current
     * value from the LiveData again.
     */
    private final void onCampaignsChanged(List<? extends Campaign> campaigns) {
        String msg = "onCampaignsChanged: count=" + campaigns.size();
        Logger2.i(TAG, msg);
        this.refreshAdapterList();
    }

    /**
     * After the message is shown, the view model is asked to clear its stored error.
     */
    private final void onErrorChanged(Message2 error) {
        String msg = "onErrorChanged: error = " + error;
        Logger2.i(TAG, msg);
        this.showMessage(error);
        this.getViewModel().clearError();
    }

    /**
     * Throws NullPointerException when called before onCreateView has set the binding. This
     * includes setBusy calls that arrive that early.
     */
    private final SuggestedCampaignListBinding getBinding() {
        SuggestedCampaignListBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        return binding;
    }

    private final void refreshAdapterList() {
        Logger2.i(TAG, "refreshAdapterList");
        if(this.isAdded()) {
            Activity activity = this.getActivity();
            if(activity != null) {
                // Runs on the UI thread because the adapter and the RecyclerView may only be
                // touched there.
                activity.runOnUiThread(() -> {
                    SuggestedCampaignListAdapter adapter = this.adapter;
                    if(adapter != null) {
                        List<SuggestedCampaign> campaigns = (List)this.getViewModel().getCampaignsLiveData().getValue();
                        // A null LiveData value is treated as an empty list, so the adapter always
                        // receives a non-null list.
                        adapter.setCampaigns(campaigns == null ? CollectionsKt.emptyList() : campaigns);
                    }

                    CharSequence selectedId = this.campaignId;
                    if(selectedId != null && selectedId.length() != 0) {
                        SuggestedCampaignListAdapter current = this.adapter;
                        // -1 when there is no adapter. Only a non-negative index scrolls. For
                        // example, a campaign_id found at index 5 leads to scrollToPosition(5).
                        int campaignIndex = current != null ? current.indexOfCampaign(this.campaignId) : -1;
                        Logger2.i(TAG, "refreshAdapterList: scrollTo: " + campaignIndex);
                        if(campaignIndex >= 0) {
                            RecyclerView.LayoutManager layoutManager = this.getBinding().recyclerView.getLayoutManager();
                            // The scroll is skipped if the layout manager is not a
                            // FlexboxLayoutManager.
                            FlexboxLayoutManager flexboxManager = layoutManager instanceof FlexboxLayoutManager ? (FlexboxLayoutManager)layoutManager : null;
                            if(flexboxManager != null) {
                                flexboxManager.scrollToPosition(campaignIndex);
                            }
                        }
                    }

                });
            }
        } else {
            Logger2.i(TAG, "refreshAdapterList: !isAdded");
        }

    }

    @Override
    public void onCreateFromScratch() {
        this.createCampaign();
    }

    @Override
    public void onDismiss() {
        Logger2.i(TAG, "onDismiss");
    }

    @Override
    public void createCampaign() {
        Logger2.i(TAG, "createCampaign");
        if(this.isAdded()) {
            SuggestedCampaignListListener listener = this.listener;
            if(listener != null) {
                listener.createCampaign();
            }

        }
    }

    /**
     * Keeps the flag and the progress bar in step. It needs the binding, so it must run after
     * onCreateView.
     */
    private final void setBusy(boolean busy) {
        this.busy = busy;
        this.getBinding().progressBar.setVisibility(busy?View.VISIBLE:View.GONE);
    }

    public static final class Companion {
        /**
         * Stores the campaign id under "campaign_id", the key onCreate reads it back from.
         */
        public final SuggestedCampaignListFragment newInstance(String campaignId) {
            SuggestedCampaignListFragment fragment = new SuggestedCampaignListFragment();
            Bundle arguments = new Bundle();
            arguments.putString("campaign_id", campaignId);
            fragment.setArguments(arguments);
            return fragment;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
