/*
 * Screen for entering the title of an upload, hosting a TitleShotsFragment child that does the
 * editing and reports back through TitleShotsListener. A save starts either from the toolbar's add
 * item or from the child's onEditingFinished. Both go through ensurePermissionAndSave, which makes
 * sure WRITE_EXTERNAL_STORAGE is granted, requesting it when needed. It then passes the child's
 * current title to the UploadInfoListener set by the caller. The editTitle and campaign_id
 * arguments come from Companion.newInstance and are forwarded to the child when the view is built.
 */
package app.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.comments.TitleShotsFragment;
import logging.Logger2;

import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UploadInfoFragment extends Fragment implements TitleShotsFragment.TitleShotsListener {

    public static final Companion Companion = new Companion(null);
    /**
     * Both are read from the arguments in onCreate and stay null when the fragment has no
     * arguments.
     */
    private String editTitle;
    private String campaignId;
    /**
     * When no listener is set, a save completes without telling anyone.
     */
    private UploadInfoListener listener;
    /**
     * Replaced with a new child every time onCreateView runs.
     */
    private TitleShotsFragment titleShotsFragment;
    /**
     * Registered in onCreate, because an activity-result launcher has to exist before the fragment
     * is started.
     */
    private ActivityResultLauncher<String> permissionLauncher;

    public final void setListener(UploadInfoListener listener) {
        this.listener = listener;
    }

    /**
     * When the permission is already granted, this saves at once. Otherwise it asks for the
     * permission, and the save happens later in onPermissionResult, and only if the user grants
     * it.
     */
    private final void ensurePermissionAndSave() {
        Logger2.info("UploadInfoFragment", "ensurePermissionAndSave");
        // 0 is PackageManager.PERMISSION_GRANTED.
        if (androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            saveUploadInfo();
            return;
        }

        ActivityResultLauncher<String> launcher = this.permissionLauncher;
        if (launcher == null) {
            Intrinsics.throwUninitializedPropertyAccessException("requestAddPermissionLauncher");
            launcher = null;
        }
        launcher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Hands the child's current title to the listener. Returns early with no listener; throws if
     * the child was never created, that is, before onCreateView.
     */
    private final void saveUploadInfo() {
        Logger2.info("UploadInfoFragment", "saveAfterPermissionVerified");
        UploadInfoListener listener = this.listener;
        if (listener == null) {
            return;
        }
        TitleShotsFragment titleShotsUIFragment = this.titleShotsFragment;
        if (titleShotsUIFragment == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleShotsUIFragment");
            titleShotsUIFragment = null;
        }
        listener.onSave(titleShotsUIFragment.getTitle());
    }

    /**
     * Called by the child when editing is done; this leads to the same save path as the add menu
     * item.
     */
    @Override
    public void onEditingFinished() {
        Logger2.info("UploadInfoFragment", "onEditingFinished");
        ensurePermissionAndSave();
    }

    /**
     * The argument keys must match those written by Companion.newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug("UploadInfoFragment", "onCreate");
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            editTitle = args.getString("editTitle");
            campaignId = args.getString("campaign_id");
        }
        // Without this call, onCreateOptionsMenu would never run for this fragment.
        setHasOptionsMenu(true);

        // A granted result goes straight to saveUploadInfo; a denial is only logged, and nothing
        // is saved.
        ActivityResultLauncher<String> registerForActivityResult = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> onPermissionResult(this, isGranted));
        Intrinsics.checkNotNullExpressionValue(registerForActivityResult, "registerForActivityResul\u2026)\n            }\n        }");
        permissionLauncher = registerForActivityResult;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Logger2.info("UploadInfoFragment", "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);

        // Inflates the menu only when it has no add item yet, so the item is not added twice.
        if (menu.findItem(R.id.add) == null) {
            inflater.inflate(R.menu.add_text_menu, menu);

            MenuItem addItem = menu.findItem(R.id.add);
            // The add item shows a custom action view, and taps on an action view do not reach
            // onOptionsItemSelected by themselves, so this listener forwards them.
            addItem.getActionView().setOnClickListener(view -> onAddItemClicked(this, addItem, view));
        }
    }

    private static final void onAddItemClicked(UploadInfoFragment this$0, MenuItem menuItem, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(menuItem, "addItem");
        this$0.onOptionsItemSelected(menuItem);
    }

    /**
     * isGranted is unboxed into the branch, so only true saves.
     */
    private static final void onPermissionResult(UploadInfoFragment this$0, Boolean isGranted) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(isGranted, "isGranted");
        if (isGranted) {
            this$0.saveUploadInfo();
        } else {
            Logger2.info("UploadInfoFragment", "ActivityResultContracts.RequestPermission result: !granted");
        }
    }

    /**
     * Sets up the action bar, then creates the child editor with the saved arguments and a hint
     * and places it into the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Logger2.debug("UploadInfoFragment", "* onCreateView");

        View view = inflater.inflate(R.layout.fragment_upload_info, container, false);

        // Requires an AppCompatActivity host; checkNotNull throws if the fragment has no activity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Intrinsics.checkNotNull(activity);
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.add_title_heading);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        TitleShotsFragment newInstance = TitleShotsFragment.Companion.newInstance(campaignId, editTitle, getString(R.string.add_shot_hint));
        titleShotsFragment = newInstance;
        if (newInstance == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleShotsUIFragment");
            newInstance = null;
        }
        newInstance.setListener(this);
        FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
        TitleShotsFragment titleShotsFragment = this.titleShotsFragment;
        if (titleShotsFragment == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleShotsUIFragment");
            titleShotsFragment = null;
        }
        // replace swaps out any child already in the container, so recreating the view leaves only
        // the newest one.
        beginTransaction.replace(R.id.title_shots_ui_container, titleShotsFragment).commit();

        return view;
    }

    /**
     * Only the add item is handled here; it starts a save and returns true. Every other item falls
     * through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        Logger2.info("UploadInfoFragment", "onOptionsItemSelected");
        int itemId = item.getItemId();
        if (itemId == R.id.add) {
            this.ensurePermissionAndSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.info("UploadInfoFragment", "onResume");
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Stores the title to edit and the campaign id as arguments, so they survive fragment
         * recreation and are read back in onCreate.
         */
        public final UploadInfoFragment newInstance(String editTitle, String campaignId) {
            Logger2.debug("UploadInfoFragment", "newInstance");
            UploadInfoFragment fragment = new UploadInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("editTitle", editTitle);
            bundle.putString("campaign_id", campaignId);
            fragment.setArguments(bundle);
            return fragment;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
