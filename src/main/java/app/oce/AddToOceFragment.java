/*
 * Lets the user send the selected media to an OCE repository. Selections (media identifiers,
 * repository, channels, collections, tags) come from an activity-scoped AddToOceViewModel, and
 * connection state, busy flag and errors come from an activity-scoped OceConnectionViewModel.
 * Their LiveData are observed in onCreate and re-render the chip lists or call updateUi. Tapping a
 * chip list's edit control swaps this fragment for a selector fragment on the back stack. The
 * activity's positive action button, found in onAttach, starts the add through OceCommandsApi.
 * Busy state and errors go to the host activity when it implements BusyView, and success ends in a
 * dialog whose callback notifies the host's FinishedListener.
 */
package app.oce;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentViewModelLazyKt;

import api.response2.Repository;
import api2.ApiResponse;
import api2.BaseResponse;
import api2.RetrofitAPI;
import app.api.OceApi;
import app.binding.FragmentAddToOceBinding;
import app.permission.BusyView;
import app.permission.Busyable;
import com.google.android.material.button.MaterialButton;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.oce.ChipsListView;
import com.cytevo.android.sauce.util.MediaIdentifier;
import feedback.Message2;
import feedback.MessageDialog;
import java.util.List;
import java.util.Objects;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.jvm.internal.Reflection;
import logging.Logger2;
import settings.OceConnectionViewModel;
import settings.SettingsOceConnectionFragment;

/**
 * Fragment for adding selected media to an OCE repository.
 */
public final class AddToOceFragment extends Fragment {

    /** Callback invoked after successfully adding media to an OCE repository. */
    public interface FinishedListener {
        /**
         * Called by notifyFinished from the success dialog's callback, and never on a failed add.
         */
        void onFinished();
    }

    /**
     * Static holder for the factory; the fragment takes no arguments, so create() just calls the
     * default constructor.
     */
    public static final Companion Companion = new Companion();

    // Factory

    public static final class Companion {
        private Companion() {}

