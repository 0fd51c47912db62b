/*
 * Full-screen transparent dialog that asks whether to open the editor or upload directly, reports
 * the choice through a DecisionCallback and then dismisses itself. The prompt flag travels in the
 * fragment arguments from newInstance, is read in onCreate, and picks the editor button's label in
 * onViewCreated. Tapping the scrim dismisses with no callback, and a layout listener fits the
 * image to the view's width.
 */
package app.share;

import android.app.Dialog;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.cytevo.android.sauce.R;

import logging.Logger2;

public final class QuickUploadDialogFragment extends androidx.fragment.app.DialogFragment {

    public static final Companion Companion = new Companion();

    /**
     * Set by setActionListener; when it is null, both buttons only dismiss.
     */
    private DecisionCallback actionListener;

    private ImageView imageView;

    private final String tag = "QuickUploadDialogFragment";

    /**
     * Defaults to true when there are no arguments or no flag, matching newInstance's parameter.
     */
    private boolean tryEditor = true;

    // Scales the editor image so that its width fills the laid out view.
    private final View.OnLayoutChangeListener layoutChangeListener =
        (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            final int width = right - left;
            final int intrinsicWidth = imageView.getDrawable().getIntrinsicWidth();
            // Drawables without an intrinsic size report -1, so the guard skips scaling instead of
            // dividing by zero or mirroring. Example: a 1080 px wide view and a 540 px drawable
            // give a scale of 2.0, applied to both axes to keep the aspect ratio.
            if (intrinsicWidth > 0) {
                final float scale = (float) width / intrinsicWidth;
                final Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                imageView.setImageMatrix(matrix);
            }
        };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the dialog is created to take effect; 0 is the normal style.
        setStyle(0, R.style.AppMaterialAlertDialogThemeOverlay_Transparent);

        final Bundle args = getArguments();
        tryEditor = args != null ? args.getBoolean("tryEditorPrompt", true) : true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.quick_upload_dialog, container, false);
    }

    @Override
    public void onStart() {

        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog; widening the window to
        // match parent lets the transparent layout and scrim cover the whole screen.
        final Dialog dlg = getDialog();
        if (dlg != null) {
            final Window window = dlg.getWindow();
            if (null != window) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // This local shadows the tryEditor field, so the field is read through this at the end.
        final Button tryEditor = view.findViewById(R.id.editor_button);
        tryEditor.setOnClickListener(v -> {
            Logger2.info(tag, "onClick: Try Editor");
            if (actionListener != null) {
                // false means the user chose the editor; the upload button passes true.
                actionListener.onDecision(false);
            }
            dismiss();
        });

        view.findViewById(R.id.upload_button)
            .setOnClickListener(v -> {
                    Logger2.info(tag, "onClick: Upload Only");
                    if (actionListener != null) {
                        actionListener.onDecision(true);
                    }
                    dismiss();
            });

        view.findViewById(R.id.quick_upload_scrim).setOnClickListener(v -> {
            Logger2.info(tag, "onClick: Scrim click == cancel");
            dismiss();
        });

        // Gives the image area its own handler, so a tap there only logs and does not dismiss.
        view.findViewById(R.id.campaign_view).setOnClickListener(v -> Logger2.info(tag, "onClick: image view == ignore"));

        imageView = view.findViewById(R.id.editor_image);
        imageView.addOnLayoutChangeListener(layoutChangeListener);

        tryEditor.setText(this.tryEditor ? R.string.try_editor : R.string.go_to_editor);
    }

    public final void setActionListener(final DecisionCallback callback) {
        actionListener = callback;
    }

    public static final class Companion {
        /**
         * Storing the flag in arguments keeps it across fragment recreation, unlike the listener
         * field, which starts out null again.
         */
        public static QuickUploadDialogFragment newInstance(boolean tryEditorPrompt) {
            QuickUploadDialogFragment dialog = new QuickUploadDialogFragment();

            Bundle args = new Bundle();
            args.putBoolean("tryEditorPrompt", tryEditorPrompt);
            dialog.setArguments(args);

            return dialog;
        }

        private Companion() { }
    }
}
