/*
 * Shows a bottom sheet with up to two actions, campaign settings and campaign edit, and shows each
 * one only when its flag is true. A caller builds the sheet through Companion.newInstance, which
 * stores both flags in the fragment arguments, and registers a CampaignEditCallback with
 * setListener. onCreate reads the flags back, and onCreateView uses them to wire or hide each
 * button. Tapping a visible button calls the matching callback method and then dismisses the
 * sheet.
 */
package app.campaign3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

public final class CampaignEditDialogFragment extends BottomSheetDialogFragment {
    /**
     * Static entry point for creating instances, so the flags travel through the arguments Bundle
     * rather than through constructor parameters.
     */
    public static final DialogFactory Companion = new DialogFactory(null);
    private boolean canChangeSettings;
    private boolean canEdit;
    /**
     * Kept only in this field and not in the arguments, so after the system recreates the fragment
     * it is null until setListener is called again.
     */
    private CampaignEditCallback listener;

    public interface CampaignEditCallback {
        void onEditClick();

        void onSettingsClick();
    }

    /**
     * Calls the callback before dismissing; with no listener set, the tap still closes the sheet.
     */
    private static final void handleEditClick$lambda$1(CampaignEditDialogFragment this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        CampaignEditCallback campaignEditCallback = this$0.listener;
        if (campaignEditCallback != null) {
            campaignEditCallback.onEditClick();
        }
        this$0.dismiss();
    }

    private static final void handleSettingsClick$lambda$0(CampaignEditDialogFragment this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        CampaignEditCallback campaignEditCallback = this$0.listener;
        if (campaignEditCallback != null) {
            campaignEditCallback.onSettingsClick();
        }
        this$0.dismiss();
    }

    public static final class DialogFactory {
        /**
         * Takes an unused marker argument and delegates to the private constructor; Companion
         * passes null.
         */
        public DialogFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private DialogFactory() {
        }

        public final CampaignEditDialogFragment newInstance(boolean canChangeSettings, boolean canEdit) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("canChangeSettings", canChangeSettings);
            arguments.putBoolean("canEdit", canEdit);
            CampaignEditDialogFragment fragment = new CampaignEditDialogFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    public final void setListener(CampaignEditCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.i("CampaignEditDialogFragment", " onCreate");
        super.onCreate(savedInstanceState);
        // If there are no arguments or a key is missing, the flag stays false and the matching
        // button is hidden.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.canChangeSettings = arguments.getBoolean("canChangeSettings", false);
            this.canEdit = arguments.getBoolean("canEdit", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.campaign_edit_bottom_sheet, container, false);
        View btnSettings = view.findViewById(R.id.campaign_settings_button);
        View btnEdit = view.findViewById(R.id.edit_campaign_button);
        if (this.canChangeSettings) {
            btnSettings.setOnClickListener(v -> {
                handleSettingsClick$lambda$0(this, v);
            });
        } else {
            btnSettings.setVisibility(View.GONE);
        }
        if (this.canEdit) {
            btnEdit.setOnClickListener(v -> {
                handleEditClick$lambda$1(this, v);
            });
        } else {
            btnEdit.setVisibility(View.GONE);
        }
        return view;
    }
}
