/*
 * Lets the user browse music by genre in a view pager with one ChooseMusicFragment page per genre,
 * preview the picked item through a MusicPlayer, and confirm it from the options menu.
 * onCreateView shows the genre list stored earlier at once, then requests a fresh list whose
 * result goes through musicGenresCompletionHandler to storage and updateGenres. Page fragments sit
 * in a position-keyed SparseArray that getItem fills and that confirmation and selection handling
 * read. The selected music lives in a static field set from the arguments and from page picks; it
 * decides which page starts selected. Confirming sets a flag, reported to pages through
 * isSelectionBlocked, that hides the menu action until onPreviewCancelled clears it.
 */
package app.music;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.viewpager.widget.ViewPager;

import analytics2.Analytics;
import app.music2.MusicApiController;
import com.cytevo.android.sauce.R;
import com.cytevo.android.common.ui.DotTabStrip;
import com.cytevo.android.music.MusicGenreItem;
import com.cytevo.android.music.MusicItem;
import feedback.InfoPresenter;
import feedback.Message2;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger2;

public final class MusicChooserFragment extends Fragment implements ViewPager.OnPageChangeListener, SelectionListener {
   /**
    * Shared factory that builds instances with their arguments bundle.
    */
   public static final MusicChooserFragment.Factory factory = new MusicChooserFragment.Factory((DefaultConstructorMarker)null);
   /**
    * Static, so a selection made in one instance is seen by every instance and outlives this
    * fragment.
    */
   private static MusicItem selectedMusic;
   private DotTabStrip tabStrip;
   private ViewPager viewPager;
   private ProgressBar progressBar;
   private List<MusicGenreItem> genreList = CollectionsKt.emptyList();
   /**
    * Read from the arguments and handed to the page when music is confirmed.
    */
   private boolean selectOnly;
   /**
    * Key into fragments for the page shown; kept by onPageSelected and by selectCurrentGenre.
    */
   private int selectedPosition;
   private String selectedGenreName;
   private MusicPlayer player;
   /**
    * Set when music is confirmed and cleared by onPreviewCancelled; while true the menu action is
    * not inflated.
    */
   private boolean musicSelected;
   private MusicChooserFragment.GenrePagerAdapter pagerAdapter;
   /**
    * Handed to each page as its selection listener, so picks come back to onMusicItemSelected.
    */
   private final MusicChooserFragment self = this;
   /**
    * Page fragments are keyed by pager position. getItem fills this lazily and reuses the entries
    * until the view or the genre list is replaced, so each position is built once per list.
    */
   private final SparseArray<ChooseMusicFragment> fragments = new SparseArray<>();
   /**
    * Given to each page as its playback listener when getItem builds it; pages built before
    * setListener keep the value they got then.
    */
   private GenreListener listener;
   /** True only while updateGenres refreshes the pager for a list that differs from the shown one. */
   private boolean pagesStale;

   /**
    * Click handler for the menu's action view; it confirms the current selection.
    */
   private static final void onMenuItemClicked(MusicChooserFragment fragment, View view) {
      fragment.selectCurrentGenre();
   }

   /**
    * Static entry point used by the genre request's callback.
    */
   public static final void onGenresLoaded(MusicChooserFragment fragment, List<MusicGenreItem> genres, Message2 message) {
      fragment.musicGenresCompletionHandler(genres, message);
   }

   /**
    * Static accessor through which the pager adapter reads this fragment's private state.
    */
   public static final MusicChooserFragment access$getSelf$p(MusicChooserFragment fragment) {
      return fragment.self;
   }

