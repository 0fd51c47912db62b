/*
 * Hosts a tab strip above a swipeable pager, with one child page for each entry returned by
 * CampaignTab.Companion.getAll(). The Companion factory packs an edit id and an
 * already-in-campaign flag into the arguments, and onCreate reads them back. The adapter passes
 * both values, plus the tab type for each page position, into every child built by
 * AddMovieToCampaignFragment.companion.newInstance. onCreateView must run before anything calls
 * getBinding, which fails while the binding is null. Each page change reports the selected tab to
 * a view model held in the activity's store.
 */
package app.campaign.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.binding.CampaignTabsBinding;
import app.campaign.list.CampaignTab;
import app.campaign.list.CampaignTabsViewModel;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import logging.Logger2;

public final class ChooseCampaignTabsFragment extends Fragment {
   public static final ChooseCampaignTabsFragment.Companion Companion = new ChooseCampaignTabsFragment.Companion((DefaultConstructorMarker)null);
   /**
    * Read from the "edit_id" argument; stays null when there are no arguments or the key is
    * absent.
    */
   private String editId;
   /**
    * From "already_in_campaign", false by default.
    */
   private boolean alreadyInCampaign;
   /**
    * Assigned in onCreateView and read only through getBinding.
    */
   private CampaignTabsBinding binding;
   private ChooseCampaignTabsFragment.ChooseCampaignTabsAdapter adapter;
   /**
    * Resolved on the first getValue call, which needs an attached activity because both store and
    * factory come from requireActivity.
    */
   private final Lazy viewModel$delegate;
   private final ViewPager2.OnPageChangeCallback pageChangeListener;

   /**
    * The mediator calls this once per tab it creates, labelling it with the title of the tab type
    * for the same position the pager uses.
    */
   private static final void onTabConfigured(ChooseCampaignTabsFragment this$0, TabLayout.Tab tab, int position) {
      Logger2.info("ChooseCampaignTabsFragment", "TabLayoutMediator: tab=" + tab + "; position=" + position);
      tab.setText(this$0.getTabTitle(position));
   }

   /**
    * Positions here are the adapter's page indices, so each tab label matches the page
    * fromPosition builds for that index.
    */
   private final String getTabTitle(int position) {
      String title = this.getString(CampaignTab.Companion.fromPosition(position).getTitleId());
      return title;
   }

   /**
    * Throws if called before onCreateView has assigned the binding.
    */
   private final CampaignTabsBinding getBinding() {
      CampaignTabsBinding currentBinding = this.binding;
      Intrinsics.checkNotNull(currentBinding);
      return currentBinding;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      Logger2.info("ChooseCampaignTabsFragment", "onCreate: recreating=" + (savedInstanceState != null));
      super.onCreate(savedInstanceState);
      Bundle arguments = this.getArguments();
      // Without arguments both fields keep their defaults: a null edit id and false.
      if (arguments != null) {
         this.editId = arguments.getString("edit_id");
         this.alreadyInCampaign = arguments.getBoolean("already_in_campaign", false);
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Logger2.info("ChooseCampaignTabsFragment", "onCreateView: recreating=" + (savedInstanceState != null));
      this.binding = CampaignTabsBinding.inflate(inflater, container, false);
      LinearLayout root = this.getBinding().getRootLayout();
      // Keeps one page on each side of the current page alive, so the neighbouring tab is built
      // before a swipe reaches it.
      this.getBinding().viewPager.setOffscreenPageLimit(1);
      // The callback is registered here, before onViewCreated attaches the adapter.
      this.getBinding().viewPager.registerOnPageChangeCallback(this.pageChangeListener);
      return root;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Logger2.info("ChooseCampaignTabsFragment", "onViewCreated: recreating=" + (savedInstanceState != null));
      super.onViewCreated(view, savedInstanceState);
      // Bound to this fragment, so the pages live under its child fragment manager and follow its
      // lifecycle.
      this.adapter = new ChooseCampaignTabsFragment.ChooseCampaignTabsAdapter(this);
      this.getBinding().viewPager.setAdapter(this.adapter);
      ChooseCampaignTabsFragment this$0 = this;
      // attach reads the pager's adapter to create the tabs, so it has to come after setAdapter.
      TabLayoutMediator mediator = new TabLayoutMediator(this.getBinding().campaignTabLayout, this.getBinding().viewPager, (tab, index) -> onTabConfigured(this$0, tab, index));
      mediator.attach();
   }

   protected final CampaignTabsViewModel getViewModel() {
      return (CampaignTabsViewModel)this.viewModel$delegate.getValue();
   }

   public static final boolean isAlreadyInCampaign(ChooseCampaignTabsFragment $this) {
      return $this.alreadyInCampaign;
   }

   public static final String getEditId(ChooseCampaignTabsFragment $this) {
      return $this.editId;
   }

   public ChooseCampaignTabsFragment() {
      // The view model is shared with the hosting activity
      this.viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(CampaignTabsViewModel.class), new Function0<ViewModelStore>() {
         @Override
         public ViewModelStore invoke() {
            return ChooseCampaignTabsFragment.this.requireActivity().getViewModelStore();
         }
      }, new Function0<ViewModelProvider.Factory>() {
         @Override
         public ViewModelProvider.Factory invoke() {
            return ChooseCampaignTabsFragment.this.requireActivity().getDefaultViewModelProviderFactory();
         }
      });
      this.pageChangeListener = new ViewPager2.OnPageChangeCallback() {
         @Override
         public void onPageSelected(int position) {
            Logger2.info("ChooseCampaignTabsFragment", "onPageSelected: " + position);
            CampaignTab tabType = CampaignTab.Companion.fromPosition(position);
            ChooseCampaignTabsFragment.this.getViewModel().selectTab(tabType);
         }
      };
   }

   /**
    * Supplies one page per CampaignTab value; each page is a new child fragment that gets this
    * fragment's argument values and its own tab type.
    */
   public final class ChooseCampaignTabsAdapter extends FragmentStateAdapter {
      private final String logTag;

      @Override
      public Fragment createFragment(int position) {
         Logger2.info(this.logTag, "createFragment: " + position);
         CampaignTab tabType = CampaignTab.Companion.fromPosition(position);
         return AddMovieToCampaignFragment.companion.newInstance(ChooseCampaignTabsFragment.getEditId(ChooseCampaignTabsFragment.this), ChooseCampaignTabsFragment.isAlreadyInCampaign(ChooseCampaignTabsFragment.this), tabType);
      }

      @Override
      public int getItemCount() {
         // The count equals the number of tab types, so every position the pager asks for maps to
         // a tab.
         return CampaignTab.Companion.getAll().length;
      }

      public ChooseCampaignTabsAdapter(Fragment fragment) {
         super(fragment);
         this.logTag = "ChooseCampaignTabsAdapter";
      }
   }

   public static final class Companion {
      /**
       * Uses the same keys that onCreate reads; a null editId is read back as null.
       */
      public final ChooseCampaignTabsFragment newInstance(String editId, boolean alreadyInCampaign) {
         ChooseCampaignTabsFragment fragment = new ChooseCampaignTabsFragment();
         Bundle arguments = new Bundle();
         arguments.putString("edit_id", editId);
         arguments.putBoolean("already_in_campaign", alreadyInCampaign);
         fragment.setArguments(arguments);
         return fragment;
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
