/*
 * Shows campaigns in a grid RecyclerView backed by a CampaignListViewModel scoped to this fragment
 * and a CampaignTabsViewModel scoped to the host activity, both created on first use. onCreateView
 * builds the grid, item spacing, endless scrolling and adapter. onViewCreated subscribes to the
 * view model's campaign list, loading flag and error message and to the CampaignActions busy flag;
 * each update passes through a static handler into a private method that updates the adapter,
 * progress bar, refresh spinner or empty placeholder. Search text arrives as a local broadcast
 * that is registered in onResume and unregistered in onPause, and it becomes a search or a cancel
 * on the view model.
 */
package app.campaign.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultRegistry;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.campaign.actions.CampaignActions;

import java.util.List;

import app.binding.CampaignListBinding;
import app.campaign.api.CampaignGridLayoutUtils;
import app.campaign.ui.CampaignActionListener;
import app.core2.CommonUtils;
import app.permission.EndlessScrollListener;
import feedback.InfoPresenter;
import feedback.Message2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import logging.Logger2;
import kotlin.Lazy;

/**
 * CampaignSelectionListener.onCampaignSelected is not implemented here, so every concrete subclass
 * must supply it.
 */
public abstract class BaseCampaignListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CampaignSelectionListener, CampaignActionListener {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "BaseCampaignListFragment";
    /**
     * Resolved on first getValue against this fragment's own store, because FragmentOwnerProducer
     * returns this fragment, so each fragment instance has its own list view model.
     */
    private final Lazy campaignViewModel;
    /**
     * Resolved against the host activity's store, so all list fragments in one activity share a
     * single CampaignTabsViewModel.
     */
    private final Lazy tabViewModel;

    private CampaignListAdapter adapter;
    protected CampaignActions campaignActions;

    /**
     * Non-null only between onCreateView and onDestroyView. getBinding requires it to be set,
     * while getRecyclerViewOrNull tolerates null.
     */
    private CampaignListBinding binding;
    private EndlessScrollListener scrollListener;
    private boolean busy;

    private final BroadcastReceiver searchReceiver;

    public BaseCampaignListFragment() {
        // The same owner producer feeds both the store producer and the factory producer, so both
        // resolve against this fragment.
        FragmentOwnerProducer ownerProducer = new FragmentOwnerProducer(this);
        this.campaignViewModel =
                FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(CampaignListViewModel.class),
                        new OwnerViewModelStoreProducer(ownerProducer),
                        new ViewModelFactoryProducer(ownerProducer, this));

