/*
 * Hosts a supplied player view in a fullscreen dialog and hides the system bars while it is shown.
 * attachPlayerView adds the view and wires its exit and mute/unmute buttons. detachPlayerView
 * pulls the view back out so the caller can reparent it. show installs internal show and dismiss
 * handlers on the base Dialog. Listeners passed to the overridden setters are therefore kept in
 * fields and called from those handlers before the bars are hidden or restored.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.ImageButton;

import com.cytevo.android.sauce.R;

import logging.Logger2;

import app.permission.SystemBarsController;

import player.PlayerController;

/**
 * Fullscreen dialog container for the player view.
 *
 * - This dialog does not create or release the player.
 * - It only:
 *   • provides a fullscreen black window (Dialog theme)
 *   • hosts the given player view
 *
 * MuteUnmute behaviour:
 * - The buttons keep callbacks
 * - Button visibility is updated from the player's mute state
 */

public final class ImmersiveVideoDialog extends Dialog {

    private final String tag = "ImmersiveVideoDialog";
    private View playerView;
    /**
     * Null until attachPlayerView and again after detachPlayerView; the mute handlers do nothing
     * while it is null.
     */
    private PlayerController player;

    private ImageButton exitFullscreenButton;
    private ImageButton muteButton;
    private ImageButton unmuteButton;

    private OnDismissListener onDismissListener;
    private OnShowListener onShowListener;

    public ImmersiveVideoDialog(Context context) {
        // The platform fullscreen theme gives the black, title-less window.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    /**
     * The view must have no parent when passed, because addContentView adds it directly to the
     * dialog's window.
     */
    public void attachPlayerView(View playerView, PlayerController player) {

        Logger2.i(tag, "attachPlayerView");

        this.playerView = playerView;
        this.player = player;

        // Add the PlayerView full-screen
        addContentView(playerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Buttons are looked up inside the player view, so a layout without them simply skips that
        // wiring.
        exitFullscreenButton = playerView.findViewById(R.id.exit_fullscreen);
        if (exitFullscreenButton != null) {
            exitFullscreenButton.setVisibility(View.VISIBLE);
            exitFullscreenButton.setOnClickListener(v -> {
                dismiss();
            });
        }

        // Add the Mute and Unmute buttons
        muteButton = playerView.findViewById(R.id.exo_custom_mute_button);
        unmuteButton = playerView.findViewById(R.id.exo_custom_unmute_button);

        if (muteButton != null) {
            muteButton.setOnClickListener(v -> {
                doMuteUnmute();
            });
        }
        if (unmuteButton != null) {
            unmuteButton.setOnClickListener(v -> {
                doMuteUnmute();
            });
        }
        // Brings button visibility in line with the player's current mute state right after
        // wiring.
        updateMuteUnmute();
    }

    public View detachPlayerView() {

        Logger2.i(tag, "detachPlayerView");

        View view = playerView;
        if (view == null) {
            Logger2.i(tag, "detachPlayerView: nothing to detach");
            return null;
        }
        // Detach from parent
        ViewParent parent = view.getParent();
        // Removing the view from its parent lets the caller attach the same view elsewhere.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }

        // Clear dialog state
        playerView = null;
        player = null;

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger2.i(tag, "onCreate");

        super.onCreate(savedInstanceState);
        // Cutout mode is applied only when a window exists.
        if(getWindow() != null) {
            SystemBarsController.INSTANCE.enableCutoutMode(getWindow());
        }

    }

    /**
     * Keeps the listener in a field instead of passing it to Dialog, because show installs
     * internalOnDismissListener on the base class, and that handler forwards to this field.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        this.onShowListener = listener;
    }

    @Override
    public void show() {
        // Installed on every show, so the base Dialog always routes through the internal handlers.
        super.setOnShowListener(dialog -> internalOnShowListener(dialog));
        super.setOnDismissListener(dialog -> internalOnDismissListener(dialog));
        super.show();
    }

    /*────────── Mute and Unmute buttons ──────────*/

    private void updateMuteUnmute() {

        Logger2.i(tag, "updateMuteUnmute");

        // Without a player, the buttons keep whatever visibility the layout gave them.
        if (player == null) return;

        if (player.isMuted()) {
            // Currently muted → show unmute button
            if (unmuteButton != null) {
                unmuteButton.setVisibility(View.VISIBLE);
            }
            if (muteButton != null) {
                muteButton.setVisibility(View.GONE);
            }
        } else {
            // Currently unmuted → show mute button
            if (unmuteButton != null) {
                unmuteButton.setVisibility(View.GONE);
            }
            if (muteButton != null) {
                muteButton.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Toggles the state: a muted player is unmuted, then updateMuteUnmute hides the unmute button
     * and shows the mute button.
     */
    private void doMuteUnmute() {
        Logger2.i(tag, "doMuteUnmute");
        if (player == null) return;
        if (player.isMuted()) {
            player.unmute();
        } else {
            player.mute();
        }
        updateMuteUnmute();
    }

    /**
     * The caller's listener runs first, then the system bars are restored for this window.
     */
    private void internalOnDismissListener(DialogInterface dialog) {
        Logger2.i(tag, "internalOnDismissListener");
        if(onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
        SystemBarsController.INSTANCE.showSystemBars(getWindow());
    }

    /**
     * Hides the system bars after the caller's listener, keeping the dialog immersive while shown.
     */
    private void internalOnShowListener(DialogInterface dialog) {
        Logger2.i(tag, "internalOnShowListener");
        if(onShowListener != null) {
            onShowListener.onShow(dialog);
        }
        SystemBarsController.INSTANCE.hideSystemBars(getWindow());
    }
}
