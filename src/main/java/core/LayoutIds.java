/*
 * Exposes the app's layout resource ids as constants in package core, so code there can refer to
 * them without importing the app's R class.
 */
package core;

import com.cytevo.android.sauce.R;

/**
 * Layouts of the feedback dialogs, bottom sheet and snackbar text.
 */
public final class LayoutIds {

    public static final int bottom_sheet_message = R.layout.bottom_sheet_message;
    public static final int message_dialog = R.layout.message_dialog;
    public static final int progress_dialog = R.layout.progress_dialog;
    public static final int snackbar_message = R.layout.snackbar_message;

    private LayoutIds() {
    }
}
