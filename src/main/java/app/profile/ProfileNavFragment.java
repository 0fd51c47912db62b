/*
 * Hosts the profile screen: a two-tab ViewPager2 with a timeline tab at position 0 and an
 * in-progress tab at position 1, a settings menu item, and a non-clickable profile action bar with
 * back navigation. Lifecycle order matters. onCreate builds the action bar, onCreateView inflates
 * the binding and registers the page callback, onViewCreated creates the adapter and attaches the
 * tab mediator, and onDestroyView drops the binding. The page callback toggles autoplay between
 * the two tabs. onUpdated, received from the in-progress tab, switches to the timeline and
 * refreshes it.
 */
package app.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import analytics2.Analytics;

import app.binding.ProfileNavBinding;

import app.feed.AbstractFeedFragment;

import app.inprogress.CampaignUpdateListener;
import app.inprogress.InProgressFragment;

import logging.Logger2;

import app.prefs.AppPreferences;

import app.ralbelor.TimelinePersonFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.settings.SettingsActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ProfileNavFragment extends Fragment implements CampaignUpdateListener {

    public static final Companion companion = new Companion(null);

    /**
     * Stays null when the host is not an AppCompatActivity or has no support action bar, which is
     * why onResume checks it.
     */
    private ProfileActionBar actionBar;
    /**
     * Set in onViewCreated; the page callback and onUpdated treat null as meaning no fragments are
     * known yet.
     */
    private ProfilePagerAdapter pagerAdapter;
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private ProfileNavBinding binding;
    private String userId;

    /**
     * Maps position 0 to the tricks title and position 1 to the in-progress title; any other
     * position throws TabIndexException.
     */
    private final String getTabTitle(int position) {
        if (position != 0) {
            if (position != 1) {
                throw new TabIndexException(position);
            }
            String string = getString(R.string.profile_nav_in_progress_title);
            return string;
        }
        String string2 = getString(R.string.profile_nav_tricks_title);
        return string2;
    }

    /**
     * Throws NullPointerException when called outside the view's lifetime, for example from
     * onUpdated after onDestroyView.
     */
    private final ProfileNavBinding getBinding() {
        ProfileNavBinding _binding = binding;
        Intrinsics.checkNotNull(_binding);
        return _binding;
    }

    private final void openSettings() {
        Logger2.info("ProfileNavFragment", "goToSettingsPage");
        startActivity(new Intent(getContext(), SettingsActivity.class));
        Analytics.Companion.getInstance(getContext()).logEmpty(null, getString(R.string.ga_page_nav_settings));
    }

    private static final void configureTab(ProfileNavFragment fragment, TabLayout.Tab tab, int position) {
        Logger2.i("ProfileNavFragment", "TabLayoutMediator: tab=" + tab + "; position=" + position);
        tab.setText(fragment.getTabTitle(position));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every child fragment gets every result, whatever the request code, so each child has to
        // filter by its own codes.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        Logger2.i("ProfileNavFragment", "onActivityResult: " + requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger2.i("ProfileNavFragment", "onCreate: recreating=" + (savedInstanceState != null));
        super.onCreate(savedInstanceState);
        ActionBar supportActionBar;

        Context context = requireContext();
        userId = new AppPreferences(context).getUsersId();
        FragmentActivity activity = getActivity();
        AppCompatActivity appCompatActivity = (AppCompatActivity) (activity instanceof AppCompatActivity ? activity : null);
        if (appCompatActivity != null) {
            supportActionBar = appCompatActivity.getSupportActionBar();
        } else {
            supportActionBar = null;
        }
        if (supportActionBar != null) {
            Context context2 = requireContext();
            // Not clickable and with back navigation enabled, so this bar shows the user but never
            // opens the profile page.
            actionBar = new ProfileActionBar(context2, supportActionBar, false, true);
        }
        // Without this, onCreateOptionsMenu is not called and the settings item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.profile_nav_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ProfileNavBinding.inflate(inflater, container, false);
        View view = getBinding().getRootLayout();
        // With only two pages, a limit of 1 keeps both pages created while either one is shown.
        getBinding().profileNavPager.setOffscreenPageLimit(1);
        // Registered before the adapter exists, which is why the callback handles a null
        // pagerAdapter.
        getBinding().profileNavPager.registerOnPageChangeCallback(pageChangeListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the fragment holds no views after they are destroyed; getBinding throws from
        // here until the next onCreateView.
        binding = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // The settings item never reaches super; every other item falls through to it.
        boolean handled = itemId != R.id.settings_menu_item ? super.onOptionsItemSelected(item) : true;
        if (itemId == R.id.settings_menu_item) {
            openSettings();
            return true;
        }
        return handled;
    }

    @Override
    public void onResume() {
        Logger2.i("ProfileNavFragment", "onResume");
        super.onResume();
        ProfileActionBar profileActionBar = actionBar;
        if (profileActionBar != null) {
            // Re-reads the stored user on every resume, so changes made while paused show up.
            profileActionBar.bindCurrentUser();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger2.i("ProfileNavFragment", "onViewCreated: recreating=" + (savedInstanceState != null));
        super.onViewCreated(view, savedInstanceState);
        // A new adapter starts with empty weak references; restored pages are found later by the
        // type scan in getFragmentAt.
        pagerAdapter = new ProfilePagerAdapter(this);
        // Child fragments restored by the state adapter skip createFragment, so reattach the listener.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof InProgressFragment) {
                ((InProgressFragment) child).setListener(this);
            }
        }
        getBinding().profileNavPager.setAdapter(pagerAdapter);
        // Must follow setAdapter, since TabLayoutMediator.attach throws IllegalStateException when
        // the pager has no adapter.
        new TabLayoutMediator(getBinding().profileNavTabs, getBinding().profileNavPager, (tab, position) -> configureTab(this, tab, position)).attach();
    }

    @Override
    public void onUpdated() {
        Fragment fragment;
        Logger2.i("ProfileNavFragment", "goToVideo");
        // Switches to the timeline first, then refreshes it if it can be found. If neither a
        // stored reference nor a child TimelinePersonFragment exists, only the switch happens.
        getBinding().profileNavPager.setCurrentItem(0);
        ProfilePagerAdapter profilePagerAdapter = pagerAdapter;
        if (profilePagerAdapter == null || (fragment = profilePagerAdapter.getFragmentAt(0)) == null) {
            fragment = null;
        }
        TimelinePersonFragment timelinePersonFragment = (TimelinePersonFragment) (fragment instanceof TimelinePersonFragment ? fragment : null);
        if (timelinePersonFragment != null) {
            timelinePersonFragment.refreshFeedList(true);
        }
    }

    /**
     * Created along with the fragment, but it reads pagerAdapter only when a page is selected, so
     * it always sees the current adapter.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageSelected(int position) {
            int tabName;
            Logger2.i("ProfileNavFragment", "onPageSelected: " + position);
            ProfilePagerAdapter profilePagerAdapter = pagerAdapter;
            Fragment showingFragment = profilePagerAdapter != null ? profilePagerAdapter.getFragmentAt(position) : null;
            if (position == 0) {
                tabName = R.string.ga_page_profile_tricks;
            } else if (position != 1) {
                throw new TabIndexException(position);
            } else {
                tabName = R.string.ga_page_profile_drafts;
            }
            ProfilePagerAdapter profilePagerAdapter2 = pagerAdapter;
            // For position 0 the shown page is the timeline and the hidden one is position 1; for
            // position 1 it is the reverse.
            Fragment hiddenFragment = profilePagerAdapter2 != null ? profilePagerAdapter2.getFragmentAt(position != 0 ? 0 : 1) : null;
            // Playback on the hidden feed page is stopped before the shown page gets autoplay
            // turned on.
            if (hiddenFragment instanceof AbstractFeedFragment) {
                Logger2.i("ProfileNavFragment", "onPageSelected: Deactivating FeedFragment");
                ((AbstractFeedFragment) hiddenFragment).updateAutoPlay(false);
                ((AbstractFeedFragment) hiddenFragment).stopAnyPlayback();
            }
            if (showingFragment instanceof AbstractFeedFragment) {
                Logger2.i("ProfileNavFragment", "onPageSelected: Activating FeedFragment");
                ((AbstractFeedFragment) showingFragment).updateAutoPlay(true);
            }
            Analytics.Companion.getInstance(getContext()).logEmpty(null, getString(tabName));
        }
    };

    /**
     * Creates the two tab fragments and keeps weak references to them by position, so the host can
     * reach the live instances without keeping them alive.
     */
    public final class ProfilePagerAdapter extends FragmentStateAdapter {

        private final String tag;
        /**
         * Indexed by position, length 2. Entries start null and are filled by createFragment or by
         * the fallback scan in getFragmentAt.
         */
        private WeakReference<Fragment>[] fragmentRefs;

        public ProfilePagerAdapter(Fragment fragment) {
            super(fragment);
            tag = "ProfileTabsAdapter";
            fragmentRefs = new WeakReference[2];
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fr;
            Logger2.i(tag, "createFragment: " + position);
            if (position == 0) {
                fr = TimelinePersonFragment.companion.newInstance();
            } else if (position == 1) {
                InProgressFragment ipFr = new InProgressFragment();
                // Gives the new in-progress tab this fragment as its listener, so its updates
                // reach onUpdated.
                ipFr.setListener(ProfileNavFragment.this);
                fr = ipFr;
            } else {
                throw new TabIndexException(position);
            }
            // Recorded before returning so getFragmentAt can find the page without scanning.
            fragmentRefs[position] = new WeakReference<>(fr);
            return fr;
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        /**
         * Returns null when no fragment for the position exists among the child fragments. A position
         * outside 0..1 throws ArrayIndexOutOfBoundsException.
         */
        public final Fragment getFragmentAt(int position) {
            WeakReference<Fragment>[] refs = this.fragmentRefs;
            WeakReference<Fragment> fragmentRef = refs[position];
            Fragment fr = fragmentRef != null ? fragmentRef.get() : null;
            // FragmentStateAdapter keeps its pages in this fragment's child manager. So when the
            // reference is empty or has been collected, the first child of the matching type is
            // taken and cached.
            if (fr == null) {
                for (Fragment child : getChildFragmentManager().getFragments()) {
                    if (position == 0 ? child instanceof TimelinePersonFragment : child instanceof InProgressFragment) {
                        fr = child;
                        refs[position] = new WeakReference<>(child);
                        break;
                    }
                }
            }
            return fr;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ProfileNavFragment newInstance() {
            Logger2.i("ProfileNavFragment", "newInstance");
            return new ProfileNavFragment();
        }
    }
}
