/*
 * Shows a bottom sheet with four action buttons for the selected videos and reports a tap through
 * an optional ActionListener. onCreateView inflates the layout and wires each button to a handler.
 * Each handler calls the matching listener method, if one is set, and then dismisses the sheet.
 * The listener is a plain field set by setListener, so it must be set on the instance returned by
 * SheetCompanion.create before a button is tapped for the action to reach anyone.
 */
package app.selectedvideos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SelectedVideosActionsSheet extends BottomSheetDialogFragment {
    public static final SheetCompanion companion = new SheetCompanion(null);
    private ActionListener listener;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment returns the view and the dialog attaches it.
        View view = inflater.inflate(R.layout.selected_videos_actions_bottom_sheet, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(\n      …          false\n        )");
        view.findViewById(R.id.add_to_oce_button).setOnClickListener(view1 -> onAddToOceClicked(this, view1));
        view.findViewById(R.id.showcase_button).setOnClickListener(view1 -> onShowcaseClicked(this, view1));
        view.findViewById(R.id.go_to_editor_button).setOnClickListener(view1 -> onGoToEditorClicked(this, view1));
        view.findViewById(R.id.download_button).setOnClickListener(view1 -> onDownloadClicked(this, view1));
        return view;
    }

    /**
     * The sheet is dismissed even when no listener is set, so a tap then only closes it; the other
     * three handlers follow the same pattern.
     */
    private static final void onAddToOceClicked(SelectedVideosActionsSheet this$0, View it) {
        SelectedVideosActionsSheet.ActionListener listener2 = this$0.listener;
        if (listener2 != null) {
            listener2.onAddToOce();
        }
        this$0.dismiss();
    }

    private static final void onShowcaseClicked(SelectedVideosActionsSheet this$0, View it) {
        SelectedVideosActionsSheet.ActionListener listener2 = this$0.listener;
        if (listener2 != null) {
            listener2.onShowcase();
        }
        this$0.dismiss();
    }

    private static final void onGoToEditorClicked(SelectedVideosActionsSheet this$0, View it) {
        SelectedVideosActionsSheet.ActionListener listener2 = this$0.listener;
        if (listener2 != null) {
            listener2.onGoToEditor();
        }
        this$0.dismiss();
    }

    private static final void onDownloadClicked(SelectedVideosActionsSheet this$0, View it) {
        SelectedVideosActionsSheet.ActionListener listener2 = this$0.listener;
        if (listener2 != null) {
            listener2.onDownload();
        }
        this$0.dismiss();
    }

    public static final class SheetCompanion {
        private SheetCompanion() {
        }

        /**
         * Takes no arguments and puts nothing in the fragment's arguments; callers set the
         * listener on the returned instance.
         */
        public final SelectedVideosActionsSheet create() {
            SelectedVideosActionsSheet sheet = new SelectedVideosActionsSheet();
            return sheet;
        }

        public SheetCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Callbacks to SelectedVideosActionsSheet
     */
    public interface ActionListener {
        void onAddToOce();

        void onDownload();

        void onGoToEditor();

        void onShowcase();
    }

    /**
     * Passing null disconnects the buttons from any callback, though a tap still dismisses the
     * sheet.
     */
    public final void setListener(ActionListener listener) {
        this.listener = listener;
    }
}
