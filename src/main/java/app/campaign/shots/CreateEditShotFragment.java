/*
 * Runs in edit mode when a shot argument was passed: the shot id field is then locked, and only
 * the description can change. save trims both fields and lets ShotAdder validate them. In add mode
 * it then rejects an id already in the passed list. Finally it shows progress and calls addShot or
 * editShot. ShotAdder reports back to this fragment as its ShotListener: onShotAdded ends the busy
 * state and passes the shot on, while onFinished only ends it. The listener is a plain field, not
 * an argument, so after recreation it is null until setListener is called again.
 */
package app.campaign.shots;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.shots.Shot;

import app.campaign.ShotAdder;

import feedback.InfoPresenter;
import feedback.Message2;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * Form for adding a shot to a campaign, or for editing the description of an existing one. The
 * request goes through {@link ShotAdder}, and the saved shot is handed to the listener.
 */
public class CreateEditShotFragment extends Fragment implements ShotAdder.ShotListener {

    private static final String TAG = "CreateEditShotFragment";

    /**
     * Argument keys; campaign id, shot and shot list all travel in the fragment's arguments, so
     * they survive recreation.
     */
    private static final String CAMPAIGN_ID = "campaign_id";
    private static final String SHOT = "shot";
    private static final String SHOTS = "shots";

    /**
     * Not saved with the fragment; while it is null, a cancel or a saved shot reaches no one.
     */
    private ShotCreateEditListener listener;
    /**
     * Created in onCreate from this fragment, which also receives its callbacks.
     */
    private ShotAdder shotAdder;

    private String campaignId;
    /** Null when adding a new shot. */
    private Shot shot;
    /**
     * Stays empty when no list was passed, and the duplicate check then finds nothing.
     */
    private List<Shot> shots = new ArrayList<>();

    private EditText shotIdText;
    private EditText descriptionText;
    private View saveButton;
    private View progressBar;

    /**
     * The current shots may be null.
     */
    public static CreateEditShotFragment newInstance(String campaignId, List<Shot> shots) {
        // Builds an edit instance with no shot, which puts the form in add mode.
        return newEditInstance(campaignId, null, shots);
    }

    public static CreateEditShotFragment newEditInstance(String campaignId, Shot shot, List<Shot> shots) {
        CreateEditShotFragment fragment = new CreateEditShotFragment();
        Bundle args = new Bundle();
        args.putString(CAMPAIGN_ID, campaignId);
        // A null shot is stored too, and it reads back as null in onCreate.
        args.putParcelable(SHOT, shot);
        if (shots != null) {
            // Copied here, so later changes to the caller's list don't reach the form.
            args.putParcelableArrayList(SHOTS, new ArrayList<>(shots));
        }
        fragment.setArguments(args);
        return fragment;
    }

    public CreateEditShotFragment() {
    }

    public void setListener(ShotCreateEditListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(TAG, "onCreate");

        // Without arguments, campaignId stays null and the form behaves as in add mode.
        Bundle args = getArguments();
        if (args != null) {
            campaignId = args.getString(CAMPAIGN_ID);
            shot = args.getParcelable(SHOT);
            List<Shot> argShots = args.getParcelableArrayList(SHOTS);
            if (argShots != null) {
                shots = argShots;
            }
        }

        shotAdder = new ShotAdder(this);
        shotAdder.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.create_edit_shot_fragment, container, false);

        shotIdText = view.findViewById(R.id.shot_id_edit_text);
        descriptionText = view.findViewById(R.id.shot_description_edit_text);
        saveButton = view.findViewById(R.id.save_button);
        progressBar = view.findViewById(R.id.progress_bar);

        // Only the description of an existing shot can be changed; its shot id stays as it is.
        if (shot != null) {
            // The shot id field shows the shot's user tag, and save sends that text back on edit.
            shotIdText.setText(shot.getUserTag());
            shotIdText.setEnabled(false);
            descriptionText.setText(shot.getDescription());
        }

        saveButton.setOnClickListener(v -> save());
        view.findViewById(R.id.cancel_button).setOnClickListener(v -> cancel());

        return view;
    }

    private void save() {
        // Both inputs are trimmed, so "  A1 " is checked and saved as "A1".
        String userTag = shotIdText.getText().toString().trim();
        String description = descriptionText.getText().toString().trim();
        Logger2.info(TAG, "save: " + userTag);

        // When ShotAdder rejects the input, the save stops here, before the busy state.
        if (!shotAdder.validateInput(description, userTag)) {
            return;
        }

        // Duplicates are checked only when adding, since the id is locked in edit mode. The match
        // is exact and case-sensitive, so "a1" doesn't clash with "A1".
        if (shot == null) {
            for (Shot existing : shots) {
                if (userTag.equals(existing.getUserTag())) {
                    InfoPresenter.presentForFragment(this, "Shot already exists",
                            Message2.MessageLevel.INFO_PROMINENT, null, null);
                    return;
                }
            }
        }

        // Disables save and shows progress until onShotAdded or onFinished arrives, so a second
        // tap can't send the request twice.
        setBusy(true);
        if (shot == null) {
            shotAdder.addShot(campaignId, description, userTag);
        } else {
            // Sends the shot's server id with the user tag from the locked field and the new
            // description.
            shotAdder.editShot(campaignId, description, shot.getShotId(), userTag);
        }
    }

    private void cancel() {
        Logger2.info(TAG, "cancel");
        if (listener != null) {
            listener.onCreateEditCancelled();
        }
    }

    private void setBusy(boolean busy) {
        // saveButton is null before onCreateView, so a callback that arrives earlier changes
        // nothing.
        if (saveButton == null) {
            return;
        }
        saveButton.setEnabled(!busy);
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onShotAdded(Shot shot) {
        Logger2.info(TAG, "onShotAdded: " + shot);
        // Ends the busy state first; this is the only path that hands a shot to the listener.
        setBusy(false);
        if (listener != null) {
            listener.onShotCreateEditComplete(shot);
        }
    }

    @Override
    public void onFinished() {
        // Only re-enables the form; the listener hears nothing.
        setBusy(false);
    }

    /**
     * Told when a shot was saved or the form was left without saving.
     */
    public interface ShotCreateEditListener {
        void onShotCreateEditComplete(Shot shot);

        void onCreateEditCancelled();
    }
}