   private final void musicGenresCompletionHandler(List<MusicGenreItem> musicGenres, Message2 imsg) {
      String tag = "ChooseMusicParentFragment";
      // A callback that arrives after detach only logs; no views are touched.
      if (!this.isAdded()) {
         Logger2.info(tag, "musicGenresCompletionHandler: !isAdded");
      } else {
         ProgressBar bar = this.progressBar;
         bar.setVisibility(View.GONE);
         // A null list means the request failed: the message is shown, and the pager and strip are
         // hidden only if no stored genres were shown, so a failed refresh leaves an existing list
         // visible.
         if (musicGenres == null) {
            // mask 4: the third argument keeps its default
            InfoPresenter.presentMessageForFragment$default(this, imsg, null, 4, null);
            if (this.genreList.isEmpty()) {
               ViewGroup pager = this.viewPager;
               pager.setVisibility(View.GONE);
               HorizontalScrollView strip = this.tabStrip;
               strip.setVisibility(View.GONE);
            }
         } else {
            // Handed to storage with this fragment's lifecycle scope, so a later onCreateView can
            // read it through retrieveMusicGenres.
            MusicResultsStorage.storeMusicGenres(LifecycleOwnerKt.getLifecycleScope(this), this.getContext(), musicGenres);
            this.updateGenres(musicGenres);
         }
      }
   }

   /**
    * Confirms the previewed music: it moves the pager to the page whose genre equals the selected
    * music's genre, then asks that page to choose its selection. Example: genres [Pop, Rock] with
    * a selected Rock item sets position 1 and confirms page 1. If no genre matches, the current
    * selectedPosition is kept.
    */
   private final void selectCurrentGenre() {
      int position;
      if (!this.genreList.isEmpty() && selectedMusic != null) {
         int i = 0;

         for(int size = this.genreList.size(); i < size; ++i) {
            MusicGenreItem genre = (MusicGenreItem)this.genreList.get(i);
            String genreName = genre.getName();
            MusicItem music = selectedMusic;
            if (Intrinsics.areEqual(genreName, music.getGenre())) {
               this.selectedGenreName = genre.getName();
               ViewPager pager = this.viewPager;
               pager.setCurrentItem(i);
               // Assigned directly so the lookup below does not depend on a page change callback.
               this.selectedPosition = i;
               break;
            }
         }
      }

      position = this.selectedPosition;
      ChooseMusicFragment fragment = (ChooseMusicFragment)this.fragments.get(position);
      // A page that getItem has not built yet is skipped: nothing is confirmed and the menu stays
      // as it is.
      if (fragment != null) {
         fragment.chooseSelectedMusic(this.selectOnly);
         this.musicSelected = true;
         FragmentActivity activity = this.requireActivity();
         // Rebuilds the menu; onCreateOptionsMenu now leaves the action out because selection is
         // blocked.
         activity.invalidateOptionsMenu();
      }

   }

   /**
    * The list is replaced even when it is empty, so getCount follows it on the next adapter
    * refresh. Visibility and strip steps run only for a non-empty list while attached.
    */
   private final void updateGenres(List<MusicGenreItem> genres) {
      final String TAG = "ChooseMusicParentFragment";
      Logger2.info(TAG, "updateGenres: " + genres);
      // Compared before the field is overwritten; sameGenres checks order, names and image URLs.
      boolean changed = !sameGenres(this.genreList, genres);
      this.genreList = genres;
      if (genres.isEmpty()) {
         Logger2.info(TAG, "updateGenres mGenreList.size() == 0");
         // An empty list drops every cached page and refreshes with pagesStale set, so the pager
         // removes its pages and getCount returns 0.
         this.fragments.clear();
         this.pagesStale = true;
         this.pagerAdapter.notifyDataSetChanged();
         this.pagesStale = false;
         return;
      }
      // While detached the new list is kept, but the pager and strip are left untouched.
      if (!this.isAdded()) {
         Logger2.info(TAG, "updateGenres !isAdded");
         return;
      }
      // A genre chosen earlier is kept; only a missing one defaults to the first genre.
      if (this.selectedGenreName == null) {
         this.selectedGenreName = this.genreList.get(0).getName();
      }
      ViewGroup pager = this.viewPager;
      pager.setVisibility(View.VISIBLE);
      HorizontalScrollView strip = this.tabStrip;
      strip.setVisibility(View.VISIBLE);
      DotTabStrip tabs = this.tabStrip;
      tabs.setViewPager(this.viewPager);
      // The adapter and the strip are refreshed separately. When the list changed, cached page
      // fragments are dropped so getItem builds each page for the new list; the same list keeps
      // its pages.
      if (changed) {
         this.fragments.clear();
      }
      // getItemPosition reads the flag while notifyDataSetChanged runs, then it is cleared so
      // later refreshes keep their pages.
      this.pagesStale = changed;
      this.pagerAdapter.notifyDataSetChanged();
      this.pagesStale = false;
      // The strip gets the count after the adapter refresh, so its dots match getCount.
      this.tabStrip.setTabCount(this.pagerAdapter.getCount());
      this.tabStrip.rebuildTabs();
   }

