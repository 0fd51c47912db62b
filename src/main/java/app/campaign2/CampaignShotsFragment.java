/*
 * Hosts the campaign shot chooser and turns shot selections into a space-separated tag string.
 * onAttach takes the host activity as the listener, onCreate reads the campaign id from the
 * arguments, and onCreateView builds a CampaignShotsUiHost with that id and registers this
 * fragment for its shot clicks. Each click, which the UI has already toggled, adds or removes that
 * shot's "#tag" in selectedTags. Tapping the Finish menu item passes selectedTags to the listener
 * through onTagsChanged, while a shot list that becomes empty calls onFinished.
 */
package app.campaign2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.campaign.shots.ShotClickListener;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.shots.Shot;

import logging.Logger2;

public final class CampaignShotsFragment extends Fragment implements ShotClickListener<Shot> {
    public static final Companion companion = new Companion();
    private String campaignId;
    private ChooseCampaignShotsListener listener;
    /**
     * Space-separated "#tag" list built by onShotClicked; it starts empty and reaches the listener
     * only when Finish is tapped.
     */
    private String selectedTags = "";
    /**
     * Menu item id shared by onCreateOptionsMenu and onOptionsItemSelected.
     */
    private final int finishItemId = 1;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Stores the id under "campaign_id", the key onCreate reads back; a fragment made without
         * these arguments keeps a null campaign id.
         */
        public CampaignShotsFragment newInstance(String campaignId) {
            CampaignShotsFragment fragment = new CampaignShotsFragment();
            Bundle args = new Bundle();
            args.putString("campaign_id", campaignId);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger2.i("ChooseCampaignShotsFragment", "onAttach");
        // If the host activity does not implement ChooseCampaignShotsListener, listener stays null
        // and both Finish and the empty-list callback do nothing.
        try {
            this.listener = (ChooseCampaignShotsListener) context;
        } catch (ClassCastException ignored) {
            Logger2.i("ChooseCampaignShotsFragment", "onAttach: !ChooseCampaignShotsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String string = arguments.getString("campaign_id");
            this.campaignId = string;
        }
        // Without this call onCreateOptionsMenu is not called, and no Finish item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getContext() == null) {
            return;
        }
        int groupId = 0;
        int order = 0;
        // Finish is added only to an empty menu, so it is absent when other items are already
        // present; 2 is SHOW_AS_ACTION_ALWAYS, which keeps the tick in the action bar.
        if (menu.size() == 0) {
            MenuItem finish = menu.add(groupId, this.finishItemId, order, R.string.finish);
            finish.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_action_tick_black));
            finish.setShowAsAction(2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.campaign_shots_fragment, container, false);
        FrameLayout frame = (FrameLayout) view.findViewById(R.id.frame_layout);

        FragmentActivity context = requireActivity();
        String str = this.campaignId;
        // A new UI host is built each time the view is created, using the campaign id read in
        // onCreate, and it reports shot clicks back to this fragment.
        CampaignShotsUiHost ui = new CampaignShotsUiHost(this, context, str);
        ui.setShotListener(this);
        frame.addView(ui.inflateView(inflater, frame));
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar supportActionBar = activity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == this.finishItemId) {
            ChooseCampaignShotsListener chooseCampaignShotsListener = this.listener;
            if (chooseCampaignShotsListener != null) {
                chooseCampaignShotsListener.onTagsChanged(this.selectedTags);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooser UI built with a header and list type 1 that tells the listener the choice is
     * finished once the list holds no shots.
     */
    final class CampaignShotsUiHost extends ChooseCampaignShotsUi {
        final CampaignShotsFragment fragment;

        CampaignShotsUiHost(CampaignShotsFragment fragment, FragmentActivity activity, String str) {
            super(activity, str, true, 1);
            this.fragment = fragment;
        }

        @Override
        public void onShotCountChanged(int count) {
            if (count == 0 && this.fragment.listener != null) {
                ChooseCampaignShotsListener listener = this.fragment.listener;
                listener.onFinished();
            }
        }
    }

    @Override
    public void onShotClicked(Shot shot) {
        String tag = "#" + shot.getUserTag();
        // The UI toggles the flag before forwarding the click, so a flagged shot here was just
        // selected and its tag is appended; for example, "#a" plus user tag "b" gives "#a #b".
        if (shot.isFlagged()) {
            String it = this.selectedTags;
            // separate the new tag from the existing ones with a space
            if (!TextUtils.isEmpty(it) && !it.endsWith(" ")) {
                tag = " " + tag;
            }
            this.selectedTags = this.selectedTags + tag;
        } else {
            // Removes only the first whole occurrence of the tag and leaves the separating space.
            // Removing "#b" from "#a #b" gives "#a ".
            int index = this.selectedTags.indexOf(tag);
            // Skips matches that are part of a longer tag: in "#ab #a", removing "#a" passes index
            // 0 because 'b' follows it, then takes index 4, giving "#ab ".
            while (index >= 0 && ((index > 0 && this.selectedTags.charAt(index - 1) != ' ')
                    || (index + tag.length() < this.selectedTags.length()
                    && this.selectedTags.charAt(index + tag.length()) != ' '))) {
                index = this.selectedTags.indexOf(tag, index + 1);
            }
            if (index >= 0) {
                String before = this.selectedTags.substring(0, index);
                String after = this.selectedTags.substring(index + tag.length());
                this.selectedTags = before + after;
            }
        }
        Logger2.i("ChooseCampaignShotsFragment", "onShotClicked: " + this.selectedTags);
    }
}
