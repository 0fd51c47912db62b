/*
 * Hosts a tab pager with one page per campaign tab, and every page gets the same filtered list of
 * shared image and video uris. onCreate reads the uri list from the arguments and keeps only media
 * uris; onViewCreated then connects the pager adapter and the tab strip, taking each tab's title
 * from the tab type at its position. Page changes go to a view model kept in the host activity's
 * store, so the selected tab lives beyond this fragment's view. Activity results go to the page
 * currently shown, which the adapter finds by weak reference or by its fragment manager tag.
 */
package app.share2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.campaign.list.CampaignTab;
import app.campaign.list.CampaignTabsViewModel;

import app.binding.CampaignTabsBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;

import logging.Logger2;

import kotlin.Lazy;

import kotlin.collections.CollectionsKt;

public final class ReceiveSharedUrisTabsFragment extends Fragment {

  public static final Factory FACTORY = new Factory(null);
  private static final String TAG = "ReceiveSharedUrisTabsFragment";

  private CampaignTabsBinding binding;
  private ReceiveSharedUrisTabsAdapter tabsAdapter;

  /**
   * Created on the first getValue call; both suppliers point at the host activity, so it must be
   * attached by then and the instance lives in the activity's view model store.
   */
  private final Lazy<CampaignTabsViewModel> viewModel =
      FragmentViewModelLazyKt.createViewModelLazy(
          this,
          Reflection.getOrCreateKotlinClass(CampaignTabsViewModel.class),
          new ViewModelStoreSupplier(this),
          new ViewModelFactorySupplier(this));

  /**
   * Stays null when there are no arguments or no activity in onCreate; pages then receive an empty
   * list instead.
   */
  private List<? extends Uri> uris;