   /**
    * Equal only with the same size and, position by position, equal names and image URLs; a
    * reordering counts as a change. Example: [Pop, Rock] against [Rock, Pop] returns false at
    * index 0.
    */
   private static boolean sameGenres(List<MusicGenreItem> shown, List<MusicGenreItem> genres) {
      if (shown.size() != genres.size()) {
         return false;
      }
      for (int i = 0; i < shown.size(); ++i) {
         if (!Intrinsics.areEqual(shown.get(i).getName(), genres.get(i).getName())
               || !Intrinsics.areEqual(shown.get(i).getImageUrl(), genres.get(i).getImageUrl())) {
            return false;
         }
      }
      return true;
   }

   public final void setListener(GenreListener listener) {
      this.listener = listener;
   }

   @Override
   public boolean isSelectionBlocked() {
      return this.musicSelected;
   }

   @Override
   public void onMusicItemSelected(MusicItem item) {
      final String TAG = "ChooseMusicParentFragment";
      Logger2.info(TAG, "onMusicSelected: " + item);
      selectedMusic = item;
      if (item == null) {
         Logger2.info(TAG, "onItemSelected: Stop");
         if (this.player != null) {
            MusicPlayer musicPlayer = this.player;
            musicPlayer.stop();
         }
      } else {
         if (this.player != null) {
            MusicPlayer musicPlayer = this.player;
            musicPlayer.play(item, true);
         }

         int i = 0;

         for(int size = this.fragments.size(); i < size; ++i) {
            ((ChooseMusicFragment)this.fragments.valueAt(i)).setMusicItem(item);
         }

         Analytics analytics = Analytics.Companion.getInstance(this.getContext());
         String category = this.getResources().getString(R.string.ga_category_editing);
         String action = this.getResources().getString(R.string.ga_action_preview_music);
         analytics.trackWithLabel(category, action, item.getName());
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      final String TAG = "ChooseMusicParentFragment";
      super.onCreate(savedInstanceState);
      Bundle args = this.getArguments();
      if (args != null) {
         if (args.containsKey("musicItem")) {
            // Only when the key is present; without it, a selection left by an earlier instance
            // remains.
            selectedMusic = (MusicItem)args.get("musicItem");
            Logger2.info(TAG, "onCreate: mMusicItem: " + selectedMusic);
         }

         // Defaults to false when the key is absent.
         this.selectOnly = args.getBoolean("selectOnly", false);
      }

   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      // The action is offered only while no music is confirmed. Its click listener is set on the
      // action view itself, because clicks there do not reach onOptionsItemSelected.
      if (!this.isSelectionBlocked()) {
         inflater.inflate(R.menu.music_chooser, menu);
         final MusicChooserFragment fragment = this;
         MenuItem menuItem = menu.findItem(R.id.menu_item_action);
         View actionView = menuItem.getActionView();
         actionView.setOnClickListener(view -> MusicChooserFragment.onMenuItemClicked(fragment, view));
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.music_chooser_fragment, container, false);
      this.tabStrip = (DotTabStrip)view.findViewById(R.id.tab_strip);
      this.viewPager = (ViewPager)view.findViewById(R.id.view_pager);
      FragmentActivity activity = this.requireActivity();
      // Stored genres are shown at once while a fresh list is requested below.
      this.genreList = MusicResultsStorage.retrieveMusicGenres(activity);
      FragmentManager fragmentManager = this.getChildFragmentManager();
      // Pages are added through this fragment's child fragment manager.
      this.fragments.clear();
      this.pagerAdapter = new MusicChooserFragment.GenrePagerAdapter(fragmentManager);
      ViewPager pager = this.viewPager;
      if (pager != null) {
         pager.setAdapter(this.pagerAdapter);
         pager.addOnPageChangeListener(this);
      }

      this.progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
      // True for a non-empty list.
      boolean hasGenres = this.genreList.isEmpty() ^ true;
      String genreName = null;
      if (hasGenres) {
         MusicGenreItem firstGenre = (MusicGenreItem)this.genreList.get(0);
         genreName = firstGenre.getName();
      }

      // Defaults to the first genre; the loop below switches to the selected music's genre if one
      // matches.
      this.selectedGenreName = genreName;
      // This pre-selects the page of the selected music's genre. The page change listener is
      // registered, so onPageSelected sets selectedPosition to that page.
      if (!this.genreList.isEmpty() && selectedMusic != null) {
         int i = 0;

         for(int size = this.genreList.size(); i < size; ++i) {
            MusicGenreItem genre = (MusicGenreItem)this.genreList.get(i);
            String name = genre.getName();
            MusicItem music = selectedMusic;
            if (Intrinsics.areEqual(name, music.getGenre())) {
               this.selectedGenreName = genre.getName();
               ViewPager currentPager = this.viewPager;
               if (currentPager == null) {
                  break;
               }

               currentPager.setCurrentItem(i);
               break;
            }
         }
      }

      Context ctx = this.requireContext();
      (new MusicApiController(ctx)).getMusicGenres(new MusicApiController.CompletionHandler<List<MusicGenreItem>>() {
          @Override
          public void onComplete(List<MusicGenreItem> genres, Message2 message) {
              MusicChooserFragment.onGenresLoaded(MusicChooserFragment.this, genres, message);
          }
      });
      // With stored genres the pager and strip show and the progress bar hides; with none, only
      // the progress bar shows until the request completes.
      if (!this.genreList.isEmpty()) {
         pager = this.viewPager;
         pager.setVisibility(View.VISIBLE);
         HorizontalScrollView strip = this.tabStrip;
         if (strip != null) {
            strip.setVisibility(View.VISIBLE);
         }

         ProgressBar bar = this.progressBar;
         if (bar != null) {
            bar.setVisibility(View.GONE);
         }

         DotTabStrip tabs = this.tabStrip;
         if (tabs != null) {
            pager = this.viewPager;
            tabs.setViewPager(pager);
         }
      } else {
         pager = this.viewPager;
         if (pager != null) {
            pager.setVisibility(View.GONE);
         }

         HorizontalScrollView strip = this.tabStrip;
         if (strip != null) {
            strip.setVisibility(View.GONE);
         }

         ProgressBar bar = this.progressBar;
         if (bar != null) {
            bar.setVisibility(View.VISIBLE);
         }
      }

      this.setHasOptionsMenu(true);
      FragmentActivity hostActivity = this.getActivity();
      // A new player is made for each view, and any selected music starts its preview at once.
      this.player = new MusicPlayer(hostActivity);
      if (selectedMusic != null) {
         MusicPlayer musicPlayer = this.player;
         musicPlayer.play(selectedMusic, true);
      }

      return view;
   }

   @Override
   public void onDestroy() {
      Logger2.info("ChooseMusicParentFragment", "onDestroy");
      super.onDestroy();
      if (this.player != null) {
         MusicPlayer musicPlayer = this.player;
         musicPlayer.stop();
      }

   }

   @Override
   public void onPause() {
      Logger2.info("ChooseMusicParentFragment", "onPause");
      super.onPause();
      if (this.player != null) {
         MusicPlayer musicPlayer = this.player;
         musicPlayer.pause();
      }

   }

   @Override
   public void onResume() {
      Logger2.info("ChooseMusicParentFragment", "onResume");
      // resume does nothing after stop or before any play, because the player checks for a current
      // file.
      super.onResume();
      if (this.player != null) {
         MusicPlayer musicPlayer = this.player;
         musicPlayer.resume();
      }

   }

   public static final SparseArray access$getFragments$p(MusicChooserFragment fragment) {
      return fragment.fragments;
   }

   @Override
   public void onPreviewCancelled(MusicItem item) {
      Logger2.info("ChooseMusicParentFragment", "onMusicDownloadCancelled: " + item);
      this.musicSelected = false;
      FragmentActivity activity = this.requireActivity();
      activity.invalidateOptionsMenu();
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   @Override
   public void onPageSelected(int position) {
      this.selectedPosition = position;
   }

   @Override
   public void onPageScrollStateChanged(int state) {
   }

   public static final GenreListener access$getListener$p(MusicChooserFragment fragment) {
      return fragment.listener;
   }

   public static final List access$getGenreList$p(MusicChooserFragment fragment) {
      return fragment.genreList;
   }

   public static final MusicItem access$getSelectedMusic$p() {
      return selectedMusic;
   }

   public static final class Factory {
      private Factory() {
      }

      /**
       * A null musicItem is still stored under its key, so onCreate then clears the shared
       * selection.
       */
      public final MusicChooserFragment newInstance(MusicItem musicItem, boolean selectOnly) {
         MusicChooserFragment fragment = new MusicChooserFragment();
         Bundle args = new Bundle();
         args.putParcelable("musicItem", musicItem);
         args.putBoolean("selectOnly", selectOnly);
         fragment.setArguments(args);
         return fragment;
      }

      public Factory(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }

   /**
    * FragmentStatePagerAdapter asks getItem for a fragment whenever a position has no live page,
    * for example after POSITION_NONE drops one.
    */
   public final class GenrePagerAdapter extends FragmentStatePagerAdapter {
      private final String logTag;

      @Override
      public int getCount() {
         return MusicChooserFragment.access$getGenreList$p(MusicChooserFragment.this).size();
      }

      @Override
      public int getItemPosition(Object object) {
         // POSITION_NONE makes the pager drop every page and rebuild them through getItem during a
         // changed-list refresh; otherwise the pages stay.
         return MusicChooserFragment.this.pagesStale ? POSITION_NONE : POSITION_UNCHANGED;
      }

      @Override
      public Fragment getItem(int pos) {
         String TAG = this.logTag;
         Logger2.info(TAG, "getItem");
         // A cached fragment is reused; a new one is built only for an empty slot.
         if (MusicChooserFragment.access$getFragments$p(MusicChooserFragment.this).get(pos) == null) {
            MusicGenreItem tempItem = (MusicGenreItem)MusicChooserFragment.access$getGenreList$p(MusicChooserFragment.this).get(pos);
            ChooseMusicFragment fragment;
            if (MusicChooserFragment.access$getSelectedMusic$p() != null) {
               String genreName = tempItem.getName();
               MusicItem music = MusicChooserFragment.access$getSelectedMusic$p();
               // Only the page whose genre name equals the selected music's genre starts with that
               // item. Example: with a selected Rock item and genres [Pop, Rock], page 1 gets the
               // item and page 0 gets null.
               if (Intrinsics.areEqual(genreName, music.getGenre())) {
                  ChooseMusicFragment.Companion companion = ChooseMusicFragment.Companion;
                  MusicItem selected = MusicChooserFragment.access$getSelectedMusic$p();
                  fragment = companion.newInstance(tempItem, selected);
               } else {
                  fragment = ChooseMusicFragment.Companion.newInstance(tempItem, (MusicItem)null);
               }
            } else {
               fragment = ChooseMusicFragment.Companion.newInstance(tempItem, (MusicItem)null);
            }

            // Listeners are wired before the fragment is cached, so a reused entry is already
            // connected.
            fragment.setPlaybackListener(MusicChooserFragment.access$getListener$p(MusicChooserFragment.this));
            fragment.setSelectionListener(MusicChooserFragment.access$getSelf$p(MusicChooserFragment.this));
            MusicChooserFragment.access$getFragments$p(MusicChooserFragment.this).put(pos, fragment);
         }

         Object item = MusicChooserFragment.access$getFragments$p(MusicChooserFragment.this).get(pos);
         return (Fragment)item;
      }

      public GenrePagerAdapter(FragmentManager fragmentManager) {
         super(fragmentManager);
         this.logTag = "MyPagerAdapter";
      }
   }
}
