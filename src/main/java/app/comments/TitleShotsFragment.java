/*
 * Hosts the title field for a video and, when a campaign id is given, a read-only shot list of
 * that campaign as a child fragment. The Factory packs three strings into the arguments, onCreate
 * reads them back, and onCreateView fills the binding from them. The keyboard's done action hands
 * control to the TitleShotsListener. The host can read the field at any time through getTitle.
 */
package app.comments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import com.cytevo.android.sauce.R;

import app.binding.TitleShotsUiBinding;
import app.campaign.shots.ReadOnlyCampaignShotsFragment;
import logging.Logger2;

/**
 * Title input for a video, with the shots of its campaign shown below it as a guide. Arguments:
 * "campaign_id" (no shot list when null), "edit_title" (the initial title) and "hint".
 */
public final class TitleShotsFragment extends Fragment {
    private static final String TAG = "TitleShotsFragment";

    /**
     * The private Factory constructor makes this instance the only way to build the fragment with
     * its arguments.
     */
    public static final Factory Companion = new Factory();

    /** Told when the user finishes typing the title (the keyboard's done action). */
    public interface TitleShotsListener {
        void onEditingFinished();
    }

    /**
     * Set only between onCreateView and onDestroyView; getTitle falls back to editTitle while it
     * is null.
     */
    private TitleShotsUiBinding binding;
    private TitleShotsListener listener;
    private String campaignId;
    private String editTitle;
    private String hint;

    public void setListener(TitleShotsListener listener) {
        this.listener = listener;
    }

    /** The title as typed; the initial title until the view exists. */
    public String getTitle() {
        if (binding == null) {
            // This value is not trimmed, unlike the typed text below. After onDestroyView it
            // returns the initial title, not what the user typed.
            return editTitle == null ? "" : editTitle;
        }
        return binding.titleText.getText().toString().trim();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            campaignId = arguments.getString("campaign_id");
            editTitle = arguments.getString("edit_title");
            hint = arguments.getString("hint");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreateView");
        binding = TitleShotsUiBinding.inflate(inflater, container, false);
        // Only on a fresh start, because after recreation the EditText restores what the user had
        // typed and setText would overwrite it.
        if (savedInstanceState == null && editTitle != null) {
            binding.titleText.setText(editTitle);
        }
        binding.titleTextLayout.setHint(hint);
        binding.titleText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Takes focus off the input so the keyboard closes.
                binding.dummyFocus.requestFocus();
                if (listener != null) {
                    listener.onEditingFinished();
                }
            }
            // Returning false lets the default editor action run as well.
            return false;
        });
        if (campaignId == null) {
            binding.shotListGroup.setVisibility(View.GONE);
        } else if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.shot_list_container, ReadOnlyCampaignShotsFragment.Factory.create(campaignId, null))
                    .commit();
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * These keys must match the ones read in onCreate; a null campaignId hides the shot list.
         */
        public TitleShotsFragment newInstance(String campaignId, String editTitle, String hint) {
            TitleShotsFragment fragment = new TitleShotsFragment();
            Bundle arguments = new Bundle();
            arguments.putString("campaign_id", campaignId);
            arguments.putString("edit_title", editTitle);
            arguments.putString("hint", hint);
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
