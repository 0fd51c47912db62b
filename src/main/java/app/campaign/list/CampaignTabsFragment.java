/*
 * Shows the campaign list as tabs in a ViewPager2, one page per CampaignTab, with a TabLayout kept
 * in step through TabLayoutMediator. Four launch values (code, campaign id, suggested campaign and
 * notification id) are read from the fragment arguments in onCreate. They are then handed
 * unchanged to each page fragment that the adapter creates. Page selection is pushed to a
 * CampaignTabsViewModel held by the host activity, and selecting the recents or favorites tab also
 * sends an analytics event. Activity results that reach this fragment are forwarded to every child
 * page fragment.
 */
package app.campaign.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.cytevo.android.sauce.R;

import org.jetbrains.annotations.NonNls;

import analytics2.Analytics;
import app.binding.CampaignTabsBinding;
import logging.Logger2;
import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

/**
 * Hosts the campaign list tabs in a view pager.
 */
public final class CampaignTabsFragment extends Fragment {

    @NonNls
    private final static String TAG = "CampaignTabsFragment";

    private CampaignTabsBinding binding;

    /**
     * Resolved through the activity's store and factory, so this view model outlives the fragment
     * and is shared with anything else that obtains it from the same activity. It is created on
     * the first getViewModel call, which must come after the fragment is attached.
     */
    @NonNull
    private final Lazy<CampaignTabsViewModel> viewModel =
            FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(CampaignTabsViewModel.class),
                    new ActivityViewModelStoreProvider(this), new ActivityViewModelFactoryProvider(this));

    @NonNull
    private CampaignTabsViewModel getViewModel() {
        return viewModel.getValue();
    }

    /**
     * Called by TabLayoutMediator once per tab. The title comes from the CampaignTab at the same
     * position, so tab labels follow the same order as the adapter's pages.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        Logger2.info(TAG, "TabLayoutMediator: tab=" + tab + "; position=" + position);
        tab.setText(getTabTitle(position));
    }

    private String getTabTitle(int position) {
        return getString(CampaignTab.Companion.fromPosition(position).getTitleId());
    }

    /**
     * Launch values copied from the arguments in onCreate. Each stays null when there are no
     * arguments or its key is absent, and all four are passed as they are to every page.
     */
    private String code;
    private String campaignId;
    private String suggestedCampaign;
    private String notificationId;

    /**
     * Builds the fragment with its arguments bundle. Use it instead of the empty constructor so
     * that the framework restores the values when it recreates the fragment.
     */
    public static final Factory factory = new Factory();

    private TabsAdapter pagerAdapter;
    /**
     * Registered in onCreateView. It reports the shown tab to the view model and tracks an
     * analytics event only for RECENTS and FAVORITES; for any other tab the action id stays null
     * and nothing is tracked.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            Logger2.info(TAG, "onPageSelected: " + position);

            final CampaignTab tab = CampaignTab.Companion.fromPosition(position);

            getViewModel().selectTab(tab);

            Integer analyticsActionId = null;
            switch (tab) {
                case RECENTS:
                    analyticsActionId = R.string.ga_activity_view_recent_projects;
                    break;
                case FAVORITES:
                    analyticsActionId = R.string.ga_activity_view_favorite_projects;
                    break;
            }
            if (analyticsActionId != null) {
                Analytics.Companion.getInstance(getContext()).trackWithLabel(
                        getString(R.string.ga_category_player),
                        getString(analyticsActionId),
                        null);
            }
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CampaignTabsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreate: recreating=" + (savedInstanceState != null));

        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Arguments are null when the fragment was made with the bare constructor; the four fields
        // then stay null.
        if (args != null) {
            code = args.getString("code");
            campaignId = args.getString("campaign_id");
            suggestedCampaign = args.getString("suggested_campaign");
            notificationId = args.getString("notification_id");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreateView: recreating=" + (savedInstanceState != null));

        binding = CampaignTabsBinding.inflate(inflater, container, false);
        LinearLayout view = getBinding().getRootLayout();

        // Keeps one page on each side of the current one alive, so a neighbouring tab's list is
        // already built before the user swipes to it.
        getBinding().viewPager.setOffscreenPageLimit(1);
        getBinding().viewPager.registerOnPageChangeCallback(pageChangeListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        final Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(R.string.campaign_list_header);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Logger2.info(TAG, "onViewCreated: recreating=" + (savedInstanceState != null));

        super.onViewCreated(view, savedInstanceState);

        // The adapter is bound to this fragment, so its page fragments live in this fragment's
        // child fragment manager, which onActivityResult relies on.
        pagerAdapter = new TabsAdapter(this);

        getBinding().viewPager.setAdapter(pagerAdapter);

        // attach must come after setAdapter, because the mediator reads the pager's adapter to
        // build the tabs and fails if there is none.
        new TabLayoutMediator(getBinding().campaignTabLayout, getBinding().viewPager,
                this::configureTab).attach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.info(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the same result to every page fragment held by the child fragment manager,
        // including pages that are not currently shown.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            child.onActivityResult(requestCode, resultCode, data);
        }
    }

    private CampaignTabsBinding getBinding() {
        return binding;
    }

    /**
     * Each page is a CampaignListFragment for the tab at that position, built from the four launch
     * values that the enclosing fragment read in onCreate.
     */
    public final class TabsAdapter extends FragmentStateAdapter {
        private final String tag;
        public TabsAdapter(Fragment f) {
            super(f);
            tag = "CampaignTabsAdapter";
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Logger2.info(tag, "createFragment: " + position);
            final CampaignTab tab = CampaignTab.Companion.fromPosition(position);
            return CampaignListFragment.Companion.newInstance4(CampaignTabsFragment.this.code, CampaignTabsFragment.this.campaignId,
                    CampaignTabsFragment.this.suggestedCampaign, CampaignTabsFragment.this.notificationId, tab);
        }

        @Override
        public int getItemCount() {
            // The page count is the number of tabs from getAll, so every position from 0 to count
            // minus one is passed to fromPosition.
            return CampaignTab.Companion.getAll().length;
        }
    }

    public static final class Factory {
        private Factory() {}

        /**
         * Any argument may be null; it is stored as a null entry and read back as null in
         * onCreate.
         */
        @NonNull
        public CampaignTabsFragment newInstance(@Nullable String code, @Nullable String campaignId, @Nullable String suggestedCampaign,
                                                @Nullable String notificationId) {
            final CampaignTabsFragment fragment = new CampaignTabsFragment();

            final Bundle args = new Bundle();
            args.putString("code", code);
            args.putString("campaign_id", campaignId);
            args.putString("suggested_campaign", suggestedCampaign);
            args.putString("notification_id", notificationId);

            fragment.setArguments(args);

            return fragment;
        }
    }
}