        public final AddToOceFragment create() {
            return new AddToOceFragment();
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView. The display methods check it for null,
     * while requireBinding throws outside that window.
     */
    @Nullable
    private FragmentAddToOceBinding binding;
    /**
     * The host activity cast to BusyView, or null when it does not implement it; set in each
     * onAttach. All busy and error reporting goes through it.
     */
    @Nullable
    private BusyView progressSink;
    /**
     * Scoped to the activity's ViewModelStore, not the fragment's, so the same instance survives
     * while selector fragments replace this one. Any fragment of the activity that requests it the
     * same way gets the same instance.
     */
    private final Lazy oceViewModel = FragmentViewModelLazyKt.createViewModelLazy(this,
            Reflection.getOrCreateKotlinClass(AddToOceViewModel.class),
            () -> requireActivity().getViewModelStore(),
            () -> requireActivity().getDefaultViewModelProviderFactory());
    /**
     * Holds an OceApi Retrofit service rather than a view model; it is built on first access from
     * requireContext(), so that access must happen while attached.
     */
    private final Lazy mediaViewModel = LazyKt.lazy(() -> {
        Context c = requireContext();
        return new RetrofitAPI(c).createService(OceApi.class);
    });
    /**
     * Activity-scoped like oceViewModel, so connection state fetched elsewhere in the activity is
     * visible here.
     */
    private final Lazy connectionViewModel = FragmentViewModelLazyKt.createViewModelLazy(this,
            Reflection.getOrCreateKotlinClass(OceConnectionViewModel.class),
            () -> requireActivity().getViewModelStore(),
            () -> requireActivity().getDefaultViewModelProviderFactory());
    private final String logTag = "AddToOCEFragment";
    /**
     * The activity's own button, not part of this fragment's layout; null if the activity has no
     * view with that id.
     */
    @Nullable
    private MaterialButton actionButton;
    /**
     * The host activity when it implements FinishedListener, otherwise null, in which case a
     * successful add ends silently.
     */
    @Nullable
    private FinishedListener finishedListener;

    private final AddToOceViewModel getOceViewModel() {
        return (AddToOceViewModel) this.oceViewModel.getValue();
    }

    private final OceApi getMediaViewModel() {
        return (OceApi) this.mediaViewModel.getValue();
    }

    private final OceConnectionViewModel getConnectionViewModel() {
        return (OceConnectionViewModel) this.connectionViewModel.getValue();
    }

    /**
     * Throws NullPointerException when called before onCreateView or after onDestroyView.
     */
    private final FragmentAddToOceBinding requireBinding() {
        FragmentAddToOceBinding binding = this.binding;
        Objects.requireNonNull(binding);
        return binding;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        Logger2.i(this.logTag, "onAttach");
        super.onAttach(context);

        // Both host interfaces are optional; a missing one is only logged, and every later use
        // checks for null.
        this.finishedListener = context instanceof FinishedListener ? (FinishedListener) context : null;
        if (this.finishedListener == null) {
            Logger2.i(this.logTag, "onAttach: parent context does not implement FinishedListener. No completion event will be sent.");
        }

        this.progressSink = context instanceof BusyView ? (BusyView) context : null;
        if (this.progressSink == null) {
            Logger2.i(this.logTag, "onAttach: parent context does not implement ProgressReportSink. No busy/error reporting will happen.");
        }

        // Runs on every attach because the button belongs to the activity; getActivity() is
        // non-null here, after super.onAttach.
        setupActionButton();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        // Resolving the activity-scoped view model works before super.onCreate because the
        // fragment is already attached; the count is only logged and is null when no identifiers
        // are set.
        List<MediaIdentifier> mediaIds = getOceViewModel().getMediaIdentifiers();
        Logger2.i(this.logTag, "onCreate: #mediaIds=" + (mediaIds != null ? Integer.valueOf(mediaIds.size()) : null));
        super.onCreate(savedInstance);

        AddToOceFragment addToOceFragment = this;
        // Observers use the fragment, not its view, as lifecycle owner. Callbacks can therefore
        // reach the display methods while binding is null, and those methods tolerate that.
        getOceViewModel().getSelectedRepositories().observe(this, list -> handleRepositorySelection(addToOceFragment, list));
        getOceViewModel().getSelectedChannels().observe(this, list -> handleChannelSelection(addToOceFragment, list));
        getOceViewModel().getSelectedCollections().observe(this, list -> handleCollectionSelection(addToOceFragment, list));
        getOceViewModel().getSelectedTags().observe(this, list -> handleTagSelection(addToOceFragment, list));
        // Despite its name, this LiveData emits a Message2; onSharedErrorChanged reports it and
        // then resets the view model.
        getOceViewModel().getRepositoryInfo().observe(this, errMsg -> handleSharedError(addToOceFragment, errMsg));
        getConnectionViewModel().getConnectionState().observe(this, state -> handleOceState(addToOceFragment, state));
        // The connection's busy flag is passed straight to the host's indicator, which onAddToOce
        // also reads to refuse a second submission.
        getConnectionViewModel().getBusy().observe(this, busy -> handleBusy(addToOceFragment, busy));
        getConnectionViewModel().getError().observe(this, error -> handleOceError(addToOceFragment, error));

    }

    private final void setupActionButton() {
        Activity activity = getActivity();
        // Cast to MaterialButton, so a view with this id of another type would throw
        // ClassCastException.
        this.actionButton = activity != null ? (MaterialButton) activity.findViewById(R.id.activity_positive_action_button) : null;
        MaterialButton actionButton = this.actionButton;
        if (actionButton != null) {
            actionButton.setText(R.string.add_to_oce_button);
            AddToOceFragment fragment = this;
            // This listener is the only path into onAddToOce.
            actionButton.setOnClickListener(it -> onActionButtonClick(fragment, it));
        }
    }

    /**
     * These static bridges forward lambda callbacks to the instance methods, using the fragment
     * reference captured before the lambda was created.
     */
    private static void handleRepositorySelection(AddToOceFragment self, List it) {
        self.onRepositorySelectionChanged(it);
    }

    private static void handleChannelSelection(AddToOceFragment self, List it) {
        self.onChannelSelectionChanged(it);
    }

    private static void handleCollectionSelection(AddToOceFragment self, List it) {
        self.onCollectionSelectionChanged(it);
    }

    private static void handleTagSelection(AddToOceFragment self, List it) {
        self.onTagSelectionChanged(it);
    }

    private static void handleSharedError(AddToOceFragment self, Message2 errMsg) {
        self.onSharedErrorChanged(errMsg);
    }

    private static void handleOceState(AddToOceFragment self, OceConnectionViewModel.ConnectionState $state) {
        self.onOceStateChanged($state);
    }

    /**
     * Unboxes the emitted value, so the busy LiveData must never hold null while observed.
     */
    private static void handleBusy(AddToOceFragment self, Boolean busy) {
        BusyView oceConnectionMessage = self.progressSink;
        if (oceConnectionMessage != null) {
            oceConnectionMessage.setBusy(busy.booleanValue());
        }
    }

    private static void handleOceError(AddToOceFragment self, Message2 errMsg) {
        self.onOceErrorChanged(errMsg);
    }

    private static void handleSetUpClick(AddToOceFragment self, View v) {
        self.onSetUpOceConnection();
    }

    /**
     * Both swipe layouts, connected and not connected, lead to the same onRefresh.
     */
    private static void handleRefreshPrimary(AddToOceFragment self) {
        self.onRefresh();
    }

    private static void handleRefreshSecondary(AddToOceFragment self) {
        self.onRefresh();
    }

    private static void handleEditRepositoryClick(AddToOceFragment self, ChipsListView it) {
        self.onEditRepository();
    }

    private static  void handleEditCollectionsClick(AddToOceFragment self, ChipsListView it) {
        self.onEditCollections();
    }

    private static  void handleEditChannelsClick(AddToOceFragment self, ChipsListView it) {
        self.onEditChannels();
    }

    private static  void handleEditTagsClick(AddToOceFragment self, ChipsListView it) {
        self.onEditTags();
    }

    private static void onActionButtonClick(AddToOceFragment self, View v) {
        self.onAddToOce();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Logger2.i(this.logTag, "onCreateView");

        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        this.binding = FragmentAddToOceBinding.inflate(inflater, container, false);
        FrameLayout contentView = requireBinding().getRoot();

        AddToOceFragment fragment = this;

        // Opens the connection settings screen from the not-connected layout.
        requireBinding().addConnectionButton.setOnClickListener(v -> handleSetUpClick(fragment, v));

        // Edit taps on each chip list open the matching selector; channels and collections also
        // need a current repository id.
        requireBinding().addOceRepositoryChips.setOnEditListener(it -> handleEditRepositoryClick(fragment, it));
        requireBinding().addOceCollectionChips.setOnEditListener(it-> handleEditCollectionsClick(fragment, it));
        requireBinding().addOceChannelChips.setOnEditListener(it-> handleEditChannelsClick(fragment, it));
        requireBinding().addOceTagChips.setOnEditListener(it-> handleEditTagsClick(fragment, it));

        requireBinding().oceAddConnectedSwiperefresh.setOnRefreshListener(() ->  handleRefreshPrimary(fragment));
        requireBinding().oceAddNotConnectedSwiperefresh.setOnRefreshListener(() ->  handleRefreshSecondary(fragment));

        // The current values are pushed into the new view here because, after a return from the
        // back stack, the observers do not redeliver a value that has not changed. Without this,
        // the chips would be empty.
        List initialRepositories = getOceViewModel().getSelectedRepositories().getValue();
        displayRepositories(initialRepositories);

        List initialChannels = getOceViewModel().getSelectedChannels().getValue();
        displayChannels(initialChannels);

        List initialCollections = getOceViewModel().getSelectedCollections().getValue();
        displayCollections(initialCollections);

        List initialTags = getOceViewModel().getSelectedTags().getValue();
        displayTags(initialTags);

        return contentView;

    }

    @Override
    public void onDestroyView() {
        // Dropping the binding releases the view hierarchy; later LiveData callbacks then skip
        // their display step.
        super.onDestroyView();

        this.binding = null;
    }


    @Override
    public void onPause() {
        Logger2.i(this.logTag, "onPause");
        // The action button is shared with whatever fragment the activity shows next, so it is
        // hidden here and shown again by updateUi only when connected.
        super.onPause();
        MaterialButton actionButton = this.actionButton;
        if (actionButton != null) {
            actionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        Logger2.i(this.logTag, "onResume");
        super.onResume();

        Activity activity = requireActivity();
        // Title and UI state are refreshed on each resume, since connection state or selections
        // may have changed while a selector or settings screen was on top.
        activity.setTitle(R.string.add_to_oce_title);

        updateUi();
    }

    // Data refresh

    private void refreshData() {
        Logger2.i(this.logTag, "refreshData");
        // The fetch's outcome is not read here; the observers registered in onCreate react to the
        // connection view model's LiveData.
        getConnectionViewModel().fetchConnection();
    }

    // Selection handlers

    private void onRepositorySelectionChanged(List<? extends NamedContainer> items) {
        Logger2.i(this.logTag, "onRepositorySelectionChanged");

        displayRepositories(items);
        // Only a repository change calls updateUi, because the tag chips and action button are
        // enabled from hasCurrentRepository. Channel, collection and tag changes redraw only their
        // own chips.
        updateUi();
    }

    private void onChannelSelectionChanged(List<? extends NamedContainer> items) {
        Logger2.i(this.logTag, "onChannelSelectionChanged");

        displayChannels(items);
    }

    // Selection provider

    private void selectRepository() {
        Logger2.i(this.logTag, "selectRepository");

        Fragment repositoriesListFragment = OceContainerSelectorFragment.Companion.create(OceContainerSelectorFragment.ListType.REPOSITORIES, false);

        FragmentManager fm = getParentFragmentManager();
        // Replacing this fragment with a back stack entry keeps its instance, and the shared view
        // model, alive. Back pops to it and triggers onCreateView and onResume again.
        fm.beginTransaction()
                .replace(R.id.activity_single_fragment_content, repositoriesListFragment)
                .addToBackStack(null)
                .commit();
    }

    private void selectChannels() {
        Logger2.i(this.logTag, "selectChannels");

        Fragment channelListFragment= OceContainerSelectorFragment.Companion.create(OceContainerSelectorFragment.ListType.CHANNELS, true);

        FragmentManager fm =  getParentFragmentManager();
        fm.beginTransaction()
                .replace( R.id.activity_single_fragment_content, channelListFragment)
                .addToBackStack(null)
                .commit();
    }

    private void selectCollections() {
        Logger2.i(this.logTag, "selectCollections");

        Fragment collectionsListFragment = OceContainerSelectorFragment.Companion.create(OceContainerSelectorFragment.ListType.COLLECTIONS, true);

        FragmentManager fm = getParentFragmentManager();
        fm.beginTransaction()
                .replace( R.id.activity_single_fragment_content, collectionsListFragment)
                .addToBackStack(null)
                .commit();
    }

    private void selectTags() {
        Logger2.i(this.logTag, "selectTags");

        Fragment tagSelectorFragment = OceTagSelectorFragment.Companion.newInstance();

        FragmentManager fm = getParentFragmentManager();
        fm.beginTransaction()
                .replace( R.id.activity_single_fragment_content, tagSelectorFragment)
                .addToBackStack(null)
                .commit();
    }

    private void onCollectionSelectionChanged(List<? extends NamedContainer> items) {
        Logger2.i(this.logTag, "onCollectionSelectionChanged");

        displayCollections(items);
    }

    private void onTagSelectionChanged(List<OceTag> items) {
        Logger2.i(this.logTag, "onTagSelectionChanged");

        displayTags(items);
    }

    private void onAddToOce() {
        Logger2.i(this.logTag, "onAddToOCE");

        Busyable actionProgress = this.progressSink;
        // Ignores taps while any busy state is shown, including the connection's, which prevents
        // duplicate submissions while a request is in flight.
        if (actionProgress != null && actionProgress.isBusy()) {
            Logger2.i(this.logTag, "onAddToOCE: busy; ignoring");
            return;
        }

        Repository repository = getOceViewModel().getCurrentRepository();
        String repoId = (repository != null) ? repository.getId() : null;
        // A repository id is required; without it the tap is only logged and nothing is sent.
        if (repoId == null) {
            Logger2.w(this.logTag, "onAddToOCE: no repository set");
            return;
        }

        List<MediaIdentifier> mediaIds = getOceViewModel().getMediaIdentifiers();
        // A null or empty media list is rejected before any busy state is set.
        if (mediaIds == null || mediaIds.isEmpty()) {
            Logger2.w(this.logTag, "onAddToOCE: no mediaIds set");
            return;
        }

        BusyView busy = this.progressSink;
        if (busy != null) {
            // Busy is raised before the request and cleared at the start of the callback for every
            // outcome.
            busy.setBusy(true);
        }

        Logger2.i(this.logTag, "onAddToOCE: adding mediaIds: " + mediaIds);
        OceCommandsApi oceCommandsApi = OceCommandsApi.instance;
        Context context = requireContext();
        AddToOceFragment fragment = this;

        // Channel ids, collection ids and tag labels are read from the view model at send time,
        // not when they were selected.
        oceCommandsApi.addToOce(context, getMediaViewModel(), repoId, mediaIds, getOceViewModel().getSelectedChannelIds(), getOceViewModel().getSelectedCollectionIds(), getOceViewModel().getSelectedTagLabels(), new ApiResponse.ResponseListener() {
            @Override
            public void onEvent(@Nullable Object response, int event) {
                BusyView busy = AddToOceFragment.this.progressSink;
                if (busy != null) {
                    // Cleared before the isAdded check so the indicator does not stay on when the
                    // result arrives after the fragment was removed.
                    busy.setBusy(false);
                }

                // A detached fragment cannot use requireContext or getString, so the result is
                // dropped after clearing busy.
                if (!fragment.isAdded()) {
                    Logger2.i(fragment.logTag, "onAddToOCE: fragment not added; ignoring result");
                    return;
                }

                // A failed result carries no response body
                BaseResponse baseResponse = (BaseResponse) (response instanceof Result.Failure ? null : response);
                Boolean success = null;
                if (baseResponse != null) success = baseResponse.getSuccess();
                // Only an exact Boolean.TRUE counts as success. For example, a Result.Failure
                // gives baseResponse null and success null, so addSuccess is false. A success
                // value of null or false also takes the error branch.
                boolean addSuccess = Boolean.TRUE.equals(success);
                if (addSuccess) {
                    Logger2.i(fragment.logTag, "onAddToOCE: success");

                    Context c = requireContext();
                    MessageDialog messageDialog = new MessageDialog(
                            c,
                            R.string.video_shared_to_oce,
                            R.string.video_shared_to_oce_msg,
                            null,
                            Integer.valueOf(R.string.ok),
                            null,
                            false,
                            104,
                            null
                    );
                    AddToOceFragment addToOceFragment = fragment;
                    // The host is notified from the callback passed to show, not directly here, so
                    // completion is reported through the dialog.
                    messageDialog.show(it -> notifyFinished(addToOceFragment, it));
                }
                else {
                    String errMsg = baseResponse != null ? baseResponse.getError() : null;
                    Logger2.i(fragment.logTag, "onAddToOCE: failed: " + errMsg);

                    // The user sees a generic message; the server's error text is only logged.
                    String resultString = fragment.getString(R.string.oce_problem_adding);
                    fragment.reportError(new Message2(resultString, Message2.MessageLevel.ACKNOWLEDGE, null, 4, null));
                }
            }
        });
    }

    /**
     * The int passed by the dialog callback is ignored.
     */
    private static void notifyFinished(AddToOceFragment self, int r) {
        FinishedListener listener = self.finishedListener;
        if (listener != null) {
            listener.onFinished();
        }
    }

    // UI handlers

    private void updateUi() {
        Logger2.i(this.logTag, "updateUI");

        // Called from LiveData observers and onResume, so it bails out when the fragment is not
        // attached.
        if (!isAdded()) {
            // Don't bother
            return;
        }

        // Three layouts are possible: connected (form and button shown), initialising (both
        // containers hidden) and not connected (reason text shown, button gone).
        boolean connected = getConnectionViewModel().isConnected();
        if (connected) {
            requireBinding().oceConnectedContainer.setVisibility(View.VISIBLE);
            MaterialButton actionButton = this.actionButton;
            if (actionButton != null) {
                actionButton.setVisibility(View.VISIBLE);
            }

            requireBinding().oceNotConnectedContainer.setVisibility(View.INVISIBLE);

            // Each chip list is enabled by its own view model condition, so channels or
            // collections can stay disabled even when a repository is chosen.
            requireBinding().addOceRepositoryChips.setEnabled(getOceViewModel().isInitialized());
            requireBinding().addOceChannelChips.setEnabled(getOceViewModel().canFetchChannels());
            requireBinding().addOceCollectionChips.setEnabled(getOceViewModel().canFetchCollections());
            requireBinding().addOceTagChips.setEnabled(getOceViewModel().hasCurrentRepository());

            actionButton = this.actionButton;
            if (actionButton != null) {
                // Sending is possible only when a repository is current, matching the repository
                // id check in onAddToOce.
                actionButton.setEnabled(getOceViewModel().hasCurrentRepository());
            }
        } else {
            boolean isInitialising = getConnectionViewModel().isInitialising();
            if (isInitialising) {
                requireBinding().oceNotConnectedContainer.setVisibility(View.INVISIBLE);
                requireBinding().oceConnectedContainer.setVisibility(View.INVISIBLE);
            } else {
                requireBinding().oceConnectedContainer.setVisibility(View.INVISIBLE);
                MaterialButton actionButton = this.actionButton;
                if (actionButton != null) {
                    actionButton.setVisibility(View.GONE);
                }

                requireBinding().oceNotConnectedContainer.setVisibility(View.VISIBLE);

                @androidx.annotation.StringRes
                int messageRes = R.string.oce_problem_connecting;
                // NOT_CONFIGURED and TOKEN_EXPIRED get their own text; any other state, or a null
                // state, falls back to the generic connection problem message.
                OceConnectionViewModel.ConnectionState state = getConnectionViewModel().getConnectionState().getValue();
                if (state != null) {
                    messageRes = switch (state) {
                        case NOT_CONFIGURED -> R.string.oce_connection_not_set_up;
                        case TOKEN_EXPIRED -> R.string.oce_connection_expired;
                        default -> R.string.oce_problem_connecting;
                    };
                }
                requireBinding().oceAddNotConnectedReason.setText(getString(messageRes));
            }
        }
    }

    private void displayRepositories(List<? extends NamedContainer> items) {
        // Names come from OceUtils; tags use OceTag's own helper instead.
        List itemNames = OceUtils.INSTANCE.getNames(items);
        Logger2.i(this.logTag, "displayRepositories: " + itemNames);

        FragmentAddToOceBinding binding = this.binding;
        // Binding can be null when an observer fires while no view exists; the update is then
        // skipped, and onCreateView fills the chips later.
        if (binding != null) {
            ChipsListView v = binding.addOceRepositoryChips;
            if (v != null) {
                v.setChips(itemNames);
            }
        }
    }

    private void displayChannels(List<? extends NamedContainer> items) {
        List itemNames = OceUtils.INSTANCE.getNames(items);
        Logger2.i(this.logTag, "displayChannels: " + itemNames);

        FragmentAddToOceBinding binding = this.binding;
        if (binding != null) {
            ChipsListView v = binding.addOceChannelChips;
            if (v != null) {
                v.setChips(itemNames);
            }
        }
    }


    private void displayCollections(List<? extends NamedContainer> items) {
        List itemNames = OceUtils.INSTANCE.getNames(items);
        Logger2.i(this.logTag, "displayCollections: " + itemNames);

        FragmentAddToOceBinding binding = this.binding;
        if (binding != null) {
            ChipsListView v = binding.addOceCollectionChips;
            if (v != null) {
                v.setChips(itemNames);
            }
        }
    }

    private void displayTags(List<OceTag> items) {
        // Tags are OceTag values rather than NamedContainer, hence the separate naming helper.
        List itemNames = OceTag.Companion.tagNames(items);
        Logger2.i(this.logTag, "displayTags: " + itemNames);

        FragmentAddToOceBinding binding = this.binding;
        if (binding != null) {
            ChipsListView v = binding.addOceTagChips;
            if (v != null) {
                v.setChips(itemNames);
            }
        }
    }

    // Actions

    private void onRefresh() {
        Logger2.i(this.logTag, "onRefresh");

        refreshData();

        // The spinners are stopped right after the fetch starts, without waiting for it to finish.
        requireBinding().oceAddConnectedSwiperefresh.setRefreshing(false);
        requireBinding().oceAddNotConnectedSwiperefresh.setRefreshing(false);
    }

    private void onSetUpOceConnection() {
        Logger2.i(this.logTag, "onSetUpOCEConnection");

        // Opens connection settings in the same content container, with Back returning here;
        // onResume then re-evaluates the connection.
        SettingsOceConnectionFragment setUpConnectionFragment = SettingsOceConnectionFragment.factory.newInstance(false);
        FragmentManager fm = getParentFragmentManager();
        fm.beginTransaction()
                .replace( R.id.activity_single_fragment_content, setUpConnectionFragment)
                .addToBackStack(null)
                .commit();
    }

    private void onEditRepository() {
        Logger2.i(this.logTag, "onEditRepository");

        selectRepository();
    }

    private void onEditCollections() {
        Logger2.i(this.logTag, "onEditCollections");

        Repository repository = getOceViewModel().getCurrentRepository();
        String repoId = (repository != null) ? repository.getId() : null;
        // Without a current repository id the tap is only logged; repository and tag edits have no
        // such check.
        if (repoId == null) {
            Logger2.i(this.logTag, "onEditCollections: no repository active");
            return;
        }

        selectCollections();
    }

    private void onEditChannels() {
        Logger2.i(this.logTag, "onEditChannels");

        Repository repository = getOceViewModel().getCurrentRepository();
        String repoId = (repository != null) ? repository.getId() : null;
        if (repoId == null) {
            Logger2.i(this.logTag, "onEditChannels: no repository active");
            return;
        }

        selectChannels();
    }

    private void onEditTags() {
        Logger2.i(this.logTag, "onEditTags");

        selectTags();
    }

    private void onSharedErrorChanged(Message2 message) {
        Logger2.i(this.logTag, "onSharedErrorChanged: error = " + message);

        BusyView busy = this.progressSink;
        if (busy != null) {
            // The message is shown through the host when it implements BusyView, and the view
            // model is reset either way.
            busy.attach(message);
        }

        getOceViewModel().reset();
    }

    private void onOceStateChanged(OceConnectionViewModel.ConnectionState state) {
        Logger2.i(this.logTag, "onOceStateChanged: state=" + state);

        updateUi();
    }

    private void onOceErrorChanged(Message2 message) {
        Logger2.i(this.logTag, "onOceErrorChanged: error = " + message);

        // The error is handed to the host first, then cleared in the connection view model.
        reportError(message);
        getConnectionViewModel().clearError();
    }

    private void reportError(Message2 message) {
        // Without a BusyView host, errors are dropped without any message.
        BusyView busy = this.progressSink;
        if (busy != null) {
            busy.attach(message);
        }
    }

}
