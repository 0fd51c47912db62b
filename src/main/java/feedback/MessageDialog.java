/*
 * Builds and shows a non-cancelable Material alert dialog whose title and message go into a custom
 * layout instead of the standard title and message slots. The constructor requires at least one
 * button id, picks the theme, and registers itself as the listener for each button that is
 * present. show stores the caller's ButtonCallback, shows the dialog, then fills in the layout's
 * views. Each button tap forwards that button's DialogInterface constant to the callback.
 */
package feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.core2.IntResourceFour;
import core.LayoutIds;
import app.core2.StockImageProvider;

final public class MessageDialog implements DialogInterface.OnClickListener {
// region API
    public final void show(ButtonCallback buttonCallback) {
        callback = buttonCallback;
        // The views are looked up only after builder.show(), because the layout given to setView
        // is inflated when the dialog is created. Each call to show builds a new dialog from the
        // same builder.
        androidx.appcompat.app.AlertDialog alertDialog = builder.show();
        TextView titleView = alertDialog.findViewById(StockImageProvider.dialog_title);
        TextView messageView = alertDialog.findViewById(StockImageProvider.dialog_message);
        View checkbox = alertDialog.findViewById(StockImageProvider.dialog_extra);
        // The extra view in the layout is always hidden; this dialog never uses it.
        if (checkbox != null) {
            checkbox.setVisibility(View.GONE);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    // Default-argument bridge: bit 1 of mask drops the callback
    public static void show$default(MessageDialog messageDialog, ButtonCallback buttonCallback, int mask, Object unused) {
        messageDialog.show((mask & 1) != 0 ? null : buttonCallback);
    }

    /**
     * which is BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL, and the AlertDialog closes
     * itself after any of these clicks. A null callback only skips the report.
     */
    public void onClick(DialogInterface dialog, int which) {
        ButtonCallback l = callback;
        if (l != null)
            l.onButtonClick(which);
    }
// endregion

    // region Internals
    private final Context context;
    private final CharSequence title;
    private final CharSequence message;
    private final com.google.android.material.dialog.MaterialAlertDialogBuilder builder;
    private ButtonCallback callback;


    /**
     * Context, but with explicit title and message
     */
    public MessageDialog(Context context, CharSequence title, CharSequence message, Integer neutral, Integer positive,
                         Integer negative, boolean needsExactTheme) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");

        this.context = context;
        this.title = title;
        this.message = message;

        // Required because setCancelable(false) below leaves the buttons as the only way for the
        // user to close the dialog.
        if (!(negative != null || neutral != null || positive != null)) {
            throw new IllegalArgumentException(("There has to be at least one button").toString());
        }

        if (needsExactTheme) {
            // The theme resource is applied only when needsExactTheme is set; otherwise the
            // builder uses the context's default dialog theme.
            builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(context, IntResourceFour.resourceId);
        } else {
            builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(context);
        }
        builder.setCancelable(false);
        if (neutral != null) {
            builder.setNeutralButton(neutral, this);
        }
        if (positive != null) {
            builder.setPositiveButton(positive, this);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, this);
        }
        builder.setView(LayoutIds.message_dialog);
    }

    public MessageDialog(Context context, CharSequence title, CharSequence message, Integer neutral, Integer positive,
                         Integer negative, boolean needsExactTheme, int mask, DefaultConstructorMarker marker) {
        // Bits 8, 0x10 and 0x20 null out the neutral, positive and negative buttons, and 0x40
        // resets needsExactTheme to false. For example, mask 0x28 keeps only the positive button;
        // 0x38 clears all three and makes the constructor throw.
        this(context, title, message, (mask & 8) != 0 ? null : neutral, (mask & 0x10) != 0 ? null : positive,
                (mask & 0x20) != 0 ? null : negative, (mask & 0x40) != 0 ? false : needsExactTheme);
    }

    public MessageDialog(Context context, int titleId, int messageId, Integer neutral, Integer positive,
                         Integer negative, boolean needsExactTheme, int mask, DefaultConstructorMarker marker) {
        this(context, titleId, messageId, (mask & 8) != 0 ? null : neutral, (mask & 0x10) != 0 ? null : positive,
                (mask & 0x20) != 0 ? null : negative, (mask & 0x40) != 0 ? false : needsExactTheme);
    }

    /**
     * Context, with title and message given as string resources
     */
    public MessageDialog(Context context, int titleId, int messageId, Integer neutral, Integer positive,
                         Integer negative, boolean needsExactTheme) {
        // Both resources are resolved before delegating, so the title and message fields always
        // hold text.
        this(context, context.getString(titleId), context.getString(messageId), neutral, positive, negative, needsExactTheme);
    }

    public interface ButtonCallback {
        void onButtonClick(int i);
    }
// endregion
}