        this.tabViewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(CampaignTabsViewModel.class),
                new ActivityViewModelStoreProducer(this), new ActivityViewModelFactoryProducer(this));

        // Receives search text changes broadcast by the search view
        this.searchReceiver = new BroadcastReceiver() {
            @Override // android.content.BroadcastReceiver
            public void onReceive(Context context, Intent intent) {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                Logger2.log("BaseCampaignListFragment", "searchMessageReceiver");
                // The extra may be absent, which yields null. processSearch treats null like an
                // empty term and cancels the search.
                String string = intent.getStringExtra("CustomSearchView_searchText");
                BaseCampaignListFragment.this.processSearch(string);
            }
        };
    }

    /**
     * Throws NullPointerException when called outside the view lifecycle, that is, before
     * onCreateView or after onDestroyView.
     */
    private final CampaignListBinding getBinding() {
        CampaignListBinding current = this.binding;
        Intrinsics.checkNotNull(current);
        return current;
    }

    private final void showErrorMessage(Message2 info) {
        // An error that arrives while the fragment is detached is not presented. onErrorChanged
        // still clears it, so it is not shown later either.
        if (isAdded()) {
            InfoPresenter.presentMessageForFragment$default(this, info, null, 4, null);
        }
    }

    /**
     * Driven by the view model's loading flag. Unlike applyBusy, this also stops the
     * swipe-to-refresh spinner when loading ends; otherwise the spinner started by a pull in
     * onRefresh would keep spinning.
     */
    private final void applyBusyChanged(boolean busy) {
        Logger2.i(TAG, "onBusyChanged: " + busy);
        setBusy(busy);
        if (!busy) {
            getBinding().swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Driven by the CampaignActions busy flag and leaves the refresh spinner untouched.
     */
    private final void applyBusy(boolean busy) {
        setBusy(busy);
    }

    private final void onCampaignsChanged(List<? extends Campaign> campaigns) {
        Logger2.i(TAG, "onCampaignsChanged: count=" + campaigns.size());
        refreshAdapterList(campaigns);
        // The placeholder changes only after the view model reports a completed load, so the empty
        // list seen before the first load does not show the "no campaigns" placeholder.
        if (getCampaignViewModelInstance().isLoaded()) {
            updatePlaceholder(campaigns.isEmpty());
        }
    }

    private final void onErrorChanged(Message2 errorMessage) {
        Logger2.i(TAG, "onErrorChanged: error = " + errorMessage);
        showErrorMessage(errorMessage);
        // Clearing right after presenting keeps the same message from being shown again when
        // LiveData redelivers its last value to a new observer, for example after the view is
        // recreated.
        getCampaignViewModelInstance().clearErrorMessage();
    }

    /**
     * Static bridges called by the observer lambdas in onViewCreated. Each one checks its
     * arguments and forwards them to the matching instance method.
     */
    private static final void handleCampaigns(BaseCampaignListFragment this$0, List campaigns) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(campaigns, "campaigns");
        this$0.onCampaignsChanged(campaigns);
    }

    private static final void handleBusy(BaseCampaignListFragment this$0, Boolean busy) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // A null value posted to a busy LiveData throws here instead of being read as false.
        Intrinsics.checkNotNullExpressionValue(busy, "busy");
        this$0.applyBusy(busy.booleanValue());
    }

    private static final void handleBusyChanged(BaseCampaignListFragment this$0, Boolean busy) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(busy, "busy");
        this$0.applyBusyChanged(busy.booleanValue());
    }

    /**
     * Unlike the other handlers, the message is not null-checked, so a null value reaches
     * onErrorChanged and is passed on to the presenter.
     */
    private static final void handleError(BaseCampaignListFragment this$0, Message2 message) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.onErrorChanged(message);
    }

    private final void processSearch(String term) {
        Logger2.i(TAG, "processSearch: " + term);
        // Only null or "" cancels the search. Any other term starts one; for example, " " has
        // length 1 and goes to processSearch.
        if (term == null || term.length() == 0) {
            getCampaignViewModelInstance().cancelSearch();
        } else {
            getCampaignViewModelInstance().processSearch(term);
        }
        // The list returns to the first item in both cases so that new results start in view. The
        // receiver is registered only between onResume and onPause, while the view exists, so the
        // binding is available here.
        scrollToTop();
    }

    /**
     * Returns a new listener on every call; onCreateView adds it exactly once.
     */
    private final View.OnLayoutChangeListener createLayoutChangeListener() {
        return (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onRecyclerLayoutChanged(this, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    // Recomputes the number of grid columns from the new width of the list
    private static final void onRecyclerLayoutChanged(BaseCampaignListFragment this$0, View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Logger2.i(TAG, "recyclerViewLayoutChangeListener");
        CampaignGridLayoutUtils campaignGridLayoutUtils = CampaignGridLayoutUtils.INSTANCE;
        Context requireContext = this$0.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        // The width is the new horizontal extent in pixels. For example, left 0 and right 1080
        // pass 1080 to calcNumColumns.
        final int numColumns = campaignGridLayoutUtils.calcNumColumns(requireContext, right - left);
        RecyclerView.LayoutManager layoutManager = this$0.getBinding().recyclerView.getLayoutManager();
        // Null when the list does not use a grid; applySpanCount then only reapplies the spacing.
        GridLayoutManager layoutManager2 = layoutManager instanceof GridLayoutManager ? (GridLayoutManager) layoutManager : null;
        // The span update is deferred to a later main-thread message so that it is not applied
        // while the current layout pass is still running.
        new Handler(Looper.getMainLooper()).post(() ->
                applySpanCount(layoutManager2, numColumns, this$0));
    }

    private static final void applySpanCount(GridLayoutManager parm, int numColumns, BaseCampaignListFragment this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Does nothing when the grid already has numColumns spans. For example, with 2 spans and a
        // computed 2, a height-only change is skipped; a computed 3 sets 3 spans and redoes the
        // spacing for 3 columns.
        if (!(parm != null && parm.getSpanCount() == numColumns)) {
            if (parm != null) {
                parm.setSpanCount(numColumns);
            }
            CampaignGridLayoutUtils gridUtils = CampaignGridLayoutUtils.INSTANCE;
            RecyclerView recyclerView = this$0.getBinding().recyclerView;
            Intrinsics.checkNotNullExpressionValue(recyclerView, "binding.recyclerView");
            gridUtils.configureRecyclerSpacing(recyclerView, numColumns, 0);
        }
    }

    private final void refreshAdapterList(List<? extends Campaign> campaigns) {
        Logger2.i(TAG, "refreshAdapterList");
        // When the fragment is not added, the new list is dropped and only logged. It is also
        // dropped when getActivity returns null.
        if (isAdded()) {
            Activity activity = getActivity();
            if (activity != null) {
                // runOnUiThread runs the update immediately if already on the UI thread; otherwise
                // it posts the update there.
                activity.runOnUiThread(() ->
                        updateAdapterOnUi(this, campaigns));
            }
        } else {
            Logger2.i(TAG, "refreshAdapterList: !isAdded");
        }
    }

    private static final void updateAdapterOnUi(BaseCampaignListFragment this$0, List campaigns) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(campaigns, "$campaigns");

        // The adapter is null until onCreateView runs, but the count hook still fires with the
        // list size.
        CampaignListAdapter adapter = this$0.adapter;
        if (adapter != null) {
            adapter.setCampaigns(campaigns);
        }
        // Lets subclasses react to the new size. BaseSearchCampaignsFragment uses it to rebuild
        // the options menu.
        this$0.onCampaignCountChanged(campaigns.size());
    }

    private final void scrollToTop() {
        CampaignListBinding binding = getBinding();
        LinearLayoutManager linearLayoutManager = null;
        // GridLayoutManager extends LinearLayoutManager, so the grid set up in onCreateView is
        // handled here. Position 0 with offset 0 puts the first item flush with the top.
        RecyclerView.LayoutManager layoutManager = binding.recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) layoutManager;
        }
        if (linearLayoutManager != null) {
            linearLayoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    private final void updatePlaceholder(boolean isEmpty) {
        Logger2.i(TAG, "updatePlaceholder");
        CampaignListBinding binding = getBinding();
        // While searching, the placeholder uses the fixed search icon, the fixed title and an
        // empty body. Otherwise it uses the overridable empty icon, title, body and style.
        if (isEmpty) {
            binding.emptyPlaceholder.setVisibility(View.VISIBLE);
            if (getCampaignViewModelInstance().isSearching()) {
                binding.emptyPlaceholderImage.setImageResource(getSearchEmptyIconRes());
                binding.emptyPlaceholderTextTitle.setText(getNoCampaignsSearchText());
                binding.emptyPlaceholderTextBody.setText(getEmptyDetailText());
                binding.emptyPlaceholderTextTitle.setTextAppearance(getSearchEmptyTextStyleRes());
            } else {
                binding.emptyPlaceholderImage.setImageResource(getEmptyIconRes());
                binding.emptyPlaceholderTextTitle.setText(getNoResultsMessage());
                binding.emptyPlaceholderTextBody.setText(getEmptyMessage());
                binding.emptyPlaceholderTextTitle.setTextAppearance(getEmptyTextStyleRes());
            }
        } else {
            // GONE removes the placeholder from layout entirely whenever the list has items.
            binding.emptyPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * Throws UninitializedPropertyAccessException if called before onCreate assigns the actions,
     * so the final return is never reached.
     */
    protected final CampaignActions getCampaignActions() {
        CampaignActions actions = this.campaignActions;
        if (actions != null) {
            return actions;
        }
        Intrinsics.throwUninitializedPropertyAccessException("campaignActions");
        return null;
    }

    protected final CampaignListViewModel getCampaignViewModelInstance() {
        return (CampaignListViewModel) this.campaignViewModel.getValue();
    }

    /**
     * For callers that may run when no view exists; returns null instead of throwing.
     */
    protected final RecyclerView getRecyclerViewOrNull() {
        CampaignListBinding current = this.binding;
        if (current != null) {
            return current.recyclerView;
        }
        return null;
    }

    public final CharSequence getNoCampaignsSearchText() {
        CharSequence text = getText(R.string.no_campaigns_search_placeholder);
        Intrinsics.checkNotNullExpressionValue(text, "getText(R.string.no_campaigns_search_placeholder)");
        return text;
    }

    protected final CampaignTabsViewModel getTabViewModel() {
        return (CampaignTabsViewModel) this.tabViewModel.getValue();
    }

    protected final void setCampaignActions(CampaignActions actions) {
        Intrinsics.checkNotNullParameter(actions, "<set-?>");
        this.campaignActions = actions;
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        Logger2.i(TAG, "onCreate: recreating=" + (savedInstanceState != null));
        super.onCreate(savedInstanceState);
        ActivityResultRegistry registry = requireActivity().getActivityResultRegistry();
        Intrinsics.checkNotNullExpressionValue(registry, "requireActivity().activityResultRegistry");
        setCampaignActions(new CampaignActions(registry, this));
        getLifecycle().addObserver(getCampaignActions());
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Logger2.i(TAG, "onCreateView: recreating=" + (savedInstanceState != null));
        // The binding is assigned first because every getBinding call below depends on it.
        this.binding = CampaignListBinding.inflate(inflater, container, false);
        ConstraintLayout rootLayout = getBinding().getRootLayout();
        Intrinsics.checkNotNullExpressionValue(rootLayout, "binding.root");
        CampaignGridLayoutUtils campaignGridLayoutUtils = CampaignGridLayoutUtils.INSTANCE;
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        // The initial column count is chosen before the list's width is known. The layout-change
        // listener corrects it once the width is measured, and the spacing is configured for the
        // same count so the two match.
        int optNumColumns = campaignGridLayoutUtils.getNumColumns(requireContext);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), optNumColumns);
        getBinding().recyclerView.setLayoutManager(gridLayoutManager);
        // Declares that adapter changes do not alter the RecyclerView's own size, so item updates
        // do not relayout the list container.
        getBinding().recyclerView.setHasFixedSize(true);
        getBinding().recyclerView.addOnLayoutChangeListener(createLayoutChangeListener());
        RecyclerView recyclerView = getBinding().recyclerView;
        Intrinsics.checkNotNullExpressionValue(recyclerView, "binding.recyclerView");
        campaignGridLayoutUtils.configureRecyclerSpacing(recyclerView, optNumColumns, 0);
        // Pages further results in through the view model while it reports that more exist.
        this.scrollListener = new LoadMoreScrollListener(gridLayoutManager, this);
        RecyclerView recyclerView2 = getBinding().recyclerView;
        EndlessScrollListener endlessScrollListener = this.scrollListener;
        Intrinsics.checkNotNull(endlessScrollListener);
        recyclerView2.addOnScrollListener(endlessScrollListener);
        CampaignListAdapter campaignListAdapter = new CampaignListAdapter(getTabType());
        this.adapter = campaignListAdapter;
        getBinding().recyclerView.setAdapter(campaignListAdapter);
        // This fragment receives the adapter's item events and selections, and the adapter runs
        // campaign actions through the shared CampaignActions.
        campaignListAdapter.setEventListener(this);
        campaignListAdapter.setSelectionListener(this);
        campaignListAdapter.setActionHandler(getCampaignActions());
        getBinding().swipeRefreshLayout.setOnRefreshListener(this);
        return rootLayout;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        Logger2.i(TAG, "onDestroyView");
        super.onDestroyView();
        // Dropping the binding stops holding the destroyed view hierarchy while the fragment
        // itself lives on. Any getBinding call after this throws.
        this.binding = null;
    }

    /**
     * Chooses the adapter mode and, in onViewCreated, which campaign list is observed.
     */
    public abstract CampaignListType getTabType();

    public CharSequence getEmptyMessage() {
        return getCampaignViewModelInstance().getEmptyBody();
    }

    public int getEmptyIconRes() {
        return R.drawable.no_projects_boilerplate;
    }

    public int getEmptyTextStyleRes() {
        return R.style.SauceBoilerplateTitleText;
    }

    /**
     * Returns empty text, so the search-empty placeholder shows no body text.
     */
    public final CharSequence getEmptyDetailText() {
        return "";
    }

    public CharSequence getNoResultsMessage() {
        return getCampaignViewModelInstance().getEmptyTitle();
    }

    public final int getSearchEmptyIconRes() {
        return R.drawable.no_search_results_boilerplate;
    }

    public final int getSearchEmptyTextStyleRes() {
        return R.style.SauceBoilerplateTitleText_Small;
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        Logger2.i(TAG, "onPause: tabType=" + getCampaignViewModelInstance().getTabType());
        // Only the recents tab is flagged while paused, so refreshIfPending in onResume reloads it
        // when the user comes back.
        if (getCampaignViewModelInstance().isRecentsTab()) {
            getCampaignViewModelInstance().markRefreshPending();
        }
        // Undoes the registration made in onResume, so search broadcasts are handled only while
        // the fragment is resumed.
        CommonUtils.unregisterQuietly(getContext(), this.searchReceiver);
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        Logger2.i(TAG, "onResume: tabType=" + getCampaignViewModelInstance().getTabType());
        // Listens on the app-local broadcast channel for the "CustomSearchView_searchChanged"
        // action; the receiver reads the "CustomSearchView_searchText" extra.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).registerReceiver(this.searchReceiver, new IntentFilter("CustomSearchView_searchChanged"));
        getCampaignViewModelInstance().refreshIfPending();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        Logger2.i(TAG, "onViewCreated: tabType=" + getCampaignViewModelInstance().getTabType());
        super.onViewCreated(view, savedInstanceState);
        // SELECT_PROJECT_FOR_UPLOAD observes the full campaign list, and every other tab type
        // observes the tab-filtered list.
        LiveData campaignsLiveData = getTabType() == CampaignListType.SELECT_PROJECT_FOR_UPLOAD
                ? getCampaignViewModelInstance().getCampaigns()
                : getCampaignViewModelInstance().getTabCampaigns();
        // Every observer is bound to the view lifecycle, so callbacks stop at onDestroyView, when
        // the binding is cleared.
        campaignsLiveData.observe(getViewLifecycleOwner(), (Observer<List>) campaigns ->
                handleCampaigns(this, campaigns));
        getCampaignActions().getBusyLiveData().observe(getViewLifecycleOwner(), busy ->
                handleBusy(this, busy));
        getCampaignViewModelInstance().getLoading().observe(getViewLifecycleOwner(), busy ->
                handleBusyChanged(this, busy));
        getCampaignViewModelInstance().getErrorMessage().observe(getViewLifecycleOwner(), message ->
                handleError(this, message));
        // The tag is built from the view model's tab type, not from getTabType. For example, a
        // type named X gives the tag "X_RECYCLER_VIEW".
        String tabName = getCampaignViewModelInstance().getTabType().name();
        getBinding().recyclerView.setTag(tabName + "_RECYCLER_VIEW");
    }

    protected final void setBusy(boolean isBusy) {
        this.busy = isBusy;
        // 0 is View.VISIBLE and 8 is View.GONE.
        getBinding().progressBar.setVisibility(isBusy ? 0 : 8);
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public void onRefresh() {
        Logger2.i(TAG, "onRefresh");
        // Reloads from page 0. The spinner stops when the loading flag turns false, in
        // applyBusyChanged.
        getCampaignViewModelInstance().loadTypedCampaigns(0, false);
        // Resets the CampaignActions busy flag so a pull-to-refresh does not leave the progress
        // bar from a pending action showing.
        getCampaignActions().clearBusyFlag();
    }

    /**
     * Each action callback below forwards to the shared default in CampaignEventDefaults and
     * passes this fragment. Override a single method to change one action.
     */
    @Override // app.campaign.ui.CampaignActionListener
    public void onInvite(Campaign campaign) {
        CampaignActionListener.CampaignEventDefaults.onInvite(this, campaign);
    }

    @Override // app.campaign.ui.CampaignActionListener
    public void onAddFavorite(Campaign campaign) {
        CampaignActionListener.CampaignEventDefaults.onAddFavorite(this, campaign);
    }

    @Override // app.campaign.ui.CampaignActionListener
    public void onRemoveFavorite(Campaign campaign) {
        CampaignActionListener.CampaignEventDefaults.onRemoveFavorite(this, campaign);
    }

    @Override // app.campaign.ui.CampaignActionListener
    public void onDelete(Campaign campaign) {
        CampaignActionListener.CampaignEventDefaults.onDelete(this, campaign);
    }

    @Override // app.campaign.ui.CampaignActionListener
    public void onEdit(Campaign cmpg) {
        CampaignActionListener.CampaignEventDefaults.onEdit(this, cmpg);
    }

    @Override // app.campaign.ui.CampaignActionListener
    public void onDuplicate(Campaign campaign) {
        CampaignActionListener.CampaignEventDefaults.onDuplicate(this, campaign);
    }

    @Override // app.campaign.ui.CampaignActionListener
    public void onLeave(Campaign campaign) {
        CampaignActionListener.CampaignEventDefaults.onLeave(this, campaign);
    }

    /**
     * No-op hook that updateAdapterOnUi calls on the UI thread with the new list size.
     */
    public void onCampaignCountChanged(int newCount) {
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