  private final ViewPager2.OnPageChangeCallback pageChangeListener =
      new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
          Logger2.i(TAG, "onPageSelected: " + position);
          // The position is turned straight into a tab type, so pager order must match the order
          // the tab companion defines.
          var selectedTab = CampaignTab.Companion.fromPosition(position);
          getViewModel().selectTab(selectedTab);
        }
      };

  public static final class Factory {
    public final ReceiveSharedUrisTabsFragment newInstance(List<? extends Uri> uriList) {
      var fragment = new ReceiveSharedUrisTabsFragment();
      var args = new Bundle();
      // Copied into an ArrayList because the bundle stores parcelable lists only in that type;
      // onCreate reads it back under the same key.
      args.putParcelableArrayList("uriList", new ArrayList<>(uriList));
      fragment.setArguments(args);
      return fragment;
    }

    private Factory() {}

    public Factory(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }

  public final class ReceiveSharedUrisTabsAdapter extends FragmentStateAdapter {
    private final String tag = "ReceiveSharedUrisTabsAdapter";
    /**
     * One slot per tab. The references are weak so that the state adapter, not this array, decides
     * how long a page lives.
     */
    private WeakReference<ReceiveSharedUrisFragment>[] fragmentRefs;

    public ReceiveSharedUrisTabsAdapter(Fragment fragment) {
      super(fragment);

      // Sized with the same count getItemCount returns, so every valid position has a slot.
      fragmentRefs = new WeakReference[CampaignTab.Companion.getAll().length];
    }

    @Override
    public Fragment createFragment(int position) {
      Logger2.i(tag, "createFragment: " + position);
      CampaignTab tabType = CampaignTab.Companion.fromPosition(position);
      List list = getUris(ReceiveSharedUrisTabsFragment.this);
      // Falls back to CollectionsKt.emptyList() rather than passing a null list on.
      var campaignTabFragment =
          ReceiveSharedUrisFragment.Companion.newInstance(
              list == null ? CollectionsKt.emptyList() : list, tabType);
      // Recorded so getFragmentAt can reach a page it created without asking the fragment manager.
      this.fragmentRefs[position] = new WeakReference<>(campaignTabFragment);
      return campaignTabFragment;
    }

    /**
     * Null when no page exists for the position. A page restored after recreation, which this
     * adapter did not create, is found by the tag the state adapter gives it. Positions outside
     * the tab range throw.
     */
    public final ReceiveSharedUrisFragment getFragmentAt(int position) {
      WeakReference<ReceiveSharedUrisFragment> ref = fragmentRefs[position];
      ReceiveSharedUrisFragment fragment = ref != null ? ref.get() : null;
      if (fragment == null) {
        // With the default item id equal to the position, page 1 is found under the tag "f1" in
        // this fragment's child manager, where the adapter built with this fragment places its
        // pages.
        Fragment restored = getChildFragmentManager().findFragmentByTag("f" + getItemId(position));
        if (restored instanceof ReceiveSharedUrisFragment) {
          fragment = (ReceiveSharedUrisFragment) restored;
          // Cached so the next lookup for this position skips the manager.
          fragmentRefs[position] = new WeakReference<>(fragment);
        }
      }
      return fragment;
    }

    @Override
    public int getItemCount() {
      return CampaignTab.Companion.getAll().length;
    }
  }

  private String getTabTitle(int position) {
    String string = getString(CampaignTab.Companion.fromPosition(position).getTitleId());
    return string;
  }

  private final CampaignTabsBinding getBinding() {
    var binding = this.binding;
    // Throws if called before onCreateView has inflated the binding.
    Objects.requireNonNull(binding);
    return binding;
  }

  protected final CampaignTabsViewModel getViewModel() {
    return viewModel.getValue();
  }

  private static final void configureTab(
      ReceiveSharedUrisTabsFragment this$0, TabLayout.Tab tab, int position) {
    Logger2.i(TAG, "TabLayoutMediator: tab=" + tab + "; position=" + position);
    // The mediator calls this once per tab; the title is the string resource named by the tab type
    // at that position.
    tab.setText(this$0.getTabTitle(position));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    Logger2.i(TAG, "onActivityResult: " + requestCode);

    // Only the visible page receives the result, even though its neighbours may also be alive.
    int curItem = getBinding().viewPager.getCurrentItem();
    ReceiveSharedUrisFragment fragmentAt =
        tabsAdapter != null ? tabsAdapter.getFragmentAt(curItem) : null;

    if (fragmentAt != null) {
      fragmentAt.onActivityResult(requestCode, resultCode, intent);
    } else {
      Logger2.i(TAG, "onActivityResult: Unable to identify active ReceiveSharedUrisFragment");
    }
  }

  public static final List getUris(ReceiveSharedUrisTabsFragment fragment) {
    return fragment.uris;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Logger2.i(TAG, "onCreate: recreating=" + (savedInstanceState != null));
    super.onCreate(savedInstanceState);

    final List<Uri> inUriList =
        getArguments() != null ? getArguments().getParcelableArrayList("uriList") : null;

    var context = getActivity();
    var contentResolver = context != null ? context.getContentResolver() : null;
    if (contentResolver != null && inUriList != null) {
      this.uris = SharesheetUtils.INSTANCE.validateUris(contentResolver, inUriList);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Logger2.i(TAG, "onCreateView: recreating=" + (savedInstanceState != null));
    binding = CampaignTabsBinding.inflate(inflater, container, false);
    LinearLayout rootView = getBinding().getRootLayout();

    // Keeps one page on each side of the current one alive.
    getBinding().viewPager.setOffscreenPageLimit(1);
    getBinding().viewPager.registerOnPageChangeCallback(pageChangeListener);

    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Logger2.i(TAG, "onViewCreated: recreating=" + (savedInstanceState != null));
    super.onViewCreated(view, savedInstanceState);

    // Set up the tab pager
    tabsAdapter = new ReceiveSharedUrisTabsAdapter(this);
    getBinding().viewPager.setAdapter(tabsAdapter);

    var mediator =
        new TabLayoutMediator(
            getBinding().campaignTabLayout,
            getBinding().viewPager,
            (tab, position) -> ReceiveSharedUrisTabsFragment.configureTab(this, tab, position));
    // Attaching creates one tab per adapter item and keeps the selected tab and the pager position
    // in step.
    mediator.attach();
  }
}
