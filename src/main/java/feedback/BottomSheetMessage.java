/*
 * Shows a one-button message in a Material bottom sheet. The constructor inflates the sheet
 * layout, fills in the title, message and button text, and registers itself as the button's click
 * handler. show stores the caller's callback, sets the sheet to open fully expanded, and displays
 * it. A tap on the button reports the positive-button code to the callback, if there is one, and
 * then dismisses the sheet.
 */
package feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import core.LayoutIds;
import app.core2.StockImageProvider;

public final class BottomSheetMessage implements View.OnClickListener {
// region API


    public final void show(MessageDialog.ButtonCallback buttonCallback) {
        listener = buttonCallback;
        // The sheet is expanded once it is showing, so a long message is not cut off at the
        // collapsed height. Each call to show replaces the previous listener.
        sheet.setOnShowListener(dialogInterface -> expandOnShow(this, dialogInterface));
        sheet.show();
    }

    // Default-argument bridge: bit 1 of mask drops the callback
    public static void show$default(BottomSheetMessage sheetMessage, MessageDialog.ButtonCallback buttonCallback, int mask, Object unused) {
        sheetMessage.show((mask & 1) != 0 ? null : buttonCallback);
    }

    public void onClick(View v) {
        MessageDialog.ButtonCallback l = listener;
        // Every tap is reported as DialogInterface.BUTTON_POSITIVE because the sheet has a single
        // button. A null listener skips the report, but the sheet still closes.
        if (l!=null) l.onButtonClick(DialogInterface.BUTTON_POSITIVE);
        sheet.dismiss();
    }
// endregion

    // region Internals
    private final com.google.android.material.bottomsheet.BottomSheetDialog sheet;
    private MessageDialog.ButtonCallback listener;


    public BottomSheetMessage(Context context, int title, String message, Integer messageId, int mainButtonId) {
        super();
        // At least one message source is required. If both are given, the string takes precedence
        // over the resource id below.
        if (!((message != null) || (messageId != null))) {
            throw new IllegalArgumentException(("One of message or messageId must be specified or else there is no content").toString())
                    ;
        }

        sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(context);
        // Inflated without a parent; setContentView below attaches it to the sheet.
        View view = LayoutInflater.from(context).inflate(LayoutIds.bottom_sheet_message, null);
        TextView titleView = view.findViewById(StockImageProvider.sheet_title);
        TextView messageView = view.findViewById(StockImageProvider.sheet_message);
        Button button = (MaterialButton) view.findViewById(StockImageProvider.sheet_button);
        if (titleView != null) titleView.setText(title);
        if (message != null) {
            if (messageView != null) messageView.setText(message);
        }
        else if (messageId != null && messageView != null) {
            messageView.setText(messageId.intValue());
        }

        if (button != null) button.setText(mainButtonId);
        if (button != null) button.setOnClickListener(this);
        sheet.setContentView(view);

    }

    /**
     * Bits 4 and 8 of mask null out message and messageId. For example, mask 4 with a non-null
     * messageId shows only the resource text, while mask 12 clears both and makes the main
     * constructor throw.
     */
    public BottomSheetMessage(Context context, int title, String message, Integer messageId, int mainButtonId, int mask,
                              DefaultConstructorMarker marker) {
        this(context, title, (mask & 4) != 0 ? null : message, (mask & 8) != 0 ? null : messageId, mainButtonId);
    }

    private void expand() {
        sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Runs as the sheet's on-show listener; the DialogInterface argument is unused.
     */
    private static void expandOnShow(BottomSheetMessage this$0, DialogInterface p1) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.expand();
    }
// endregion
}
