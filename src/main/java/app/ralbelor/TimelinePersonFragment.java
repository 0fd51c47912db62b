/*
 * Shows the signed-in user's own feed as a profile list, with a TimelineHeader above the cards.
 * The fragment acts as both header creator and listener for a RalbeLorAdapter. onCreate reads the
 * user id from preferences, and that id feeds both the storage key and the
 * RalbeLorListNetworkProvider feed service. Local broadcasts for saved edits and successful
 * uploads trigger reloads. A reload requested while the fragment is detached waits in
 * pendingReload until onResume.
 */
package app.ralbelor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.core2.CommonUtils;
import app.feed.AbstractFeedFragment;
import app.feed.FeedAdapter;
import app.feed.FeedListOrigin;
import app.feed.FeedService;
import logging.Logger2;
import app.prefs.AppPreferences;

import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.timeline.TimelineHeader;

/**
 * A fragment that contains a feed of "trick" items.
 */
public final class TimelinePersonFragment extends AbstractFeedFragment implements RalbeLorAdapter.ViewHolderCreator {

    public static final Companion companion = new Companion();
    private String userId;
    private TimelineHeader headerView;
    /**
     * Set when an upload broadcast arrives while the fragment is not added; onResume clears it and
     * reloads once.
     */
    private boolean pendingReload;

    public static final class Companion {
        public TimelinePersonFragment newInstance() {
            Logger2.i(TimelinePersonFragment.class.getSimpleName(), "* newInstance - args = person");
            TimelinePersonFragment fragment = new TimelinePersonFragment();
            return fragment;
        }

        private Companion() {
        }
    }

    @Override public View createHeaderView(ViewGroup parent) {
        Logger2.i(TimelinePersonFragment.class.getSimpleName(), "createTagsFeedHeaderView");
        // Kept so onCardCountChanged can hide or show it later. It stays null until the adapter
        // first creates the header row, and until then card-count changes are ignored.
        headerView = TimelineHeader.inflate9(parent);
        return headerView;
    }

    @Override public FeedAdapter createAdapter() {
        Logger2.i(TimelinePersonFragment.class.getSimpleName(), "createFeedAdapter");
        // This fragment serves both as the general listener and as the header creator.
        return new RalbeLorAdapter(CommonUtils.getRootFragment(this), this, this);
    }

    @Override public String getStorageKey() {
        // With userId "42" the key is get_trick_list_42_v2, so each user id gets its own key.
        return "get_trick_list_" + userId + "_v2";
    }

    private final BroadcastReceiver successfulUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.i(TimelinePersonFragment.class.getSimpleName(), "successfulUploadReceiver");
            // Goes through refreshFeed, which defers the reload when the fragment is detached.
            onUploadSucceeded(TimelinePersonFragment.this);
        }
    };

    private final BroadcastReceiver savedEditsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            Logger2.i(TimelinePersonFragment.class.getSimpleName(), "savedEditsUpdatedReceiver");
            // Unlike the upload receiver, an edit broadcast that arrives while detached is dropped
            // rather than deferred. The reload is posted with runOnUiThread.
            if (isAdded()) {
                Activity act = getActivity();
                act.runOnUiThread(() -> TimelinePersonFragment.this.refreshFeedList(true));
            }
        }
    };

    public static void onUploadSucceeded(TimelinePersonFragment fragment) {
        fragment.refreshFeed();
    }


    @Override public FeedService createFeedService() {
        Context context = App.Companion.getContext();
        // An empty id is passed when userId has not been read, so the provider never receives
        // null.
        return new RalbeLorListNetworkProvider(context, userId != null ? userId : "");
    }

    @Override public FeedListOrigin getFeedListOrigin() {
        return FeedListOrigin.FEED_LIST_PROFILE;
    }

    @Override
    public void onItemCampaignSelected(String editItemId, String selectedCampaignId) {
        Logger2.i(TimelinePersonFragment.class.getSimpleName(), "onAddMovieToCampaignActionComplete");
        this.refreshFeedList(true);
    }

    private void refreshFeed() {
        Logger2.i(TimelinePersonFragment.class.getSimpleName(), "onUpdateReceived: " + isAdded());
        // isAdded is false before attach or after detach; the reload then waits for onResume.
        if (isAdded()) {
            this.refreshFeedList(true);
        } else {
            pendingReload = true;
        }
    }


    @Override public String getEmptyMessage() {
        String placeholder = getResources().getString(R.string.no_gallery_placeholder);
        return placeholder;
    }

    @Override
    public int getEmptyIconRes() {
        return R.drawable.no_movies_boilerplate;
    }

    @Override
    public void onCardCountChanged(int cardCount) {
        Logger2.i(TimelinePersonFragment.class.getSimpleName(), "onCardCountChanged: " + cardCount);
        if (headerView != null) {
            // Zero cards hides the header; any positive count makes it visible again.
            headerView.setVisibility(cardCount == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public View.OnClickListener getEmptyClickListener() {
        // No click action is attached to the empty state.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.i(TimelinePersonFragment.class.getSimpleName(), "onActivityResult: " + requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.i(TimelinePersonFragment.class.getSimpleName(), "onCreate: recreating=" + ((savedInstanceState != null) ? true : false));
        super.onCreate(savedInstanceState);
        FragmentActivity activity = this.getActivity();
        // Without an activity, neither receiver is registered and userId stays null.
        if (activity != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(this.savedEditsUpdatedReceiver, new IntentFilter("SavedEditsUpdated"));
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(this.successfulUploadReceiver, new IntentFilter("SuccessfulVideoUpload"));
            this.userId = new AppPreferences(activity).getUsersId();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.i(TimelinePersonFragment.class.getSimpleName(), "onCreateView: recreating=" + ((savedInstanceState != null) ? true : false));
        View view = super.onCreateView(inflater, container, savedInstanceState);
        FeedAdapter adapter = this.getAdapter();
        // Replaces the adapter's selection host with one that never selects items, so selection is
        // off for this feed.
        adapter.setHost(new EmptySelectionCallbacks());
        return view;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate.
        CommonUtils.unregisterQuietly(getActivity(), savedEditsUpdatedReceiver);
        CommonUtils.unregisterQuietly(getActivity(), successfulUploadReceiver);
    }

    @Override public void onResume() {
        super.onResume();
        // Runs the single deferred reload, clearing the flag first so it happens only once.
        if (pendingReload) {
            pendingReload = false;
            this.refreshFeedList(true);
        }
    }
}
